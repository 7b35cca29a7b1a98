/*
 * A string of only whitespace counts as empty; a collection counts as empty only when it has no
 * elements.
 */
package com.jalnerio.dginfinite.utils;

import java.util.Collection;

/**
 * Null-or-empty checks.
 */
public class IsEmptyOrNull {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
