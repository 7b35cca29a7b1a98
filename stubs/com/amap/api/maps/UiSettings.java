// Stand-in for the AMap map SDK's UiSettings (a renderer, not rebuilt): not the SDK.
// The controls would be drawn over the map; the stand-in draws none.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}
}
