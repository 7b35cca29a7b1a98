// Stand-in for the AMap map SDK's UiSettings (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButton;
	private boolean zoomControls = true;
	private boolean scaleControls;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public boolean isScaleControlsEnabled() {
		return scaleControls;
	}
}
