// Stand-in for the AMap map SDK's MapView (a renderer, not rebuilt): not the SDK.
// An empty view that holds an AMap; the map counts as loaded once the view is attached to a
// window, and its location layer follows the view's resume and pause.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.startLocation();
	}

	public void onPause() {
		map.stopLocation();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.stopLocation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}
}
