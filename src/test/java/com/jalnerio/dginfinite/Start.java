/*
 * Launches the app the way the platform would and reports what ends up on screen. It makes sure
 * the local back end answers, resolves the launcher intent to an activity class, and builds that
 * activity through its full lifecycle. It then polls for the next activity the app starts and
 * follows it, for at most five hops. The last activity built has its view tree walked, and every
 * visible non-empty text is printed.
 */
package com.jalnerio.dginfinite;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: Robolectric as the app's host. It starts the app as Android would (the manifest's
 * Application, then the launcher activity of its intent filter), lets the main looper run, follows
 * the activities the app starts, and prints which activity shows and the texts on its screen.
 * Run it with: mvn -o -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// Limiting the intent to the app's own package means only this app's launcher activity can
		// resolve, not another installed one.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		Activity shown = null;
		// Stops when polling finds no further start, which leaves intent null, or after five hops,
		// so an app that keeps redirecting cannot loop forever.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("Nothing handles " + intent);
				break;
			}
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("Not in the build: " + info.activityInfo.name);
				break;
			}
			// Robolectric does not launch started activities itself, so each hop is built here
			// with the intent that started it.
			shown = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("Started: " + cls.getName());
			// Each empty poll moves the main looper's clock 200 ms and sleeps 100 ms of real time
			// so background threads can post replies. After 25 empty polls, about 5 s of looper
			// time, intent stays null and the outer loop ends.
			for (int i = 0; i < 25 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(100);
			}
		}
		if (shown == null) {
			return;
		}
		System.out.println("Showing: " + shown.getClass().getName());
		List<String> texts = new ArrayList<String>();
		collectTexts(shown.getWindow().getDecorView(), texts);
		System.out.println("Texts: " + texts);
	}

	/**
	 * Walks depth first, parents before children. A view that is not VISIBLE returns before its
	 * children are reached, so its whole subtree is skipped. TextView subclasses such as buttons
	 * and edit fields are collected too.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
