/*
 * Shows a wait dialog built from the waitdialog layout and passes its OK button press to one
 * registered listener. registerListener has to be called before OK is pressed, because onClick
 * calls the listener without a null check. The back key and the OK button both close the dialog
 * through the same guarded dismiss.
 */
package com.jalnerio.dginfinite.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalnerio.dginfinite.R;

public class Dialog_Wait implements android.view.View.OnClickListener {

	private LayoutInflater mInflater;
	private Context mContext;
	private Window mWin;

	private Dialog dialog;
	private View view;

	private Button okbtn;
	private onDialogOKClickListener listener;

	public Dialog_Wait(Context ctx) {
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public Dialog_Wait(Context ctx, Window win) {
		this.mContext = ctx;
		this.mWin = win;
		mInflater = LayoutInflater.from(ctx);
	}

	private void findViews() {
		view = mInflater.inflate(R.layout.waitdialog, null);
		okbtn = (Button) view.findViewById(R.id.okbtn);
	}

	private void bindListener() {
		okbtn.setOnClickListener(this);
	}

	// 注册监听接口  
	public void registerListener(onDialogOKClickListener listener) {
		this.listener = listener;
	}

	// 显示等待对话框  
	public void createDialog() {
		findViews();
		bindListener();
		// Each call inflates a new view and replaces the dialog field, so dismiss only reaches the
		// most recently created dialog.
		dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.setContentView(view);
		//点击返回键销毁该对话框  
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int code, KeyEvent event) {
				if (code == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// still runs after dismiss.
				return false;
			}
		});
		dialog.show();
	}

	// 销毁等待对话框  
	private void dismiss() {
		// The check lets back and OK both call dismiss without failing when the dialog is already
		// gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface onDialogOKClickListener {
		public void onOk();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okbtn) {
			listener.onOk();
			dismiss();
		}

	}
}
