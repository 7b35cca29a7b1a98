/*
 * Logs the app account back in on each start using the phone and password saved in the "user"
 * preferences, and on success records the session and brings up the IM side. doLogin sends the
 * request through AccountCallback with MyHandler as the reply target. MyHandler saves the session
 * data, broadcasts success or failure, writes the username into "login_config" and calls
 * initGotype. initGotype either starts GotyeService or registers this service as a Gotye login
 * listener, which onDestroy removes again.
 */
package com.jalnerio.dginfinite.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.jalnerio.dginfinite.utils.WifiUtil;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;
import com.lidroid.xutils.http.RequestParams;

public class LoginService extends Service implements LoginListener ,GestureDetector.OnGestureListener{
	
	private static final String TAG = "LoginService";
	private Context mContext;
	
	/**
	 * 存储登录用户的Sharedpreferences文件名
	 */
	public static final String CONFIG = "login_config";

	/**
	 * Created along with the service, so login replies from AccountCallback are handled on the
	 * thread that created it.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * The "user" file holds the app login (phone, password, sessionId, ssid, isOnLoad), separate
	 * from the IM credentials in "login_config".
	 */
	private SharedPreferences userPreferences;
	/**
	 * username and password keep the credentials of the request in flight so MyHandler can save
	 * them on success.
	 */
	private String username;
	private String password;
	private int count = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		userPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		Log.e(TAG, "service oncreat()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start of the service sends a fresh login request.
		doLogin();
		Log.e(TAG, "service onStart()");
	}
	
	  public void initGotype()
	  {
	    int state = GotyeAPI.getInstance().getOnLineState();
	    Log.d("login", "state=" + state);
	    // Online state 0 starts GotyeService, whose onStartCommand performs the IM login; any
	    // other state only registers this service for login callbacks.
	    if (state == 0) {
	      Intent toService = new Intent(this, GotyeService.class);
	      startService(toService);
	    } else {
	      GotyeAPI.getInstance().addListener(this);
	    }
	  }
	  
	  /**
	   * Does nothing for an empty account. An empty or null password is stored as null, and any
	   * other password is trimmed; commit writes synchronously.
	   */
	  public void saveUser(String accout, String password)
	  {
	    if (!TextUtils.isEmpty(accout))
	    {
	      SharedPreferences loginPreferences = getSharedPreferences("login_config", 0);
	      SharedPreferences.Editor editor = loginPreferences.edit();
	      editor.putString("username", accout);
	      if (TextUtils.isEmpty(password)) {
	        editor.putString("password", null);
	      } else {
	        editor.putString("password", password.trim());
	      }
	      editor.commit();
	    }
	  }
	
	private void doLogin() {
		// Missing keys default to "", so a request is sent only when both values were saved.
		username = userPreferences.getString("phone", "");
		password = userPreferences.getString("password", "");
		if (!username.equals("") && !password.equals("")) {
			// Network type 0 is treated as offline: a toast is shown and no request is sent.
			if (NetUtil.getNetWorkType(mContext) == 0) {
				Toast.makeText(mContext, "请检查您的网络!", Toast.LENGTH_LONG).show();
			} else {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("username", username);
				params.addQueryStringParameter("password", password);
				new AccountCallback(mContext).doLogin(params, mHandler);
			}
		} else {
			Log.e(TAG, "帐号或密码为空");
		}
	}

	@Override
	public void onDestroy() {
		//注销回调方法
		GotyeAPI.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1996619776: // 登录请求结果
				// Code 1 is success; code 0 means no network connection, and any other code is a
				// failure reported with the server's message.
				if (b.getInt("code") == 1) {
					Log.e(TAG, "登陆成功");
					// Saves the credentials, sessionId and ssid and sets isOnLoad; the ssid is
					// also handed to WifiUtil.
					SharedPreferences.Editor edit =  userPreferences.edit(); 
					edit.putString("phone", username);
					edit.putString("password", password);
					edit.putString("sessionId", b.getString("sessionId")); //唯一标识id
					WifiUtil.setDgssid(b.getString("ssid"));
					edit.putString("ssid", b.getString("ssid"));
					edit.putBoolean("isOnLoad", true);
					edit.commit();
					LoginService.this.sendBroadcast(new Intent("user_login_success"));
					// Stores only the username in "login_config" with a null password, and that is
					// what GotyeService.getUser will read.
					saveUser(username, null); //启动推送和im功能
					initGotype();
				} else {
					if(b.getInt("code") == 0){ //判断是否有网络连接
						Toast.makeText(LoginService.this.mContext, "请检查您的网络连接!", Toast.LENGTH_LONG).show();
					}else{
						// A failure clears only isOnLoad and leaves the other saved fields as they
						// were.
						LoginService.this.userPreferences.edit().putBoolean("isOnLoad", false).commit();
						Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
						LoginService.this.sendBroadcast(new Intent("user_login_fail"));
					}
				}
				break;
			}
		}
	}

	@Override
	public void onLogin(int code, GotyeUser arg1) {
		if(code == 0|| code == 6 ||code== 5){
			GotyeAPI.getInstance().getCurrentLoginUser();
		}
	}

	@Override
	public void onLogout(int code) {
		
	}

	@Override
	public void onReconnecting(int code, GotyeUser user) {
		
	}
}
