// Stand-in for the AMap map SDK's Marker (a renderer, not rebuilt): not the SDK.
// It keeps what the app set, and leaves the map's list when removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Marker {
	private final AMap map;
	private LatLng position;
	private String title;
	private final String snippet;
	private final List<BitmapDescriptor> icons;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icons = options.icons;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public List<BitmapDescriptor> getIcons() {
		return icons;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void destroy() {
		remove();
	}
}
