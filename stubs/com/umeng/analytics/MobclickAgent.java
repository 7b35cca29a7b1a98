// Stand-in for umeng's analytics agent (an analytics service, not rebuilt): not the SDK.
// Nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	/**
	 * Empty here, whereas the SDK uses onPause to close the activity's session timing.
	 */
	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
