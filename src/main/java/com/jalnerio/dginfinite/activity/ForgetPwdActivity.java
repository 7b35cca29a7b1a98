/*
 * Recovers the login password by phone. The user enters an 11-character phone number and requests
 * a code. A successful reply stores the server's session id and starts a 60-second background
 * countdown that locks the resend button. Submitting checks for a 6-character code and a password
 * of 6 to 18 characters, then sends both with the stored session as a JSESSIONID cookie. On
 * success the new password is written to the "user" preferences and the screen closes.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

/**
 * @description 忘记密码界面 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "ForgetPwdActivity";
	private Context mContext;
	private String phone,password;
	private Button tbar_btn_left,forget_get_code_btn,forget_submit_btn;
	private TextView tbar_title;
	private EditText forget_phone_et,forget_input_code_et,forget_input_pwd_et;
	private SharedPreferences userPreferences;//本地数据
	private Dialog progressDialog;
	/**
	 * Set only by a successful code request; the submit request sends it back as the session
	 * cookie.
	 */
	private String session_id;
	/**
	 * Receives both the network replies and the countdown ticks from Times, on the main thread.
	 */
	private MyHandler mHandler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_forget_password);
		// Mode 0 is Context.MODE_PRIVATE; the same "user" file receives the new password on
		// success.
		userPreferences = mContext.getSharedPreferences("user", 0);
		initViews();
	}
	private void initViews() {
		forget_phone_et = (EditText) findViewById(R.id.forget_phone_et);
		forget_input_code_et =(EditText) findViewById(R.id.forget_input_code_et);
		forget_input_pwd_et =(EditText) findViewById(R.id.forget_input_pwd_et);
		forget_get_code_btn = (Button) findViewById(R.id.forget_get_code_btn);
		forget_submit_btn = (Button) findViewById(R.id.forget_submit_btn);
		tbar_btn_left = (Button) findViewById(R.id.tbar_btn_left);
		tbar_title = (TextView) findViewById(R.id.tbar_title);
		tbar_title.setText("找回密码");
		
		forget_get_code_btn.setOnClickListener(this);
		forget_submit_btn.setOnClickListener(this);
		tbar_btn_left.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_get_code_btn:
			forgetPwdGetCode();
			break;
		case R.id.forget_submit_btn:
			forgetPwdSubmit();
			break;
		case R.id.tbar_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	private void forgetPwdGetCode() {
		if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
		}else{
			phone = forget_phone_et.getText().toString();
			// Only the length is checked, so any 11 characters pass.
			if(phone.equals("")||phone.length()!=11){
				toast("请输入正确的手机号码");
			}else{
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取手机验证码...");
				progressDialog.show();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("mobile", phone);
				// The current time in milliseconds is sent as parameter "s".
				params.addQueryStringParameter("s", new Date().getTime() + "");
				new AccountCallback(mContext).forgotPsdSendPhone(params, mHandler);
			}
		}
	}
	private void forgetPwdSubmit() {
		if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
		}else{
			String code = forget_input_code_et.getText().toString();
			password = forget_input_pwd_et.getText().toString();
			// The code must be exactly 6 characters; an empty password gets the same prompt as a
			// wrong-length one.
			if(code.equals("")||code.length()!=6){
				toast("请输入6位验证码");
			}else if(password.equals("")){
				toast("请输入6-18位密码");
			}else{
				// Bounds are inclusive: 6 and 18 characters are accepted.
				if(password.length()<6||password.length()>18){
					toast("请输入6-18位密码");
				}else{
					progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在提交...");
					progressDialog.show();
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("password",password);
					params.addQueryStringParameter("code", code);
					params.addHeader("Cookie", "JSESSIONID="+session_id);
					params.addQueryStringParameter("s", new Date().getTime() + "");
					new AccountCallback(mContext).forgotPwdSetNewPwd(params, mHandler);
				}
			}
		}
	}
	@SuppressLint("HandlerLeak") 
	class MyHandler extends Handler {
		public MyHandler() { 
		} 
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Runs for every message, countdown ticks included; it stays null until the first
			// request.
			if(progressDialog!=null)
				progressDialog.dismiss();
			switch (msg.what) {
			// Tick messages from Times leave what at its default of 0. The button counts down
			// "(60)" to "(1)" while unclickable. On the tick carrying 1 it becomes clickable again
			// with the plain label.
			case 0:
				forget_get_code_btn.setClickable(false);
				forget_get_code_btn.setText("重新获取("+msg.arg1+")");
				if(msg.arg1==1){
					forget_get_code_btn.setClickable(true);
					forget_get_code_btn.setText("重新获取");
				}
				break;
			case 1996619779:
				if(b.getInt("code")==1){
					toast(b.getString("message"));
					session_id = b.getString("session_id");
					// Starts a new countdown thread on each successful code request.
					new Thread(new Times()).start();
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
			case 1996619780:
				if(b.getInt("code")==1){
					toast(b.getString("message"));
					SharedPreferences.Editor editor = userPreferences.edit();
					// Stores the password that passed validation in forgetPwdSubmit, so the local
					// copy matches the server.
					editor.putString("password", password);
					editor.commit();
					Log.e(TAG, "密码设置成功");
					finish();
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
			}
		}
	}
	
	class Times implements Runnable{

		@Override
		public void run() {
			// Sleeps 1 s, then sends the current value, so ticks carry 60 down to 1 over about 60
			// s. If the sleep is interrupted, no message is sent and the same value is retried.
			int time = 60;
			while(true){
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = 0;
					message.arg1 = time;
					mHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				// Stops after the message carrying 1 is sent, which is the tick that re-enables
				// the button.
				if(time==1){
					return;
				}
				time--;
			}
		}
	}
	@Override
	protected void clickTitleLeft() {
		
	}
	@Override
	protected void clickTitleRight() {
		
	}
}
