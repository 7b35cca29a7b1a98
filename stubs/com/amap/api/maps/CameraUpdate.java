// Stand-in for the AMap map SDK's CameraUpdate (a renderer, not rebuilt): not the SDK.
// A camera move: a new target, a zoom (NaN keeps the zoom), or bounds to frame.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
