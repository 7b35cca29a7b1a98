/*
 * A singleton that keeps only the application context, so the activity of the first caller is not
 * held; later getInstance calls ignore their argument.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;

/**
 * Whether a network is there to send requests on.
 */
public class NetStatusUtil {

	private static NetStatusUtil instance;
	private Context context;

	private NetStatusUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetStatusUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetStatusUtil(context);
		}
		return instance;
	}

	public boolean checkNetworkInfo() {
		return NetUtil.isNetworkAvailable(context);
	}
}
