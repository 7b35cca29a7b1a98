// Stand-in for the AMap map SDK's MarkerOptions (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	List<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return this;
	}

	/** Frames of an animated marker. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = new ArrayList<BitmapDescriptor>(icons);
		return this;
	}

	/** Anchor, frame period, perspective and dragging: drawing and touch only. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}
}
