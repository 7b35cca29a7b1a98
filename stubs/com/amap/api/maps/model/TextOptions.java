// Stand-in for the AMap map SDK's TextOptions (a renderer, not rebuilt): not the SDK.
package com.amap.api.maps.model;

import android.graphics.Typeface;

public final class TextOptions {
	LatLng position;
	String text;

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	/** Size, colours, stacking and face: drawing only. */
	public TextOptions fontSize(int fontSize) {
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		return this;
	}

	public TextOptions backgroundColor(int backgroundColor) {
		return this;
	}

	public TextOptions zIndex(float zIndex) {
		return this;
	}

	public TextOptions typeface(Typeface typeface) {
		return this;
	}
}
