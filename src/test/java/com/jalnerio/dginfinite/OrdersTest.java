/*
 * Drives the my-orders screens for a user registered afresh before each test. Orders are placed
 * straight through the back end with call and order, which send the session id kept in the app's
 * "user" preferences, so a test starts from known orders without using the shop screens.
 * MyOrdersActivity is built with an optional jumpType extra naming the tab to open, and the
 * helpers poll until that tab's list holds the expected number of orders, counted without header
 * and footer views. Detail and rating screens are built from the intent a list click recorded, or
 * from an ordercode extra alone, which makes them fetch the order themselves.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnerio.dginfinite.activity.MyOrdersActivity;
import com.jalnerio.dginfinite.activity.OrderDetailActivity;
import com.jalnerio.dginfinite.activity.ToEvaluationActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.entity.OrderItemEntity;

/** My orders: the four status tabs, an order's detail, confirming receipt, rating a finished order. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private Application app;

	@Before
	public void setUp() {
		// The back end must be up before register, which talks to it; every order placed below is
		// sent with the session left in the preferences after registering.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		TestSupport.register(app);
	}

	/** The signed-in user's call to the back end (test set-up only). */
	static JSONObject call(Context context, String path) throws Exception {
		// A GET on Constants.SERVER plus the path, with the stored session id sent as the
		// JSESSIONID cookie so the server treats the request as the signed-in user's.
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER + path).openConnection();
		String session = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("sessionId", "");
		conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		// The whole body is parsed as one JSON object; an error status makes getInputStream throw,
		// and so does a body that is not JSON, either way failing the set-up.
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Places an order of food 1 (菠萝油, shop dgfood01) and returns its code; dispatched if asked. */
	static String order(Context context, boolean dispatch) throws Exception {
		// Each call adds another default address, then reads the list back and uses the first
		// entry's oid, whichever address the server lists first.
		String base = "/commonUserPlatform";
		call(context, base + "/userAddress/add?oname=" + URLEncoder.encode("张三", "UTF-8") + "&mobile=13800000000&address="
				+ URLEncoder.encode("东城路1号", "UTF-8") + "&isdefault=true");
		JSONArray addresses = call(context, base + "/userAddress/selectAllUserAddress").getJSONObject("data").getJSONArray("list");
		// orderItems=1,2 is one item in the oid,count form: food 1 twice, which the detail test
		// later sees as x2.
		JSONObject placed = call(context, base + "/order/submitOrder?orderItems=1,2&addressId="
				+ addresses.getJSONObject(0).getString("oid"));
		// The whole reply is the failure message, so a refused order shows the server's reason;
		// result 1 means accepted.
		assertEquals(placed.toString(), 1, placed.getInt("result"));
		String code = placed.getJSONObject("data").getString("ordercode");
		if (dispatch) {
			assertEquals(1, call(context, "/__test/dispatch?ordercode=" + code).getInt("result"));
		}
		return code;
	}

	/**
	 * A null jumpType leaves the extra out and the default tab opens, which the tests expect to be
	 * the just-ordered list; otherwise the value is a tab button's id name, such as
	 * my_orders_sending_btn.
	 */
	private static MyOrdersActivity orders(String jumpType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class);
		if (jumpType != null) {
			intent.putExtra("jumpType", jumpType);
		}
		return Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views; for example 3 orders with one header and one
		// footer give 5, and 5 - 1 - 1 = 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The order shown in row 1 + index of the list (row 0 is the refresh header). */
	private static OrderEntity orderAt(ListView list, int index) {
		return (OrderEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	/**
	 * Looks the list up again on every poll, since a tab's list may be missing or hidden until
	 * that tab is shown, and requires the exact count, not at least it.
	 */
	private static ListView waitForRows(Activity activity, int listId, int count) {
		TestSupport.waitFor(() -> {
			ListView list = (ListView) activity.findViewById(listId);
			return list != null && list.isShown() && rows(list) == count;
		});
		return (ListView) activity.findViewById(listId);
	}

	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * PASG_SIZE + 1 orders fill page one and leave exactly one for page two; the first order
	 * placed is expected at the very end after the footer click, so the list runs newest first.
	 */
	@Test
	public void ordersAreListedPageByPageUnderTheTabOfTheirStatus() throws Exception {
		String code = order(app, false);
		for (int i = 0; i < Constants.PASG_SIZE; i++) {
			order(app, false);
		}
		MyOrdersActivity activity = orders(null);
		ListView just = waitForRows(activity, R.id.order_just_order_lv, Constants.PASG_SIZE);
		assertEquals("菠萝油", text(just.getAdapter().getView(1, null, just), R.id.just_order_food_name_tv));
		footer(just).performClick();
		TestSupport.waitFor(() -> rows(just) == Constants.PASG_SIZE + 1);
		assertEquals(code, orderAt(just, Constants.PASG_SIZE).getOrdercode());

		activity.findViewById(R.id.my_orders_sending_btn).performClick();
		TestSupport.waitFor(() -> "您暂未有正在派送的订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows((ListView) activity.findViewById(R.id.order_sending_lv)));

		// After dispatch the order shows under sending and leaves the just-ordered tab, which
		// drops back to exactly one full page.
		call(app, "/__test/dispatch?ordercode=" + code);
		ListView sending = waitForRows(orders("my_orders_sending_btn"), R.id.order_sending_lv, 1);
		assertEquals(code, orderAt(sending, 0).getOrdercode());
		ListView again = waitForRows(orders("my_orders_just_order_btn"), R.id.order_just_order_lv, Constants.PASG_SIZE);
		footer(again).performClick(); // the second page is empty now
		// There is no change to wait for, so a fixed idle lets the empty reply arrive before the
		// count is checked.
		TestSupport.idle(500);
		assertEquals(Constants.PASG_SIZE, rows(again));

		TestSupport.signIn(app, TestSupport.SAMPLE_PHONE, TestSupport.SAMPLE_PASSWORD); // has one order the shop closed
		ListView closed = waitForRows(orders("my_orders_closed_btn"), R.id.order_closed_lv, 1);
		assertEquals("拒绝", text(closed.getAdapter().getView(1, null, closed), R.id.closed_shop_comment_tv));
	}

	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/**
	 * The intent from a list click carries the whole OrderEntity, so the detail shows at once; an
	 * intent with only ordercode makes the screen fetch the order, hence the wait.
	 */
	@Test
	public void orderDetailShowsItemsTotalsAndStatusFromListOrByCode() throws Exception {
		String code = order(app, false);
		MyOrdersActivity activity = orders(null);
		ListView just = waitForRows(activity, R.id.order_just_order_lv, 1);
		// Position 1 with id 1 is the first order below the header; the click only records the
		// intent, and the detail activity is then built from it by hand.
		just.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		OrderItemEntity item = ((OrderEntity) next.getSerializableExtra("orderEntity")).getOrderItemEntitys().get(0);
		assertEquals(Constants.HOST_IMAGES_URL + "food/f1.png", item.getImages());

		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		assertEquals("订单状态:刚下单", text(detail, R.id.detail_just_status_lv));
		assertEquals("联系人:张三", text(detail, R.id.detail_just_contact_lv));
		assertEquals("备注:订单已提交，等待商家接单", text(detail, R.id.order_mark_tv));
		ListView items = (ListView) detail.findViewById(R.id.order_detail_lv);
		assertEquals(1, items.getCount());
		assertEquals("x2", text(items.getAdapter().getView(0, null, items), R.id.detail_just_num_tv));

		// From a message or notification only the code (and the tab) comes along.
		Intent byCode = new Intent(app, OrderDetailActivity.class).putExtra("ordercode", code);
		OrderDetailActivity fetched = Robolectric.buildActivity(OrderDetailActivity.class, byCode).setup().get();
		TestSupport.waitFor(() -> text(fetched, R.id.detail_just_address_lv).equals("派送地址:东城路1号"));
		assertEquals(1, ((ListView) fetched.findViewById(R.id.order_detail_lv)).getCount());
	}

	/**
	 * Builds a fresh row view for the given order, offset past the header, whose button acts on
	 * that order; the confirm dialog must close at once, before the back end replies.
	 */
	private static void confirmReceipt(ListView list, int index) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		row.findViewById(R.id.sending_goods_receipt_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.receipt_sure_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmingReceiptMovesTheOrderFromSendingToFinished() throws Exception {
		String first = order(app, true);
		String second = order(app, true);
		MyOrdersActivity activity = orders("my_orders_sending_btn");
		ListView sending = waitForRows(activity, R.id.order_sending_lv, 2);
		// The two rows' order is not assumed: firstRow is the index of the first order and 1 -
		// firstRow that of the second.
		int firstRow = orderAt(sending, 0).getOrdercode().equals(first) ? 0 : 1;

		// Confirmed elsewhere meanwhile: the back end refuses, its message shows and the row stays.
		call(app, "/commonUserPlatform/order/confirmOrder?ordercode=" + first);
		confirmReceipt(sending, firstRow);
		TestSupport.waitFor(() -> "订单不在派送中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(sending));

		confirmReceipt(sending, 1 - firstRow);
		TestSupport.waitFor(() -> rows(sending) == 1);
		assertEquals(first, orderAt(sending, 0).getOrdercode());

		activity.findViewById(R.id.my_orders_finished_btn).performClick();
		ListView finished = waitForRows(activity, R.id.order_finished_lv, 2);
		assertEquals(second, orderAt(finished, 0).getOrdercode());
	}

	/**
	 * Confirms over HTTP first, so the order is already finished when the rating screen opens from
	 * the finished tab.
	 */
	@Test
	public void ratingAFinishedOrderNeedsTextAndEveryScoreThenShowsItReviewed() throws Exception {
		String code = order(app, true);
		call(app, "/commonUserPlatform/order/confirmOrder?ordercode=" + code);
		MyOrdersActivity activity = orders("my_orders_finished_btn");
		ListView finished = waitForRows(activity, R.id.order_finished_lv, 1);
		finished.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ToEvaluationActivity.class.getName(), next.getComponent().getClassName());
		ToEvaluationActivity rate = Robolectric.buildActivity(ToEvaluationActivity.class, next).setup().get();
		assertEquals("订单状态:已完成", text(rate, R.id.evaluation_status_tv));
		View submit = rate.findViewById(R.id.comit_confirm_btn);
		assertEquals(View.VISIBLE, submit.getVisibility());

		// The toasts come at once, without a wait, so the form is checked on the device: text
		// first, then each score, and here only the speed score is missing.
		submit.performClick();
		assertEquals("您的宝贵意见将对于我们的服务改进会有很大的作用,请评论一下吧,亲!", ShadowToast.getTextOfLatestToast());
		((EditText) rate.findViewById(R.id.evaluation_content_et)).setText("菠萝油很新鲜");
		((RatingBar) rate.findViewById(R.id.finished_total_rate)).setRating(5);
		((RatingBar) rate.findViewById(R.id.finished_food_rate)).setRating(4);
		submit.performClick();
		assertEquals("您还没有对派送速度进行打分哦,亲!", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.finished_speed_rate)).setRating(3);
		submit.performClick();
		// A saved rating hides the form and the submit button on the same screen.
		TestSupport.waitFor(() -> "感谢您的评价!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, rate.findViewById(R.id.to_evaluation_lay).getVisibility());
		assertEquals(View.GONE, submit.getVisibility());

		// The text must also be found among the shop's comments fetched from the back end, not
		// only on the screen.
		JSONArray comments = call(app, "/commonUserPlatform/order/queryBusinessUserComments?businessname=dgfood01"
				+ "&currPage=1&pageSize=10").getJSONObject("data").getJSONArray("list");
		assertTrue(comments.toString().contains("菠萝油很新鲜"));

		// Opened again (as from a "评价" message): the order is reviewed, so no form.
		Intent byCode = new Intent(app, ToEvaluationActivity.class).putExtra("ordercode", code)
				.putExtra("fragment", "finished");
		ToEvaluationActivity again = Robolectric.buildActivity(ToEvaluationActivity.class, byCode).setup().get();
		// The shop line fills in only once the order has been fetched by code.
		TestSupport.waitFor(() -> text(again, R.id.evaluation_shop_tv).startsWith("商家:"));
		assertEquals(View.GONE, again.findViewById(R.id.comit_confirm_btn).getVisibility());
	}
}
