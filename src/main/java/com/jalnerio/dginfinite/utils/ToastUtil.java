/*
 * Shows short toasts through the application context. showToast reuses one cached Toast and only
 * swaps its text, so quick repeated calls update the visible message instead of queuing new ones.
 * showResultToast builds a fresh centered toast each time, with a custom layout holding the
 * message and an icon. The int overloads resolve a string resource and pass it to the String
 * versions, and the icon-less variants use the success drawable.
 */
package com.jalnerio.dginfinite.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;

public class ToastUtil {
	/**
	 * Created on the first showToast call and kept for the life of the process; later calls only
	 * change its text.
	 */
	private static Toast mToast;
	/**
	 * Replaced on every showResultToast call, so it refers only to the most recent centered toast.
	 */
	private static Toast mMidToast;
	public static void showToast(String content) {
		try {
			if (mToast != null) {
				mToast.setText(content);
			} else {
				mToast = Toast.makeText(MyApplication.getContext(), content,
						Toast.LENGTH_SHORT);
			}
			mToast.show();
		} catch (Exception e) {
			// Failures are printed and swallowed, so a toast problem never reaches the caller.
			e.printStackTrace();
		}
	}

	public static void showToast(int content) {
		String msg = MyApplication.getContext().getString(content).toString();
		showToast(msg);
	}
	
	
	/**
	 * 提示信息，但中间位置覆盖后会自动消失
	 * @param info 提示信息
	 */
	public static void showResultToast(int info) {
		String msg = MyApplication.getContext().getString(info).toString();
		showResultToast(msg);
	}
	
	/**
	 * 提示信息，但中间位置覆盖后会自动消失
	 * @param info 提示信息
	 */
	public static void showResultToast(String info) {
		showResultToast(info, R.drawable.ic_success);
	}
	
	/**
	 * 提示信息，但中间位置覆盖后会自动消失
	 * @param info 提示信息
	 * @param iconId 图标
	 */
	public static void showResultToast(int info,int iconId) {
		String msg = MyApplication.getContext().getString(info).toString();
		showResultToast(msg,iconId);
	}
	
	/**
	 * 提示信息，但中间位置覆盖后会自动消失
	 * @param info 提示信息
	 * @param iconId 图标
	 */
	public static void showResultToast(String info,int iconId) {
		try {
			mMidToast = Toast.makeText(MyApplication.getContext(), info, Toast.LENGTH_SHORT);
			// Inflated with a null parent because a toast view has no container; its message and
			// icon are filled in before it replaces the default toast view.
			View view=LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.view_progress_hud, null);
			TextView txt=(TextView)view.findViewById(R.id.message);
			txt.setText(info);
			ImageView spinnerImageView=(ImageView)view.findViewById(R.id.spinnerImageView);
			spinnerImageView.setImageResource(iconId);
	     	mMidToast.setView(view);	
			mMidToast.setGravity(Gravity.CENTER, 0, 0);
			mMidToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
