// Stand-in for the AMap map SDK's PolylineOptions (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Line width: drawing only. */
	public PolylineOptions width(float width) {
		return this;
	}
}
