/*
 * Reads and writes string values in the app-private SharedPreferences file named by
 * Constants.SP_USER; the public fields hold the keys for user name, password, longitude and
 * latitude.
 */
package com.jalnerio.dginfinite.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnerio.dginfinite.db.Constants;

/**
 * sharePreferences 存储管理
 * 
 * */
public class SharePreferencesCache {
	/** 用户名 */
	public static String SP_USER_USERNAME = "phone";
	/** 密码 */
	public static String SP_USER_PASSWORD = "password";
	/** 经度 */
	public static String SP_USER_LON = "SP_USER_LON";
	/** 纬度 */
	public static String SP_USER_LAT = "SP_USER_LAT";

	/**
	 * get cache value
	 * 
	 * @param context
	 * @param key
	 * @return value String
	 * */
	public static String getCacheValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(Constants.SP_USER,
				Context.MODE_PRIVATE);
		// A key that was never set yields an empty string, never null.
		return sp.getString(key, "");
	}

	/**
	 * set cache
	 * 
	 * @param context
	 * @param key
	 * @param value
	 * */
	public static void setCacheValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(Constants.SP_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}
}
