/*
 * Builds a ProgressDialog but does not show it; the caller must call show. The back key cancels
 * it, but touches outside it do not.
 */
package com.jalnerio.dginfinite.Views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The standard "loading" dialog with a message.
 */
public class PublishProgressDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
