// Stand-in for the AMap map SDK's Text (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps.model;

public final class Text {
	private final LatLng position;
	private final String text;

	public Text(TextOptions options) {
		position = options.position;
		text = options.text;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}
}
