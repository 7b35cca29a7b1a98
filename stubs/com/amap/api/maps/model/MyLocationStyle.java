// Stand-in for the AMap map SDK's MyLocationStyle (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor icon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	/** Colours and widths of the accuracy circle: drawing only. */
	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
