/*
 * Drives phone-number registration through three network round trips that all report back to one
 * Handler: requesting an SMS code, submitting the code with a password, then logging in with the
 * saved credentials. Each request opens a progress dialog, and the handler dismisses it on any
 * reply before switching on msg.what. The code reply keeps session_id, which the submit later
 * sends as a JSESSIONID cookie. It also starts a Times thread whose ticks arrive as what 0 to
 * count down the code button. A successful submit saves phone and password to the "user"
 * preferences, doLogin reads them back, and the login reply chooses between the main screen and
 * LoginActivity.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnerio.dginfinite.MainDrawLayoutActivity;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.CommonUserEntity;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.lidroid.xutils.http.RequestParams;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "RegistActivity";
	private MyHandler mHandler = new MyHandler();
	private Context mContext;
	private Button regist_get_code_btn, regist_submit_btn;
	private EditText regist_phone_et, regist_input_code_et,
			regist_input_pwd_et, regist_check_pwd_et;
	private String phone, password, session_id;
	private Dialog progressDialog;
	private SharedPreferences userPreferences;
	/**
	 * Mirrors the login outcome and is written to the "isOnLoad" preference after every login
	 * reply.
	 */
	private boolean isOnLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = RegistActivity.this;
		setContentView(R.layout.activity_regist);
		// The "user" preferences carry data between steps: the submit branch writes phone and
		// password here, doLogin reads them back, and the login branch adds sessionId, ssid,
		// pushswitch and isOnLoad.
		userPreferences = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		regist_phone_et = (EditText) findViewById(R.id.regist_phone_et);
		regist_input_code_et = (EditText) findViewById(R.id.regist_input_code_et);
		regist_input_pwd_et = (EditText) findViewById(R.id.regist_input_pwd_et);
		regist_check_pwd_et = (EditText) findViewById(R.id.regist_check_pwd_et);
		regist_get_code_btn = (Button) findViewById(R.id.regist_get_code_btn);
		regist_submit_btn = (Button) findViewById(R.id.regist_submit_btn);

		regist_get_code_btn.setOnClickListener(this);
		regist_submit_btn.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 根据message中的what值判断 来自哪个线程的消息 以及处理不同的业务逻辑
			switch (msg.what) {
			// 1996619776 注册后登录
			case 1996619776:
				// Every reply branch follows the same rule: code 1 is success, code 0 shows the
				// no-network text, and any other code shows the server's message.
				if (data.getInt("code") == 1) {
					toast(data.getString("message"));
					Log.e(TAG, "登陆成功");
					isOnLoad = true;
					SharedPreferences.Editor editor = userPreferences.edit();
					editor.putString("sessionId", data.getString("sessionId"));
					editor.putString("ssid", data.getString("ssid"));
					// The cast requires a login success reply to carry a CommonUserEntity under
					// "user".
					editor.putInt("pushswitch", ((CommonUserEntity) data.getSerializable("user")).getPushswitch());
					editor.putBoolean("isOnLoad", isOnLoad);
					editor.commit();
					Intent intent = new Intent(RegistActivity.this,
							MainDrawLayoutActivity.class);
					startActivity(intent);
					finish();

				} else if (data.getInt("code") == 0) {
					SharedPreferences.Editor editor = userPreferences.edit();
					isOnLoad = false;
					editor.putBoolean("isOnLoad", isOnLoad).commit();
					Intent intent = new Intent(RegistActivity.this,
							LoginActivity.class);
					startActivity(intent);
					toast(getResources().getString(R.string.has_no_net));
					finish();
				} else {
					SharedPreferences.Editor editor = userPreferences.edit();
					isOnLoad = false;
					editor.putBoolean("isOnLoad", isOnLoad).commit();
					toast(data.getString("message"));
					Intent intent = new Intent(RegistActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 1996619777:
				if (data.getInt("code") == 1) {
					toast(data.getString("message"));
					// Kept so that registToSubmit can send it as the JSESSIONID cookie.
					session_id = data.getString("session_id");
					Log.e(TAG, "session_id==" + session_id);
					// Each successful code request starts a new countdown thread.
					new Thread(new Times()).start();
				} else if (data.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(data.getString("message"));
				}
				break;
			case 1996619778:
				if (data.getInt("code") == 1) {
					toast(data.getString("message"));
					SharedPreferences.Editor editor = userPreferences.edit();
					editor.putString("phone", phone);
					editor.putString("password", password);
					editor.putString("sessionId", data.getString("sessionId"));
					editor.commit();
					// The commit above must happen before this call, because doLogin reads
					// username and password back from preferences instead of from the fields.
					doLogin();
				} else if (data.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(data.getString("message"));
				}
				break;
			// Times never sets what, so its messages keep the default 0 and land here. For
			// example, arg1 60 disables the button and shows "重新获取(60)"; when arg1 reaches 1, the
			// button is enabled again and shows the plain label.
			case 0:// 改变获取验证码按钮文字
				regist_get_code_btn.setClickable(false);
				regist_get_code_btn.setText("重新获取(" + msg.arg1 +")");
				if (msg.arg1 == 1) {
					regist_get_code_btn.setClickable(true);
					regist_get_code_btn.setText("重新获取");
				}
				break;
			default:
				break;
			}
		}
	}

	class Times implements Runnable {

		@Override
		public void run() {
			// Sends one tick per second with arg1 counting down from 60 to 1 and returns after
			// sending 1, so there are 60 ticks over about a minute. An interrupted sleep is simply
			// retried, without sending a tick or decrementing i.
			int i = 60;
			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.arg2 = 0;
					msg.arg1 = i;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// 被中断时不计数，重新等待
					continue;
				}
				if (i == 1) {
					return;
				}
				i--;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_get_code_btn:
			registGetCode();
			break;
		case R.id.regist_submit_btn:
			registToSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册---获取验证码
	 */
	private void registGetCode() {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			phone = regist_phone_et.getText().toString();
			// Only the length is checked: the input must be exactly 11 characters.
			if (phone.equals("") || phone.length() != 11) {
				toast("请输入正确的手机号码");
			} else {
				// show() creates the dialog as non-cancelable, and setCancelable(true) then
				// overrides that, so the back key can close it but an outside touch cannot.
				progressDialog = ProgressDialog.show(this, null, "正在获取手机验证码",
						true, false);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				// 数据请求
				RequestParams rp = new RequestParams();
				rp.addQueryStringParameter("mobile", phone);
				new AccountCallback(mContext).registSendPhone(rp, mHandler);
			}
		}
	}

	/**
	 * 注册---提交注册
	 */
	private void registToSubmit() {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			String code = regist_input_code_et.getText().toString();
			password = regist_input_pwd_et.getText().toString();
			String check_pwd = regist_check_pwd_et.getText().toString();
			// The checks run in order (6-character code, 6–18 character password, matching
			// confirmation), and only the first failure's toast is shown.
			if (code.equals("") || code.length() != 6) {
				toast("请输入6位验证码");
			} else if (password.equals("")) {
				toast("请输入6-18位密码");
			} else if ((password.length() < 6) || (password.length() > 18)) {
				toast("请输入6-18位密码");
			} else if (!password.equals(check_pwd)) {
				toast("两次密码输入不一致");
			} else {
				String osource = "";
				int netType = NetUtil.getNetWorkType(mContext);
				// A network type of 1–3 is sent as "3g" and 4 as "wifi"; any other non-zero value
				// leaves osource empty.
				if (netType == 0) {
					toast("请检查您的网络!");
				} else {
					switch (netType) {
					case 1:
					case 2:
					case 3:
						osource = "3g";
						break;
					case 4:
						osource = "wifi";
						break;
					}

					Log.e(TAG, "WIFI-MAC地址=" + NetUtil.getWifiMac(this));
					Log.e(TAG, "WIFI-SSID=" + NetUtil.getWifiSSID(this));

					progressDialog = ProgressDialog.show(this, null, "正在注册", true,
							false);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					// 数据请求
					RequestParams rp = new RequestParams("utf-8");
					rp.addQueryStringParameter("password", password);
					rp.addQueryStringParameter("code", code);
					rp.addQueryStringParameter("osource", osource);
					rp.addQueryStringParameter("regmacaddress", NetUtil.getWifiMac(this));
					rp.addQueryStringParameter("regssid", NetUtil.getWifiSSID(this));
					rp.addQueryStringParameter("regdevicetype", "android");
					// The cookie ties the submit to the server session from the code request.
					rp.addHeader("Cookie", "JSESSIONID=" + session_id);
					new AccountCallback(mContext).registSubmit(rp, mHandler);
				}
			}
		}
	}

	/**
	 * 手机注册之后登陆
	 */
	private void doLogin() {
		// The stored phone number is used as the username.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			progressDialog = ProgressDialog
					.show(this, null, "登陆中", true, false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// 数据请求
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("username",
					userPreferences.getString("phone", ""));
			rp.addQueryStringParameter("password",
					userPreferences.getString("password", ""));
			new AccountCallback(mContext).doLogin(rp, mHandler);
		}
	}

	protected void clickTitleLeft() {
	}

	protected void clickTitleRight() {
	}

}
