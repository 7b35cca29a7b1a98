/*
 * Stores per-user display settings and binding flags in the "userSP" preferences file, while the
 * phone number comes from the separate "user" file. Setters write through a lazily opened editor,
 * so their changes stay pending until closeEditor commits them.
 */
package com.jalnerio.dginfinite.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user settings: screen brightness mode and level kept while the wallet tab forces full
 * brightness, the phone, and the ID-card and device binding flags. Setters write to the editor
 * opened by openEditor(); closeEditor() commits.
 */
public class UserSharedPrefs {

	private static final String NAME = "userSP";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public UserSharedPrefs(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The phone is read once, here, so getUserPhone does not see a phone number saved after
		// this object was built.
		phone = context.getSharedPreferences(Constants.SP_USER, Context.MODE_PRIVATE).getString("phone", "");
	}

	private String phone;

	public void openEditor() {
		editor = sp.edit();
	}

	public void closeEditor() {
		if (editor != null) {
			editor.commit();
			// Cleared after the commit so the next setter starts a fresh editor through editor().
			editor = null;
		}
	}

	private SharedPreferences.Editor editor() {
		// Lets setters work even when openEditor was never called.
		if (editor == null) {
			editor = sp.edit();
		}
		return editor;
	}

	public int getScreenMode() {
		return sp.getInt("screenMode", 0);
	}

	public void setScreenMode(int mode) {
		editor().putInt("screenMode", mode);
	}

	public int getBrightness() {
		// 125 is returned when no level has been saved yet.
		return sp.getInt("brightness", 125);
	}

	public void setBrightness(int brightness) {
		editor().putInt("brightness", brightness);
	}

	public String getUserPhone() {
		return phone;
	}

	public String getIdcardflag() {
		// The flags are stored as text, so callers compare them with "false" instead of testing a
		// boolean.
		return sp.getString("idcardflag", "false");
	}

	public void setIdcardflag(String flag) {
		editor().putString("idcardflag", flag);
	}

	public String getIdcardgrant() {
		return sp.getString("idcardgrant", "");
	}

	public void setIdcardgrant(String grant) {
		editor().putString("idcardgrant", grant);
	}

	public void setDevicebind(String bind) {
		editor().putString("devicebind", bind);
	}
}
