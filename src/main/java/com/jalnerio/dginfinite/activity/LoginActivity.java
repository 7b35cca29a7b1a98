/*
 * Collects a phone number and password, checks them locally, and sends them through
 * AccountCallback.doLogin with MyHandler as the reply target. onClick sends the submit button to
 * doLogin and the two text links to the registration and password-recovery screens. MyHandler
 * receives the result, dismisses the loading dialog that doLogin showed, and on success writes the
 * credentials, session id, ssid and a logged-in flag to the "user" preferences and SharePreUtil
 * before opening MainDrawLayoutActivity. username and pwd are fields so that the handler stores
 * exactly the values that were submitted.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerio.dginfinite.MainDrawLayoutActivity;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.CommonUserEntity;
import com.jalnerio.dginfinite.utils.SharePreUtil;
import com.jalnerio.dginfinite.utils.WifiUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String TAG="LoginActivity";
	private Intent intent;
	private Context mContext;
	
	/**
	 * Set by doLogin and read later by MyHandler on success, so they hold the values of the most
	 * recent submit.
	 */
	private String username,pwd;
	private EditText login_phone_et,login_password_et;
	private TextView login_to_regist_tv,login_forget_pwd_tv;
	private Button login_submit_btn;
	private Dialog progressDialog;
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it binds to
	 * the looper of the thread creating the activity, the main thread, and handleMessage may touch
	 * views and dialogs directly.
	 */
	private MyHandler mHandler=new MyHandler();
	
	private SharedPreferences userPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_login);	
		// The same "user" preferences file that MyHandler writes on every reply, so it must exist
		// before any request is sent.
		userPreferences=mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		initViews();
	}
	
	private void initViews() {
		login_to_regist_tv=(TextView)findViewById(R.id.login_to_regist_tv);
		login_forget_pwd_tv=(TextView)findViewById(R.id.login_forget_pwd_tv);
		
		login_submit_btn=(Button)findViewById(R.id.login_submit_btn);
		
		login_phone_et=(EditText)findViewById(R.id.login_phone_et);
		login_password_et=(EditText)findViewById(R.id.login_password_et);
		
		login_to_regist_tv.setOnClickListener(this);
		login_forget_pwd_tv.setOnClickListener(this);
		
		login_submit_btn.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit_btn:
			doLogin();
			
			break;
		case R.id.login_to_regist_tv:
			intent=new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forget_pwd_tv:
			intent=new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back finishes this activity and returns false without calling super; every other key gets
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean iskeyDown=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.e("关闭app ", "关闭啊啊啊啊啊啊啊");
			finish();
			iskeyDown=false;
		}else{
			iskeyDown= super.onKeyDown(keyCode, event);
		}
		return iskeyDown;
				
	}
	
	/**
	 * 登录
	 */
	private void doLogin(){
		// Without network no validation runs and no request is sent, only a toast.
		if (!hasNetBeforeCall()){
            toast(getResources().getString(R.string.has_no_net));
        }else{
        	username=login_phone_et.getText().toString();
        	pwd=login_password_et.getText().toString();
        	// Checks run in order and the first failure returns: empty fields, then an
        	// 11-character phone, then a 6–18 character password. For example, a 10-digit phone
        	// stops at the second check, and a 5-character password stops at the third.
        	if(username.equals("") || pwd.equals("")){
        		toast("帐号或密码不能为空");
        		return;
        	}
        	
        	if(!username.equals("") && username.length()!=11){
        		toast("请输入正确的手机号码");
        		return;
        	}
        	
        	if(!pwd.equals("")&& (pwd.length()<6 || pwd.length()>18)){
        		toast("请输入6-18位密码");
        		return;
        	}
        	
        	// Shown before the request and dismissed by MyHandler when any reply message arrives.
        	progressDialog=PublishProgressDialog.createLoadingDialog(mContext, "登陆中...");
			progressDialog.show();
			
        	RequestParams params = new RequestParams();
        	params.addQueryStringParameter("username", username);
        	params.addQueryStringParameter("password", pwd);
        	// "s" is the current time in milliseconds, so its value differs on every request.
        	params.addQueryStringParameter("s", new Date().getTime()+"");
        	// Returns at once; the outcome arrives later as a Message on mHandler.
        	new AccountCallback(mContext).doLogin(params, mHandler);
        }
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler(){
			
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Dismissed before the switch, so even a message with an unhandled what value closes
			// the dialog.
			if(progressDialog!=null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1996619776:
				// "code" 1 means success, 0 shows the no-network text, and any other value shows
				// the server's "message".
				if (b.getInt("code")==1) {
					toast(b.getString("message"));
					Log.e(TAG, "登陆成功");
					CommonUserEntity user=(CommonUserEntity)b.getSerializable("user");
					SharedPreferences.Editor editor=userPreferences.edit();
					editor.putString("phone", username);
					editor.putString("password", pwd);
					
					SharePreUtil.getInstance().setUserName(username);
					SharePreUtil.getInstance().setPassword(pwd);
					SharePreUtil.getInstance().setSession(b.getString("sessionId"));
					
					// Wrapped so that a failure here, such as a null user, is only logged and the
					// remaining fields are still saved.
					try {
						editor.putInt("pushswitch", user.getPushswitch());
					} catch (Exception e) {
						e.printStackTrace();
					}
					editor.putString("sessionId", b.getString("sessionId"));
					
					// The ssid is passed to WifiUtil as well as stored in preferences.
					WifiUtil.setDgssid(b.getString("ssid"));
					
					editor.putString("ssid", b.getString("ssid"));
					editor.putBoolean("isOnLoad", true);
					// commit writes synchronously, so the saved values are on disk before the next
					// activity starts.
					editor.commit();
					
					Intent intent=new Intent(LoginActivity.this, MainDrawLayoutActivity.class);
					startActivity(intent);
					// Finishing removes the login screen, so Back from the main screen does not
					// return here.
					finish();
				} else if (b.getInt("code")==0) {
					// Both failure branches clear isOnLoad so the stored logged-in flag is false.
					userPreferences.edit().putBoolean("isOnLoad", false).commit();
                    toast(getResources().getString(R.string.has_no_net));
                }else{
                	userPreferences.edit().putBoolean("isOnLoad", false).commit();
                	toast(b.getString("message"));
                }
				break;
			default:
				
				break;
			}
		}
	}

}
