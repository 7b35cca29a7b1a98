/*
 * Writes a bitmap as a JPEG at full quality to a path. IO errors are printed, not thrown, so the
 * caller gets no sign of whether the save worked.
 */
package com.jalnerio.dginfinite.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtil {
	/** 把图片以JPEG格式保存到指定路径 */
	public static void saveBitmapToJPGE(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out is still null when the file could not be opened, so there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
