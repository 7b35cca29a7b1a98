/*
 * Width in mm is pixels divided by horizontal dpi, times 25.4: 1080 px at 420 dpi gives about 65.3
 * mm.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts.
 */
public class DeviceInfo {

	/** The screen's physical width in millimetres. */
	public static double getDeviceWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels / dm.xdpi * 25.4;
	}
}
