/*
 * Holds the database names used for local caches and opens an xUtils DbUtils for a given name
 * through DbUtils.create.
 */
package com.jalnerio.dginfinite.cache;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * DB 操作
 * 
 * */
public class SqliteCache {
	/**
	 * These names are passed as dbname to getDBUtils; ADSCACHE is the one the advertisement cache
	 * uses.
	 */
	public static String BUSCACHE = "bus";
	public static String BUSHISTORYCACHE = "bushistory";
	public static String SHOPCACHE = "shop";
	public static String ADSCACHE = "ads";
	public static String NEWSCACHE = "news";

	/**
	 * 创建本地缓存 xutils IDbUtils
	 * 
	 * @param context
	 * @param dbname
	 * @return DbUtils
	 * */
	public static DbUtils getDBUtils(Context context, String dbname) {
		return DbUtils.create(context, dbname);
	}
}
