/*
 * Wraps one ProgressDialog. CreateDialog shows an indeterminate dialog that back cancels but an
 * outside touch does not. CancelDialog dismisses the latest one, if one was created.
 */
package com.jalnerio.dginfinite.model;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogManage {

	private Context mContext;
	private ProgressDialog progressDialog;

	public ProgressDialogManage(Context ctx) {
		super();
		this.mContext = ctx;
	}

	// 入参：提示框的标题和提示信息
	public void CreateDialog(CharSequence title, CharSequence message) {
		// Each call replaces the stored reference, so CancelDialog reaches only the most recently
		// shown dialog.
		progressDialog = ProgressDialog.show(mContext, title, message, true,
				true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void CancelDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
