/*
 * Wraps ProgressDialog with show and dismiss calls that do nothing when the dialog is already in
 * that state, plus an optional timer that closes the dialog and shows a toast. The timer runs on a
 * Handler tied to the thread that built the dialog. mydismiss cancels the timer, so the toast
 * appears only when the dialog was still open at the deadline.
 */
package com.jalnerio.dginfinite.Views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jalnerio.dginfinite.MyApplication;

/**
 * The progress dialog of BaseActivity: a message, and an optional timeout after which it closes
 * and shows a notice.
 */
public class MyProgressDialog extends ProgressDialog {

	private final Handler handler = new Handler();
	/**
	 * At most one timeout is pending at a time; null when none is scheduled.
	 */
	private Runnable timeout;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public void setMyCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	public void setMyTouchOutside(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}

	public void setMyMessage(String message) {
		setMessage(message);
	}

	public void myShow() {
		if (!isShowing()) {
			show();
		}
	}

	public void mydismiss() {
		if (timeout != null) {
			handler.removeCallbacks(timeout);
			timeout = null;
		}
		if (isShowing()) {
			dismiss();
		}
	}

	/** Closes the dialog after timing milliseconds and then shows msg. */
	public void setMyTiming(int timing, final String msg, final MyApplication application) {
		if (timeout != null) {
			// A new timing replaces any earlier one, so the two never both run.
			handler.removeCallbacks(timeout);
		}
		timeout = new Runnable() {
			@Override
			public void run() {
				timeout = null;
				if (isShowing()) {
					dismiss();
					// The toast uses the application, which is still usable after the dialog is
					// gone.
					Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		handler.postDelayed(timeout, timing);
	}
}
