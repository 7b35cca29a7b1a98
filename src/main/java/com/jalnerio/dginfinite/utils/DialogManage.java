/*
 * Shows a six-box payment-password dialog, sends the typed digits to the pay server, and updates
 * the gesture-lock setting by the result. createDialog inflates the dialog, finds the checkbox and
 * lock rows in the host window, and attaches one MyTextChangeWatcher per box. Each watcher moves
 * focus forward as its box gets one character and records filled boxes as bits in the shared flag
 * byte. The OK button joins the boxes and posts them through BasePayHttpCallback. On success it
 * either opens LockSetupActivity or clears the lockSP preferences. On failure, cancel or the back
 * key, it sets cb_message to the opposite of isChecked when TAG is empty.
 */
package com.jalnerio.dginfinite.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.LockSetupActivity;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付验证码弹出框
 */
public class DialogManage {
	/** 手势密码sharedPreferences */
	public static final String LOCK = "lock";
	/** 上下文 */
	private Context mContext;
	/** dialog界面 */
	private Dialog dialog;
	/** dialog界面声明内容对象 */
	private View v;
	/** 输入框声明 */
	private EditText code_textV01, code_textV02, code_textV03, code_textV04, code_textV05, code_textV06;
	/** 确定取消按钮声明 */
	private Button okbtn, concelbtn;
	/** 弹出框按钮布局 */
	private LinearLayout btncontainer;
	/** 从系统的xml文件中，加载dialog界面组件 */
	private LayoutInflater mInflater;
	/** 各输入框是否已填写的标记位 */
	private byte flag = 0;
	/** 密码对比 */
	private String pw = "888888";
	/** 是否显示dialog选项卡 */
	private CheckBox cb_message;
	/** 用户支付SharedPreferences */
	private SharedPreferences usp;
	/** 配置进度框对象 */
	private ProgressDialog progressDialog;
	/**
	 * Host window searched for cb_message and the two lock rows. The one-argument constructor
	 * leaves it null, so createDialog needs one of the other constructors.
	 */
	private Window mWin;
	/**
	 * Preferences edited after a successful check; only the three-argument constructor sets them.
	 */
	private SharedPreferences mspf;
	/**
	 * These rows are changed only when the lock is switched off: the modify row is hidden and this
	 * row gets a single-item background.
	 */
	private LinearLayout handcode_llayout;
	private LinearLayout modifyhandcode_llayout;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 */
	public DialogManage(Context ctx) {
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		usp = mContext.getSharedPreferences("userPay", Context.MODE_PRIVATE);
	}

	public DialogManage(Context ctx, Window win) {
		this.mContext = ctx;
		mWin = win;
		mInflater = LayoutInflater.from(ctx);
		usp = mContext.getSharedPreferences("userPay", Context.MODE_PRIVATE);
	}
	
	public DialogManage(Context ctx, Window win, SharedPreferences spf) {
		this.mContext = ctx;
		mWin = win;
		mInflater = LayoutInflater.from(ctx);
		usp = mContext.getSharedPreferences("userPay", Context.MODE_PRIVATE);
		 this.mspf = spf;
	}

	/**
	 * 绑定控件,findViewById一般是在setcontentview后或者有view参数之后
	 */
	private void findViews() {
		// Inflated again on every call, so each createDialog works on new boxes and new listeners.
		v = mInflater.inflate(R.layout.paycodedialog, null);
		code_textV01 = (EditText) v.findViewById(R.id.code_textV01);
		code_textV02 = (EditText) v.findViewById(R.id.code_textV02);
		code_textV03 = (EditText) v.findViewById(R.id.code_textV03);
		code_textV04 = (EditText) v.findViewById(R.id.code_textV04);
		code_textV05 = (EditText) v.findViewById(R.id.code_textV05);
		code_textV06 = (EditText) v.findViewById(R.id.code_textV06);
		// Tags 1–6 let keyListener find the previous box through getEditTextFromIndex.
		code_textV01.setTag(1);
		code_textV02.setTag(2);
		code_textV03.setTag(3);
		code_textV04.setTag(4);
		code_textV05.setTag(5);
		code_textV06.setTag(6);
		
		// These three views come from the host window, not from the dialog layout.
		cb_message = (CheckBox) mWin.findViewById(R.id.cb_message);
		handcode_llayout = (LinearLayout)mWin.findViewById(R.id.handcode_llayout);
		modifyhandcode_llayout = (LinearLayout)mWin.findViewById(R.id.modifyhandcode_llayout);

		btncontainer = (LinearLayout) v.findViewById(R.id.btncontainer);
		okbtn = (Button) v.findViewById(R.id.okbtn);
		concelbtn = (Button) v.findViewById(R.id.concelbtn);
		btncontainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListener() {
		// 给EditText控件绑定自定义的文本改变监听器，获取输入框的值，重置自定义文本改变监听器的构造方法参数index
		code_textV01.addTextChangedListener(new MyTextChangeWatcher(1));
		// Each watcher carries its own box index, which it uses to move focus to the next box and
		// to set its own bit in flag.
		code_textV02.addTextChangedListener(new MyTextChangeWatcher(2));
		code_textV03.addTextChangedListener(new MyTextChangeWatcher(3));
		code_textV04.addTextChangedListener(new MyTextChangeWatcher(4));
		code_textV05.addTextChangedListener(new MyTextChangeWatcher(5));
		code_textV06.addTextChangedListener(new MyTextChangeWatcher(6));

		// 给除了第一个输入框外的控件绑定键盘按键监听
		// 删除功能
		code_textV02.setOnKeyListener(keyListener);
		// Box 1 gets no key listener because it has no previous box. This keeps tag - 1 within
		// 1..5, so the lookup in onKey never returns null.
		code_textV03.setOnKeyListener(keyListener);
		code_textV04.setOnKeyListener(keyListener);
		code_textV05.setOnKeyListener(keyListener);
		code_textV06.setOnKeyListener(keyListener);
	}

	/**
	 * 键盘监听器，对应的是删除键
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			DEBUG(" keyCode=" + keyCode + " event=" + event);

			DEBUG("length=" + ((EditText) v).getText().length());

			if (((EditText) v).getText().toString() == null || ((EditText) v).getText().toString().isEmpty()) {
				// 67 is KeyEvent.KEYCODE_DEL. Only the key-down of a delete in an already empty
				// box moves focus back, for example from tag 3 to box 2.
				if (keyCode == 67 && event.getAction() == KeyEvent.ACTION_DOWN) { // 删除点击事件.
					v.clearFocus();
					EditText editText = getEditTextFromIndex(Integer.parseInt(String.valueOf(v.getTag())) - 1);
					editText.requestFocusFromTouch();
				}
			}

			// Returning false leaves the key event to the EditText's own handling.
			return false;
		}
	};

	/**
	 * 根据下标动态返回该实例编辑框
	 * 
	 * @param index
	 * @return
	 */
	private EditText getEditTextFromIndex(int index) {
		EditText editText = null;
		// Indices 1 to 6 map to the boxes; any other value returns null.
		switch (index) {
		case 1:
			editText = code_textV01;
			break;
		case 2:
			editText = code_textV02;
			break;
		case 3:
			editText = code_textV03;
			break;
		case 4:
			editText = code_textV04;
			break;
		case 5:
			editText = code_textV05;
			break;
		case 6:
			editText = code_textV06;
			break;
		default:
			break;
		}

		return editText;
	}

	/**
	 * 自定义的框框内内容变化对象
	 */
	class MyTextChangeWatcher implements TextWatcher {
		private int index;

		/**
		 * 构造方法
		 * 
		 * @param index
		 */
		public MyTextChangeWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			DEBUG("afterTextChanged --length=" + s.length());
			// Exactly one character counts as filled: focus moves to the next box (box 6 just
			// loses focus), the bit is set and a check is posted. Any other length, including 0
			// after a delete, clears the box's bit.
			if (s != null && s.length() == 1) {
				if (index < 6) {
					getEditTextFromIndex(index).clearFocus();
					getEditTextFromIndex(index + 1).requestFocusFromTouch();
				} else {
					getEditTextFromIndex(index).clearFocus();
				}
				setFlag(false, index);
				// Message 1 runs handleMessage on this watcher's own handler.
				handler.sendEmptyMessage(1);
			} else {
				setFlag(true, index);
			}
		}

		/**
		 * 判断输入框内输入的值是否和设置的值相同
		 * 
		 * @return
		 */
		private boolean judgePassWord() {
			boolean flag = false;
			for (int i = 0; i < 6; i++) {
				DEBUG("String.valueOf(pw.charAt(0)=" + String.valueOf(pw.charAt(0)));
				DEBUG("getEditTextFromIndex(i+1).getText().length()=" + getEditTextFromIndex(i + 1).getText().length());
				if (String.valueOf(pw.charAt(0)).equals(getEditTextFromIndex(i + 1).getText().toString())) {
					flag = true;
				} else {
					flag = false;
					break;
				}
			}
			return flag;
		}

		/**
		 * 判断标记变量中是否有空值，0表示有空值 1表示没有空值
		 * 
		 * @return
		 */
		private boolean checkHasNull() {
			// 0x3F is the low six bits, all set only when boxes 1 to 6 are all filled.
			if (flag != (byte) 0X3F) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 设置标记变量中相应位的值
		 * 
		 * @param isNull
		 * @param index
		 */
		private void setFlag(boolean isNull, int index) {
			// Box n owns bit n-1. For box 3, b is 0x04: filling ORs it into flag, and emptying
			// ANDs flag with 0xFB.
			byte b = (byte) (1 << (index - 1)); // byte 最多8位
			if (isNull) {
				b ^= 0xff; // 与0xff异或，按位取反
				flag = (byte) (flag & b); // 相与
			} else {
				flag = (byte) (flag | b); // 相或
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			DEBUG("beforeTextChanged --length=" + s.length());

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			DEBUG("onTextChanged --length=" + s.length());
		}

		/**
		 * 处理信息
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The outcome is only logged; what the dialog does next depends on the OK button's
				// server check.
				if (!checkHasNull()) {
					if (judgePassWord()) {
						DEBUG("密码正确");

					} else {
						DEBUG("密码错误");
					}
				} else {
					DEBUG("有输入框未输入值");
				}
			};
		};
	}

	/**
	 * 调试日志
	 * 
	 * @param msg
	 */
	private void DEBUG(String msg) {
		// Logs at info level, tagged with the class name.
		Log.i(this.getClass().getName(), msg);
	}

	/**
	 * 创建对话框
	 */
	public void createDialog(final boolean isChecked, final String TAG) {
		// findViews must run first, since bindListener and the code below use the views it
		// assigns.
		findViews();
		bindListener();
		dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		// The back key can still cancel the dialog, but a touch outside cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// While the dialog is showing, back sets cb_message to the opposite of isChecked.
				// Returning false still lets the dialog handle the key and close.
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键时恢复选项卡状态，不消费事件
					if (dialog != null && ((Dialog) dialog).isShowing()) {
						if (isChecked) {
							cb_message.setChecked(false);
						} else {
							cb_message.setChecked(true);
						}
					}
					return false;
				}

				return false;
			}
		});

		okbtn.setOnClickListener(new View.OnClickListener() {

			// 确定按钮点击事件
			// 输入密码进行验证
			public void onClick(View arg0) {
				// The boxes are joined in order; empty boxes add nothing, so the string can be
				// shorter than six characters.
				String password = code_textV01.getText().toString() + code_textV02.getText().toString()
						+ code_textV03.getText().toString() + code_textV04.getText().toString()
						+ code_textV05.getText().toString() + code_textV06.getText().toString();

				BasePayHttpCallback http = new BasePayHttpCallback();
				RequestParams reqParams = new RequestParams();
				reqParams.addBodyParameter("password", password);
				// Posts the joined value as "password" to /user/validatepaypwd under
				// Constants.PAY_URL. The callback below handles the reply and casts mContext to
				// Activity on success, so the context must be an Activity.
				http.requestWithAutoLogin(Constants.PAY_URL + "/user/validatepaypwd", HttpRequest.HttpMethod.POST, reqParams,
						new RequestCallBack<String>() {
							private JSONObject obj;
							private SharedPreferences.Editor editor;
							private Intent intent;

							@Override
							public void onStart() {
								super.onStart();
								// The progress dialog opened here is closed in both onFailure and
								// onSuccess.
								progressDialog = ProgressDialog.show(mContext, null, "正在验证支付密码...", true, false);
								progressDialog.setCancelable(true);
								progressDialog.setCanceledOnTouchOutside(false);
							};

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								if (progressDialog != null)
									progressDialog.dismiss();
								// With an empty TAG the checkbox is set to the opposite of
								// isChecked; TAG must not be null.
								if (TAG.equals("")) {
									if (isChecked) {
										cb_message.setChecked(false);
									} else if (!isChecked) {
										cb_message.setChecked(true);
									}
								}

								// 使用http状态码判断错误
								switch (arg0.getExceptionCode()) {
								case 0:
									Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
									break;
								case 404:
									Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (progressDialog != null)
									progressDialog.dismiss();
								String resultcode = null;
								String message = null;
								try {
									// A parse failure leaves the fields not yet read as null; a
									// null resultcode falls through to the last else branch.
									obj = new JSONObject(arg0.result);
									resultcode = obj.getString("result");
									message = obj.getString("message");

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only result "1" is success. "97", "96" and any other value all
								// reset the checkbox when TAG is empty and toast the server
								// message.
								if ("1".equals(resultcode)) { // 验证成功.

									if (TAG.equals("")) {
										// With an empty TAG, isChecked true opens
										// LockSetupActivity for a result. isChecked false instead
										// clears the lockSP preferences and hides the
										// modify-gesture row.
										if (isChecked) {
											editor = mspf.edit();
											// 跳转设置页
											intent = new Intent(mContext, LockSetupActivity.class);
											((Activity) mContext).startActivityForResult(intent, 1996750903);
										} else {
											// 关闭手势锁
											SharedPreferences spf = mContext.getSharedPreferences("lockSP", Activity.MODE_PRIVATE);
											// commit writes synchronously, so the cleared lock is
											// stored before the rows are updated.
											spf.edit().clear().commit();
											// 关闭主页下面的修改手势入口
											modifyhandcode_llayout.setVisibility(View.GONE);
											handcode_llayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.setting_list_single_selector));

										}
									} else {
										// 跳转设置页
										intent = new Intent(mContext, LockSetupActivity.class);
										((Activity) mContext).startActivityForResult(intent, 1996750903);
										// With a non-empty TAG the setup screen opens and
										// startgesture is stored as false; mspf must be set here.
										editor = mspf.edit();
										editor.putBoolean("startgesture", false);
										editor.commit();
									}

								} else if ("97".equals(resultcode)) { // 验证失败.
									if (TAG.equals("")) {
										if (isChecked) {
											cb_message.setChecked(false);
										} else if (!isChecked) {
											cb_message.setChecked(true);
										}
									}
									Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

								} else if ("96".equals(resultcode)) { // 验证失败.
									if (TAG.equals("")) {
										if (isChecked) {
											cb_message.setChecked(false);
										} else if (!isChecked) {
											cb_message.setChecked(true);
										}
									}
									Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								} else {
									if (TAG.equals("")) {
										if (isChecked) {
											cb_message.setChecked(false);
										} else if (!isChecked) {
											cb_message.setChecked(true);
										}
									}
									Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
								}

							}
						}, mContext);
				dialog.dismiss(); // 不论正确与否，都将dialog关闭.
			}
		});

		concelbtn.setOnClickListener(new View.OnClickListener() {

			// 取消点击事件
			public void onClick(View v) {
				// Cancel applies the same checkbox reset as a failed check.
				dialog.cancel();
				if (TAG.equals("")) {
					if (isChecked) {
						cb_message.setChecked(false);
					} else if (!isChecked) {
						cb_message.setChecked(true);
					}
				}

			}
		});

		dialog.show();
	}
}
