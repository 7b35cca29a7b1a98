/*
 * Robolectric tests for the remaining screens: the web pages, the feedback form, the news list,
 * the wallet ride code, the order-code fragments and the Wi-Fi and hotspot pages, each run against
 * the backend that TestSupport starts. Device state is faked through Robolectric shadows before a
 * screen starts: radio sets Wi-Fi scan results, install adds launchable apps, and onTheFreeHotspot
 * adds a connection to the open hotspot. Screens are started with start, or hosted in an empty
 * FragmentActivity with host, and background loads are awaited by polling the views until rows or
 * text appear. The ride-code test first signs in to the pay server directly through payPost.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.jalnerio.dginfinite.activity.AdviceActivity;
import com.jalnerio.dginfinite.activity.BaiConnectWifiActivity;
import com.jalnerio.dginfinite.activity.GovernmentNewsDeatilsActivity;
import com.jalnerio.dginfinite.activity.GovmentNewsMoreActivity;
import com.jalnerio.dginfinite.activity.MyWalletsActivity;
import com.jalnerio.dginfinite.activity.MywalletActivity;
import com.jalnerio.dginfinite.activity.WebActivity;
import com.jalnerio.dginfinite.activity.Wi_FiActivity;
import com.jalnerio.dginfinite.activity.WifiListActivity;
import com.jalnerio.dginfinite.activity.WebViewActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.model.AccessPoint;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.jalnerio.dginfinite.fragment.BaishangFragment;
import com.jalnerio.dginfinite.fragment.BaishangNavFragment;
import com.jalnerio.dginfinite.fragment.Fragment_Hot_Shop;
import com.jalnerio.dginfinite.fragment.Fragment_Navigation;
import com.jalnerio.dginfinite.fragment.Fragment_Take_Bike_Code;
import com.jalnerio.dginfinite.fragment.Fragment_Wifi_Conn;
import com.jalnerio.dginfinite.fragment.Fragment_To_Pay_Code;

/** The Wi-Fi variants, the feedback form, more news, the web screens and the ride code. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Read when the test object is built; tests cast it to Application wherever they need the
	 * shadow of started activities.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass replaces any component on the intent, so callers pass a bare Intent that holds
		// only extras.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	@Test
	public void webScreensLoadTheAddressTheyAreGiven() {
		// WebActivity takes its address from "clickurl", WebViewActivity from "url".
		WebActivity nav = start(WebActivity.class, new Intent().putExtra("clickurl", "http://www.baidu.com/nav"));
		WebView page = (WebView) nav.findViewById(R.id.nag_webView);
		assertEquals("http://www.baidu.com/nav", shadowOf(page).getLastLoadedUrl());
		nav.findViewById(R.id.nav_back_btn).performClick();
		assertTrue(nav.isFinishing());

		WebViewActivity content = start(WebViewActivity.class, new Intent().putExtra("url", "http://www.haosou.com/a"));
		assertEquals("http://www.haosou.com/a",
				shadowOf((WebView) content.findViewById(R.id.webView_news)).getLastLoadedUrl());
	}

	@Test
	public void feedbackFormSendsTheAdviceAndCloses() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		AdviceActivity form = start(AdviceActivity.class, new Intent());
		form.findViewById(R.id.advice_finish_tv).performClick();
		// An empty title is refused with a toast and the form stays open.
		assertEquals("请输入建议主题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.advice_title)).setText("站牌");
		((EditText) form.findViewById(R.id.advice_content)).setText("东城站的站牌看不清");
		((RadioButton) form.findViewById(R.id.radiobutton3)).setChecked(true);
		form.findViewById(R.id.advice_finish_tv).performClick();
		// The form closes only after the server accepts the advice, so the test waits for that and
		// then reads the success toast.
		TestSupport.waitFor(form::isFinishing);
		assertEquals("提交成功,感谢您的建议", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreNewsListsTheNewsAndOpensOne() {
		GovmentNewsMoreActivity more = start(GovmentNewsMoreActivity.class, new Intent());
		ListView news = (ListView) more.findViewById(R.id.pullListView_more);
		TestSupport.waitFor(() -> rows(news) > 0);
		// Position 1 is an adapter position that includes headers; the check reads the item at
		// that same position, so it holds whatever the header count.
		news.performItemClick(null, 1, news.getItemIdAtPosition(1));
		Intent next = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(GovernmentNewsDeatilsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(((UserNewsEntity) news.getItemAtPosition(1)).getOid()), next.getStringExtra("url"));
	}

	@Test
	public void rideCodeShowsTheQrCodeOfAFreshPayCodeAtFullBrightness() throws Exception {
		String phone = TestSupport.register(app);
		// Signs in at the pay server to get a session cookie; the password must match the one the
		// register helper used.
		String cookie = payPost("/login/do", "username=" + phone + "&password=123456", null).getHeaderField("Set-Cookie");
		// The cookie is cut at the first ';', so "JSESSIONID=abc; Path=/" becomes
		// "JSESSIONID=abc"; reading the input stream throws on an HTTP error status, so a failed
		// pay-password save fails the test here.
		payPost("/user/savepaypwd", "password=123456", cookie.substring(0, cookie.indexOf(';'))).getInputStream().close();
		// the wallet screen signs in at the pay server first and keeps its session
		start(MyWalletsActivity.class, new Intent());
		// The session the wallet screen keeps is the JSESSIONID in the "userPay" preferences.
		TestSupport.waitFor(() -> app.getSharedPreferences("userPay", Context.MODE_PRIVATE).contains("JSESSIONID"));
		MywalletActivity host = start(MywalletActivity.class, new Intent());
		ImageView code = (ImageView) host.findViewById(R.id.bus_qcode_image);
		TestSupport.waitFor(() -> code.getDrawable() != null);
		// The ride-code screen raises window brightness to 1, the maximum; the delta of 0 requires
		// that exact value.
		assertEquals(1f, host.getWindow().getAttributes().screenBrightness, 0f);
	}

	/**
	 * Writing a body makes HttpURLConnection send a POST; the cookie header is added only when one
	 * is given.
	 */
	private static HttpURLConnection payPost(String path, String form, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.PAY_URL + path).openConnection();
		conn.setDoOutput(true);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// The body stream is closed before getResponseCode, which completes the request, so the
		// caller can read headers or the body from the returned connection.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		conn.getResponseCode();
		return conn;
	}

	@Test
	public void toPayAndTakeBikeListsShowTheJustPlacedOrders() throws Exception {
		TestSupport.register(app);
		String placed = OrdersTest.order(app, false);
		// Each fragment gets a fresh host activity; executePendingTransactions commits at once so
		// getView is not null on the next line.
		for (Fragment page : new Fragment[] { new Fragment_To_Pay_Code(), new Fragment_Take_Bike_Code() }) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			ListView list = (ListView) page.getView().findViewById(R.id.order_just_order_lv);
			TestSupport.waitFor(() -> rows(list) == 1);
			// The first data row sits at the header count, and it must be the order placed above.
			assertEquals(placed, ((OrderEntity) list.getItemAtPosition(list.getHeaderViewsCount())).getOrdercode());
		}
	}

	/**
	 * Counts data rows only, without headers and footers; with no adapter yet it returns 0, so
	 * polls can start before the list loads.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// ------------------------------------------------------------------ the Wi-Fi variants

	private static WifiManager radio(String... ssids) {
		// Switches Wi-Fi on and replaces the scan results; the manager is returned so callers can
		// add a connection to it.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		ArrayList<ScanResult> scan = new ArrayList<>();
		for (String ssid : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			// The last BSSID byte is the low 8 bits of the SSID hash in hex without padding (10
			// gives "a"), so the test SSIDs get different BSSIDs.
			r.BSSID = "00:11:22:33:44:" + Integer.toHexString(ssid.hashCode() & 0xff);
			// "[ESS]" with no security entries marks each network as open; level -50 dBm and 2412
			// MHz describe a strong 2.4 GHz signal.
			r.capabilities = "[ESS]";
			r.level = -50;
			r.frequency = 2412;
			scan.add(r);
		}
		shadowOf(wifi).setScanResults(scan);
		return wifi;
	}

	/** An installed app under the given label, with a launcher screen. */
	private void install(String pkg, String label) {
		// Registers the package with a plain label and a launcher activity, so a MAIN/LAUNCHER
		// query for that package resolves to pkg + ".Main".
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	@Test
	public void wifiPageShowsTheCityHotspotTheOtherNetworksAndTheAdsAndLaunchesApps() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		// The city hotspot goes into the page header, so the list below holds only the other
		// network.
		radio("Cafe", "无线东莞DG-WIFI");
		install("com.example.shop", "淘宝");
		install("com.example.blog", "微博");
		Wi_FiActivity page = start(Wi_FiActivity.class, new Intent());
		TextView ssid = (TextView) page.findViewById(R.id.wifi_dg_infinite_ssid_tv);
		// The header shows the hotspot only after the scan has been read.
		TestSupport.waitFor(() -> "无线东莞DG-WIFI".equals(ssid.getText().toString()));
		ListView list = (ListView) page.findViewById(R.id.wifi_list_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Cafe", ((AccessPoint) list.getAdapter().getItem(0)).ssid);
		ViewPager ads = (ViewPager) page.findViewById(R.id.pager);
		TestSupport.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);

		// its launch buttons open the apps they name
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the installed apps are read a second after the start
		// The click is repeated until it starts an activity of the expected package, because the
		// app lookup finishes on its own schedule.
		TestSupport.waitFor(() -> {
			page.findViewById(R.id.nagviga_taobao_tv).performClick();
			Intent next = shadowOf(page).getNextStartedActivity();
			return next != null && "com.example.shop".equals(next.getComponent().getPackageName());
		});
		page.findViewById(R.id.nagviga_weibo_tv).performClick();
		assertEquals("com.example.blog", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
	}

	private static <F extends Fragment> F host(F page) {
		// visible() attaches the window, so isShown and isVisible give real answers for the hosted
		// fragment.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return page;
	}

	@Test
	public void wifiFragmentShowsTheNetworksAndTheAdsAndTheNavigationShowsItsAds() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		radio("Cafe", "无线东莞DG-WIFI");
		List<Throwable> crashes = new CopyOnWriteArrayList<>(); // the page's network checks run on their own threads
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from background threads are collected instead of ending the run, and
		// the previous handler is restored before asserting.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		View wifi = host(new Fragment_Wifi_Conn()).getView();
		TextView ssid = (TextView) wifi.findViewById(R.id.wifi_dg_infinite_ssid_tv_frag);
		TestSupport.waitFor(() -> "无线东莞DG-WIFI".equals(ssid.getText().toString()));
		ListView list = (ListView) wifi.findViewById(R.id.wifi_list_lv_frag);
		assertEquals("Cafe", ((AccessPoint) list.getAdapter().getItem(0)).ssid);
		ViewPager ads = (ViewPager) wifi.findViewById(R.id.pager_frag);
		TestSupport.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
		// Lets the late network checks finish so their crashes, if any, are collected.
		TestSupport.idle(500);
		Thread.setDefaultUncaughtExceptionHandler(before);
		// Comparing with an empty list prints any collected throwables if the check fails.
		assertEquals(new ArrayList<Throwable>(), crashes);

		ViewPager connected = (ViewPager) host(new Fragment_Navigation()).getView().findViewById(R.id.success_pager_frag);
		TestSupport.waitFor(() -> connected.getAdapter() != null && connected.getAdapter().getCount() > 0);
	}

	@Test
	public void baishangShowsTheOnlinePageOffTheCityHotspotAndAsksToJoinItFirst() {
		BaishangFragment baishang = host(new BaishangFragment());
		// With no Wi-Fi connection set, the one-key button stays hidden and the online page
		// fragment is shown instead.
		TestSupport.waitFor(() -> baishang.getView().findViewById(R.id.tvOneKeyToNet) != null
				&& !baishang.getView().findViewById(R.id.tvOneKeyToNet).isShown());
		assertTrue(baishang.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BaishangNavFragment && f.isVisible()));
	}

	@Test
	public void hotShopPageListsTheShopsNearTheDevice() {
		// The position is set before signing in, so the shop query uses it; four shops are
		// expected near it.
		TestSupport.setPosition(app, 22.9402, 113.8813);
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		ListView shops = (ListView) host(new Fragment_Hot_Shop()).getView().findViewById(R.id.shop_list_lv);
		TestSupport.waitFor(() -> rows(shops) == 4);
	}

	@Test
	public void wifiListShowsTheCityHotspotAndSendsToTheSettingsToJoinIt() {
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		radio("Cafe", "DG-WIFI");
		WifiListActivity list = start(WifiListActivity.class, new Intent());
		TestSupport.idle(100);
		assertEquals("网络连接", ((TextView) list.findViewById(R.id.comm_activity_title_tv)).getText().toString());
		assertEquals("DG-WIFI", ((TextView) list.findViewById(R.id.tvSSID)).getText().toString());
		// Tapping the hotspot row opens a tips dialog whose confirm button closes it and opens the
		// system Wi-Fi settings.
		list.findViewById(R.id.rlDGWifiInfo).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("去连接", ((TextView) tips.findViewById(R.id.sure_btn)).getText().toString());
		tips.findViewById(R.id.sure_btn).performClick();
		assertFalse(tips.isShowing());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf((Application) app).getNextStartedActivity().getAction());
	}

	/** The device has joined the portal's open hotspot and is not signed in there yet. */
	private void onTheFreeHotspot() throws Exception {
		// The test endpoint signs the device out of the portal, so each hotspot test starts signed
		// out.
		new URL(Constants.SERVER + "/__test/portalLogout").openStream().close();
		WifiManager wifi = radio("无线东莞DG-FREE");
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is quoted, the way WifiInfo reports named networks.
		shadowOf(info).setSSID("\"无线东莞DG-FREE\"");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made the active one, so the screens treat the device as
		// online on that hotspot.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@Test
	public void baishangOnTheFreeHotspotOffersTheOneKeyConnect() throws Exception {
		onTheFreeHotspot();
		BaishangFragment baishang = host(new BaishangFragment());
		View oneKey = baishang.getView().findViewById(R.id.tvOneKeyToNet);
		// Gives the fragment's hotspot checks time to run before the button is read.
		TestSupport.idle(500);
		assertTrue(oneKey.isShown());
		oneKey.performClick();
		assertEquals(BaiConnectWifiActivity.class.getName(),
				shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneKeyConnectProbesThePortalAndSignsInWithTheGivenAccount() throws Exception {
		onTheFreeHotspot();
		BaiConnectWifiActivity page = start(BaiConnectWifiActivity.class, new Intent());
		TextView result = (TextView) page.findViewById(R.id.tvConnectResult1);
		TestSupport.waitFor(() -> result.getText().length() > 0);
		// the page signs in with the account written in its code, which the portal refuses
		assertEquals("已连上无线东莞DG-WIFI，尚未登录", ((TextView) page.findViewById(R.id.tvTestNet)).getText().toString());
		// The failure text and the retry label show the portal's refusal.
		assertEquals("【上网失败】", result.getText().toString());
		assertEquals("重试", ((TextView) page.findViewById(R.id.btnBaiToDo)).getText().toString());
	}
}
