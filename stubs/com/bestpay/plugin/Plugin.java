// Stand-in for the Bestpay payment plugin (a billing service, not rebuilt): not the SDK.
// It answers unpaid: pay() opens nothing and completes no payment. It keeps the last request
// so that it can be read back.
package com.bestpay.plugin;

import android.content.Context;

import java.util.Hashtable;

public class Plugin {
	private static Hashtable<String, String> lastRequest;

	public static synchronized void pay(Context context, Hashtable<String, String> params) {
		lastRequest = params == null ? null : new Hashtable<String, String>(params);
	}

	public static synchronized Hashtable<String, String> getLastRequest() {
		return lastRequest;
	}
}
