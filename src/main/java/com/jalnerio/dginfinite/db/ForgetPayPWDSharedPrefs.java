/*
 * Keeps the verification-code state of the forgotten-payment-password flow in the "forgetPayPWD"
 * preferences file.
 */
package com.jalnerio.dginfinite.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 忘记支付密码流程的状态：验证码标记 0 未申请，1 已申请等待中，2 可重发
 */
public class ForgetPayPWDSharedPrefs {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public ForgetPayPWDSharedPrefs(Context context) {
		sp = context.getSharedPreferences("forgetPayPWD", Context.MODE_PRIVATE);
	}

	public void openEditor() {
		editor = sp.edit();
	}

	/**
	 * openEditor must run before this and before setVcodeTag, because both use the editor it
	 * creates.
	 */
	public void closeEditor() {
		editor.commit();
	}

	public String getVcodeTag() {
		// Returns "0", the not-yet-requested state, when nothing has been stored.
		return sp.getString("vcodeTag", "0");
	}

	public void setVcodeTag(String vcodeTag) {
		editor.putString("vcodeTag", vcodeTag);
	}
}
