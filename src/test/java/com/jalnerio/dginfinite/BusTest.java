/*
 * Exercises the bus features under Robolectric with the backend started before each test. It
 * covers the nearby-lines tab of the main screen, search with its history, two line-detail screens
 * chosen by each BusLine's datasource, the AMap line maps, the adapter's tip logic fed
 * hand-written JSON, and the reservation form. Tests set a position with TestSupport.setPosition
 * and find started screens with TestSupport.started. They poll with TestSupport.waitFor, because
 * results arrive asynchronously. Bus markers are told apart from stop markers by a title prefix.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.activity.BusDetailActivity;
import com.jalnerio.dginfinite.activity.BusDetailTTActivity;
import com.jalnerio.dginfinite.activity.BusMapActivity;
import com.jalnerio.dginfinite.activity.BusMapTTActivity;
import com.jalnerio.dginfinite.activity.BusSearchActivity;
import com.jalnerio.dginfinite.activity.LiftActivity;
import com.jalnerio.dginfinite.activity.LiftSubmitActivity;
import com.jalnerio.dginfinite.adapter.BusLinestationAdapter;
import com.jalnerio.dginfinite.adapter.TTBusLinestationAdapter;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.model.BusLine;
import com.selladex.bus.domain.tt.TTRealtimeLineDetail;

/**
 * The bus tab: nearby lines, search with history, live arrivals for "ssl" and "tt"
 * lines, the line map, and the "我要搭" reservation, against the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class BusTest {
	/** Beside 旗峰公园, the third stop of line 1 (1路 汽车总站 → 东城汽车站). */
	private static final double LAT = 22.926, LNG = 113.885;

	/**
	 * The application context, whose "user" preferences the tests read and seed.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startBackend();
	}


	/** Tab 4 of the main screen of a signed-in user. */
	private CustomListView nearbyTab() {
		// Signs in the sample account only when no phone is stored, so a test that registered its
		// own user keeps that user.
		if (app.getSharedPreferences("user", 0).getString("phone", "").isEmpty()) {
			TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		}
		// Built with no intent, as a freshly opened main screen.
		Activity main = Robolectric.buildActivity(MainDrawLayoutActivity.class).setup().get();
		main.findViewById(R.id.main_tab_bus).performClick();
		// Runs work the tab switch posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return (CustomListView) main.findViewById(R.id.lvBusline);
	}

	/**
	 * Positions count the list's header, so row 1 is the first line in the nearby list.
	 */
	private static BusLine row(ListView list, int position) {
		return (BusLine) list.getItemAtPosition(position);
	}


	/**
	 * The screen gets the intent that was actually started, so it sees the same extras.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyLinesFollowThePositionAndPullLocatesAgain() {
		CustomListView list = nearbyTab();
		// With no position set, locating fails and the list stays empty.
		TestSupport.waitFor(() -> "定位失败，请输入您想要查找的路线".equals(ShadowToast.getTextOfLatestToast()));
		// Equal counts mean only header views are present.
		assertEquals(list.getHeaderViewsCount(), list.getCount());

		TestSupport.setPosition(app, LAT, LNG);
		// The pull gesture on the list makes it locate again.
		TestSupport.pull(list, 10, 10);
		TestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// every line within 1.5 km, nearest first
		assertEquals(6, list.getCount() - list.getHeaderViewsCount());
		// The first data row sits at position 1, after the header.
		assertEquals("1路", row(list, 1).getOname());
		assertEquals("汽车总站", row(list, 1).getStartstation());
	}

	/**
	 * Searches K3, opens a result, then checks that a new search screen lists it in history until
	 * it is cleared.
	 */
	@Test
	public void searchKeepsHistoryUntilCleared() {
		// Seeds a stored position as decimal strings under these keys.
		app.getSharedPreferences("user", 0).edit().putString("SP_USER_LON", "" + LNG)
				.putString("SP_USER_LAT", "" + LAT).commit();
		BusSearchActivity search = open(BusSearchActivity.class, new Intent());
		((TextView) search.findViewById(R.id.txtBusSearchText)).setText("K3");
		search.findViewById(R.id.btnSearch).performClick();
		ListView result = (ListView) search.findViewById(R.id.lvBusline);
		TestSupport.waitFor(() -> result.getCount() == 2);
		// The history panel is hidden while results show.
		assertEquals(View.GONE, search.findViewById(R.id.rlHistory).getVisibility());
		// The result list has no header, so position 0 is the first result.
		result.performItemClick(result, 0, 0);
		assertEquals("tt", ((BusLine) TestSupport.started(BusDetailTTActivity.class).getSerializableExtra("busline"))
				.getDatasource());

		// A new screen reads the saved history, which holds the one line that was opened.
		BusSearchActivity again = open(BusSearchActivity.class, new Intent());
		ListView history = (ListView) again.findViewById(R.id.lvHistory);
		assertEquals(1, history.getCount());
		assertEquals("K3", row(history, 0).getOname());
		// Clearing empties the history on the spot.
		again.findViewById(R.id.btnClearHistory).performClick();
		assertEquals(0, history.getCount());
		// A screen opened afterward has no history, so its clear button is gone.
		assertEquals(View.GONE, open(BusSearchActivity.class, new Intent())
				.findViewById(R.id.btnClearHistory).getVisibility());
	}

	/**
	 * A term that matches no line or stop ends in a toast rather than a result list.
	 */
	@Test
	public void searchWithNoMatchSaysSo() {
		BusSearchActivity search = open(BusSearchActivity.class, new Intent());
		((TextView) search.findViewById(R.id.txtBusSearchText)).setText("不存在的站");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor(() -> "未找到该线路或站点".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveArrivalsAtTheNearestStopSwapDirectionAndShowTheMap() {
		TestSupport.setPosition(app, LAT, LNG);
		CustomListView list = nearbyTab();
		TestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		list.performItemClick(list, 1, list.getItemIdAtPosition(1));
		// The detail screen opens with the intent the list click started.
		BusDetailActivity detail = open(BusDetailActivity.class, TestSupport.started(BusDetailActivity.class));
		ListView stations = (ListView) detail.findViewById(R.id.lvBusStations);
		BusLinestationAdapter adapter = (BusLinestationAdapter) stations.getAdapter();
		assertEquals("1路", text(detail, R.id.tvLineHeader));
		// the nearest stop is the third of six, and the tip counts the stops to it
		TestSupport.waitFor(() -> adapter.getSelectPosition() == 2 && stations.getCount() == 6
				&& text(detail, R.id.tvTipMsg).matches("距离您还有\\d站|车辆已到站|暂无车辆"));

		// Swapping direction turns the former terminus into the start station.
		detail.findViewById(R.id.btnSwap).performClick();
		TestSupport.waitFor(() -> "东城汽车站".equals(text(detail, R.id.tvStartStation)));
		// the same stop seen from the other direction: 6 - 2 - 1
		assertEquals(3, adapter.getSelectPosition());
		TestSupport.waitFor(() -> adapter.getCount() == 6 && "东城汽车站".equals(
				((com.jalnerio.dginfinite.model.BusLinestation) adapter.getItem(0)).getStartstationname()));

		detail.findViewById(R.id.btnMapBack).performClick();
		BusMapActivity map = open(BusMapActivity.class, TestSupport.started(BusMapActivity.class));
		AMap amap = ((MapView) map.findViewById(R.id.bmapView_bus)).getMap();
		// route, six stops (start, end, four numbered), the two live buses of line 2 and my position
		TestSupport.waitFor(() -> amap.getPolylines().size() == 1 && plates(amap.getMarkers()) == 2
				&& amap.getMyLocation() != null);
		// The 1e-9 tolerance requires the map to show exactly the position that was set.
		assertEquals(LAT, amap.getMyLocation().getLatitude(), 1e-9);
		// Four text labels, one for each numbered stop.
		assertEquals(4, amap.getTexts().size());
		List<LatLng> stops = stops(amap);
		map.finish();
		// a second look reads the line from the SQLite cache, in the server's station order
		detail.findViewById(R.id.btnMapBack).performClick();
		BusMapActivity again = open(BusMapActivity.class, TestSupport.started(BusMapActivity.class));
		AMap cached = ((MapView) again.findViewById(R.id.bmapView_bus)).getMap();
		// List.equals compares element by element in order, so the cached read must keep the same
		// stop order.
		TestSupport.waitFor(() -> cached.getPolylines().size() == 1 && stops(cached).size() == stops.size());
		assertEquals(stops, stops(cached));
		again.finish();
		detail.finish();
	}

	/**
	 * Markers with no title, or a title not starting with 粤S, are counted as stops; plates()
	 * counts the rest.
	 */
	private static List<LatLng> stops(AMap amap) {
		List<LatLng> stops = new java.util.ArrayList<LatLng>();
		for (Marker m : amap.getMarkers()) {
			if (m.getTitle() == null || !m.getTitle().startsWith("粤S")) {
				stops.add(m.getPosition());
			}
		}
		return stops;
	}

	/**
	 * Counts markers whose title starts with 粤S, the bus markers.
	 */
	private static int plates(List<Marker> markers) {
		int n = 0;
		for (Marker m : markers) {
			if (m.getTitle() != null && m.getTitle().startsWith("粤S")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Finds the first row whose datasource is tt and checks its detail screen, tip and map.
	 */
	@Test
	public void realtimeLineFromTheSecondSourceWithItsMap() {
		TestSupport.setPosition(app, LAT, LNG);
		CustomListView list = nearbyTab();
		TestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// Starts at 1 to skip the header and walks forward to the first tt line.
		int k3 = 1;
		while (!"tt".equals(row(list, k3).getDatasource())) {
			k3++;
		}
		// The clicked tt row opens BusDetailTTActivity rather than BusDetailActivity.
		list.performItemClick(list, k3, list.getItemIdAtPosition(k3));
		BusDetailTTActivity detail = open(BusDetailTTActivity.class, TestSupport.started(BusDetailTTActivity.class));
		ListView stations = (ListView) detail.findViewById(R.id.lvBusStations);
		TTBusLinestationAdapter adapter = (TTBusLinestationAdapter) stations.getAdapter();
		// nearest stop of K3 火车站 → 人民公园 from here is its last, 人民公园
		TestSupport.waitFor(() -> stations.getCount() == 6 && adapter.getSelectPosition() == 5
				&& text(detail, R.id.tvTipMsg).matches("离人民公园还有\\d站,车牌号为:粤S\\d+|未发车"));

		detail.findViewById(R.id.btnMap).performClick();
		BusMapTTActivity map = open(BusMapTTActivity.class, TestSupport.started(BusMapTTActivity.class));
		AMap amap = ((MapView) map.findViewById(R.id.bmapView_bus)).getMap();
		TestSupport.waitFor(() -> amap.getPolylines().size() == 1 && plates(amap.getMarkers()) == 2);
		map.finish();
		detail.finish();
	}

	/** The tip for the chosen stop counts back to the nearest bus heading for a stop up to it. */
	@Test
	public void realtimeTipCountsStopsToTheNearestBusBehind() {
		// A one-slot array lets the anonymous handler hand the tip back to the test.
		final String[] tip = new String[1];
		// The adapter sends its tip text to this main-looper handler under the key tipmsg.
		Handler tips = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tip[0] = msg.getData().getString("tipmsg");
			}
		};
		// Five stations, A to E, with uids a to e.
		String stations = "\"stationCount\":5,\"stations\":[{\"uid\":\"a\",\"name\":\"A\"},{\"uid\":\"b\",\"name\":\"B\"},"
				+ "{\"uid\":\"c\",\"name\":\"C\"},{\"uid\":\"d\",\"name\":\"D\"},{\"uid\":\"e\",\"name\":\"E\"}]";
		TTBusLinestationAdapter adapter = new TTBusLinestationAdapter(app, tips);
		// Position 3 is station D.
		adapter.setSelectPosition(3);
		// P1 is heading for b (index 1) and P2 for e (index 4). P2 is past D and is ignored. P1
		// gives 3 - 1 + 1 = 3 stops: B, C and D.
		adapter.setTtrealtimelineDetail(new Gson().fromJson("{" + stations + ",\"busCount\":2,\"hasRealTimeInfo\":1,"
				+ "\"busList\":[{\"nextStopId\":\"b\",\"licensePlate\":\"P1\"},{\"nextStopId\":\"e\",\"licensePlate\":\"P2\"}]}",
				TTRealtimeLineDetail.class));
		// The tip reaches the handler only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("离D还有3站,车牌号为:P1", tip[0]);

		// With only a bus past D, no bus is behind the chosen stop, and the tip becomes 未发车.
		adapter.setTtrealtimelineDetail(new Gson().fromJson("{" + stations + ",\"busCount\":1,\"hasRealTimeInfo\":1,"
				+ "\"busList\":[{\"nextStopId\":\"e\",\"licensePlate\":\"P2\"}]}", TTRealtimeLineDetail.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未发车", tip[0]);
	}

	@Test
	public void reserveASeatOnTheChosenBus() {
		// Registering first stores a phone, so nearbyTab keeps this user instead of the sample
		// one.
		String phone = TestSupport.register(app);
		TestSupport.setPosition(app, LAT, LNG);
		CustomListView list = nearbyTab();
		TestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		// row 1 of the list (after the pull header) is line 1; its "我要搭" asks to reserve on it
		View first = list.getChildAt(1);
		// getChildAt above indexes visible child views, which matches row 1 while the list shows
		// its top; the row's own button is clicked.
		first.findViewById(R.id.btnLift).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent liftIntent = TestSupport.started(LiftActivity.class);
		// The form is opened for line id 1.
		assertEquals(1L, liftIntent.getLongExtra("lineid", 0));

		LiftActivity lift = open(LiftActivity.class, liftIntent);
		Spinner line = (Spinner) lift.findViewById(R.id.spLine);
		Spinner station = (Spinner) lift.findViewById(R.id.spStations);
		Spinner time = (Spinner) lift.findViewById(R.id.spTimes);
		// Six lines, six stations and five departure times must load before choosing.
		TestSupport.waitFor(() -> line.getCount() == 6 && station.getCount() == 6 && time.getCount() == 5);
		assertEquals(1L, line.getSelectedItemId());
		// Station 2 and time 2 are chosen; time 2 comes back as 08:00 in the result.
		station.setSelection(2);
		time.setSelection(2);
		lift.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitFor(() -> lift.isFinishing());
		Intent result = TestSupport.started(LiftSubmitActivity.class);
		// The reserve count comes back as a string extra.
		assertEquals("1", result.getStringExtra("reservecount"));
		assertEquals("08:00", result.getStringExtra("timespan"));
		LiftSubmitActivity done = open(LiftSubmitActivity.class, result);
		assertEquals("预约成功", text(done, R.id.tvMsg));
		assertTrue(text(done, R.id.info).contains("有1人于08:00和您乘搭同一辆车"));
		// Reserving leaves the signed-in user unchanged.
		assertEquals(phone, app.getSharedPreferences("user", 0).getString("phone", ""));

		// a search result's "我要搭" opens the form on its line, now filled from the cached lines
		BusSearchActivity search = open(BusSearchActivity.class, new Intent());
		((TextView) search.findViewById(R.id.txtBusSearchText)).setText("K3");
		search.findViewById(R.id.btnSearch).performClick();
		ListView found = (ListView) search.findViewById(R.id.lvBusline);
		TestSupport.waitFor(() -> found.getCount() == 2);
		// Builds a fresh row view for result 0 straight from the adapter and clicks its button.
		found.getAdapter().getView(0, null, found).findViewById(R.id.btnLift).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent k3 = TestSupport.started(LiftActivity.class);
		// With no header in this list, position 0 is the first result, and its oid becomes the
		// lineid extra.
		assertEquals(row(found, 0).getOid(), k3.getLongExtra("lineid", 0));
		Spinner cached = (Spinner) open(LiftActivity.class, k3).findViewById(R.id.spLine);
		// The form's line spinner must end up selecting the line that was passed in.
		TestSupport.waitFor(() -> cached.getSelectedItemId() == k3.getLongExtra("lineid", 0));
	}
}
