/*
 * Keeps one shared Stack of activities. pushActivity adds to the top, and popActivity removes the
 * given activity wherever it is, not only from the top.
 */
package com.jalnerio.dginfinite.activity;

import java.util.Stack;

import android.app.Activity;

/**
 * The live activities of BaseActivity2, in start order.
 */
public class ActiivtyStack {

	private static final ActiivtyStack instance = new ActiivtyStack();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static ActiivtyStack getAcitvityManager() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}
}
