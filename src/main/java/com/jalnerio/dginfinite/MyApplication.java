/*
 * Holds app-wide state in a single Application set up in onCreate: the main screen's current tab,
 * the last known latitude and longitude, the shared ImageLoader, and one registered activity whose
 * toggle method it calls by reflection. getInstance and getContext work only after onCreate has
 * run.
 */
package com.jalnerio.dginfinite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnerio.dginfinite.utils.ImageLoader;

/**
 * The app's Application: the current tab of the main screen, the last known position, the image
 * loader, and the main screen whose side menu toggle() opens.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so it stays null until the Application has been created.
	 */
	private static MyApplication instance;

	/** Tab of the main screen now showing; 2 is the wallet. */
	public int currentTab;
	public double myLocationLat;
	public double myLocationLon;
	public ImageLoader mImageLoader;
	private Activity frameActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mImageLoader = ImageLoader.getInstance();
		CrashApplication.getInstance(this).onCreate();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public void setFrameActivity(Activity activity) {
		frameActivity = activity;
	}

	/** Opens the side menu of the main screen that registered itself. */
	public void toggle() {
		if (frameActivity == null) {
			return;
		}
		try {
			// Looks up a public no-argument method named toggle on the activity's own class; any
			// failure, such as that method being absent, is printed and ignored.
			frameActivity.getClass().getMethod("toggle").invoke(frameActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
