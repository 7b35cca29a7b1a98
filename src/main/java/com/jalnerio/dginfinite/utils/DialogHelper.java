/*
 * The resource-id overload turns each id into text with getText and passes it on to the
 * CharSequence overload. That overload builds and shows the AlertDialog in a single chain and
 * keeps no reference to it.
 */
package com.jalnerio.dginfinite.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialogs of the app update: a title, a message, an OK and a "later" button. A mandatory
 * update can't be dismissed without choosing a button.
 */
public class DialogHelper {

	public static void Confirm(Context context, int title, int message, int okText,
			DialogInterface.OnClickListener okListener, int cancelText,
			DialogInterface.OnClickListener cancelListener, boolean mustUpdate) {
		// getText keeps any styling spans of the string resources, unlike getString.
		Confirm(context, context.getText(title), context.getText(message), context.getText(okText),
				okListener, context.getText(cancelText), cancelListener, mustUpdate);
	}

	public static void Confirm(Context context, CharSequence title, CharSequence message,
			CharSequence okText, DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener, boolean mustUpdate) {
		// With mustUpdate, back and outside taps cannot close the dialog. Either button still
		// dismisses it after its listener runs, and a null listener simply closes it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.setCancelable(!mustUpdate).show();
	}
}
