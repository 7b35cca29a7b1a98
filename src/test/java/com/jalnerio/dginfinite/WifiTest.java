/*
 * Drives the app's main screen under Robolectric to check the Wi-Fi tab from end to end. The
 * shadow WifiManager supplies scan results, connection info and enabled networks, and broadcasts
 * take the place of the radio's state changes. setUp must run first: it starts the back end,
 * requests its portalLogout test path, signs the user in, enables Wi-Fi and makes mobile data the
 * active network. Each test then calls start with the access points the first scan should see. To
 * simulate the next periodic scan, a test replaces the shadow's scan results. portalSignIns reads
 * the back end's request log so a test can count portal sign-in attempts.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.dginfinite.activity.SuggestWifiAddressActivity;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.lidroid.xutils.DbUtils;
import com.selladex.views.switchbutton.SwitchButton;

/** The Wi-Fi tab: Robolectric's WifiManager and ConnectivityManager are the device, the back end the portal. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	/**
	 * Exact SSID the tests expect to be treated as the hotspot; a suffixed or lower-case variant
	 * is expected not to match it.
	 */
	private static final String DG = "DG-WIFI";
	/**
	 * Request log read by portalSignIns; the path is relative, so it resolves against the working
	 * directory of the test run.
	 */
	private static final File LOG = new File("target/backend.log");

	private Application app;
	private WifiManager wifi;
	private ShadowWifiManager device;
	/**
	 * Stays null until start builds the activity, and tearDown checks for that before pausing.
	 */
	private ActivityController<MainDrawLayoutActivity> controller;
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		get("http://127.0.0.1:8088/__test/portalLogout");
		app = RuntimeEnvironment.getApplication();
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		device = shadowOf(wifi);
		// Sets the shadow state before any activity exists, so isWifiEnabled is already true when
		// the tab first reads it.
		device.setWifiState(WifiManager.WIFI_STATE_ENABLED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is the active network, which gives the status line something to fall back to
		// once Wi-Fi is switched off in the first test.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE",
				NetworkInfo.DetailedState.CONNECTED));
		// Android keeps the Wi-Fi state as a sticky broadcast.
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Pauses, then stops, so the activity leaves the resumed state after each test in
			// lifecycle order.
			controller.pause().stop();
		}
	}

	private void start(ScanResult... scan) {
		// Copies the varargs into a mutable list; start with no arguments gives an empty first
		// scan.
		device.setScanResults(new ArrayList<>(Arrays.asList(scan)));
		// setup takes the activity through create, start and resume before it is made visible.
		controller = Robolectric.buildActivity(MainDrawLayoutActivity.class).setup().visible(); // tab 0 is the Wi-Fi tab
		screen = controller.get();
		TestSupport.idle(100);
	}

	private <T extends View> T view(int id) {
		// Unchecked cast: the caller's declared type chooses T, so a mismatched id fails with a
		// ClassCastException at the caller's assignment.
		return (T) screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private List<String> listed() {
		ListView list = view(R.id.lvWifiList);
		List<String> ssids = new ArrayList<>();
		// A null adapter yields an empty list; the bound is re-read on every pass.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Items are CustomWifiInfo, so the result holds SSIDs in adapter order, which is the
			// order the test asserts sorting against.
			ssids.add(((CustomWifiInfo) list.getAdapter().getItem(i)).getSsid());
		}
		return ssids;
	}

	// ------------------------------------------------------------------ the device

	private static ScanResult ap(String ssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// Derived from the low byte of the SSID's hash, so the same SSID always gets the same
		// BSSID. toHexString does not pad: a byte of 10 gives "...:44:a". Two SSIDs whose low
		// bytes match share a BSSID.
		r.BSSID = "00:11:22:33:44:" + Integer.toHexString(ssid.hashCode() & 0xff);
		r.capabilities = capabilities;
		r.level = level;
		// 2412 MHz is channel 1 of the 2.4 GHz band.
		r.frequency = 2412;
		return r;
	}

	private static NetworkInfo network(int type, String name, NetworkInfo.DetailedState state) {
		// The network is always available, and it is reported connected only when the state is
		// CONNECTED.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
		// newInstance takes no type name, so mTypeName is set by reflection; getTypeName then
		// returns name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private void wifiState(int state) {
		// The shadow's state is set before the broadcast, so a receiver that calls getWifiState
		// sees the same value the intent carries.
		device.setWifiState(state);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		TestSupport.idle(50);
	}

	/** The device joins the network: connection info, then the connected broadcast. */
	private void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is wrapped in double quotes, the form Android uses for WifiInfo SSIDs.
		shadowOf(info).setSSID("\"" + ssid + "\"");
		device.setConnectionInfo(info);
		// Connection info is set first, so a receiver that reads it while handling this broadcast
		// sees the joined network.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED)));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the body checked is the first response's own.
		c.setInstanceFollowRedirects(false);
		try {
			// getInputStream throws on an error status, and the exception reaches the test.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	private static long portalSignIns() throws Exception {
		return LOG.exists() ? Files.readAllLines(LOG.toPath()).stream()
				.filter(l -> l.startsWith("REQ POST") && l.contains("/wifiportal/signinforapp")).count() : 0;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void switchTurnsWifiOffAndOnAndTheStatusFollowsTheStateBroadcasts() {
		start(ap("Home", "[WPA2-PSK-CCMP][ESS]", -50));
		SwitchButton switchButton = view(R.id.btnWifiSwitch);
		assertTrue(switchButton.isChecked());
		assertEquals(View.VISIBLE, view(R.id.rlDGWifiInfo).getVisibility());

		// The click turns the radio off through WifiManager at once, but the switch stays disabled
		// until the DISABLED broadcast arrives.
		switchButton.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(switchButton.isEnabled());
		device.setScanResults(new ArrayList<>()); // a radio that is off scans nothing
		wifiState(WifiManager.WIFI_STATE_DISABLING);
		assertEquals("WIFI关闭中...", text(R.id.tvActiveNetworkInfo));
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals("当前采用数据网络", text(R.id.tvActiveNetworkInfo));
		assertTrue(switchButton.isEnabled());
		assertEquals(View.GONE, view(R.id.lvWifiList).getVisibility());
		assertEquals(View.GONE, view(R.id.rlDGWifiInfo).getVisibility());

		switchButton.performClick();
		assertTrue(wifi.isWifiEnabled());
		// Scan results are replaced before the ENABLED broadcast, so the refresh that follows
		// lists Home.
		device.setScanResults(new ArrayList<>(Arrays.asList(ap("Home", "[WPA2-PSK-CCMP][ESS]", -50))));
		wifiState(WifiManager.WIFI_STATE_ENABLING);
		assertEquals("WIFI开启中...", text(R.id.tvActiveNetworkInfo));
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		assertTrue(switchButton.isChecked());
		assertEquals(View.VISIBLE, view(R.id.rlDGWifiInfo).getVisibility());
		assertEquals(View.GONE, view(R.id.rlNetworkInfo).getVisibility());
		assertEquals(Arrays.asList("Home"), listed());
	}

	/**
	 * The hotspot row is chosen by SSID and kept out of the list; tapping its panel adds and
	 * enables a configuration for it.
	 */
	@Test
	public void oneTapJoinsTheCityHotspotAndSignsInAtThePortal() throws Exception {
		start(ap("Cafe", "[WPA2-PSK-CCMP][ESS]", -60), ap(DG, "[ESS]", -45));
		assertEquals(DG, text(R.id.tvSSID));
		assertEquals("点击认证上网", text(R.id.tvDGWifiStateInfo));
		assertEquals(Arrays.asList("Cafe"), listed());

		view(R.id.rlDGWifiInfo).performClick();
		// getLastEnabledNetwork is a pair of the network id and the disableOthers flag, which is
		// then asserted true.
		int networkId = device.getLastEnabledNetwork().first;
		assertEquals("\"" + DG + "\"", device.getWifiConfiguration(networkId).SSID);
		assertTrue(device.getLastEnabledNetwork().second);

		joined(DG);
		TestSupport.waitFor(() -> text(R.id.tvDGWifiStateInfo).startsWith("认证成功,认证耗时"));
		assertTrue(text(R.id.tvDGWifiStateInfo).endsWith("秒"));
		assertTrue(Arrays.stream(view(R.id.ivDgInfiniteLevel).getDrawableState()).anyMatch(s -> s == R.attr.state_authorizied));
		// the portal now lets this device through
		assertFalse(get("http://www.haosou.com/").contains("http-equiv=refresh"));
	}

	@Test
	public void portalSignInGivesUpAfterFiveRefusals() throws Exception {
		// The stored password now differs from the one signIn used, which this test relies on to
		// make the portal refuse.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("password", "changed-elsewhere").commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + DG + "\"");
		// Connection info is set before start, so the tab opens already on the hotspot.
		device.setConnectionInfo(info);
		start(ap(DG, "[ESS]", -45));
		TestSupport.waitFor(() -> "点击认证上网".equals(text(R.id.tvDGWifiStateInfo)));
		// A snapshot, because the log also holds requests from earlier tests.
		long before = portalSignIns();

		view(R.id.rlDGWifiInfo).performClick();
		TestSupport.waitFor(() -> {
			try {
				return portalSignIns() - before >= 5;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Waits well past the fifth attempt, so a sixth would be counted and the exact-five check
		// would fail.
		TestSupport.idle(1500);
		assertEquals(5, portalSignIns() - before);
		assertEquals("点击认证上网", text(R.id.tvDGWifiStateInfo));
		assertTrue(get("http://www.baidu.com").contains("http-equiv=refresh"));
	}

	/**
	 * Neither near-match should stand in for DG; both stay in the ordinary list.
	 */
	@Test
	public void theHotspotIsRecognisedOnlyByTheSsidFromLogin() {
		start(ap("DG-WIFI-5G", "[ESS]", -40), ap("dg-wifi", "[ESS]", -50));
		assertEquals("未检测到无线东莞信号，点击加盟东莞无限", text(R.id.tvSSID));
		assertEquals(Arrays.asList("DG-WIFI-5G", "dg-wifi"), listed());

		// the next periodic scan finds the hotspot
		device.setScanResults(new ArrayList<>(Arrays.asList(ap("DG-WIFI-5G", "[ESS]", -40), ap("dg-wifi", "[ESS]", -50),
				ap(DG, "[ESS]", -70))));
		// Waits for the app's own periodic scan; nothing here triggers it directly.
		TestSupport.waitFor(() -> DG.equals(text(R.id.tvSSID)));
		assertEquals(Arrays.asList("DG-WIFI-5G", "dg-wifi"), listed());
	}

	@Test
	public void nearbyNetworksAreScannedSortedAndJoinedThroughTheDialog() {
		WifiConfiguration office = new WifiConfiguration();
		office.SSID = "\"Office\"";
		office.preSharedKey = "\"office123\"";
		office.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// Saved before start, so the first scan already sees Office as a configured network.
		int officeId = wifi.addNetwork(office);
		start(ap("Cafe", "[ESS]", -70), ap("Home", "[WPA2-PSK-CCMP][ESS]", -40), ap("Office", "[WPA2-PSK-CCMP][ESS]", -55));
		// Sorted by level, strongest first: -40, -55, -70.
		assertEquals(Arrays.asList("Home", "Office", "Cafe"), listed());

		// the periodic scan brings a new network in, sorted by signal
		device.setScanResults(new ArrayList<>(Arrays.asList(ap("Cafe", "[ESS]", -70), ap("Home", "[WPA2-PSK-CCMP][ESS]", -40),
				ap("Office", "[WPA2-PSK-CCMP][ESS]", -55), ap("Library", "[WPA2-PSK-CCMP][ESS]", -30))));
		TestSupport.waitFor(() -> listed().size() == 4);
		// Library at -30 is the strongest and goes to the top, moving Office to position 2.
		assertEquals(Arrays.asList("Library", "Home", "Office", "Cafe"), listed());

		ListView list = view(R.id.lvWifiList);
		View officeRow = list.getAdapter().getView(2, null, list);
		assertEquals("已保存,通过WPA/WPA2进行保护", ((TextView) officeRow.findViewById(R.id.tv_conn_staus)).getText().toString());
		// a saved network can be forgotten
		list.performItemClick(null, 2, 2);
		android.app.Dialog saved = ShadowDialog.getLatestDialog();
		assertEquals("Office", ((TextView) saved.findViewById(R.id.title_save)).getText().toString());
		saved.findViewById(R.id.btn_cancel_save).performClick();
		assertFalse(saved.isShowing());
		// Forgetting removes the configuration from the shadow, so its id no longer resolves.
		assertEquals(null, device.getWifiConfiguration(officeId));

		// Position 1 is Home, an unsaved WPA2 network, so the password dialog opens.
		list.performItemClick(null, 1, 1);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("WPA/WPA2 PSK", ((TextView) dialog.findViewById(R.id.tvSecurityType)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_pwd)).setText("short");
		dialog.findViewById(R.id.btn_conn).performClick();
		// The five-character password is rejected and the dialog stays open; the nine-character
		// one below is accepted.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_pwd)).setText("secret123");
		dialog.findViewById(R.id.btn_conn).performClick();
		assertFalse(dialog.isShowing());
		int networkId = device.getLastEnabledNetwork().first;
		WifiConfiguration config = device.getWifiConfiguration(networkId);
		assertEquals("\"Home\"", config.SSID);
		// The key is stored wrapped in quotes, like the SSID.
		assertEquals("\"secret123\"", config.preSharedKey);

		joined("Home");
		// Once connected, Home is expected at the top, ahead of the stronger Library.
		TestSupport.waitFor(() -> "Home".equals(listed().get(0)));
		CustomWifiInfo home = (CustomWifiInfo) list.getAdapter().getItem(0);
		assertTrue(home.isConnected());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("已连接", ((TextView) row.findViewById(R.id.tv_conn_staus)).getText().toString());

		// Tapping the row already connected only shows a toast.
		list.performItemClick(null, 0, 0);
		assertEquals("wifi已连接，请勿重复连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVenueIsRecommendedWhenNoHotspotIsNear() {
		// Sets a position before start for the suggestion flow.
		TestSupport.setPosition(app, 22.93, 113.89);
		start(ap("Cafe", "[ESS]", -70));
		// The scan holds no DG, so the click must not enable any network.
		view(R.id.rlDGWifiInfo).performClick(); // no hotspot to join
		assertEquals(null, device.getLastEnabledNetwork());

		view(R.id.tvSSID).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SuggestWifiAddressActivity.class.getName(), next.getComponent().getClassName());
		// Builds the suggestion screen from the captured intent, so it receives whatever extras
		// the tab put there.
		Activity suggest = Robolectric.buildActivity(SuggestWifiAddressActivity.class, next).setup().get();
		TestSupport.idle(100);
		((EditText) suggest.findViewById(R.id.etBusinessName)).setText("莞城咖啡");
		((EditText) suggest.findViewById(R.id.etAddressInfo)).setText("莞城区运河东路1号");
		((EditText) suggest.findViewById(R.id.etPhone)).setText("076922220000");
		suggest.findViewById(R.id.btnSubmit).performClick();
		// The screen is expected to finish after a successful submit, before the toast is checked.
		TestSupport.waitFor(suggest::isFinishing);
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBannerShowsTheBackEndsAdsCachesThemRotatesAndOpensTheLink() throws Exception {
		start(ap("Cafe", "[ESS]", -70));
		ViewPager pager = (ViewPager) view(R.id.slideimage).findViewById(R.id.viewPager);
		// Waits until the pager holds the three ads the back end serves.
		TestSupport.waitFor(() -> pager.getAdapter().getCount() == 3);
		// The same ads must also be in the "ads" database, for use when the back end cannot be
		// reached.
		List<AdvertisementInfo> cached = DbUtils.create(app, "ads").findAll(AdvertisementInfo.class);
		assertEquals(3, cached.size());

		// Waits for automatic rotation to reach the second ad; nothing here swipes the pager.
		TestSupport.waitFor(() -> pager.getCurrentItem() == 1);

		View image = pager.findViewById(R.id.image);
		assertNotNull(image);
		image.performClick();
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// Clicking the ad image opens its link with ACTION_VIEW.
		assertEquals("http://127.0.0.1:8088/about/news.aspx?id=1158", browse.getDataString());
	}
}
