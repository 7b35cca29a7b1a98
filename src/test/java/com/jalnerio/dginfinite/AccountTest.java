/*
 * Drives account flows end to end under Robolectric. Each test launches the welcome activity from
 * the package's launcher intent, follows the intents that activities start, types into fields and
 * clicks buttons. It waits on toasts or on finishing, because server replies arrive
 * asynchronously. The "user" shared preferences serve as both seeded input and checked output,
 * through keys such as phone, password, sessionId and isOnLoad. The helpers build on each other:
 * launch feeds follow and mainScreen.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.jalnerio.dginfinite.activity.AppInfoSetActivity;
import com.jalnerio.dginfinite.activity.ForgetPwdActivity;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.activity.RegistActivity;
import com.jalnerio.dginfinite.activity.SetNewPwdActivity;
import com.jalnerio.dginfinite.activity.WelcomeActivity;
import com.jalnerio.dginfinite.service.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs and the main screen, from the launcher against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Fetched again in every setUp, since Robolectric gives each test its own application.
	 */
	private Application app;

	@Before
	public void setUp() {
		// The backend must be running before any activity sends a request.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The preferences file where the app keeps the signed-in user; tests seed it and check it.
	 */
	private SharedPreferences user() {
		return app.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** The activity the given one started last, created and resumed as the system would. */
	private Activity follow(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the next
		// start or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup() runs create, start, post-create and resume, as the system would.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Fails with ClassCastException if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick returns true only when a click listener handled the click, so this also asserts
	 * that the view has one.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/**
	 * String.valueOf turns a missing toast into "null" instead of throwing, so polling can start
	 * before any toast is shown.
	 */
	private static void waitToast(String text) {
		TestSupport.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Builds the welcome screen from the real launcher intent.
	 */
	private Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// Advances the main looper's clock two seconds, so messages posted with delays up to that
		// long run before the finishing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	/** The main screen of a freshly registered and signed-in user, as the launcher opens it. */
	private ActivityController<MainDrawLayoutActivity> mainScreen() {
		// Registering first leaves a signed-in user, so the launch routes to the main screen
		// rather than login.
		TestSupport.register(app);
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(MainDrawLayoutActivity.class.getName(), next.getComponent().getClassName());
		// Returns the controller rather than the activity, so callers can pause, stop and restart
		// the screen.
		return Robolectric.buildActivity(MainDrawLayoutActivity.class, next).setup();
	}

	/**
	 * Empty preferences lead to login; a stored isOnLoad of true alone leads to the main screen.
	 */
	@Test
	public void startGoesToLoginWithoutUserAndToMainScreenWithOne() {
		// This launch runs before anything is stored, so it must reach login.
		follow(launch(), LoginActivity.class);
		// commit writes synchronously, so the second launch sees the flag.
		user().edit().putBoolean("isOnLoad", true).commit();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(MainDrawLayoutActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Follows three login attempts: missing password, wrong password, then the registered one.
	 */
	@Test
	public void loginRefusesEmptyFieldsShowsServerMessagesAndOpensMainScreen() {
		String phone = TestSupport.register(app);
		// Clearing signs the fresh user out locally, so the launch shows login.
		user().edit().clear().commit();
		Activity login = follow(launch(), LoginActivity.class);
		type(login, R.id.login_phone_et, phone);
		click(login, R.id.login_submit_btn);
		// The empty-field check is local, so its toast is already showing without waiting.
		assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_password_et, "000000");
		click(login, R.id.login_submit_btn);
		// The wrong password is rejected by the server; its message arrives later, hence the wait.
		waitToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// The default of true means only a stored false passes.
		assertFalse(user().getBoolean("isOnLoad", true));

		// 123456 is the password TestSupport.register gives the user.
		type(login, R.id.login_password_et, "123456");
		click(login, R.id.login_submit_btn);
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(phone, user().getString("phone", ""));
		// The session id stored after sign-in is 32 characters long.
		assertEquals(32, user().getString("sessionId", "").length());
		assertEquals("DG-WIFI", user().getString("ssid", ""));
		assertTrue(user().getBoolean("isOnLoad", false));
		follow(login, MainDrawLayoutActivity.class);
	}

	/**
	 * The code typed in is the one TestSupport.lastSms reports for that phone.
	 */
	@Test
	public void registerWithSmsCodeSignsInAndOpensMainScreen() {
		Activity login = follow(launch(), LoginActivity.class);
		click(login, R.id.login_to_regist_tv);
		Activity regist = follow(login, RegistActivity.class);
		String phone = TestSupport.newPhone();
		type(regist, R.id.regist_phone_et, phone);
		click(regist, R.id.regist_get_code_btn);
		waitToast("验证码已发送");
		type(regist, R.id.regist_input_code_et, TestSupport.lastSms(phone));
		type(regist, R.id.regist_input_pwd_et, "abc123");
		type(regist, R.id.regist_check_pwd_et, "abc123");
		click(regist, R.id.regist_submit_btn);
		// Finishing marks the end of the asynchronous register and sign-in, so the toast can then
		// be read directly.
		TestSupport.waitFor(regist::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, user().getString("phone", ""));
		assertTrue(user().getBoolean("isOnLoad", false));
		// The -1 default proves the value was stored from the server's reply.
		assertEquals(1, user().getInt("pushswitch", -1)); // as the server has it
		follow(regist, MainDrawLayoutActivity.class);
	}

	/**
	 * The login activity stays open under the reset screen and is used again once that screen
	 * finishes.
	 */
	@Test
	public void forgottenPasswordIsResetBySmsAndTheNewOneSignsIn() {
		String phone = TestSupport.register(app);
		user().edit().clear().commit();
		Activity login = follow(launch(), LoginActivity.class);
		click(login, R.id.login_forget_pwd_tv);
		Activity forget = follow(login, ForgetPwdActivity.class);
		type(forget, R.id.forget_phone_et, phone);
		click(forget, R.id.forget_get_code_btn);
		waitToast("验证码已发送");
		type(forget, R.id.forget_input_code_et, TestSupport.lastSms(phone));
		type(forget, R.id.forget_input_pwd_et, "654321");
		click(forget, R.id.forget_submit_btn);
		// The reset screen finishes only after the server accepts the new password.
		TestSupport.waitFor(forget::isFinishing);
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

		// Signing in with 654321 proves the server, not just the app, holds the new password.
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_password_et, "654321");
		click(login, R.id.login_submit_btn);
		TestSupport.waitFor(login::isFinishing);
		follow(login, MainDrawLayoutActivity.class);
	}

	/**
	 * Walks from the drawer's settings entry to the change form and checks both stored and
	 * server-side results.
	 */
	@Test
	public void passwordIsChangedFromTheDrawerSettings() {
		MainDrawLayoutActivity main = mainScreen().get();
		String phone = user().getString("phone", "");
		click(main, R.id.app_info_set_lay);
		Activity settings = follow(main, AppInfoSetActivity.class);
		click(settings, R.id.passwordset_llayout);
		Activity change = follow(settings, SetNewPwdActivity.class);
		type(change, R.id.set_new_pwd_old_pwd_et, "123456");
		type(change, R.id.set_new_pwd_new_pwd_et, "654321");
		type(change, R.id.set_new_pwd_check_pwd_et, "654321");
		click(change, R.id.set_new_pwd_commit_btn);
		TestSupport.waitFor(change::isFinishing);
		// The stored password follows the change, so later silent sign-ins use it.
		assertEquals("654321", user().getString("password", ""));
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(MainDrawLayoutActivity.class.getName(), next.getComponent().getClassName());
		// Bit test: the returning intent must carry FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Signing in with the new password proves the server accepted it.
		TestSupport.signIn(app, phone, "654321");
	}

	/**
	 * Logout must empty the whole file; getAll being empty means no key is left.
	 */
	@Test
	public void logoutFromTheDrawerClearsTheUserAndOpensLogin() {
		MainDrawLayoutActivity main = mainScreen().get();
		click(main, R.id.set_logout_lay);
		assertTrue(main.isFinishing());
		// getAll returns every stored key, so empty means none survived.
		assertTrue(user().getAll().isEmpty());
		follow(main, LoginActivity.class);
	}

	/**
	 * Checks the pager, the drawer, tab selection kept in the application, and system brightness
	 * raised on the wallet tab and restored when the screen stops.
	 */
	@Test
	public void mainScreenHasFiveTabsTheDrawerAndTheWalletBrightnessRule() {
		// Brightness mode 0 is manual, so the value written next is the one in effect; 100 is the
		// baseline the screen must restore.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		ActivityController<MainDrawLayoutActivity> controller = mainScreen();
		MainDrawLayoutActivity main = controller.get();
		MyApplication application = (MyApplication) main.getApplication();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Five pages, one per bottom tab.
		assertEquals(5, pager.getAdapter().getCount());

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The click starts the drawer's open animation; a second of looper time plus one final
		// scroll step lets it settle.
		click(main, R.id.personsetting);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // the slide's last step, as a frame would draw it
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		main.findViewById(R.id.main_tab_bus).performClick(); // a radio button: no click listener
		// The bus tab selects page 4, and the application's currentTab follows it.
		assertEquals(4, pager.getCurrentItem());
		assertEquals(4, application.currentTab);
		main.findViewById(R.id.main_tab_my_wallet).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, application.currentTab);
		// The wallet page raises system brightness to 255, the top of the range.
		assertEquals(255, brightness());
		// Pausing and stopping puts back the 100 set at the start; starting again raises it to 255
		// once more.
		controller.pause().stop();
		assertEquals(100, brightness());
		controller.start();
		assertEquals(255, brightness());
		// The wallet tab's pay sign-in answers before the test ends, so its reply reaches no later test.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * -1 shows that no brightness value was stored.
	 */
	private int brightness() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * Checks that the main screen starts LoginService and that the service broadcasts success or
	 * failure for a real sign-in.
	 */
	@Test
	public void wifiTabStartsTheBackgroundReloginWhichBroadcastsItsResult() {
		MainDrawLayoutActivity main = mainScreen().get();
		// The service is started by class name as a string; resolving it through the manifest
		// confirms it maps to LoginService.
		Intent started = TestSupport.startedService("com.jalnerio.dginfinite.service.LoginService");
		ResolveInfo target = app.getPackageManager().resolveService(started, 0);
		assertEquals(LoginService.class.getName(), target.serviceInfo.name);

		String session = user().getString("sessionId", "");
		// startCommand passes flags 0 and start id 1; a second run uses id 2.
		Robolectric.buildService(LoginService.class, started).create().startCommand(0, 1);
		TestSupport.waitFor(() -> hasBroadcast("user_login_success"));
		// A successful sign-in replaces the session id and copies the phone into the service's own
		// CONFIG file.
		assertNotEquals(session, user().getString("sessionId", ""));
		assertEquals(user().getString("phone", ""),
				app.getSharedPreferences(LoginService.CONFIG, 0).getString("username", ""));

		// Storing a wrong password makes the next silent sign-in fail.
		user().edit().putString("password", "wrong1").commit();
		Robolectric.buildService(LoginService.class, started).create().startCommand(0, 2);
		TestSupport.waitFor(() -> hasBroadcast("user_login_fail"));
		// After a failure the user is marked as not signed in.
		assertFalse(user().getBoolean("isOnLoad", true));
	}

	/**
	 * Scans every broadcast sent during the test, not just the latest one, so an earlier broadcast
	 * still counts.
	 */
	private boolean hasBroadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** A call on an expired session (HTTP 901) signs in again with the stored user and is repeated. */
	@Test
	public void expiredSessionIsRenewedAndTheCallRepeated() {
		TestSupport.register(app);
		// A well-formed 32-character id that the server never issued; the test relies on the call
		// with it being answered as an expired session.
		String stale = "0123456789ABCDEF0123456789ABCDEF";
		user().edit().putString("sessionId", stale).commit();
		Activity change = changePassword();
		TestSupport.waitFor(change::isFinishing);
		assertEquals("654321", user().getString("password", ""));
		assertNotEquals(stale, user().getString("sessionId", ""));
	}

	/** When the silent sign-in fails, the user is sent to the login screen. */
	@Test
	public void failedSilentSignInOpensLogin() {
		// Both a stale session and a wrong stored password, so the renewal sign-in cannot succeed.
		TestSupport.register(app);
		user().edit().putString("sessionId", "0123456789ABCDEF0123456789ABCDEF")
				.putString("password", "wrong1").commit();
		Activity change = changePassword();
		// peekNextStartedActivity leaves the intent queued, so the following
		// getNextStartedActivity still returns it.
		TestSupport.waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the change form directly, without the drawer, and submits 123456 as the old password,
	 * the one register sets.
	 */
	private Activity changePassword() {
		// Built with no intent; setup() resumes it so its views can be used.
		Activity change = Robolectric.buildActivity(SetNewPwdActivity.class).setup().get();
		type(change, R.id.set_new_pwd_old_pwd_et, "123456");
		type(change, R.id.set_new_pwd_new_pwd_et, "654321");
		type(change, R.id.set_new_pwd_check_pwd_et, "654321");
		click(change, R.id.set_new_pwd_commit_btn);
		return change;
	}
}
