/*
 * Keeps one shared list of registered activities, so one screen can finish every open instance of
 * another screen's class through removeActivity.
 */
package com.jalnerio.dginfinite.activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;

/**
 * Activities of BaseActivity2 that another screen may close by their class.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes and forgets every registered activity of the given class. */
	public void removeActivity(Class<?> cls) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// The class must match exactly, so a subclass of cls is not closed. In the same pass,
			// finishing activities of other classes are dropped from the list.
			if (activity.getClass() == cls) {
				activity.finish();
				// Removing through the iterator keeps the loop valid while the list shrinks.
				it.remove();
			} else if (activity.isFinishing()) {
				it.remove();
			}
		}
	}
}
