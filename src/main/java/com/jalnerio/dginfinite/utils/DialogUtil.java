/*
 * Builds a custom Dialog from a layout, fills in the title, the message and two button labels, and
 * reports which button was pressed through OnConfirmListener after closing the dialog.
 */
package com.jalnerio.dginfinite.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

/**
 * A tips dialog with a title, a message and two buttons.
 */
public class DialogUtil {

	public interface OnConfirmListener {
		void clickConfirm();

		void clickCancel();
	}

	/**
	 * listener must not be null, because both buttons call it without a check. If the user closes
	 * the dialog with back, neither listener method runs.
	 */
	public static void showTipsDialog(Context context, String title, String message,
			String confirm, String cancel, final OnConfirmListener listener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.view_dialog_tips_layout);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		Button sure = (Button) dialog.findViewById(R.id.sure_btn);
		Button no = (Button) dialog.findViewById(R.id.cancel_btn);
		sure.setText(confirm);
		no.setText(cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so it is already gone when the
				// callback opens another screen or dialog.
				dialog.dismiss();
				listener.clickConfirm();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.clickCancel();
			}
		});
		dialog.show();
	}
}
