/*
 * Runs a six-box payment-password screen in one of three modes chosen by the "TAG" intent extra.
 * With no tag it sets a first password: enter, re-enter, then send a save request. With "forget"
 * it checks the entry against the server and, on success, unlocks the app. With "modify" it checks
 * the old password, takes a new one twice, then sends a change request. The step counter i, the
 * entries kept in ppsp and the two progress dialogs are shared across clicks, the HTTP verify
 * callback and MyHandler, which receives the save and modify results.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.db.PayPasswordSharedPrefs;
import com.jalnerio.dginfinite.model.PWDInputBox;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;


import org.json.JSONException;
import org.json.JSONObject;

public class setCodeActivity extends BaseActivity {
	private static String TAG = "setCodeActivity";
	private String tag;
	private EditText code_textV01;
	private EditText code_textV02;
	private EditText code_textV03;
	private EditText code_textV04;
	private EditText code_textV05;
	private EditText code_textV06;
	private String oldChar_textV01;
	private String oldChar_textV02;
	private String oldChar_textV03;
	private String oldChar_textV04;
	private String oldChar_textV05;
	private String oldChar_textV06;
	private Button submit_btn;
	private TextView hint_textV;// 提示
	private PWDInputBox inputBox;
	private TextView note_content_textV;
	/**
	 * Step within the current mode. In first-time mode it only grows, so a failed confirmation
	 * stays on the confirm step. Forget mode never changes it, so every submit stores and
	 * verifies. Modify mode runs 0 (old), 1 (new), 2 (confirm), and falls back to 1 when the
	 * confirmation is rejected.
	 */
	private int i = 0;// 输入步骤
	private ProgressDialog progressDialog;
	private Dialog progressDialog1;
	private PayPasswordSharedPrefs ppsp;// 支付密码本地存储
	/**
	 * Created with the activity on the main thread, so savePayPwd and modefyPayPwd results are
	 * handled on the UI thread where views can be touched.
	 */
	private MyHandler mHandler = new MyHandler();
	public static String LOCK_KEY_STATE = "lock_key_state";
	public static String LOCK_KEY_CLOSE = "lock_key_close";
	public static String LOCK_KEY_OPEN = "lock_key_open";
	private SharedPreferences preferences;
	private TextView forgetpaycpwd_textV;
	private SharedPreferences mspf;
	private static final String TYPE_FORGET = "forget";
	private static final String TYPE_MODEFY = "modify";
	private SharedPreferences.Editor editor;
	private Intent intent;
	private LinearLayout hint_llayout;
	private ProgressBar progress_pay;
	private TextView bar_title;
	private Button bar_back;
	private RelativeLayout bar_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		findViews();
		Init();
		BindListener();
	}

	/**
	 * Also used to restart the flow after a failed modify request, since it resets i and clears
	 * the boxes in modify mode. A tag other than the three known values leaves the default views
	 * unchanged.
	 */
	private void Init() {
		inputBox = new PWDInputBox(this, getWindow());
		ppsp = new PayPasswordSharedPrefs(this);

		tag = getIntent().getStringExtra("TAG");

		if (tag == null) {// 首次支付密码设置
			hint_llayout.setVisibility(View.VISIBLE);
			note_content_textV.setText("此支付密码在大额消费时需确认输入，请妥善保管");
		} else if (tag.equals("forget")) {// 忘记支付密码
			forgetpaycpwd_textV.setVisibility(View.VISIBLE);
			bar_title.setText("支付密码验证");
			hint_textV.setText("请输入支付密码");
			clearEdit();
		} else if (tag.equals("modify")) {// 修改支付密码
			forgetpaycpwd_textV.setVisibility(View.VISIBLE);
			bar_title.setText("支付密码修改");
			hint_textV.setText("请输入原支付密码");
			i = 0;
			clearEdit();
		}

	}

	private void findViews() {
		code_textV01 = (EditText) findViewById(R.id.code_textV01);
		code_textV02 = (EditText) findViewById(R.id.code_textV02);
		code_textV03 = (EditText) findViewById(R.id.code_textV03);
		code_textV04 = (EditText) findViewById(R.id.code_textV04);
		code_textV05 = (EditText) findViewById(R.id.code_textV05);
		code_textV06 = (EditText) findViewById(R.id.code_textV06);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		bar_back = (Button) findViewById(R.id.set_pay_pwd_back_btn);
		hint_textV = (TextView) findViewById(R.id.hint_textV);
		bar_title = (TextView) findViewById(R.id.title_pay_pwd_set);
		note_content_textV = (TextView) findViewById(R.id.note_content_textV);
		progress_pay = (ProgressBar) findViewById(R.id.progress_pay);
		bar_container = (RelativeLayout) findViewById(R.id.bar_container);
		forgetpaycpwd_textV = (TextView) findViewById(R.id.forgetpaycpwd_textV);
		hint_llayout = (LinearLayout) findViewById(R.id.hint_llayout);
		forgetpaycpwd_textV.setTextColor(getResources().getColor(R.color.red));
	}

	/**
	 * Calls inputBox.InitViewListener, so Init must run first to create inputBox.
	 */
	private void BindListener() {
		inputBox.InitViewListener();
		forgetpaycpwd_textV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(setCodeActivity.this,
						ForgetPayPWDActivity.class);
				startActivity(intent);
			}
		});
		submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (hasNetBeforeCall()) {

					String password = null;
					// 仅在第一步保存输入的密码
					if (i == 0) {
						// Only step 0 overwrites the stored password, so later steps can compare
						// against it. In forget mode i stays 0, so each attempt replaces it.
						password = getPassword();

						ppsp.openEditor();
						ppsp.setPassword(password);
						ppsp.closeEditor();
					}

					// The counter is advanced after confirmcode_init reads it. The first click
					// shows the re-enter prompt (i becomes 1), and every later click compares.
					if (tag == null) {// 首次支付密码设置
						confirmcode_init();
						i++;
					} else if (tag.equals("forget")) {// 验证支付密码
						// In forget and modify mode, password is only non-null when i is 0, which
						// is always the case for forget.
						VerifyCode(password, TYPE_FORGET);
					} else if (tag.equals("modify")) {
						confirmcode_set_New(password);
					}
				}
			}
		});
		bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 修改支付密码：验证原密码、输入新密码、确认新密码
	 */
	protected void confirmcode_set_New(String password) {
		// Step 0 only sends the check; the advance to step 1 happens in doAfterSuccess after the
		// server accepts the old password.
		if (i == 0) {
			VerifyCode(password, TYPE_MODEFY);
		} else if (i == 1) {// 输入新密码
			String passwordNew = getPassword();
			hint_textV.setText("请再次输入新密码");
			clearEdit();
			ppsp.openEditor();
			ppsp.setNewPassword(passwordNew);
			ppsp.closeEditor();
			i++;
		} else {// 输入确认密码
			String passwordNew = getPassword();
			// Example: old 111111, new 222222, confirm 222222 sends the change. A confirm of
			// 333333 or a new password equal to 111111 sends nothing and returns to step 1.
			if (ppsp.getNewPassword().equals(passwordNew)) {
				if (!ppsp.getPassword().equals(passwordNew)) {
					modefyPayPwd(ppsp.getPassword(), passwordNew);// 修改支付密码
				} else {
					Toast.makeText(this, "新密码与原密码相同，请重新设置", Toast.LENGTH_SHORT)
							.show();
					hint_textV.setText("请输入六位数字新密码");
					clearEdit();
					i = 1;
				}
			} else {
				Toast.makeText(this, "两次输入的新密码不一致，请重新设置",
						Toast.LENGTH_SHORT).show();
				hint_textV.setText("请输入六位数字新密码");
				clearEdit();
				i = 1;
			}
		}
	}

	/**
	 * 验证支付密码
	 */
	protected void VerifyCode(String password, String type) {
		// Runs through requestWithAutoLogin; the callback shows a progress dialog on start and
		// dismisses it on either outcome before reacting.
		BasePayHttpCallback http = new BasePayHttpCallback();
		RequestParams params = new RequestParams();
		params.addBodyParameter("password", password);
		http.requestWithAutoLogin(
				Constants.PAY_URL + "/user/validatepaypwd",
				HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					JSONObject obj;
					private Intent intent;
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(
								setCodeActivity.this, null, "正在验证支付密码...",
								true, false);
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// Exception code 0 shows the generic request-failure string, 404 shows the
						// returned text, and any other code closes the dialog silently.
						switch (arg0.getExceptionCode()) {
						case 0:// 请求失败
							Toast.makeText(
									setCodeActivity.this,
									getResources().getString(
											R.string.request_failure),
									Toast.LENGTH_SHORT).show();
							break;
						case 404:
							Toast.makeText(setCodeActivity.this, arg1,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						String resultcode = null;
						String message = null;
						try {
							obj = new JSONObject(result.result);
							Log.e(TAG, obj.toString());
							resultcode = obj.getString("result");
							message = obj.getString("message");// 错误信息
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If the body is not JSON, or lacks "result" or "message", resultcode
						// stays null and the last branch runs. Codes 97 and 96 keep the typed
						// digits, while other codes clear them.
						if ("1".equals(resultcode)) {
							doAfterSuccess(type);
						} else if ("97".equals(resultcode)) {
							Toast.makeText(setCodeActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else if ("96".equals(resultcode)) {
							Toast.makeText(setCodeActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(setCodeActivity.this, message,
									Toast.LENGTH_SHORT).show();
							clearEdit();
						}
					}
				}, mContext);
	}

	/**
	 * Forget mode finishes the screen; modify mode moves from step 0 to step 1 and prompts for the
	 * new password.
	 */
	protected void doAfterSuccess(String type) {
		if (type.equals(TYPE_FORGET)) {
			preferences = getSharedPreferences("lockSP",
					MODE_PRIVATE);
			// Wipes every entry in the "lockSP" preferences file, not a single key.
			preferences.edit().clear().commit();

			Intent intent = new Intent();
			intent.setAction(Constants.GESTURE_PWD_ISPASS);
			intent.putExtra("isPass", true);
			// Receivers of GESTURE_PWD_ISPASS get isPass=true before this screen closes.
			sendBroadcast(intent);
			finish();// 销毁支付密码验证页面
		} else if (type.equals(TYPE_MODEFY)) {
			hint_textV.setText("请输入六位数字新密码");
			clearEdit();
			i++;
		}
	}

	/**
	 * 清除输入框内容
	 */
	private void clearEdit() {
		code_textV06.setText("");
		code_textV05.setText("");
		code_textV04.setText("");
		code_textV03.setText("");
		code_textV02.setText("");
		code_textV01.setText("");
	}

	/**
	 * 获取输入的密码
	 */
	private String getPassword() {
		// Joins the six boxes in order 01 to 06 after trimming each. Empty boxes add nothing, so
		// the result can be shorter than six characters; no length check happens here.
		return new StringBuilder().append(code_textV01.getText().toString().trim())
				.append(code_textV02.getText().toString().trim())
				.append(code_textV03.getText().toString().trim())
				.append(code_textV04.getText().toString().trim())
				.append(code_textV05.getText().toString().trim())
				.append(code_textV06.getText().toString().trim()).toString();
	}

	/**
	 * 操作：<br>
	 * 1、对话框“首次进入” 的步骤实现;<br>
	 */

	private void confirmcode_init() {
		// Called with i already at 1 or more for the confirm step, because the click handler
		// increments i only after this returns.
		if (i == 0) {// 初始化：输入密码
			hint_textV.setText("请再次输入");
			clearEdit();
		} else {// 确认密码
			String password = getPassword();
			// Compares with the value saved at step 0. On a mismatch the boxes are kept and i
			// keeps growing, so the next click compares again.
			if (ppsp.getPassword().equals(password)) {
				progressDialog = ProgressDialog.show(this, null, "正在设置支付密码...",
						true, false);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("password", ppsp.getPassword());
				// The progress dialog stays open until MyHandler receives the result and dismisses
				// it.
				new MyWalletCallback(mContext).savePayPwd(params, mHandler);
			} else {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 修改支付密码
	 */
	private void modefyPayPwd(String oldPassword, String newPassword) {
		// Reached from step 2 of modify mode. Without network, only a toast is shown and i stays
		// at 2, so the next submit re-checks the same entries.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			progressDialog1 = PublishProgressDialog.createLoadingDialog(
					mContext, "正在设置新支付密码...");
			progressDialog1.show();

			RequestParams params = new RequestParams();
			params.addBodyParameter("password", oldPassword);
			params.addBodyParameter("newpassword", newPassword);
			new MyWalletCallback(mContext).modefyPayPwd(params, mHandler);
		}
	}

	/**
	 * 头部标题栏按钮点击事件，需要子类处理逻辑的则实现该方法，否则为空实现
	 */
	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {

	}

	/**
	 * 处理设置、修改支付密码请求的结果
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b;
			b = msg.getData();
			// Both dialogs are dismissed on every message, whichever request it answers; either
			// may be null if that request path was never used.
			if (progressDialog1 != null) {
				progressDialog1.dismiss();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996750888:// 首次设置支付密码
				// Code 1 means success and closes the screen, code 0 shows the no-network text,
				// and any other code shows the server message while staying on the confirm step.
				if (b.getInt("code") == 1) {
					toast(b.getString("message"));
					finish();
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			case 1996750917:// 修改支付密码
				if (b.getInt("code") == 1) {
					Log.e(TAG, "支付服密码修改成功！");
					toast(b.getString("message"));
					finish();
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					Log.e(TAG, "支付密码修改失败！");
					toast(b.getString("message"));
					// Calling Init here in modify mode resets i to 0 and clears the boxes, so the
					// user must verify the old password again.
					Init();
				}
				break;
			default:
				break;
			}
		}
	}
}
