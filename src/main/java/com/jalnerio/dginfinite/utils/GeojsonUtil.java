package com.jalnerio.dginfinite.utils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;

public class GeojsonUtil {
	/**
	 * left opens three array levels and right closes them. str must therefore be the point list of
	 * one ring: "[0,0],[1,0],[1,1]" gives coordinates [[[[0,0],[1,0],[1,1]]]].
	 */
	private static final String left = "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":" + "[" + "[" + "[";
	private static final String right = "]" + "]" + "]" + "}}";
	
	public static String toGeojson(String str) {
		return left+str+right;
	}
	public static void savaData(String geojsonFileName,String geojsonJData,Context mContext) throws IOException {
		BufferedOutputStream bos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name, and getBytes uses the default
			// charset. Write errors are printed and swallowed, so only close can throw the
			// declared IOException.
			bos = new BufferedOutputStream(mContext.openFileOutput(geojsonFileName, Context.MODE_PRIVATE));
			bos.write(geojsonJData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null)
				bos.close();
		}
	}
	
	public static String getGeojsonURL(String geojsonFileName,Context mContext) {
		return "file://"+mContext.getFilesDir().getPath()+ File.separator + geojsonFileName;
	}
	
}
