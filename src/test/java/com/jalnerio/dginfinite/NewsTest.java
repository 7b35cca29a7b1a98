/*
 * Checks the third tab of the main screen (the news feed, article pages and sharing), the citizen
 * service tiles and the phone-book search, all while signed in against the running back end.
 * newsTab signs in, builds the main screen, switches to the tab and stores the activity in main,
 * so tests that need other views on it must call newsTab first. Lists fill asynchronously, so
 * counts are polled with waitFor. requests reads the back end's request log to count how often a
 * URL was requested.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.activity.BianMinDeatilsActivity;
import com.jalnerio.dginfinite.activity.BianMinListActivity;
import com.jalnerio.dginfinite.activity.GovernmentNewsDeatilsActivity;
import com.jalnerio.dginfinite.activity.SearchBmphoneActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.BMPhoneEntity;
import com.jalnerio.dginfinite.entity.UserNewsEntity;

/**
 * Tab 3: the news feed and an article with its share, the citizen web services, and
 * the public phone book, against the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	/**
	 * Set only by newsTab; it stays null in tests that never call it.
	 */
	private Activity main;

	/** Tab 3 of the main screen of a signed-in user. */
	private CustomListView newsTab() {
		// Signing in happens before the activity is built, so the main screen starts as a
		// signed-in user.
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		main = Robolectric.buildActivity(MainDrawLayoutActivity.class).setup().get();
		main.findViewById(R.id.main_tab_govment).performClick();
		// Runs the tab switch's posted work, so the list is in place before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomListView) main.findViewById(R.id.pullListView);
	}


	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static int rows(CustomListView list) {
		// Counts data rows only; three articles with one header and one footer give 5 - 1 - 1 = 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void newsFeedPagesToItsEndAndRefreshes() {
		CustomListView list = newsTab();
		TestSupport.waitFor(() -> rows(list) == 3);
		UserNewsEntity first = (UserNewsEntity) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("城市免费Wi-Fi覆盖新增50处", first.getTitle());
		assertEquals(Constants.HOST_IMAGES_URL + "news/n1.png", first.getLogo_image());

		// page 2 is empty: nothing is added, and the next load-more asks for page 2 again
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		String idle = footer.getText().toString();
		long page2 = requests("queryAllUserNews", "currPage=2"), page1 = requests("queryAllUserNews", "currPage=1");
		for (int i = 0; i < 2; i++) {
			footer.performClick();
			assertNotEquals(idle, footer.getText().toString());
			TestSupport.waitFor(() -> idle.equals(footer.getText().toString()));
		}
		assertEquals(3, rows(list));
		// Two load-more clicks make two page 2 requests, which shows that an empty page does not
		// advance the page counter.
		assertEquals(page2 + 2, requests("queryAllUserNews", "currPage=2"));

		// A pull refresh requests page 1 again. The later row count shows the refresh replaced the
		// rows instead of appending to them.
		TestSupport.pull(list, 10, 10);
		TestSupport.waitFor(() -> requests("queryAllUserNews", "currPage=1") == page1 + 1);
		// The pause lets the refreshed data land before the rows are counted.
		TestSupport.idle(500);
		assertEquals(3, rows(list));
	}

	/** How many requests the back end logged with all the given parts in their URL. */
	static long requests(String... parts) {
		try {
			// Reads the whole log on every call. The counts add up across tests, so callers
			// compare differences, never absolute values.
			return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/backend.log")).stream()
					.filter(l -> l.contains(" REQ ") || l.startsWith("REQ "))
					.filter(l -> java.util.Arrays.stream(parts).allMatch(l::contains)).count();
		} catch (java.io.IOException e) {
			// A missing or unreadable log fails the test instead of counting zero.
			throw new AssertionError(e);
		}
	}

	@Test
	public void articleOpensOnTheServerPageAndShares() {
		CustomListView list = newsTab();
		TestSupport.waitFor(() -> rows(list) == 3);
		// The second article, shifted past the header rows.
		int at = list.getHeaderViewsCount() + 1;
		list.performItemClick(list, at, list.getItemIdAtPosition(at));
		Intent intent = TestSupport.started(GovernmentNewsDeatilsActivity.class);
		// The article screen receives the article's oid as text in "url", and the page address is
		// built from it.
		assertEquals("2", intent.getStringExtra("url"));
		GovernmentNewsDeatilsActivity article = open(GovernmentNewsDeatilsActivity.class, intent);
		WebView page = (WebView) article.findViewById(R.id.webView_news);
		assertEquals(Constants.HOST_URL + "/userNews/newDetail?oid=2", shadowOf(page).getLastLoadedUrl());

		article.findViewById(R.id.imageView_share).performClick();
		// The chooser start is read from the application's shadow.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("春节公交线路调整  "
				+ Constants.HOST_URL + "/userNews/newDetail?oid=2&show=1"));
	}

	@Test
	public void serviceTilesOpenTheirWebPagesOrThePhoneBook() {
		newsTab();
		GridView tiles = (GridView) main.findViewById(R.id.gridview_bianmin);
		// The tab shows four tiles, and the full list opened by the more button shows nine.
		assertEquals(4, tiles.getCount());
		main.findViewById(R.id.bm_more).performClick();
		BianMinListActivity all = open(BianMinListActivity.class, TestSupport.started(BianMinListActivity.class));
		GridView grid = (GridView) all.findViewById(R.id.gridview_bianmin);
		assertEquals(9, grid.getCount());

		grid.performItemClick(grid, 0, 0);
		BianMinDeatilsActivity page = open(BianMinDeatilsActivity.class, TestSupport.started(BianMinDeatilsActivity.class));
		assertEquals("http://baidu.weather.com.cn/mweather/101281601.shtml",
				shadowOf((WebView) page.findViewById(R.id.webView_bianmin)).getLastLoadedUrl());
		// Tile 2 opens the phone-book search rather than a web page.
		grid.performItemClick(grid, 2, 2);
		TestSupport.started(SearchBmphoneActivity.class);
	}

	@Test
	public void phoneBookFindsByKeywordAndDials() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		SearchBmphoneActivity search = open(SearchBmphoneActivity.class, new Intent());
		CustomListView list = (CustomListView) search.findViewById(R.id.search_mac_list_lv);
		// an empty keyword lists the whole book
		TestSupport.waitFor(() -> rows(list) == 7);

		((TextView) search.findViewById(R.id.search_et)).setText("热线");
		search.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor(() -> rows(list) == 2);
		BMPhoneEntity first = (BMPhoneEntity) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("市民服务热线", first.getName());
		// Child indices count only attached views, so this assumes the list is not scrolled: the
		// child after the headers is then the first result.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.textView_call).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345", dial.getDataString());

		((TextView) search.findViewById(R.id.search_et)).setText("没有这个号码");
		search.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor(() -> "未搜索到结果".equals(ShadowToast.getTextOfLatestToast()));
		// A failed search empties the list and shows a toast.
		assertEquals(0, rows(list));
	}
}
