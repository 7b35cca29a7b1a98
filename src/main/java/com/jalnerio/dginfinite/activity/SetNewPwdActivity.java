/*
 * Changes the signed-in user's password, then logs in again with the new one. submitSetNewPsd
 * checks the three fields and sends the request with the stored session cookie. On success,
 * MyHandler saves the new password into both the user and userPay preferences and calls doLogin,
 * which reads phone and password back from the user preferences. The login reply then either
 * stores the new session and opens MainDrawLayoutActivity, or sets isOnLoad to false and opens
 * LoginActivity. Every reply first closes the progress dialog.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

/**
 * 用户设置新密码的页面
 */
public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button set_new_pwd_back_btn;
	private Button set_new_pwd_commit_btn;
	private EditText set_new_pwd_old_pwd_et;
	private EditText set_new_pwd_new_pwd_et;
	private EditText set_new_pwd_check_pwd_et;

	/**
	 * Kept as a field because the handler needs the new password after the asynchronous change
	 * request returns.
	 */
	private String newPwdChecked;
	
	private SharedPreferences userPreferences;
	private SharedPreferences userPaySP;

	private Dialog progressDialog;
	
	private MyHandler mHandler=new MyHandler();
	
	/**
	 * Mirrored into the isOnLoad key of the user preferences in every login branch.
	 */
	private boolean isOnLoad=false;
	
	private static String TAG="SetNewPwdActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_psd);
		userPreferences=getSharedPreferences("user", Activity.MODE_PRIVATE);
		userPaySP=getSharedPreferences("userPay", Activity.MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		set_new_pwd_back_btn=(Button) findViewById(R.id.set_new_pwd_back_btn);
		set_new_pwd_commit_btn=(Button) findViewById(R.id.set_new_pwd_commit_btn);
		set_new_pwd_old_pwd_et=(EditText) findViewById(R.id.set_new_pwd_old_pwd_et);
		set_new_pwd_new_pwd_et=(EditText) findViewById(R.id.set_new_pwd_new_pwd_et);
		set_new_pwd_check_pwd_et=(EditText) findViewById(R.id.set_new_pwd_check_pwd_et);
		set_new_pwd_back_btn.setOnClickListener(this);
		set_new_pwd_commit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.set_new_pwd_back_btn:
			finish();
			break;
		case R.id.set_new_pwd_commit_btn:
			submitSetNewPsd();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交设置新密码的操作
	 */
	private void submitSetNewPsd(){
		// The network check runs first, so offline no field is validated.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			String oldPwd=set_new_pwd_old_pwd_et.getText().toString();
			String newPwd=set_new_pwd_new_pwd_et.getText().toString();
			newPwdChecked=set_new_pwd_check_pwd_et.getText().toString();
			// Checks run in order and only the first failure is shown. The text is not trimmed, so
			// a field of spaces passes.
			if(oldPwd.equals("")){
				toast("请输入验证码");
			}else if(newPwd.equals("")){
				toast("请输入新的密码");
			}else if(newPwdChecked.equals("")){
				toast("请确认新密码");
			}else if(!newPwd.equals(newPwdChecked)){
				toast("两次密码输入不一致");
			}else{
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在修改密码...");
				progressDialog.show();
				
				RequestParams param=new RequestParams();
				// Uses the stored sessionId; if none is saved the cookie value is empty.
				param.addHeader("Cookie", "JSESSIONID="+userPreferences.getString("sessionId", ""));
				param.addQueryStringParameter("oldPassword", oldPwd);
				// newPwdChecked equals newPwd at this point, since the mismatch check above
				// passed.
				param.addQueryStringParameter("newPassword", newPwdChecked);
				new AccountCallback(mContext).setNewPwd(param, mHandler);
			}
		}
	}
	
	/**
	 * 直接用手机号跟密码登录
	 */
	private void doLogin(){
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在重新登录...");
			progressDialog.show();
			RequestParams params =new  RequestParams();
			// Reads the stored password, which the change-success branch has just overwritten with
			// the new one.
			params.addQueryStringParameter("username", userPreferences.getString("phone", ""));
			params.addQueryStringParameter("password", userPreferences.getString("password", ""));
			// The current time in milliseconds, so each login request carries a different value.
			params.addQueryStringParameter("s", new Date().getTime()+"");
			new AccountCallback(mContext).doLogin(params, mHandler);
		}
	}
	@Override
	protected void clickTitleLeft() {
		
		
	}
	@Override
	protected void clickTitleRight() {
		
	}
	/**
	 * 全局的handler类
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			/**-------------------------------------------------------直接用手机号和密码登录  ----------------------------------------*/
			case 1996619776:
				if (b.getInt("code") == 1) {
					toast(b.getString("message"));
					Log.e(TAG, "登陆成功");
					// Success stores the returned sessionId and ssid with isOnLoad true.
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
					// MainDrawLayoutActivity in the task.
					isOnLoad=true;
						SharedPreferences.Editor editor = userPreferences.edit();
						editor.putString("sessionId", b.getString("sessionId"));
						editor.putString("ssid", b.getString("ssid"));
						editor.putBoolean("isOnLoad", isOnLoad);
						editor.commit();
						Intent intent=new Intent();
				    	intent.setClass(SetNewPwdActivity.this, MainDrawLayoutActivity.class);
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
				} else if(b.getInt("code")== 0){
					// A failed login, whether code 0 or any other code, sets isOnLoad to false and
					// sends the user to LoginActivity.
					SharedPreferences.Editor editor = userPreferences.edit();
					isOnLoad=false;
					editor.putBoolean("isOnLoad", isOnLoad).commit();
					Intent intent=new Intent(SetNewPwdActivity.this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					toast(getResources().getString(R.string.has_no_net));
					finish();
				} else {
					isOnLoad=false;
					SharedPreferences.Editor editor = userPreferences.edit();
					editor.putBoolean("isOnLoad", isOnLoad).commit();
					toast(b.getString("message"));
					Intent intent=new Intent(SetNewPwdActivity.this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} 
				break;
				/**-------------------------------------------------------设置新密码  ----------------------------------------*/
			case 1996750886:
				if (b.getInt("code") == 1) {
					toast(b.getString("message"));
					SharedPreferences.Editor editor=userPreferences.edit();
					// Both preference files are updated before doLogin runs, because doLogin reads
					// the password back from userPreferences.
					editor.putString("password", newPwdChecked).commit();
					SharedPreferences.Editor editor1=userPaySP.edit();
					editor1.putString("password", newPwdChecked).commit();
					doLogin();
				} else if(b.getInt("code")== 0){
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
			}
		}
	}
}
