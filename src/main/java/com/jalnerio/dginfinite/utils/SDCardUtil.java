/*
 * Both paths are fixed from the external storage root when the class loads. Nothing makes sure
 * they exist until creatFile creates the folders.
 */
package com.jalnerio.dginfinite.utils;

import java.io.File;

import android.os.Environment;

/**
 * Folders of the app on external storage.
 */
public class SDCardUtil {

	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dginfinite/";
	/** Disk cache of downloaded images. */
	public static String IMAGE_PATH = ROOT + "images/";
	/** Photos taken in the app; a file name is appended. */
	public static String MEDIA_PATH = ROOT + "media/";

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void creatFile(String path) {
		// mkdirs also creates missing parents; its false result, for a folder that exists or could
		// not be made, is ignored.
		new File(path).mkdirs();
	}
}
