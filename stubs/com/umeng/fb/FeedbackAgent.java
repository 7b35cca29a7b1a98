// Stand-in for umeng's feedback agent (a feedback service, not rebuilt): not the SDK.
// The feedback screen is the stand-in's ConversationActivity; nothing is synced or pushed.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, ConversationActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Empty here, whereas the SDK's sync fetches new developer replies.
	 */
	public void sync() {
	}

	public void openFeedbackPush() {
	}
}
