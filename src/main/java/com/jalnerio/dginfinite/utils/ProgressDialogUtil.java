/*
 * Keeps at most one progress dialog for the whole app. Showing a new one first dismisses the old
 * one, and dismiss does nothing when no dialog is held.
 */
package com.jalnerio.dginfinite.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class ProgressDialogUtil {
	private static ProgressDialog progressDialog;

	public static void showProgress(Context context, String message) {
		dismiss();
		// Indeterminate and cancelable: back closes it, but progressDialog keeps pointing at it
		// until the next dismiss or show.
		progressDialog = ProgressDialog.show(context, null, message, true, true);
	}

	public static void dismiss() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the window of a finished activity is already gone
			}
			progressDialog = null;
		}
	}
}
