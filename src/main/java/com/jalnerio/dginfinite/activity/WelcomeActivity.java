/*
 * Splash screen that waits two seconds and then opens the next screen. If the "user" preferences
 * have isOnLoad set to true, it opens the main drawer screen; otherwise it opens the login screen.
 * It finishes itself so that Back does not return to the splash.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.jalnerio.dginfinite.MainDrawLayoutActivity;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.db.BasicSharedPref;

public class WelcomeActivity extends BaseActivity {
	private Intent intent;// 意图
	private Context mContext;// 上下文
	/**
	 * Delay in milliseconds handed to postDelayed.
	 */
	private int SPLASH_DISPLAY_LENGHT = 2000;// 延迟2秒

	private BasicSharedPref sp;//基本信息管理器
	
	private SharedPreferences userShareferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_welcome_bg);
		mContext = this;
		
		sp = new BasicSharedPref(mContext);
		userShareferences = getSharedPreferences("user", MODE_PRIVATE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A missing key reads as false, so with no stored flag the user is sent to login.
				boolean isLogin = userShareferences.getBoolean("isOnLoad", false);
				if (isLogin) {
					// 跳转界面
					intent = new Intent(mContext,MainDrawLayoutActivity.class);
				} else {
					// 跳转到登录界面
					intent = new Intent(mContext, LoginActivity.class);
				}
				startActivity(intent);
				// Finishing after startActivity removes the splash from the back stack.
				finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

}
