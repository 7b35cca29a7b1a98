/*
 * Runs six single-character EditText boxes, found in a host Window, as a six-digit PIN entry.
 * Typing one character moves focus to the next box, and delete in an empty box moves focus back to
 * the previous one. A six-bit flag records which boxes are filled. After each fill, a handler
 * message checks whether all six bits are set and then compares the boxes with beginPwd, logging
 * the result. InitViewListener needs the Window constructor, because every lookup goes through
 * mWin.
 */
package com.jalnerio.dginfinite.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jalnerio.dginfinite.R;

public class PWDInputBox {

	private EditText code_textV01, code_textV02, code_textV03, code_textV04,
			code_textV05, code_textV06;

	private LayoutInflater mInflater;
	private Dialog dialog;
	private View view;
	private Context mContext;
	private Window mWin;

	/**
	 * Bit i-1 is set while box i holds exactly one character, so all six filled gives 0x3F (63).
	 */
	private byte flag = 0;
	private String beginPwd = "";

	public PWDInputBox(Context ctx) {
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public PWDInputBox(Context ctx, Window win) {
		this.mContext = ctx;
		this.mWin = win;
		mInflater = LayoutInflater.from(ctx);
	}

	private void findViews() {
		code_textV01 = (EditText) mWin.findViewById(R.id.code_textV01);
		code_textV02 = (EditText) mWin.findViewById(R.id.code_textV02);
		code_textV03 = (EditText) mWin.findViewById(R.id.code_textV03);
		code_textV04 = (EditText) mWin.findViewById(R.id.code_textV04);
		code_textV05 = (EditText) mWin.findViewById(R.id.code_textV05);
		code_textV06 = (EditText) mWin.findViewById(R.id.code_textV06);

		// The tags hold each box's 1-based position, which the key listener parses to find the
		// previous box.
		code_textV01.setTag(1);
		code_textV02.setTag(2);
		code_textV03.setTag(3);
		code_textV04.setTag(4);
		code_textV05.setTag(5);
		code_textV06.setTag(6);
	}

	private void bindListener() {
		code_textV01.addTextChangedListener(new MyTextChangeWatcher(1));
		code_textV02.addTextChangedListener(new MyTextChangeWatcher(2));
		code_textV03.addTextChangedListener(new MyTextChangeWatcher(3));
		code_textV04.addTextChangedListener(new MyTextChangeWatcher(4));
		code_textV05.addTextChangedListener(new MyTextChangeWatcher(5));
		code_textV06.addTextChangedListener(new MyTextChangeWatcher(6));

		// Box 1 gets no key listener, so the backward step below never asks for box 0.
		code_textV02.setOnKeyListener(keyListener);
		code_textV03.setOnKeyListener(keyListener);
		code_textV04.setOnKeyListener(keyListener);
		code_textV05.setOnKeyListener(keyListener);
		code_textV06.setOnKeyListener(keyListener);
	}

	class MyTextChangeWatcher implements TextWatcher {

		private int index;

		public MyTextChangeWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			DEBUG("beforeTextChanged --index=" + index);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			DEBUG("onTextChanged --index=" + index);
		}

		@Override
		public void afterTextChanged(Editable s) {
			DEBUG("afterTextChanged --index=" + index);
			// Only a length of exactly one counts as filled. Clearing the box, or any other
			// length, clears its bit.
			if (s != null && s.length() == 1) {
				if (index < 6) {
					getEditTextFromIndex(index).clearFocus();
					getEditTextFromIndex(index + 1).requestFocusFromTouch();
				} else {
					getEditTextFromIndex(index).clearFocus();
				}
				setFlag(false, index);
				// The message is sent after the bit is set, so the handler sees the current fill
				// state.
				handler.sendEmptyMessage(1);
			} else {
				setFlag(true, index);
			}
		}

		// 设置flag位 当全不为空时为0x3F=0011 1111
		private void setFlag(boolean isNull, int index) {
			// For example, index 3 gives temp 0000 0100. For an empty box the inversion makes it
			// 1111 1011, and the AND clears only bit 2. For a filled box the OR sets it.
			byte temp = (byte) (1 << (index - 1));
			if (isNull) {
				// 非运算
				temp ^= 0xFFFFFFFF;
				// 与运算
				flag &= temp;
			} else {
				// 或运算
				flag |= temp;
			}
		}

	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			DEBUG(" keyCode=" + keyCode + " event=" + event);
			DEBUG("length=" + ((EditText) v).getText().length());
			// 当前editext为空，删除键按下时获取上一个editext的焦点
			if (((EditText) v).getText().toString() == null
					|| ((EditText) v).getText().toString().isEmpty()) {
				// Only the key-down of delete moves focus, so one press does not step back twice.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					v.clearFocus();
					EditText EditV = getEditTextFromIndex(Integer
							.parseInt(String.valueOf(v.getTag())) - 1);
					EditV.requestFocusFromTouch();
				}
			}
			// Returning false lets the EditText still handle the key itself.
			return false;
		}
	};

	/**
	 * The no-argument Handler posts back to the looper of the thread that built this object,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当6个EditText都有数值时开始判断
			if (!checkHasNull()) {
				if (judgePassWord()) {
					DEBUG("密码正确");
				} else {
					DEBUG("密码错误");
				}
			} else {
				DEBUG("有输入框未输入值");
			}
		}
	};

	private void DEBUG(String _strMsg) {
		Log.i(getClass().getName(), _strMsg);
	}

	public void InitViewListener() {
		findViews();
		bindListener();
	}

	/**
	 * Positions outside 1 to 6 return null.
	 */
	private EditText getEditTextFromIndex(int index) {
		EditText et = null;
		switch (index) {
		case 1:
			et = code_textV01;
			break;
		case 2:
			et = code_textV02;
			break;
		case 3:
			et = code_textV03;
			break;
		case 4:
			et = code_textV04;
			break;
		case 5:
			et = code_textV05;
			break;
		case 6:
			et = code_textV06;
			break;
		default:
			break;
		}
		return et;
	}

	// 销毁等待对话框
	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// 判断密码是否正确
	private boolean judgePassWord() {
		// The loop reads boxes 1 to 6 against characters 0 to 5 and stops at the first mismatch or
		// at the end of beginPwd. The final length check means a match needs exactly six
		// characters.
		for (int i = 0; i < 6; i++) {
			DEBUG("judgePassWord index=" + i);
			// Returns false as soon as any box differs from the matching character of beginPwd.
			if (i >= beginPwd.length() || !String.valueOf(beginPwd.charAt(i))
					.equals(getEditTextFromIndex(i + 1).getText().toString())) {
				return false;
			}
		}
		return beginPwd.length() == 6;
	}

	// 判断是否有未填的值
	private boolean checkHasNull() {
		// 0x3F=0011 1111
		if (flag != 63) {
			return true;
		} else {
			return false;
		}
	}
}
