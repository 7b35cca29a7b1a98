// Stand-in for umeng's push agent (a push service, not rebuilt): not the SDK.
// No push channel is opened; nothing arrives through it.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}

	public void enable() {
	}
}
