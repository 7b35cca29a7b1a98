/*
 * The same blank test as IsEmptyOrNull.isNullOrEmpty, under a short name.
 */
package com.jalnerio.dginfinite.utils;

public class StringTools {

	/** True for null, empty or blank text. */
	public static boolean nil(String s) {
		return s == null || s.trim().length() == 0;
	}
}
