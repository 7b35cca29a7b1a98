/*
 * Only input of exactly 11 characters is masked; null or any other length is returned as given.
 */
package com.jalnerio.dginfinite.utils;

public class StringUtil {

	/** Masks the middle four digits of an 11-digit phone number: 138****8000. */
	public static String hideMobile(String mobile) {
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}
}
