/*
 * Checks that the application object is MyApplication and that exactly one launcher activity in
 * this package resolves, WelcomeActivity.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.ResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherResolvesAndApplicationStarts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.jalnerio.dginfinite");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one match means no second activity declares the launcher category.
		assertEquals(1, found.size());
		assertEquals("com.jalnerio.dginfinite.activity.WelcomeActivity", found.get(0).activityInfo.name);
	}
}
