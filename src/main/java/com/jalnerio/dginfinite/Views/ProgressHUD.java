/*
 * Builds a themed dialog from view_progress_hud, puts the message into its message view and shows
 * it at once. The back key cannot close it, so the caller must keep the returned dialog and
 * dismiss it.
 */
package com.jalnerio.dginfinite.Views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

/**
 * A small HUD dialog with a spinner and a message, shown while a sign-in runs.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressHUD show(Context context, String message) {
		ProgressHUD hud = new ProgressHUD(context, R.style.ProgressHUD);
		hud.setContentView(R.layout.view_progress_hud);
		((TextView) hud.findViewById(R.id.message)).setText(message);
		hud.setCancelable(false);
		hud.show();
		return hud;
	}
}
