/*
 * A static stack that activities push themselves onto and remove themselves from. exitApp pops and
 * finishes them newest first until the stack is empty; its context argument is not read.
 */
package com.jalnerio.dginfinite.utils;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * The live activities of BaseActivity, in start order; exitApp finishes them all.
 */
public class ActivityStack {

	private static final Stack<Activity> activities = new Stack<Activity>();

	public static void pushActivity(Activity activity) {
		activities.push(activity);
	}

	public static void popActivity(Activity activity) {
		// remove rather than pop, because the activity that is finishing need not be the one on
		// top.
		activities.remove(activity);
	}

	public static void exitApp(Context context) {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
