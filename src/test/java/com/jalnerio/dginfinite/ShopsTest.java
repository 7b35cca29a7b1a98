/*
 * Exercises the shops tab and the screens reachable from it: the shop list, search, map, a shop's
 * page, favourites and the ordering flow from menu to submitted order. HotWifiFragment is hosted
 * in a plain FragmentActivity; each click makes the app record a started intent, and start checks
 * that intent's target and builds that activity from it, so the tests walk a flow one screen at a
 * time. List helpers read the adapter a HeaderViewListAdapter wraps, so counts and indexes ignore
 * headers and footers. The rules tests call single screens or CheckOrderActivity.hintSendMonry
 * with hand-built shops and dishes.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.jalnerio.dginfinite.activity.AllCommentsActivity;
import com.jalnerio.dginfinite.activity.BusinessActivity;
import com.jalnerio.dginfinite.activity.CheckOrderActivity;
import com.jalnerio.dginfinite.activity.CommitSuccessActivity;
import com.jalnerio.dginfinite.activity.FastFoodActivity;
import com.jalnerio.dginfinite.activity.GroupBuyActivity;
import com.jalnerio.dginfinite.activity.ImagePagerActivity;
import com.jalnerio.dginfinite.activity.MyCollectionActivity;
import com.jalnerio.dginfinite.activity.MyOrdersActivity;
import com.jalnerio.dginfinite.activity.SearchTypeActivity;
import com.jalnerio.dginfinite.activity.SelectAddressActivity;
import com.jalnerio.dginfinite.activity.SelectInvoiceActivity;
import com.jalnerio.dginfinite.activity.ShopOnMapActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.AddressInfo;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.fragment.HotWifiFragment;

/** Tab 1 (shops) and the screens it reaches, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startBackend();
	}

	// ------------------------------------------------------------------ helpers

	private HotWifiFragment openTab() {
		// The tab is marked visible before it is added, as a pager does for the page on screen;
		// executePendingTransactions then builds its view at once, so the caller can read getView.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		HotWifiFragment tab = new HotWifiFragment();
		tab.setUserVisibleHint(true);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	private HotWifiFragment tabWithShops() {
		// Signs in the sample account and waits until the list holds its four shops.
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		final HotWifiFragment tab = openTab();
		TestSupport.waitFor(() -> rows(list(tab.getView(), R.id.shop_list_lv)) == 4);
		return tab;
	}

	private static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	private static ListAdapter data(ListView list) {
		// Lists with header or footer views wrap their adapter in a HeaderViewListAdapter;
		// unwrapping it makes index 0 the first shop, e.g. list position 1 when there is one
		// header.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView list) {
		return data(list).getCount();
	}

	/** The row view the list's adapter makes for item i, with its listeners. */
	private static View row(ListView list, int i) {
		// getView with no view to reuse builds a fresh row for item i with the adapter's
		// listeners, so clicks on its children act on that item although the row is not on screen.
		return data(list).getView(i, null, list);
	}

	private static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so a button left without one
		// fails here.
		assertTrue(root.findViewById(id).performClick());
	}

	private static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	private Intent next() {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	/** Starts the activity that the app just asked for, after checking it is the expected one. */
	private <T extends Activity> T start(Class<T> cls) {
		Intent i = next();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pulls the list down from the first shop's photo. */
	private static void pullDown(ListView list) {
		// Aims at the centre of the first shop's photo in the list's coordinates: window positions
		// are subtracted, then half the size added, e.g. photo at (40, 300), list at (0, 200) and
		// a 100 by 80 photo give (90, 140). The first child must already be laid out.
		View photo = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.hot_shop_image_iv);
		int[] at = new int[2];
		int[] origin = new int[2];
		photo.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		TestSupport.pull(list, at[0] - origin[0] + photo.getWidth() / 2f, at[1] - origin[1] + photo.getHeight() / 2f);
	}

	/** Taps the list's footer, which loads the next page, and waits for the reply. */
	private void loadMore(ListView list) {
		// The footer is the last position of the full adapter; its text switches to the loading
		// string on the click itself and back to the load-more string after the reply is handled,
		// which the wait relies on.
		ListAdapter a = list.getAdapter();
		TextView footer = (TextView) a.getView(a.getCount() - 1, null, list);
		assertTrue(footer.performClick());
		assertEquals(app.getString(R.string.p2refresh_doing_end_refresh), footer.getText().toString());
		TestSupport.waitFor(() -> footer.getText().toString().equals(app.getString(R.string.p2refresh_end_click_load_more)));
	}

	private static String shopName(ListView list, int i) {
		return ((ShopInfo) data(list).getItem(i)).getTruename();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void tabListsShopsNearTheDevicePositionAndShowsTheCacheFirst() {
		// The position is set before the tab opens, since the list is ordered by distance from it.
		TestSupport.setPosition(app, 22.9402, 113.8813);
		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD);
		HotWifiFragment tab = openTab();
		ListView shops = list(tab.getView(), R.id.shop_list_lv);
		TestSupport.waitFor(() -> rows(shops) == 4);
		// nearest first: the device stands at the cafe (the fallback position is nearest 南城粥面馆)
		assertEquals("松山湖咖啡", shopName(shops, 0));

		// a new tab shows the cached shops before any reply arrives
		HotWifiFragment again = openTab();
		// Read at once, without a wait, so the cached shops must be shown while the tab is being
		// created.
		assertEquals(4, rows(list(again.getView(), R.id.shop_list_lv)));
	}

	@Test
	public void pagingStopsAtTheLastPageAndRefreshReplacesTheList() {
		HotWifiFragment tab = tabWithShops();
		ListView shops = list(tab.getView(), R.id.shop_list_lv);
		for (int i = 0; i < 2; i++) { // page 2 is empty: nothing added, asked again next time
			loadMore(shops);
			assertEquals(4, rows(shops));
		}
		View header = ((ViewGroup) shops.getAdapter().getView(0, null, shops)).getChildAt(0); // the pull header in its holder
		pullDown(shops);
		assertEquals(View.VISIBLE, header.getVisibility()); // refreshing: a new fix, then page 1
		// Once the reply is handled the header hides; the count staying 4, not 8, shows that the
		// refresh replaced the rows rather than adding to them.
		TestSupport.waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals(4, rows(shops));
	}

	/**
	 * Tapping the search field opens the search screen; a matching keyword gives one shop, and a
	 * keyword with no match shows a toast and clears the rows of the earlier search.
	 */
	@Test
	public void searchFindsShopsByKeyword() {
		HotWifiFragment tab = tabWithShops();
		click(tab.getView(), R.id.hot_wifi_search_et);
		SearchTypeActivity search = start(SearchTypeActivity.class);
		((EditText) search.findViewById(R.id.search_et)).setText("咖啡");
		click(search, R.id.search_btn);
		ListView found = list(search.getWindow().getDecorView(), R.id.search_shop_list_lv);
		TestSupport.waitFor(() -> rows(found) == 1);
		assertEquals("松山湖咖啡", shopName(found, 0));

		((EditText) search.findViewById(R.id.search_et)).setText("没有这家店");
		click(search, R.id.search_btn);
		TestSupport.waitFor(() -> "未搜索到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(found.getHeaderViewsCount() + found.getFooterViewsCount(), found.getCount()); // the old rows are gone
	}

	@Test
	public void mapShowsEveryListedShopAndLocatesOne() {
		HotWifiFragment tab = tabWithShops();
		click(tab.getView(), R.id.hot_wifi_map_btn);
		ShopOnMapActivity map = start(ShopOnMapActivity.class);
		// Opened from the map button, the map carries one marker for each of the four listed
		// shops.
		assertEquals(4, ((MapView) map.findViewById(R.id.bmapView)).getMap().getMarkers().size());

		ListView shops = list(tab.getView(), R.id.shop_list_lv);
		// A row's locate icon opens the map with that row's shop index as position, here 2.
		click(row(shops, 2), R.id.hot_shop_position_iv);
		Intent one = next();
		assertEquals(ShopOnMapActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(2, one.getIntExtra("position", -1));
	}

	/**
	 * The shop is found by name, since the list's order depends on distance, not on a fixed index.
	 */
	@Test
	public void shopPageShowsDetailsReviewsPhotosAndDials() {
		HotWifiFragment tab = tabWithShops();
		ListView shops = list(tab.getView(), R.id.shop_list_lv);
		int first = 0;
		while (!"东城茶餐厅".equals(shopName(shops, first))) {
			first++;
		}
		click(row(shops, first), R.id.hot_shop_shop_btn);
		final BusinessActivity shop = start(BusinessActivity.class);
		// The comment count arrives with the reply: the text must be 评论, two spaces and a number
		// of at least 1 with no leading zero.
		TestSupport.waitFor(() -> text(shop, R.id.commen_num_tv).matches("评论  [1-9]\\d*"));
		assertEquals("东城茶餐厅", text(shop, R.id.business_name_tv));
		assertEquals("共2张", text(shop, R.id.image_num_tv));
		assertTrue(list(shop.getWindow().getDecorView(), R.id.comments_list_lv).getCount() > 0);

		click(shop, R.id.business_phone_lay);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone row only opens the dialer with the shop's number; it places no call.
		assertEquals("tel:0769-22110001", dial.getDataString());

		// a shop page opened from a message keeps its one shop to itself
		Intent msg = new Intent(app, BusinessActivity.class).putExtra("jumpType", "msg").putExtra("businessname", "dgfood02");
		BusinessActivity other = Robolectric.buildActivity(BusinessActivity.class, msg).setup().get();
		TestSupport.waitFor(() -> text(other, R.id.business_name_tv).length() > 0);
		click(shop, R.id.position_lay);
		Intent map = next();
		// position indexes into shopInfoList, so the entry it picks must still be the first shop
		// after the second shop page has loaded.
		List<ShopInfo> located = (List<ShopInfo>) map.getSerializableExtra("shopInfoList");
		assertEquals("东城茶餐厅", located.get(map.getIntExtra("position", -1)).getTruename());

		click(shop, R.id.business_image_iv);
		ImagePagerActivity photos = start(ImagePagerActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The first page must finish loading: its spinner hidden and its image set.
		TestSupport.waitFor(() -> pager.getChildCount() > 0
				&& pager.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE);
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.pager_image)).getDrawable());

		click(shop, R.id.all_conments_lay);
		AllCommentsActivity all = start(AllCommentsActivity.class);
		TestSupport.waitFor(() -> rows(list(all.getWindow().getDecorView(), R.id.all_comments_lv)) > 0);

		click(shop, R.id.business_shopping_btn);
		GroupBuyActivity deal = start(GroupBuyActivity.class);
		WebView web = (WebView) deal.findViewById(R.id.group_buy_webView);
		// String.valueOf turns a null last URL, before any load, into "null", so the poll does not
		// throw while waiting.
		TestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("newDetail?oid=2"));
	}

	/**
	 * A newly registered user starts with no favourites; the same button adds and then removes the
	 * shop, each confirmed by a toast, and each check opens a fresh favourites screen.
	 */
	@Test
	public void favouritesAreAddedListedAndRemoved() {
		TestSupport.register(app);
		Intent open = new Intent(app, BusinessActivity.class).putExtra("jumpType", "msg")
				.putExtra("businessname", "dgfood02");
		BusinessActivity shop = Robolectric.buildActivity(BusinessActivity.class, open).setup().get();
		TestSupport.waitFor(() -> text(shop, R.id.business_name_tv).length() > 0);
		click(shop, R.id.to_collect_btn);
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView favs = list(mine.getWindow().getDecorView(), R.id.colletion_list_lv);
		TestSupport.waitFor(() -> rows(favs) == 1);
		assertEquals("南城粥面馆", shopName(favs, 0));

		click(shop, R.id.to_collect_btn);
		TestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		MyCollectionActivity none = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// Nothing appears to wait for on an empty list, so a fixed idle lets the reply arrive
		// before counting.
		TestSupport.idle(1500);
		assertEquals(0, rows(list(none.getWindow().getDecorView(), R.id.colletion_list_lv)));
	}

	/**
	 * Walks the whole flow as a new user: menu, checkout, address, invoice and success screen;
	 * then checks that closing the success screen finishes the earlier flow screens and opens my
	 * orders, and that the back end stored the total, the invoice title and both items.
	 */
	@Test
	public void orderWithAddressAndInvoiceIsSubmittedAndTheFlowCloses() throws Exception {
		TestSupport.register(app);
		HotWifiFragment tab = openTab();
		ListView shops = list(tab.getView(), R.id.shop_list_lv);
		TestSupport.waitFor(() -> rows(shops) == 4);
		int first = 0;
		while (!"东城茶餐厅".equals(shopName(shops, first))) {
			first++;
		}
		click(row(shops, first), R.id.hot_shop_food_btn);
		FastFoodActivity menu = start(FastFoodActivity.class);
		ListView dishes = list(menu.getWindow().getDecorView(), R.id.fast_food_list);
		TestSupport.waitFor(() -> rows(dishes) > 1);
		View dish = row(dishes, 0);
		// Two taps on the first dish's plus button order it twice; ticking the second dish orders
		// it once.
		click(dish, R.id.add_num_btn);
		click(dish, R.id.add_num_btn);
		click(row(dishes, 1), R.id.checked_cb);
		click(menu, R.id.fast_food_bottom_lay);
		CheckOrderActivity check = start(CheckOrderActivity.class);
		// 菠萝油 7.0 x2 + 冻柠茶 5.0 = 19, below the shop's 30 free-delivery line: plus 5 delivery
		assertEquals("24.00", text(check, R.id.total_money_tv));

		click(check, R.id.commit_order_tv);
		SelectAddressActivity address = start(SelectAddressActivity.class);
		// A fixed idle lets the screen's first load of addresses finish before a new one is added.
		TestSupport.idle(1000);
		click(address, R.id.add_adress_tv);
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.name_et)).setText("张三");
		((EditText) add.findViewById(R.id.phone_et)).setText("13912345678");
		((EditText) add.findViewById(R.id.address_et)).setText("东城区1号");
		assertTrue(add.findViewById(R.id.sure_btn).performClick());
		ListView addresses = list(address.getWindow().getDecorView(), R.id.select_address_list);
		TestSupport.waitFor(() -> rows(addresses) == 1);
		assertEquals("下一步", text(address, R.id.commit_order_tv1)); // the shop gives invoices
		click(address, R.id.commit_order_tv1);

		SelectInvoiceActivity invoice = start(SelectInvoiceActivity.class);
		TestSupport.idle(1000);
		click(invoice, R.id.add_adress_tv);
		Dialog title = ShadowDialog.getLatestDialog();
		((EditText) title.findViewById(R.id.name_et)).setText("东莞某公司");
		assertTrue(title.findViewById(R.id.sure_btn).performClick());
		TestSupport.waitFor(() -> rows(list(invoice.getWindow().getDecorView(), R.id.select_address_list)) == 1);
		click(invoice, R.id.commit_order_tv1);
		// peekNextStartedActivity looks without removing, so start can still take the success
		// screen's intent once submission has finished.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		CommitSuccessActivity done = start(CommitSuccessActivity.class);
		assertTrue(text(done, R.id.order_commit_suc_shop_name_tv).contains("东城茶餐厅"));

		// Android hands a receiver that an activity registered that activity as its context;
		// Robolectric hands it the sender's, so each flow screen's receiver is given its screen.
		for (final ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Matching is by enclosing class, so only receivers declared inside one of these three
			// activities are wrapped, each with the screen it belongs to.
			for (final Activity screen : new Activity[] { menu, check, address }) {
				final BroadcastReceiver own = w.broadcastReceiver;
				if (own.getClass().getEnclosingClass() == screen.getClass()) {
					// The wrapper is one-shot: it restores the original receiver before
					// delegating, so only the first broadcast passes through it.
					w.broadcastReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							w.broadcastReceiver = own;
							own.onReceive(screen, intent);
						}
					};
				}
			}
		}
		click(done, R.id.commit_suc_finish_tv);
		// A short idle lets the close broadcast reach the three receivers before their screens are
		// checked.
		TestSupport.idle(200);
		assertTrue(menu.isFinishing() && check.isFinishing() && address.isFinishing());
		assertEquals(MyOrdersActivity.class.getName(), next().getComponent().getClassName());

		// the order items went as "oid,count;oid,count" and the order holds both dishes
		JSONObject order = new JSONObject(get("/order/selectAllUserOrders?someOrderStatus=1,2&currPage=1&pageSize=10"))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("24.00", order.getString("totalmoney"));
		assertEquals("东莞某公司", order.getString("invoice_title"));
		JSONArray items = order.getJSONArray("orderItems");
		assertEquals("菠萝油 2, 冻柠茶 1", items.getJSONObject(0).getString("menuname") + " "
				+ items.getJSONObject(0).getInt("num") + ", " + items.getJSONObject(1).getString("menuname") + " "
				+ items.getJSONObject(1).getInt("num"));
	}

	/** A GET to the main server with the signed-in user's session. */
	private String get(String path) throws Exception {
		// Unlike OrdersTest.call it uses Constants.HOST_URL and returns the raw body text.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST_URL + path).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID="
				+ app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("sessionId", ""));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private Intent checkout(String shopName, boolean invoices, FoodMenu... dishes) {
		// Builds the intent SelectAddressActivity is opened with: a shop with 5.0 delivery, a 30.0
		// free-delivery line and the given invoice flag, and the dishes copied into an ArrayList
		// so they go as one extra; with no dishes the list is empty.
		ShopInfo shop = new ShopInfo();
		shop.setTruename(shopName);
		shop.setSend_money(5.0);
		shop.setFree_over_money(30.0);
		shop.setHasinvoice(invoices);
		ArrayList<FoodMenu> orders = new ArrayList<FoodMenu>();
		for (FoodMenu d : dishes) {
			orders.add(d);
		}
		return new Intent(app, SelectAddressActivity.class).putExtra("shopInfo", shop).putExtra("orders", orders);
	}

	private static FoodMenu dish(int oid, double price, int count) {
		FoodMenu d = new FoodMenu();
		d.setOid(oid);
		d.setPprice(price);
		d.setOrderNum(count);
		d.setCheck(true);
		return d;
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void anAddressIsRequiredAndDeletingThePickedOnePicksTheFirst() {
		// A new user has no addresses, which the screen reports on load; with invoices off the
		// button reads 提交订单, and pressing it with no address chosen only shows a toast and starts
		// nothing.
		TestSupport.register(app);
		SelectAddressActivity address = Robolectric.buildActivity(SelectAddressActivity.class,
				checkout("东城茶餐厅", false, dish(1, 7.0, 1))).setup().get();
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您暂未添加地址"));
		assertEquals("提交订单", text(address, R.id.commit_order_tv1));
		click(address, R.id.commit_order_tv1);
		assertEquals("请选择一个派送地址!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		ListView rows = list(address.getWindow().getDecorView(), R.id.select_address_list);
		for (String name : new String[] { "甲", "乙" }) {
			click(address, R.id.add_adress_tv);
			Dialog add = ShadowDialog.getLatestDialog();
			((EditText) add.findViewById(R.id.name_et)).setText(name);
			((EditText) add.findViewById(R.id.phone_et)).setText("7654321");
			((EditText) add.findViewById(R.id.address_et)).setText("南城" + name);
			assertTrue(add.findViewById(R.id.sure_btn).performClick());
			final int n = name.equals("甲") ? 1 : 2;
			TestSupport.waitFor(() -> rows(rows) == n);
		}
		// Tapping row 1 picks it; the short idle lets the choice apply before it is checked.
		assertTrue(row(rows, 1).performClick());
		TestSupport.idle(100);
		assertTrue(((AddressInfo) data(rows).getItem(1)).isCheck());
		click(row(rows, 1), R.id.tv_delete_adress);
		TestSupport.idle(100);
		// Confirming the delete dialog removes the picked address; once one row is left, that one
		// is picked in its place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> rows(rows) == 1);
		assertTrue(((AddressInfo) data(rows).getItem(0)).isCheck());
	}

	/**
	 * Calls the static rule directly with views that belong to no screen; total receives the
	 * amount to pay and the returned text is the delivery note.
	 */
	@Test
	public void basketTotalAddsDeliveryOnlyBelowTheFreeLine() {
		TextView total = new TextView(app), fee = new TextView(app);
		ShopInfo shop = (ShopInfo) checkout("x", false).getSerializableExtra("shopInfo");
		List<FoodMenu> small = new ArrayList<FoodMenu>();
		small.add(dish(1, 12.5, 2));
		// 12.5 x 2 = 25.00, below 30, so the 5.0 fee is added: 30.00 to pay.
		assertEquals("元(送餐费5.0元)", CheckOrderActivity.hintSendMonry(small, shop, total, fee));
		assertEquals("30.00", total.getText().toString());
		small.add(dish(2, 5.0, 1));
		// 12.5 x 2 + 5.0 = 30.00 reaches the line exactly, so no fee is added: 30 counts as free,
		// not as below.
		assertEquals("元(免送餐费)", CheckOrderActivity.hintSendMonry(small, shop, total, fee));
		assertEquals("30.00", total.getText().toString());
		shop.setSend_money(0.0);
		small.remove(1);
		// With the fee set to 0, 25.00 below the line still shows as free and nothing is added.
		assertEquals("元(免送餐费)", CheckOrderActivity.hintSendMonry(small, shop, total, fee));
		assertEquals("25.00", total.getText().toString());
	}
}
