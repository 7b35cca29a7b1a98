// Stand-in for the Bestpay payment plugin (a billing service, not rebuilt): not the SDK.
// It answers unpaid: pay() opens nothing and completes no payment.
package com.bestpay.plugin;

import android.content.Context;

import java.util.Hashtable;

public class Plugin {
	public static void pay(Context context, Hashtable<String, String> params) {
	}
}
