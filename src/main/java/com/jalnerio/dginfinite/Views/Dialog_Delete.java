/*
 * Shows a custom-styled dialog holding one delete text view. Tapping it calls the registered
 * listener's onDelete and then closes the dialog. Callers register the listener and then call
 * createDialog, which inflates the view, binds the click handler and shows the dialog. The back
 * key also closes it.
 */
package com.jalnerio.dginfinite.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

public class Dialog_Delete implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private Dialog dialog;
	private View view;
	private Window mWin;

	public Dialog_Delete(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * 
	 * @param win
	 *            当前所在的window
	 */
	public Dialog_Delete(Context ctx, Window win) {
		mContext = ctx;
		// The window is only stored in mWin.
		mWin = win;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * 获取views
	 */
	private void findViews() {
		view = mInflater.inflate(R.layout.deletedialog, null);
		delete_textV = (TextView) view.findViewById(R.id.delete_textV);
		
	}

	/**
	 * 控件事件绑定
	 */
	private void bindListener() {
		// This instance's own onClick handles the tap.
		delete_textV.setOnClickListener(this);
	}

	/**
	 * 为控件添加响应事件
	 */
	public interface onDialogClickListener {
		public void onDelete();
	}

	/**
	 * Must be registered before the delete view is tapped, because onClick calls it without a null
	 * check.
	 */
	private onDialogClickListener listener;

	private TextView delete_textV;

	public void registerListener(onDialogClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 创建Dialog
	 */
	public void createDialog() {
		// findViews must run before bindListener because it assigns delete_textV. Each call builds
		// a new view and Dialog and replaces the previous references.
		findViews();
		bindListener();
		dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves the key unconsumed, so the dialog's default back handling
				// still runs after dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Dialog关闭
	 */
	private void dismiss() {
		// Does nothing if createDialog has not run yet or the dialog is already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_textV:
			// onDelete runs while the dialog is still showing, and it closes only afterwards.
			listener.onDelete();
			dismiss();
			break;
	

		}
	}

}
