/*
 * Robolectric tests drive the wallet screens against a backend started by TestSupport, and also
 * post forms straight to the pay server at Constants.PAY_URL. Each test sets up state in one of
 * two ways: through the "user", "userPay" and "lockSP" SharedPreferences, or through pay-server
 * calls (readyUser, bindDevice, bindIdCard). It then builds activities and follows each started
 * intent with nextStarted. Work that finishes later is awaited with TestSupport.waitFor on a
 * condition. The HTTP helpers at the end work together: post writes a form, cookieOf keeps the
 * session cookie from a sign-in, and pay parses the JSON reply.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnerio.dginfinite.Views.LockPatternView;
import com.jalnerio.dginfinite.activity.*;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.SimUtil;

/** Wallet and payments: the tab's pay-server gates, the pay code, top-up and the pay-password screens. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * The Robolectric application; it gives access to SharedPreferences, to broadcasts and to
	 * TestSupport.register.
	 */
	private Application app;

	@Before
	public void setUp() {
		// The backend must be started before any test posts to the server or opens a screen that
		// talks to it.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/** The wallet tab signs in to the pay server and sends a new user to set a pay password; "重试" after a failure. */
	@Test
	public void openWalletSignsInAndGatesNewUser() {
		TestSupport.register(app);
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
		FragmentActivity host = host();
		View root = openWallet(host);
		TestSupport.waitFor(() -> root.findViewById(R.id.wallets_has_not_net_lay).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(host).peekNextStartedActivity());

		// A working "userPay" password lets the retry sign in. The newly registered user has no
		// pay password yet, so the retry's gate must start SetPayPwdActivity.
		app.getSharedPreferences("userPay", Context.MODE_PRIVATE).edit().putString("password", "123456").commit();
		root.findViewById(R.id.wallets_to_retry_tv).performClick();
		assertEquals(SetPayPwdActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		assertEquals(View.GONE, root.findViewById(R.id.wallets_has_not_net_lay).getVisibility());
	}

	/** A ready wallet shows the balance and a QR code of the pay server's pay code; refreshing gets a new one. */
	@Test
	public void walletShowsBalanceAndPayCode() throws Exception {
		// The device is bound and nothing has been topped up, so the balance must read 0.00.
		readyUser(true);
		View root = openWallet(host());
		ImageView qr = (ImageView) root.findViewById(R.id.QR_code_image);
		TestSupport.waitFor(() -> qr.getDrawable() != null);
		assertEquals("0.00元", text(root, R.id.my_wallets_balance_tv));
		// The QR image is decoded back to text so its content can be checked, not just its
		// presence.
		String code = decode(qr);
		assertTrue(code, code != null && code.startsWith("DGPAY"));

		root.findViewById(R.id.QR_refresh).performClick();
		// Waits until the decoded text differs from the first code, which proves the refresh
		// fetched a new code.
		TestSupport.waitFor(() -> !code.equals(decode(qr)));
		assertTrue(decode(qr).startsWith("DGPAY"));
	}

	/** "充值" opens top-up; the order is created unpaid and the billing stand-in's unpaid answer is shown. */
	@Test
	public void topUpCreatesOrderAndShowsUnpaidResult() {
		String phone = readyUser(true);
		FragmentActivity host = host();
		View root = openWallet(host);
		TestSupport.waitFor(() -> ((ImageView) root.findViewById(R.id.QR_code_image)).getDrawable() != null);
		root.findViewById(R.id.to_recharge_lay).performClick();
		// The intent the wallet started is handed to buildActivity, so the activity sees the same
		// extras it would in the app.
		ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class, nextStarted(host)).setup().get();
		((EditText) recharge.findViewById(R.id.recharge_money)).setText("50");
		recharge.findViewById(R.id.pay_button).performClick();
		TestSupport.waitFor(() -> text(recharge, R.id.hint_textV).length() > 0);
		// The expected hint is the cancelled-payment message the test backend returns.
		assertEquals("支付失败,原因是:用户取消支付", text(recharge, R.id.hint_textV));
		String bills = bills(phone).toString();
		// The bill list is checked as raw JSON text: it must hold an order with status 3 and money
		// 50.
		assertTrue(bills, bills.contains("\"status\":3") && bills.contains("\"money\":50"));
	}

	/** From the wallet gate, the six-digit pay password entered twice is saved and the wallet reloads. */
	@Test
	public void setPayPasswordSavesIt() throws Exception {
		String phone = TestSupport.register(app);
		FragmentActivity host = host();
		View root = openWallet(host);
		// With no pay password set, opening the wallet starts SetPayPwdActivity at once. The
		// controller is kept so the activity can be paused, stopped and destroyed after it
		// finishes, before the wallet is checked.
		ActivityController<SetPayPwdActivity> c = Robolectric.buildActivity(SetPayPwdActivity.class, nextStarted(host)).setup();
		SetPayPwdActivity set = c.get();
		// The first six digits only ask for a repeat ("请再次输入"); the second, matching entry saves
		// the password.
		typeCode(set, "246810");
		assertEquals("请再次输入", text(set, R.id.hint_textV));
		typeCode(set, "246810");
		TestSupport.waitFor(set::isFinishing);
		assertEquals("支付密码保存成功！", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
		TestSupport.waitFor(() -> ((ImageView) root.findViewById(R.id.QR_code_image)).getDrawable() != null);
		// A validatepaypwd result of 1 shows the server stored the password, not just that the
		// screen closed.
		assertEquals(1, pay(payLogin(phone), "/user/validatepaypwd", "password=246810").getInt("result"));

		// the pay-password screen's own first-time mode saves it too
		String other = TestSupport.register(app);
		FragmentActivity again = host();
		openWallet(again);
		assertEquals(SetPayPwdActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		// Built with no intent, so no extras such as TAG reach the screen.
		setCodeActivity first = Robolectric.buildActivity(setCodeActivity.class).setup().get();
		typeCode(first, "975310");
		typeCode(first, "975310");
		TestSupport.waitFor(first::isFinishing);
		assertEquals(1, pay(payLogin(other), "/user/validatepaypwd", "password=975310").getInt("result"));
	}

	/** The gate sends an unbound phone to BindPhoneActivity; the SMS code binds it and the wallet opens. */
	@Test
	public void bindPhoneBySmsOpensWallet() {
		// readyUser(false) leaves the device unbound, so the gate starts BindPhoneActivity.
		String phone = readyUser(false);
		FragmentActivity host = host();
		View root = openWallet(host);
		Intent next = nextStarted(host);
		assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<BindPhoneActivity> c = Robolectric.buildActivity(BindPhoneActivity.class, next).setup();
		BindPhoneActivity bind = c.get();
		bind.findViewById(R.id.send_btn).performClick();
		// String.valueOf turns a missing toast (null) into "null", so the check is false until the
		// toast appears.
		TestSupport.waitFor(() -> "验证码发送成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		((EditText) bind.findViewById(R.id.inputcode_editT)).setText(TestSupport.lastSms(phone));
		bind.findViewById(R.id.submit_btn).performClick();
		TestSupport.waitFor(bind::isFinishing);
		c.pause().stop().destroy();
		// After binding, the wallet reloads, so the test waits for both the balance text and the
		// QR image.
		TestSupport.waitFor(() -> text(root, R.id.my_wallets_balance_tv).equals("0.00元")
				&& ((ImageView) root.findViewById(R.id.QR_code_image)).getDrawable() != null);
		assertEquals(View.VISIBLE, root.findViewById(R.id.wallets_commen_lay).getVisibility());
	}

	/** The right gesture unlocks and says so; five wrong ones, counted down, send the user to log in. */
	@Test
	public void gestureUnlocksAndFiveWrongTriesGoToLogin() {
		// Cells are numbered row*3+column, so "0124" is the whole top row followed by the centre.
		lock("0124");
		boolean[] passed = listenIsPass();
		ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
		LockActivity lock = c.get();
		LockPatternView view = (LockPatternView) lock.findViewById(R.id.lock_pattern);
		// Pattern 0,1,2,5 is wrong. After try i the note ends with the tries left, 5-i: "4次" after
		// the first try down to "1次" after the fourth.
		for (int i = 1; i <= 4; i++) {
			draw(view, 0, 1, 2, 5);
			assertTrue(text(lock, R.id.note_textV), text(lock, R.id.note_textV).endsWith((5 - i) + "次"));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth wrong try uses the bottom row. It must open the dialog whose positive button
		// leads to LoginActivity.
		draw(view, 8, 7, 6, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(lock).getComponent().getClassName());

		// A fresh LockActivity with the right pattern finishes. After idling, the receiver from
		// listenIsPass has seen isPass true.
		ActivityController<LockActivity> c2 = Robolectric.buildActivity(LockActivity.class).setup();
		draw((LockPatternView) c2.get().findViewById(R.id.lock_pattern), 0, 1, 2, 4);
		assertTrue(c2.get().isFinishing());
		c2.pause().stop().destroy();
		TestSupport.idle(50);
		assertTrue(passed[0]);
	}

	/** Wallet settings sign in; 钱包密码 → 修改支付密码 checks the old password, takes the new one twice, saves it. */
	@Test
	public void changePayPassword() throws Exception {
		String phone = readyUser(true);
		WalletCodeActivity wallet = walletCode();
		wallet.findViewById(R.id.modifypaycode_llayout).performClick();
		setCodeActivity code = Robolectric.buildActivity(setCodeActivity.class, nextStarted(wallet)).setup().get();
		// 123456 is readyUser's pay password, entered here as the old password before the new one
		// is asked for.
		typeCode(code, "123456");
		TestSupport.waitFor(() -> text(code, R.id.hint_textV).equals("请输入六位数字新密码"));
		typeCode(code, "135790");
		typeCode(code, "135790");
		TestSupport.waitFor(code::isFinishing);
		assertEquals(1, pay(payLogin(phone), "/user/validatepaypwd", "password=135790").getInt("result"));
	}

	// ---------------------------------------------------------------- rules

	/** The gate order: no pay password, then no bound device, then the gesture lock, then the balance. */
	@Test
	public void gateOrderFollowsPayLoginFlags() {
		readyUser(false);
		lock("0124");
		FragmentActivity host = host();
		View root = openWallet(host);
		// Even with a gesture lock stored, the unbound device gate comes first.
		assertEquals(BindPhoneActivity.class.getName(), nextStarted(host).getComponent().getClassName());

		// register stores the phone in the "user" preferences; the device is then bound directly
		// at the server.
		String phone = app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", "");
		JSONObject done = bindDevice(phone);
		assertEquals(done.toString(), 1, done.optInt("result"));
		// The retry passes the device gate and reaches the gesture lock, and the wallet body stays
		// hidden.
		root.findViewById(R.id.wallets_to_retry_tv).performClick();
		assertEquals(LockActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		assertEquals(View.GONE, root.findViewById(R.id.wallets_commen_lay).getVisibility());

		// A failed-gesture broadcast makes the tab offer to verify again ("点击立即验证").
		app.sendBroadcast(new Intent(Constants.GESTURE_PWD_ISPASS).putExtra("isPass", false));
		TestSupport.idle(50);
		assertEquals("点击立即验证", text(root, R.id.wallets_exception_to_do));
	}

	/** "忘记手势" → pay password; the stale session gets 901, the app signs in again and retries. */
	@Test
	public void forgotGestureUnlocksWithPayPasswordAfterRelogin() {
		String phone = readyUser(true);
		walletAccount(phone).putString("set_Cookie", "JSESSIONID=stale; Path=/payServer").commit();
		lock("0124");
		boolean[] passed = listenIsPass();
		LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		lock.findViewById(R.id.forgotgusture_btn).performClick();
		// Confirms the forgot-gesture dialog. The started intent carries TAG "forget" into
		// setCodeActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = nextStarted(lock);
		assertEquals("forget", next.getStringExtra("TAG"));
		setCodeActivity code = Robolectric.buildActivity(setCodeActivity.class, next).setup().get();
		typeCode(code, "123456");
		TestSupport.waitFor(code::isFinishing);
		TestSupport.idle(50);
		assertTrue(passed[0]);
		// Unlocking with the pay password removes the stored gesture pattern.
		assertFalse(app.getSharedPreferences("lockSP", Context.MODE_PRIVATE).contains("lockpassword"));
		assertFalse(app.getSharedPreferences("userPay", Context.MODE_PRIVATE).getString("set_Cookie", "")
				.contains("stale"));
	}

	/** Turning the gesture lock on checks the pay password and sets a gesture drawn twice; turning it off clears it. */
	@Test
	public void gestureLockOnWithNewGestureThenOff() {
		readyUser(true);
		WalletCodeActivity wallet = walletCode();
		CheckBox box = (CheckBox) wallet.findViewById(R.id.cb_message);
		// Ticking the box first asks for the pay password in the DialogManage dialog; only then is
		// LockSetupActivity started.
		box.performClick();
		payCodeDialog("123456");
		Intent setup = nextStarted(wallet);
		LockSetupActivity lockSetup = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
		LockPatternView view = (LockPatternView) lockSetup.findViewById(R.id.lock_pattern);
		// Three cells are rejected with the at-least-four-points message.
		draw(view, 0, 4, 8);
		assertEquals("至少连接4个点，请重新绘制", text(lockSetup, R.id.note_textV));
		// The same four-cell pattern drawn twice confirms it, and the setup screen finishes.
		draw(view, 2, 4, 6, 7);
		draw(view, 2, 4, 6, 7);
		assertTrue(lockSetup.isFinishing());
		// Robolectric does not deliver activity results by itself, so RESULT_OK is fed back to the
		// wallet screen here.
		shadowOf(wallet).receiveResult(setup, Activity.RESULT_OK, null);
		assertTrue(box.isChecked());
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.modifyhandcode_llayout).getVisibility());
		// A new lock screen must accept the gesture just set: cells 2,4,6,7.
		LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		draw((LockPatternView) lock.findViewById(R.id.lock_pattern), 2, 4, 6, 7);
		assertTrue(lock.isFinishing());

		// Unticking also needs the pay password, then clears "haslock" and hides the
		// change-gesture row.
		box.performClick();
		payCodeDialog("123456");
		TestSupport.waitFor(() -> wallet.findViewById(R.id.modifyhandcode_llayout).getVisibility() == View.GONE);
		assertFalse(app.getSharedPreferences("lockSP", Context.MODE_PRIVATE).getBoolean("haslock", false));
	}

	/** 忘记支付密码 with the bound ID card sends an SMS and lets a new pay password be set. */
	@Test
	public void resetForgottenPayPasswordWithIdCard() throws Exception {
		String phone = readyUser(true);
		// The ID card is bound at the server first, so the forgot-password screen has a number to
		// match.
		bindIdCard(payLogin(phone), "44190019900101123X");
		WalletCodeActivity wallet = walletCode();
		wallet.findViewById(R.id.modifypaycode_llayout).performClick();
		setCodeActivity code = Robolectric.buildActivity(setCodeActivity.class, nextStarted(wallet)).setup().get();
		code.findViewById(R.id.forgetpaycpwd_textV).performClick();
		Activity forget = Robolectric.buildActivity(ForgetPayPWDActivity.class, nextStarted(code)).setup().get();
		((EditText) forget.findViewById(R.id.code_textV)).setText("44190019900101123X");
		forget.findViewById(R.id.submit_btn).performClick();
		// Submitting the matching ID starts SetPayPwdActivity and sends an SMS to the phone.
		SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class, nextStarted(forget)).setup().get();
		assertNotNull(TestSupport.lastSms(phone));
		typeCode(set, "975310");
		typeCode(set, "975310");
		TestSupport.waitFor(set::isFinishing);
		assertEquals(1, pay(payLogin(phone), "/user/validatepaypwd", "password=975310").getInt("result"));
	}

	/** "重新提交" → ID number and a camera photo are uploaded; the wallet settings show "未审核". */
	@Test
	public void verifyIdentityWithPhoto() {
		// External storage is reported as mounted before the camera option is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		readyUser(true);
		WalletSetActivity set = walletSet();
		set.findViewById(R.id.idset_llayout).performClick();
		Activity info = Robolectric.buildActivity(BindId_Info_Activity.class, nextStarted(set)).setup().get();
		info.findViewById(R.id.payagain_llayout).performClick();
		BindIdActivity bind = Robolectric.buildActivity(BindIdActivity.class, nextStarted(info)).setup().get();
		bind.findViewById(R.id.capture_imageV).performClick();
		// The dialog's capture option starts an ACTION_IMAGE_CAPTURE intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.capture_textV).performClick();
		Intent camera = nextStarted(bind);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
		// The camera result is faked with a 160x100 bitmap under "data", where a capture intent
		// with no output file returns its thumbnail.
		shadowOf(bind).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) bind.findViewById(R.id.inputid_editT)).setText("44190019900101123X");
		bind.findViewById(R.id.submit_btn).performClick();
		TestSupport.waitFor(bind::isFinishing);
		assertEquals("身份证绑定成功", ShadowToast.getTextOfLatestToast());
		// A fresh settings screen must show the uploaded ID as not yet reviewed.
		assertEquals("未审核", text(Robolectric.buildActivity(WalletSetActivity.class).setup().get(), R.id.id_textV));
	}

	/** Wallet settings show the phone and the pay-server sign-in; device management lists and revokes this phone. */
	@Test
	public void walletStatusAndRevokeDevice() throws Exception {
		String phone = readyUser(true);
		WalletSetActivity set = walletSet();
		assertEquals(phone, text(set, R.id.phone_textV));
		set.findViewById(R.id.deviceset_llayout).performClick();
		DeviceManageActivity devices = Robolectric.buildActivity(DeviceManageActivity.class, nextStarted(set)).setup().get();
		ListView list = (ListView) devices.findViewById(R.id.device_listV);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Exactly one device is listed, the one readyUser(true) bound.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row shows Build.MODEL because loginForm sends the model as mactype.
		assertEquals(Build.MODEL, text(row, R.id.device_textV));
		((CheckBox) row.findViewById(R.id.cb_message)).setChecked(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A revoked row's checkbox is no longer clickable.
		TestSupport.waitFor(() -> !row.findViewById(R.id.cb_message).isClickable());
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		// The row view is rebound through convertView to check the adapter's stored state, not
		// just the widget.
		View again = list.getAdapter().getView(0, row, list);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_message)).isChecked());
		// Signing in again without a cookie reports devicebind false.
		assertFalse(pay(null, "/login/do", loginForm(phone)).getJSONObject("data").getBoolean("devicebind"));
	}

	/**
	 * History by month, filtered; a merchant's scan of the pay code shows as spending; an unpaid
	 * top-up paid through the billing stand-in (unpaid); delete.
	 */
	@Test
	public void historyFiltersPaysUnpaidTopUpAndDeletes() throws Exception {
		String phone = readyUser(true);
		// A 50 top-up order is created and marked paid through the backend's test endpoint on
		// Constants.SERVER, so the balance becomes 50.
		String flowid = pay(payLogin(phone), "/recharge/createRechargeOrder", "paysum=50").getJSONObject("data")
				.getString("flowid");
		HttpURLConnection paid = (HttpURLConnection) new URL(Constants.SERVER + "/__test/markPaid?orderid=" + flowid)
				.openConnection();
		paid.setRequestMethod("POST");
		assertEquals(200, paid.getResponseCode());
		FragmentActivity main = host();
		View root = openWallet(main);
		ImageView qr = (ImageView) root.findViewById(R.id.QR_code_image);
		TestSupport.waitFor(() -> qr.getDrawable() != null);
		String code = decode(qr);
		JSONObject scan = pay(null, "/merchant/scanpaycode", "money=12.5&merchant=%E4%B8%9C%E5%9F%8E%E8%8C%B6%E9%A4%90%E5%8E%85"
				+ "&paycode=" + code);
		// Scanning 12.5 leaves 50 - 12.5 = 37.50.
		assertEquals("37.50", scan.getJSONObject("data").getString("balance"));
		assertEquals(2, pay(null, "/merchant/scanpaycode", "money=1&paycode=" + code).getInt("result")); // used
		// A second top-up of 20 stays unpaid, so the month group holds three entries: the paid
		// top-up, the spending and the unpaid top-up.
		pay(payLogin(phone), "/recharge/createRechargeOrder", "paysum=20&source=%E6%94%AF%E4%BB%98%E5%AE%9D");
		main.findViewById(R.id.my_consumption_lay).performClick();
		IphoneExpandableListActivity history = Robolectric.buildActivity(IphoneExpandableListActivity.class,
				nextStarted(main)).setup().get();
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.expandableListView);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getChildrenCount(0) == 3);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View child = adapter.getChildView(0, 0, true, null, list);
		// The first child of group 0 is the unpaid top-up.
		assertEquals("等待付款", text(child, R.id.message_textV));

		history.findViewById(R.id.pop_llayout).performClick();
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bill_category_listV);
		// Category position 2 selects spending records, which leaves only the 12.5 payment; the
		// group's outgoing total reads 12.50.
		types.performItemClick(null, 2, 2);
		assertEquals("消费记录", text(history, R.id.bar_title));
		assertEquals(1, adapter.getChildrenCount(0));
		View spent = adapter.getChildView(0, 0, true, null, list);
		assertEquals("付款", text(spent, R.id.type_textV));
		assertEquals("12.5", text(spent, R.id.money_textV));
		assertEquals("东城茶餐厅", text(spent, R.id.comment_textV));
		assertEquals("12.50", text(adapter.getGroupView(0, true, null, list), R.id.outmoney_textV));
		history.findViewById(R.id.pop_llayout).performClick();
		// Category position 0 brings back all three entries.
		types.performItemClick(null, 0, 0);
		assertEquals(3, adapter.getChildrenCount(0));

		list.expandGroup(0);
		// After group 0 is expanded, flat position 0 is the group header and position 1 is its
		// first child, the unpaid top-up. Clicking it retries the payment, which comes back
		// cancelled.
		list.performItemClick(child, 1, 0);
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败"));
		assertEquals("支付失败,原因是:用户取消支付", ShadowToast.getTextOfLatestToast());

		// A long click on the same row opens the delete dialog; deleting leaves two children.
		list.getOnItemLongClickListener().onItemLongClick(list, child, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_textV).performClick();
		TestSupport.waitFor(() -> adapter.getChildrenCount(0) == 2);
		// Splitting on the marker and subtracting one counts the bills whose flowid starts with
		// "R". One such bill must remain on the server.
		assertEquals(1, bills(phone).toString().split("flowid\":\"R").length - 1);
	}

	// ---------------------------------------------------------------- helpers

	private FragmentActivity host() {
		// Builds the main screen through its full setup lifecycle.
		return Robolectric.buildActivity(MainDrawLayoutActivity.class).setup().get();
	}

	/** The main screen's wallet tab ("任性宝"). */
	private static View openWallet(FragmentActivity host) {
		host.findViewById(R.id.main_tab_my_wallet).performClick();
		// The decor view is returned so tests can find the wallet tab's views anywhere in the
		// window.
		return host.getWindow().getDecorView();
	}

	private static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda pass out the intent. getNextStartedActivity removes
		// the intent from Robolectric's queue, so each call consumes one started activity.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(Object root, int id) {
		// The root may be an Activity or a View; anything else, or a view that is not a TextView,
		// throws ClassCastException.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private boolean[] listenIsPass() {
		// The flag stays false until a GESTURE_PWD_ISPASS broadcast arrives; after that it holds
		// that broadcast's isPass extra.
		boolean[] passed = new boolean[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed[0] = intent.getBooleanExtra("isPass", false);
			}
		}, new IntentFilter(Constants.GESTURE_PWD_ISPASS));
		return passed;
	}

	/** Main screen's drawer → 我的钱包 (wallet settings), signed in to the pay server. */
	private WalletSetActivity walletSet() {
		FragmentActivity main = host();
		main.findViewById(R.id.set_pay_pwd_lay).performClick();
		WalletSetActivity set = Robolectric.buildActivity(WalletSetActivity.class, nextStarted(main)).setup().get();
		// Waits until the sign-in success layout shows, so callers get a screen that is already
		// signed in to the pay server.
		TestSupport.waitFor(() -> set.findViewById(R.id.login_pay_server_success_lay).getVisibility() == View.VISIBLE);
		return set;
	}

	/** 钱包设置 → 钱包密码. */
	private WalletCodeActivity walletCode() {
		WalletSetActivity set = walletSet();
		set.findViewById(R.id.walletset_llayout).performClick();
		return Robolectric.buildActivity(WalletCodeActivity.class, nextStarted(set)).setup().get();
	}

	/** The pay account the wallet tab stores from the user's sign-in. */
	private SharedPreferences.Editor walletAccount(String phone) {
		// Returns the editor unsaved; the caller must commit it.
		return app.getSharedPreferences("userPay", Context.MODE_PRIVATE).edit().putString("phone", phone)
				.putString("password", "123456");
	}

	/** Types the code into the pay-code dialog of utils.DialogManage and confirms it. */
	private static void payCodeDialog(String code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Puts one digit in each of the six boxes in CODE_IDS order. The code needs at least six
		// characters, or substring throws.
		for (int i = 0; i < 6; i++) {
			((EditText) dialog.findViewById(CODE_IDS[i])).setText(code.substring(i, i + 1));
		}
		dialog.findViewById(R.id.okbtn).performClick();
	}

	private void lock(String pattern) {
		// Stores the pattern and sets "haslock", which together turn the gesture lock on.
		app.getSharedPreferences("lockSP", Context.MODE_PRIVATE).edit().putString("lockpassword", pattern)
				.putBoolean("haslock", true).commit();
	}

	/**
	 * The six single-digit boxes, in typing order, shared by the pay-code dialog and the code
	 * screens.
	 */
	private static final int[] CODE_IDS = { R.id.code_textV01, R.id.code_textV02, R.id.code_textV03,
			R.id.code_textV04, R.id.code_textV05, R.id.code_textV06 };

	private static void typeCode(Activity activity, String code) {
		for (int i = 0; i < 6; i++) {
			((EditText) activity.findViewById(CODE_IDS[i])).setText(code.substring(i, i + 1));
		}
		// Unlike payCodeDialog, this confirms with the activity's submit_btn.
		activity.findViewById(R.id.submit_btn).performClick();
	}

	/** Draws the cells (row*3+column) with one finger. */
	private static void draw(LockPatternView view, int... cells) {
		// Idling lets layout run first. The assert stops the drawing if the view has no size,
		// where every touch would land at 0,0.
		TestSupport.idle(0);
		assertTrue(view.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
			float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
			// Touches the centre of each cell. Example: width 300 with no padding gives w = 100,
			// and cell 5 (column 2, row 1) lands at x = 250, y = 150 when the height is also 300.
			float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
			float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
			// The first cell starts the gesture with DOWN and the rest follow as MOVE. UP at the
			// last point ends it, which is when the view can judge the pattern.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** The text of the QR code shown, or null. */
	private static String decode(ImageView qr) {
		try {
			// Any failure gives null: no drawable, a drawable that is not a BitmapDrawable, or an
			// image zxing cannot read.
			Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (Exception e) {
			return null;
		}
	}

	/** A freshly registered, signed-in user with pay password 123456, this device bound if asked. */
	private String readyUser(boolean bind) {
		String phone = TestSupport.register(app);
		String cookie = payLogin(phone);
		// Sets pay password 123456, the value loginForm and the tests rely on.
		pay(cookie, "/user/savepaypwd", "password=123456");
		if (bind) {
			bindDevice(phone);
		}
		return phone;
	}

	private JSONObject bindDevice(String phone) {
		String cookie = payLogin(phone);
		// Asks the server to send an SMS code, then binds the device with the last code sent to
		// this phone.
		pay(cookie, "/user/receivemsgcode", "");
		return pay(cookie, "/user/binddevice", "msgcode=" + TestSupport.lastSms(phone));
	}

	/** Binds the ID card at the pay server as BindIdActivity's upload does. */
	private static void bindIdCard(String cookie, String idcard) throws Exception {
		String b = "----wallettest";
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.PAY_URL + "/user/bindidcard").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		conn.setRequestProperty("Cookie", cookie);
		try (OutputStream out = conn.getOutputStream()) {
			// A hand-built multipart body with two parts, the idcard field and a small file part
			// named id.jpg, each ended by the boundary line.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"idcard\"\r\n\r\n" + idcard + "\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"id.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\nJPEG\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		}
		assertEquals(1, new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getInt("result"));
	}

	private JSONObject bills(String phone) {
		// Signs in fresh and returns the server's month deal list as JSON.
		return pay(payLogin(phone), "/business/getDealListForMonth", "");
	}

	/** Signs in to the pay server as this device, as the wallet does; returns the session cookie. */
	private String payLogin(String phone) {
		// The cookie from this sign-in is what pay sends on later requests for this user.
		return cookieOf("/login/do", loginForm(phone));
	}

	private String loginForm(String phone) {
		// Only the model's spaces are form-encoded, as '+'. deviceid comes from SimUtil, matching
		// what the app sends.
		return "username=" + phone + "&password=123456&r=android&deviceid=" + new SimUtil(app).getDeviceid()
				+ "&mactype=" + Build.MODEL.replace(' ', '+');
	}

	private static String cookieOf(String path, String form) {
		try {
			HttpURLConnection conn = post(path, form, null);
			// Reading the body completes the exchange. Only the first Set-Cookie is kept, up to
			// its first ';': "JSESSIONID=abc; Path=/x" becomes "JSESSIONID=abc". A missing cookie
			// or one with no ';' throws and becomes an AssertionError.
			conn.getInputStream().close();
			String cookie = conn.getHeaderField("Set-Cookie");
			return cookie.substring(0, cookie.indexOf(';'));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject pay(String cookie, String path, String form) {
		// Wrapping failures in an AssertionError that names the path makes a failed request show
		// up as a test failure.
		try (InputStream in = post(path, form, cookie).getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	private static HttpURLConnection post(String path, String form, String cookie) throws Exception {
		// Writing a body through setDoOutput makes HttpURLConnection send a POST. The connection
		// is returned unread, so the caller's getInputStream gets the response.
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.PAY_URL + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return conn;
	}
}
