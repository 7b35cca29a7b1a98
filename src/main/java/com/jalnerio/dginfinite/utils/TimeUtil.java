/*
 * Static formatters with no shared state; Locale.CHINA keeps digits and the decimal point fixed
 * whatever the device language is.
 */
package com.jalnerio.dginfinite.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: a local time stamp for file names, and elapsed milliseconds as seconds.
 */
public class TimeUtil {

	public static String currentLocalTimeString() {
		// Dashes and an underscore instead of colons and spaces keep the stamp usable in file
		// names.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
	}

	/** Milliseconds as seconds with one decimal, shown before "秒". */
	public static String getLoginTime(long millis) {
		// Rounds half-up to one decimal place: 1250 ms gives 1.3.
		return String.format(Locale.CHINA, "%.1f", millis / 1000.0);
	}
}
