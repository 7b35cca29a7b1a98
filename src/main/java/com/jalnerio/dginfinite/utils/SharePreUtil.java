/*
 * A singleton over one private preferences file named sharePre. Each getter returns an empty
 * string for a missing key, and each setter writes at once. MyApplication must provide its context
 * before the first getInstance.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnerio.dginfinite.MyApplication;

/**
 * Login name, password and session of the user, kept for the requests that sign in again.
 */
public class SharePreUtil {

	private static SharePreUtil instance;
	private SharedPreferences sp;

	private SharePreUtil() {
		sp = MyApplication.getContext().getSharedPreferences("sharePre", Context.MODE_PRIVATE);
	}

	public static synchronized SharePreUtil getInstance() {
		if (instance == null) {
			instance = new SharePreUtil();
		}
		return instance;
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		// commit writes synchronously on the calling thread and returns once the value is stored.
		sp.edit().putString("userName", userName).commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public String getSession() {
		return sp.getString("session", "");
	}

	public void setSession(String session) {
		sp.edit().putString("session", session).commit();
	}
}
