/*
 * isExists checks the mount state first, so an unmounted card returns false before any path is
 * looked up.
 */
package com.jalnerio.dginfinite.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡根目录及其下文件夹是否存在
 */
public class SDTool {
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath();

	/** 判断SD卡根目录下的文件或文件夹是否存在 */
	public static boolean isExists(String name) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& new File(SDPATH + File.separator + name).exists();
	}
}
