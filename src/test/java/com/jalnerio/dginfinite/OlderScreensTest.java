/*
 * Drives the older main shells (the tab host with a sliding menu, the toggle panel, the pager
 * frames and the fragment frame) and the activity versions of the tabs. Each test builds its
 * screen with open, which also makes the window visible. Tabs that need a user sign in first, and
 * location-based tabs get their position through TestSupport.setPosition before opening.
 * Asynchronous lists are polled through rows, which reads zero until an adapter is attached.
 */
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
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import android.widget.TabHost;

import com.jalnerio.dginfinite.activity.BusRealTimeActivity;
import com.jalnerio.dginfinite.activity.GovmentActivity;
import com.jalnerio.dginfinite.activity.HotWifiActivity;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.activity.MyWalletsActivity;
import com.jalnerio.dginfinite.activity.SetPayPwdActivity;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.activity.WifiConActivity;
import com.jalnerio.dginfinite.fragment.MainContentFrameFragment;

/** The older main shells and the Activity copies of the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// visible() attaches and shows the window on top of the setup that create/start/resume
		// performs.
		return Robolectric.buildActivity(screen).setup().visible().get();
	}


	private static int rows(ListView list) {
		// Returns 0 while no adapter is set, so a wait can poll a list that has not loaded yet
		// without a null dereference.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void mainShellSwitchesTabsSlidesItsMenuAndLogsOut() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		MainActivity main = open(MainActivity.class);
		TabHost tabs = main.getTabHost();
		assertEquals("便民服务", tabs.getCurrentTabTag());
		main.findViewById(R.id.main_tab_wifi_connection).performClick();
		assertEquals("白上", tabs.getCurrentTabTag());
		// The tab's content is an intent, and the component it names is the screen that tab hosts.
		assertEquals(WifiConActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("白上"))
				.getContentAsIntent().getComponent().getClassName());

		View menu = main.findViewById(R.id.id_menu);
		// The menu starts closed, scrolled to a positive offset, and opening animates the scroll
		// to 0.
		int closed = menu.getScrollX();
		assertTrue(closed > 0);
		main.toggleMenu(menu);
		TestSupport.waitFor(() -> menu.getScrollX() == 0);

		main.findViewById(R.id.set_logout_lay).performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears every "user" preference, finishes the shell and opens the login
		// screen.
		assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void togglePanelSlidesItsContentAsideForTheMenu() {
		TogglePanelActivity panel = open(TogglePanelActivity.class);
		// The first child of the content frame holds the menu at index 0 and the content at index
		// 1.
		ViewGroup menu = (ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
		View content = menu.getChildAt(1);
		assertEquals(0f, content.getTranslationX(), 0f);
		panel.toggle();
		TestSupport.waitFor(() -> content.getTranslationX() > 0);
		assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
	}

	@Test
	public void frameShellsTurnTheirPagesByTheBottomButtons() {
		FrameActivity frame = open(FrameActivity.class);
		ViewPager pages = (ViewPager) frame.findViewById(R.id.viewpager);
		frame.findViewById(R.id.main_tab_govment).performClick();
		int govment = pages.getCurrentItem();
		frame.findViewById(R.id.main_tab_bus).performClick();
		assertTrue(govment != pages.getCurrentItem());
		// the wallet tab shows at full brightness and gives the user's own back on leaving
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		frame.findViewById(R.id.main_tab_my_wallet).performClick();
		assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		frame.findViewById(R.id.main_tab_bus).performClick();
		assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

		TestFrameActivity test = open(TestFrameActivity.class);
		ViewPager testPages = (ViewPager) test.findViewById(R.id.viewpager);
		assertEquals(5, testPages.getAdapter().getCount());
		test.findViewById(R.id.main_tab_my_wallet).performClick();
		// In this frame the wallet button maps to page 2 of five.
		assertEquals(2, testPages.getCurrentItem());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainContentFrameFragment content = new MainContentFrameFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).commit();
		// Runs the queued commit now, so the fragment has a view on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		ViewPager contentPages = (ViewPager) content.getView().findViewById(R.id.viewpager);
		content.getView().findViewById(R.id.rbMaintab_bottom_4).performClick();
		// The fourth bottom button turns to page 3.
		assertEquals(3, contentPages.getCurrentItem());
	}

	// ------------------------------------------------------------------ the tab copies

	@Test
	public void wifiCopyListsNetworksAndJoinsTheCityHotspotOnATap() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		// One ordinary network and the city hotspot. The hotspot is shown in its own header, so
		// the list holds only the other one.
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(ap("Cafe", -60), ap("DG-WIFI", -45))));
		WifiConActivity copy = open(WifiConActivity.class);
		TestSupport.idle(100);
		assertEquals("DG-WIFI", ((TextView) copy.findViewById(R.id.tvSSID)).getText().toString());
		ListView list = (ListView) copy.findViewById(R.id.lvWifiList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Cafe", ((CustomWifiInfo) list.getAdapter().getItem(0)).getSsid());
		copy.findViewById(R.id.rlDGWifiInfo).performClick();
		// The stored configuration quotes the SSID, as Android does for text SSIDs. .first is the
		// network id that was last enabled.
		assertEquals("\"DG-WIFI\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
	}

	private static ScanResult ap(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The last BSSID byte comes from the SSID hash masked to 0 to 255. A value of 10 gives
		// "a", so the byte can have one hex digit.
		r.BSSID = "00:11:22:33:44:" + Integer.toHexString(ssid.hashCode() & 0xff);
		r.capabilities = "[ESS]";
		r.level = level;
		// 2412 MHz is channel 1 of the 2.4 GHz band.
		r.frequency = 2412;
		return r;
	}

	@Test
	public void shopsCopyListsTheShopsNearTheDevice() {
		// The position is set before the screen opens, so the nearby-shops query uses it.
		TestSupport.setPosition(app, 22.9402, 113.8813);
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		HotWifiActivity copy = open(HotWifiActivity.class);
		ListView shops = (ListView) copy.findViewById(R.id.shop_list_lv);
		TestSupport.waitFor(() -> rows(shops) == 4);
		assertEquals("松山湖咖啡", ((ShopInfo) shops.getItemAtPosition(1)).getTruename());
	}

	@Test
	public void walletCopySignsInAtThePayServerAndGatesAUserWithoutPayPassword() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		MyWalletsActivity copy = open(MyWalletsActivity.class);
		assertEquals(TestSupport.SAMPLE_PHONE, ((TextView) copy.findViewById(R.id.my_wallets_username_tv)).getText().toString());
		// The wallet redirects to the pay-password screen only after its sign-in at the pay
		// server, so the test waits for a started activity before taking it.
		TestSupport.waitFor(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
		assertEquals(SetPayPwdActivity.class.getName(),
				shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newsCopyListsTheCityNews() {
		GovmentActivity copy = open(GovmentActivity.class);
		ListView news = (ListView) copy.findViewById(R.id.pullListView);
		TestSupport.waitFor(() -> rows(news) > 0);
	}

	@Test
	public void busCopyListsTheLinesNearTheDevice() {
		// As for the shops, the position must be in place before the screen opens and queries the
		// nearby lines.
		TestSupport.setPosition(app, 22.926, 113.885);
		BusRealTimeActivity copy = open(BusRealTimeActivity.class);
		ListView lines = (ListView) copy.findViewById(R.id.lvBusline);
		TestSupport.waitFor(() -> rows(lines) > 0);
	}
}
