/*
 * Asks the PackageManager for this package's own info, with no extra flags, and returns its
 * versionCode field; a failed lookup surfaces as the checked NameNotFoundException.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's versionCode (android:versionCode of the manifest).
 */
public class XMLParser {

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
