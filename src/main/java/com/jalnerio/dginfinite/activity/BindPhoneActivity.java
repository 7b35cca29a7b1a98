/*
 * Binds the user's phone through an SMS code: one request asks the server to send a code, and a
 * second submits the typed six-digit code. Both requests go through MyWalletCallback, which is
 * handed mHandler. Their outcomes come back as Messages that MyHandler tells apart by msg.what
 * before reading a code and a message from the data bundle. bindSuccess is set only when a code is
 * verified, and it is broadcast when the activity is destroyed, so listeners receive false
 * whenever the user leaves without binding.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

/**
 * 绑定手机号码
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private MyHandler mHandler = new MyHandler();
	private Button send_btn, submit_btn, bind_phone_back_btn;
	private TextView bar_title;
	private EditText inputcode_editT;
	private Dialog progressDialog;
	private SharedPreferences usp;
	private boolean bindSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		findViews();
		usp = getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private void findViews() {
		send_btn = (Button) findViewById(R.id.send_btn);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		bind_phone_back_btn = (Button) findViewById(R.id.bind_phone_back_btn);
		bar_title = (TextView) findViewById(R.id.bar_title);
		inputcode_editT = (EditText) findViewById(R.id.inputcode_editT);
		send_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		bind_phone_back_btn.setOnClickListener(this);
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			if (hasNetBeforeCall())
				sendVerifiCode();
			break;
		case R.id.submit_btn:
			if (hasNetBeforeCall())
				BindPhone();
			break;
		case R.id.bind_phone_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		// Sent on every destroy, not only after success, so the receiver has to read the
		// bindSuccess extra.
		intent.setAction(Constants.BIND_DEVICE_SUCCESS);
		intent.putExtra("bindSuccess", bindSuccess);
		sendBroadcast(intent);
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifiCode() {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		progressDialog = PublishProgressDialog
				.createLoadingDialog(mContext, "正在获取验证码...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// "s" carries the current time in milliseconds as a decimal string, and "r" names the
		// client platform.
		params.addQueryStringParameter("s", new Date().getTime() + "");
		params.addQueryStringParameter("r", "android");
		new MyWalletCallback(mContext).sendVerifiCode(params, mHandler);
	}

	/**
	 * 绑定手机号码
	 */
	private void BindPhone() {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		}
		String code = inputcode_editT.getText().toString();
		// The text is not trimmed, so its length must be exactly 6 including any spaces. For
		// example, 12345 or 1234567 is refused before any request is made.
		if (code.length() != 6) {
			toast("请输入正确的短信验证码");
			return;
		}
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在验证...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("msgcode", code);
		params.addQueryStringParameter("s", new Date().getTime() + "");
		params.addQueryStringParameter("r", "android");
		new MyWalletCallback(mContext).BindPhone(params, mHandler);
	}

	/**
	 * 重新发送验证码倒计时
	 */
	private void CountdownTimer() {
		// Runs for 60 seconds and ticks every second. Integer division shows whole seconds left,
		// so 42500 ms remaining displays 42. The send button stays unclickable until onFinish
		// re-enables it with a resend label.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long arg0) {
				send_btn.setClickable(false);
				send_btn.setText(arg0 / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				send_btn.setText("重新发送");
				send_btn.setClickable(true);
			}
		};
		timer.start();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Every reply closes the loading dialog first, whichever request produced it.
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1996750896:
				// In the bundle, code 1 means success and 0 is treated as no network. Any other
				// value shows the server's message here, while the verify branch below shows a
				// fixed failure text instead.
				if (b.getInt("code") == 1) {
					CountdownTimer();
					toast("验证码发送成功！");
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			case 1996750897:
				if (b.getInt("code") == 1) {
					toast("验证成功！");
					// The flag must be set before finish, because finish leads to onDestroy, which
					// broadcasts its value.
					bindSuccess = true;
					finish();
				} else if (b.getInt("code") == 0)
					toast(getResources().getString(R.string.has_no_net));
				else {
					toast("验证失败！");
				}
				break;
			}
		}
	}
}
