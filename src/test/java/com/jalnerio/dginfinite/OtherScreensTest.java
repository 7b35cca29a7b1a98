package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalnerio.dginfinite.activity.WebActivity;
import com.jalnerio.dginfinite.activity.WebViewActivity;

/** The Wi-Fi variants, the feedback form, more news, the web screens and the ride code. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	@Test
	public void webScreensLoadTheAddressTheyAreGiven() {
		WebActivity nav = start(WebActivity.class, new Intent().putExtra("clickurl", "http://www.baidu.com/nav"));
		WebView page = (WebView) nav.findViewById(R.id.nag_webView);
		assertEquals("http://www.baidu.com/nav", shadowOf(page).getLastLoadedUrl());
		nav.findViewById(R.id.nav_back_btn).performClick();
		assertTrue(nav.isFinishing());

		WebViewActivity content = start(WebViewActivity.class, new Intent().putExtra("url", "http://www.haosou.com/a"));
		assertEquals("http://www.haosou.com/a",
				shadowOf((WebView) content.findViewById(R.id.webView_news)).getLastLoadedUrl());
	}
}
