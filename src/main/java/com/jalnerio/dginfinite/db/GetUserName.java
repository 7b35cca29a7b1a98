/*
 * Reads the logged-in phone number from the "user" preferences file and returns an empty string
 * when none is stored.
 */
package com.jalnerio.dginfinite.db;

import android.content.Context;

/**
 * The logged-in user's name, which is the phone number stored at login.
 */
public class GetUserName {

	public static String getUserName(Context context) {
		return context.getSharedPreferences(Constants.SP_USER, Context.MODE_PRIVATE).getString("phone", "");
	}
}
