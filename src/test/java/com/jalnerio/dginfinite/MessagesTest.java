/*
 * Robolectric tests that drive the message screens, the push notifications, the settings page and
 * the update prompt against the backend that TestSupport starts, as a user newly registered before
 * each test. The message tests share state through the static lists MyMsgActivity.topMsgList and
 * MyMsgChildActivity.childMsgList, which the helpers read and the waitFor polls check until a
 * background load lands. Helpers do the repeated work: walking a view tree for shown badges,
 * long-pressing a row and picking a dialog item, tapping a message by its title, waiting for a
 * notification, and posting a made-up update result into a private Handler found by reflection.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.jalnerio.dginfinite.activity.AboutActivity;
import com.jalnerio.dginfinite.activity.AppInfoSetActivity;
import com.jalnerio.dginfinite.activity.BusinessActivity;
import com.jalnerio.dginfinite.activity.MyMsgActivity;
import com.jalnerio.dginfinite.activity.MyMsgChildActivity;
import com.jalnerio.dginfinite.activity.MyOrdersActivity;
import com.jalnerio.dginfinite.activity.OrderDetailActivity;
import com.jalnerio.dginfinite.activity.PushMsgHtmlDeatilActivity;
import com.jalnerio.dginfinite.activity.ToEvaluationActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.jalnerio.dginfinite.entity.PushCommonuserPrivateMsgEntity;
import com.jalnerio.dginfinite.entity.TopMsgEntity;
import com.jalnerio.dginfinite.service.GotyeService;
import com.jalnerio.dginfinite.service.LoginService;
import com.jalnerio.dginfinite.service.StartServiceReceiver;
import com.jalnerio.dginfinite.utils.UpdateHandler;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.fb.ConversationActivity;

/** Messages, notifications, app settings (push switch, feedback, about) and the app update. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Set again in setUp, so each test gets the application of its own Robolectric environment.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		// Each test runs as the user registered here; the settings test reads that user's phone
		// back from the "user" preferences.
		TestSupport.register(app);
	}

	/** The badges shown in the view tree. */
	private static List<BadgeView> badges(View root, List<BadgeView> into) {
		// Only the badge's own visibility is checked, so a visible badge inside a hidden parent
		// still counts; callers compare the list size to the number of unread markers they expect.
		if (root instanceof BadgeView && root.getVisibility() == View.VISIBLE) {
			into.add((BadgeView) root);
		}
		// The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
		// the recursion stops there.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			badges(((ViewGroup) root).getChildAt(i), into);
		}
		return into;
	}

	/**
	 * A linear search that returns the first category with the type, or null once that category is
	 * gone; the waitFor polls below treat null as "deleted".
	 */
	private static TopMsgEntity category(int msgType) {
		for (TopMsgEntity t : MyMsgActivity.topMsgList) {
			if (t.getMsgType() == msgType) {
				return t;
			}
		}
		return null;
	}

	private static void longPress(ListView list, int index, int item) {
		// The long-click listener receives adapter positions, and those count header views; with
		// one header, index 0 becomes position 1.
		int position = list.getHeaderViewsCount() + index;
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		// The latest dialog is the one the long click just opened; item 0 marks the type as read
		// and item 1 deletes it, as the checks after each call show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void categoriesShowUnreadCountsAndAWholeTypeIsMarkedReadOrDeleted() throws Exception {
		// The order's messages plus the registration's welcome notice give the two categories
		// waited for next.
		OrdersTest.order(app, false);
		MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.msg_list_lv);
		TestSupport.waitFor(() -> MyMsgActivity.topMsgList.size() == 2 && category(Constants.msg_type3) != null);
		assertEquals(1, category(Constants.msg_type3).getNoReadNum());
		// The first data row sits just after the headers; one visible badge there shows the unread
		// count of 1.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(1, badges(row, new ArrayList<BadgeView>()).size());
		// The last adapter item is the "load more" footer, which is a TextView.
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick(); // page 2 is empty: the categories stay
		// The footer text returns to the load-more string only after the page-2 request has
		// finished, so the size check below reads settled data.
		TestSupport.waitFor(() -> more.getText().toString().equals(app.getString(R.string.p2refresh_end_click_load_more)));
		assertEquals(2, MyMsgActivity.topMsgList.size());

		// The index is looked up again before each long press because the list is reloaded after
		// every action and the rows may move.
		longPress(list, MyMsgActivity.topMsgList.indexOf(category(Constants.msg_type3)), 0);
		// The non-null check comes first because the list can be briefly rebuilt while the poll
		// runs.
		TestSupport.waitFor(() -> category(Constants.msg_type3) != null && category(Constants.msg_type3).getNoReadNum() == 0);
		longPress(list, MyMsgActivity.topMsgList.indexOf(category(Constants.msg_type3)), 1);
		TestSupport.waitFor(() -> MyMsgActivity.topMsgList.size() == 1);
		assertNull(category(Constants.msg_type3));

		// Only the welcome-notice category is left, so the first data row opens its child list.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent child = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyMsgChildActivity.class.getName(), child.getComponent().getClassName());
		longPress(list, 0, 1); // the last category: the list shows none
		TestSupport.waitFor(MyMsgActivity.topMsgList::isEmpty);
		// With no categories the adapter holds only the header and footer views.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}

	/**
	 * Finds the message by title in the shared child list, clicks its adapter position (headers
	 * plus i) and returns the activity that click started; a missing title throws AssertionError
	 * so the test fails with the title.
	 */
	private static Intent tap(MyMsgChildActivity activity, ListView list, String title) {
		for (int i = 0; i < MyMsgChildActivity.childMsgList.size(); i++) {
			if (MyMsgChildActivity.childMsgList.get(i).getMsg_title().equals(title)) {
				list.performItemClick(null, list.getHeaderViewsCount() + i, i);
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no message " + title);
	}

	@Test
	public void aMessageOpensWhatItsTypeNamesAndIsMarkedReadOrDeleted() throws Exception {
		// This order and its confirmation produce the three order messages that the child list
		// waits for below.
		String code = OrdersTest.order(app, true);
		OrdersTest.call(app, "/commonUserPlatform/order/confirmOrder?ordercode=" + code);
		TopMsgEntity orders = new TopMsgEntity();
		orders.setMsgType(Constants.msg_type3);
		orders.setName("订单消息");
		// The child screen reads which type to list from the "topMsgEntity" extra.
		Intent intent = new Intent(app, MyMsgChildActivity.class).putExtra("topMsgEntity", orders);
		MyMsgChildActivity activity = Robolectric.buildActivity(MyMsgChildActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.msg_list_lv);
		TestSupport.waitFor(() -> MyMsgChildActivity.childMsgList.size() == 3);

		Intent sending = tap(activity, list, "您的订单正在派送中");
		assertEquals(OrderDetailActivity.class.getName(), sending.getComponent().getClassName());
		assertEquals(code, sending.getStringExtra("ordercode"));
		assertEquals("my_orders_sending_btn", sending.getStringExtra("jumpType"));
		Intent review = tap(activity, list, "订单已完成，欢迎评价");
		assertEquals(ToEvaluationActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("finished", review.getStringExtra("fragment"));
		// A status of 0 counts as unread; opening the two messages above must turn exactly two of
		// them read.
		TestSupport.waitFor(() -> {
			int read = 0;
			for (PushCommonuserPrivateMsgEntity m : MyMsgChildActivity.childMsgList) {
				read += m.getStatus() == 0 ? 0 : 1;
			}
			return read == 2;
		});
		// Item 1 of the dialog deletes the first row, and the server query that follows checks
		// that the delete reached the backend as well.
		longPress(list, 0, 1);
		TestSupport.waitFor(() -> MyMsgChildActivity.childMsgList.size() == 2);
		JSONArray left = OrdersTest.call(app, "/commonUserPlatform/pushMsg/queryEachMsgTypeList?msgType=3&currPage=1"
				+ "&pageSize=10").getJSONObject("data").getJSONArray("list");
		assertEquals(2, left.length());

		TopMsgEntity notices = new TopMsgEntity();
		notices.setMsgType(1);
		notices.setName("系统通知");
		intent = new Intent(app, MyMsgChildActivity.class).putExtra("topMsgEntity", notices);
		ActivityController<MyMsgChildActivity> notes = Robolectric.buildActivity(MyMsgChildActivity.class, intent).setup();
		MyMsgChildActivity noticeList = notes.get();
		TestSupport.waitFor(() -> MyMsgChildActivity.childMsgList.size() == 1
				&& MyMsgChildActivity.childMsgList.get(0).getMsg_type() == 1);
		PushCommonuserPrivateMsgEntity notice = MyMsgChildActivity.childMsgList.get(0);
		list = (ListView) noticeList.findViewById(R.id.msg_list_lv);
		Intent page = tap(noticeList, list, notice.getMsg_title());
		assertEquals(PushMsgHtmlDeatilActivity.class.getName(), page.getComponent().getClassName());
		// The notice's oid, as a string, is what the detail page receives as its "url".
		assertEquals(notice.getOid() + "", page.getStringExtra("url"));
		// Deletes every type-1 message on the server behind the screen's back, so the restart
		// below must reload an empty page.
		OrdersTest.call(app, "/commonUserPlatform/pushMsg/updateOrDeletePushMsgByMsgType?msgType=1&status=2");
		notes.pause().stop().restart(); // back on the page after its type was deleted: page 1 is empty
		TestSupport.waitFor(MyMsgChildActivity.childMsgList::isEmpty);
		// An empty page leaves only header and footer views in the list.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
	}

	@Test
	public void messagePageOpensTheShopItLinksAndShares() {
		Intent intent = new Intent(app, PushMsgHtmlDeatilActivity.class).putExtra("url", "42").putExtra("title", "新店开张")
				.putExtra("logo", "");
		PushMsgHtmlDeatilActivity page = Robolectric.buildActivity(PushMsgHtmlDeatilActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView_news);
		// The page builds the detail address from HOST_URL and the oid given as "url".
		assertEquals(Constants.HOST_URL + "/pushMsg/pushMsgDetail?oid=42", shadowOf(web).getLastLoadedUrl());

		// A shop link is intercepted (true means the WebView does not load it) and becomes a
		// BusinessActivity start carrying the link's name parameter.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/shop?name=dgfood01"));
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals(BusinessActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("dgfood01", shop.getStringExtra("businessname"));

		page.findViewById(R.id.imageView_share).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the title, two spaces, then the detail address with show=1;
		// startsWith leaves room for anything appended after it.
		assertTrue(text, text.startsWith("新店开张  " + Constants.HOST_URL + "/pushMsg/pushMsgDetail?oid=42&show=1"));
	}

	/** Waits for the notification with the given text and returns the intent its tap starts. */
	private Intent notificationTarget(NotificationManager manager, String text) {
		// A one-element array lets the lambda hand the match out, since captured locals must be
		// effectively final.
		Notification[] found = new Notification[1];
		TestSupport.waitFor(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				// String.valueOf turns a missing text into "null", which matches no expected text
				// instead of throwing.
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					found[0] = n;
					return true;
				}
			}
			return false;
		});
		assertEquals("东莞无限", found[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The saved intent of the content PendingIntent is the intent a tap on the notification
		// would start.
		return shadowOf(found[0].contentIntent).getSavedIntent();
	}

	@Test
	public void backEndMessagesReachTheChatServiceAndBecomeNotificationsThatOpenOrderReviewOrPage() throws Exception {
		Robolectric.buildActivity(MainDrawLayoutActivity.class).setup(); // its Wi-Fi tab starts the relogin
		// Robolectric only records service starts, so the test creates each recorded service and
		// delivers its start command itself (flags 0, start id 1).
		Intent relogin = TestSupport.startedService(LoginService.class.getName());
		Robolectric.buildService(LoginService.class, relogin).create().startCommand(0, 1);
		Intent chat = TestSupport.startedService(GotyeService.class.getName());
		Robolectric.buildService(GotyeService.class, chat).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent page = notificationTarget(manager, "欢迎使用城市无线服务"); // the registration's notice
		assertEquals(PushMsgHtmlDeatilActivity.class.getName(), page.getComponent().getClassName());
		JSONArray notices = OrdersTest.call(app, "/commonUserPlatform/pushMsg/queryEachMsgTypeList?msgType=1")
				.getJSONObject("data").getJSONArray("list");
		// The notification's "url" extra must match the oid of the newest type-1 notice on the
		// server.
		assertEquals(notices.getJSONObject(0).getString("oid"), page.getStringExtra("url"));

		String code = OrdersTest.order(app, true);
		Intent order = notificationTarget(manager, "您的订单正在派送中");
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(code, order.getStringExtra("ordercode"));
		// The notification passes the tab as "fragment"; the message list passes a "jumpType"
		// instead, so both routes into OrderDetailActivity are covered.
		assertEquals("sending", order.getStringExtra("fragment"));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get();
		TestSupport.waitFor(() -> "订单状态:派送中".equals(((TextView) detail.findViewById(R.id.detail_just_status_lv))
				.getText().toString()));

		OrdersTest.call(app, "/commonUserPlatform/order/confirmOrder?ordercode=" + code);
		Intent review = notificationTarget(manager, "订单已完成，欢迎评价");
		assertEquals(ToEvaluationActivity.class.getName(), review.getComponent().getClassName());
		GotyeAPI.getInstance().logout();

		// A boot broadcast must start the chat service again after the logout above.
		new StartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(TestSupport.startedService(GotyeService.class.getName()));
	}

	@Test
	public void settingsSwitchPushStoreItLocallyAndOnTheServerAndOpenFeedbackAndAbout() {
		AppInfoSetActivity settings = Robolectric.buildActivity(AppInfoSetActivity.class).setup().get();
		// Push defaults to on (1); -1 would mean the key was never written.
		assertEquals(1, app.getSharedPreferences("user", 0).getInt("pushswitch", -1));
		// A click flips the switch and stores 0 locally at once, before any server reply.
		settings.findViewById(R.id.push_switch_llayout).performClick();
		assertEquals(0, app.getSharedPreferences("user", 0).getInt("pushswitch", -1));
		String phone = app.getSharedPreferences("user", 0).getString("phone", "");
		TestSupport.waitFor(() -> { // signing in again reads the switch back from the server
			TestSupport.signIn(app, phone, TestSupport.SAMPLE_PASSWORD);
			return app.getSharedPreferences("user", 0).getInt("pushswitch", -1) == 0;
		});

		settings.findViewById(R.id.adviceset_llayout).performClick();
		assertEquals(ConversationActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.aboutset_llayout).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(Constants.ABOUT_URL + "/news.aspx?id=1158",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * True only while the latest dialog is showing with the given title; String.valueOf keeps a
	 * dialog without a title from throwing.
	 */
	private boolean titled(int title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && app.getText(title).toString().equals(String.valueOf(shadowOf(d).getTitle()));
	}

	@Test
	public void theMainScreenPromptsANewerVersionAndItsDrawerCountsUnreadAndOpensOrdersAndMessages() {
		MainDrawLayoutActivity main = Robolectric.buildActivity(MainDrawLayoutActivity.class).setup().get();
		// The main screen checks for an update when it starts; the prompt is dismissed so it does
		// not cover the drawer.
		TestSupport.waitFor(() -> titled(R.string.update_title));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The root view holds the whole window, so the badge search also covers the drawer.
		View drawer = main.findViewById(R.id.my_orders_lay).getRootView();
		TestSupport.waitFor(() -> badges(drawer, new ArrayList<BadgeView>()).size() == 1);
		assertEquals("1", badges(drawer, new ArrayList<BadgeView>()).get(0).getText().toString()); // the welcome notice

		// Each drawer row starts its own screen; getNextStartedActivity consumes the intent, so
		// the second check sees only the second start.
		main.findViewById(R.id.my_orders_lay).performClick();
		assertEquals(MyOrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.user_msg_lay).performClick();
		assertEquals(MyMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionPromptsAndItsDownloadIsCheckedBeforeInstalling() {
		AppInfoSetActivity settings = Robolectric.buildActivity(AppInfoSetActivity.class).setup().get();
		settings.findViewById(R.id.versionset_llayout).performClick();
		TestSupport.waitFor(() -> titled(R.string.update_title));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题", shadowOf(prompt).getMessage().toString());

		// Accepting the prompt starts the download; idling the main looper runs the posted work
		// that shows the progress notification.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 carries the download progress layout.
		Notification progress = shadowOf(manager).getNotification(0);
		assertEquals(R.layout.download_progressbar, progress.contentView.getLayoutId());
		// The stand-in serves no package signed like this app, so the check refuses it.
		TestSupport.waitFor(() -> titled(R.string.update_error_title));
		// After the refusal the progress notification is removed and no installer screen is
		// started.
		assertNull(shadowOf(manager).getNotification(0));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * Sends a made-up update result (code 1 and an AppUpdateEntity) to the handler, then lets
	 * TestSupport.idle run the handler's work before the caller asserts.
	 */
	private static void reply(Handler handler, String version, boolean mustupdate) {
		AppUpdateEntity update = new AppUpdateEntity();
		update.setVersion(version);
		update.setMustupdate(mustupdate);
		update.setContent("修复若干问题");
		Bundle b = new Bundle();
		b.putInt("code", 1);
		b.putSerializable("update", update);
		// The fixed what code is passed through unchanged; the content string is the one the
		// prompt checks compare against.
		Message m = handler.obtainMessage(1996619785);
		m.setData(b);
		m.sendToTarget();
		TestSupport.idle(50);
	}

	/**
	 * getDeclaredField searches only the object's own class, so the field must be declared there;
	 * a renamed field fails with NoSuchFieldException.
	 */
	private static Handler field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Handler) f.get(owner);
	}

	@Test
	public void onlyAHigherVersionPromptsAndAMandatoryOneClosesOnCancel() throws Exception {
		AppInfoSetActivity settings = Robolectric.buildActivity(AppInfoSetActivity.class).setup().get();
		// Version "1" is treated as not newer, so the settings screen only shows its up-to-date
		// toast.
		reply(field(settings, "mHandler"), "1", false);
		assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());

		UpdateHandler updates = new UpdateHandler(settings, settings);
		// Even when marked mandatory, a version that is not newer shows no dialog at all.
		reply(field(updates, "updateHandler"), "1", true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Version "3" is newer; an optional update gives a cancelable dialog whose negative button
		// leaves the screen open.
		reply(field(updates, "updateHandler"), "3", false);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(optional).isCancelable());
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());

		reply(field(updates, "updateHandler"), "3", true);
		AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(mandatory).isCancelable());
		// A mandatory prompt puts the must-update text before the content on a new line, and its
		// negative button finishes the calling screen.
		assertEquals(app.getText(R.string.update_must_update) + "\n修复若干问题", shadowOf(mandatory).getMessage().toString());
		mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}
}
