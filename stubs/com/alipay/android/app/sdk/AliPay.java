// Stand-in for the Alipay SDK's AliPay (a billing service, not rebuilt): not the SDK.
// It answers unpaid: pay() returns Alipay's result shape with status 6001 (the user cancelled),
// never the paid status 9000. Only a test's own call to setTestResult() may set another answer.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消支付};result={}";

	private static volatile String testResult;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: the answer pay() gives from now on; null restores the unpaid answer. */
	public static void setTestResult(String result) {
		testResult = result;
	}

	/**
	 * orderInfo is ignored and no payment runs, unlike the real SDK.
	 */
	public String pay(String orderInfo) {
		String result = testResult;
		return result != null ? result : UNPAID;
	}
}
