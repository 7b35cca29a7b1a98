/*
 * Shows a three-choice dialog to take a photo, pick an image, or cancel. createDialog must be
 * called first: it inflates the layout, registers this object as the click listener for all three
 * options, and shows the dialog. Every choice dismisses it. The two image choices start activities
 * for result with separate request codes, which arrive in the host Activity's onActivityResult.
 */
package com.jalnerio.dginfinite.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

public class Dialog_Capture implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private Window mWin;
	private Dialog dialog;
	private View view;

	private TextView capture_textV;
	private TextView select_textV;
	private TextView cancel_textV;

	/**
	 * The context must be an Activity, since takePhoto and getImage cast it to start activities
	 * for result.
	 */
	public Dialog_Capture(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public Dialog_Capture(Context context, Window window) {
		mContext = context;
		mWin = window;
		mInflater = LayoutInflater.from(context);
	}

	private void findViews() {
		view = mInflater.inflate(R.layout.capturedialog, null);
		capture_textV = (TextView) view.findViewById(R.id.capture_textV);
		select_textV = (TextView) view.findViewById(R.id.select_textV);
		cancel_textV = (TextView) view.findViewById(R.id.cancel_textV);
	}

	private void bindListener() {
		capture_textV.setOnClickListener(this);
		select_textV.setOnClickListener(this);
		cancel_textV.setOnClickListener(this);
	}

	public void createDialog() {
		findViews();
		bindListener();
		dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.setContentView(view);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog, but returning false still lets the default key
				// handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});
		dialog.show();
	}

	private void dismiss() {
		// The guard makes calls before createDialog, or repeated calls, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/* 拍照获得图片 并接着跳转的目的Activity中获得数据 **/
	private void takePhoto() {
		// Each action uses its own request code so the host can tell a camera result from a
		// gallery result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) mContext).startActivityForResult(intent,
				1996750928);
	}

	/*
	 * 从相册获得图片 后续操作同拍照
	 */
	private void getImage() {
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		// OPENABLE limits the picker to content that can be opened as a stream, and the type
		// limits it to JPEG images.
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/jpeg");
		((Activity) mContext).startActivityForResult(getImage, 1996750929);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_textV:
			takePhoto();
			dismiss();
			break;
		case R.id.select_textV:
			getImage();
			dismiss();
			break;
		case R.id.cancel_textV:
			dismiss();
			break;
		}

	}
}
