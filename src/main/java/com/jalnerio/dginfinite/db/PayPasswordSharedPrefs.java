/*
 * Holds the payment password and the pending new one in the "payPassword" preferences file.
 * Setters write into the editor created by openEditor, and nothing is saved until closeEditor
 * commits it.
 */
package com.jalnerio.dginfinite.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付密码本地存储：当前输入的支付密码，修改时的新密码
 */
public class PayPasswordSharedPrefs {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public PayPasswordSharedPrefs(Context context) {
		sp = context.getSharedPreferences("payPassword", Context.MODE_PRIVATE);
	}

	public void openEditor() {
		editor = sp.edit();
	}

	public void closeEditor() {
		// Needs an earlier openEditor call, because until then the editor field is null.
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void setPassword(String password) {
		editor.putString("password", password);
	}

	public String getNewPassword() {
		return sp.getString("newPassword", "");
	}

	public void setNewPassword(String newPassword) {
		editor.putString("newPassword", newPassword);
	}
}
