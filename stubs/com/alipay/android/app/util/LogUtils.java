// Stand-in for the Alipay SDK's log helper (a billing SDK, not rebuilt): not the SDK. Writes to Android's log.
package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "AliPay";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
