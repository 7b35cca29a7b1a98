/*
 * getDeviceid goes through three sources in order and keeps the first non-empty one. The last, a
 * random id saved in the preferences file sim, is created once and then reused on every later
 * call.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 支付服务器需要的设备信息：设备号和机型
 */
public class SimUtil {
	private Context mContext;

	public SimUtil(Context context) {
		mContext = context;
	}

	/** 设备号：IMEI，取不到时用ANDROID_ID，再取不到时用本机保存的随机号 */
	public String getDeviceid() {
		String id = null;
		try {
			// Without the phone-state permission this throws a SecurityException, which is a
			// RuntimeException, and id stays null so the next source is tried.
			id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			// 没有读取手机状态的权限
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.length() == 0) {
			SharedPreferences sp = mContext.getSharedPreferences("sim", Context.MODE_PRIVATE);
			id = sp.getString("deviceid", null);
			if (id == null) {
				// 32 hex characters: the random UUID with its four dashes removed.
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceid", id).commit();
			}
		}
		return id;
	}

	/** 机型 */
	public String getMactype() {
		return Build.MODEL;
	}
}
