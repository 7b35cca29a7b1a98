/*
 * Shared helpers that let the UI tests talk to a real local back end. startBackend runs the
 * python3 server script once per JVM and is called again before every request, so any helper can
 * be used first. The request helpers register and sign in users over HTTP, read SMS codes from the
 * back end's log file, and copy the session into the app's preferences as a real sign-in would.
 * The waiting helpers alternate between draining the main looper and sleeping real time. That way,
 * replies produced on background threads get delivered to the UI before a test checks its
 * condition.
 */
package com.jalnerio.dginfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.SharePreUtil;
import com.jalnerio.dginfinite.utils.WifiUtil;

/**
 * Test helpers: the stand-in back end started as the README starts it, waiting on the main
 * looper for replies, SMS codes from the back end's log, and signed-in users.
 */
public final class TestSupport {

	public static final String SAMPLE_PHONE = "13800138000";
	/**
	 * Every user made by register gets this password.
	 */
	public static final String SAMPLE_PASSWORD = "123456";
	/**
	 * Resolved against the working directory. lastSms reads it from the start on every call.
	 */
	private static final File LOG = new File("target/backend.log");
	private static final Random RANDOM = new Random();

	private TestSupport() {
	}

	/** Starts python3 stubs/backend/server.py unless something answers on its port already. */
	public static synchronized void startBackend() {
		// Synchronized so concurrent callers cannot start two servers. Anything already accepting
		// connections on the port counts as the back end, and no process is started then.
		if (listening()) {
			return;
		}
		try {
			// The server's console output is thrown away, and the shutdown hook kills the process
			// when the test JVM exits.
			final Process process = new ProcessBuilder("python3", "stubs/backend/server.py")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Polls up to 100 times, 100 ms apart, so the server gets about 10 s to open its port.
			for (int i = 0; i < 100 && !listening(); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new AssertionError("back end not started", e);
		}
		if (!listening()) {
			fail("back end not listening on 127.0.0.1:8088");
		}
	}

	/**
	 * True as soon as a TCP connection opens. Refusal, timeout or any other failure reads as not
	 * listening.
	 */
	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 8088)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time because the awaited replies come from real HTTP
		// threads, not from the looper's simulated clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Draining queued main-thread tasks before each check lets posted replies reach the
			// views. The condition is checked once more after the deadline has passed, before the
			// failure.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 20 s");
			}
			sleep(20);
		}
	}

	/** Pulls the list down 300 px as a finger does, from (x, y) in moves of a few pixels, and lets go. */
	public static void pull(ListView list, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sixty moves, 5 px apart, all 1 ms per pixel after the down event. The last move lands at
		// y + 300, and the up event comes at t + 400 in the same place.
		for (int d = 5; d <= 300; d += 5) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 300, 0));
	}

	/** Runs the main looper for the given real time, letting replies arrive. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// A do-while runs the looper at least once, so idle(0) flushes pending tasks without
		// waiting.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		// Catches tasks posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again instead of throwing, so polling loops keep running and
			// callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** The last SMS code the back end sent to the phone, as its log shows it. */
	public static String lastSms(String phone) {
		String code = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(LOG), "UTF-8"))) {
			// Scans every line and keeps the last match, so after several codes to one phone the
			// newest wins. For example, a line ending "SMS 13900000042 4821" gives "4821".
			for (String line; (line = in.readLine()) != null;) {
				String[] parts = line.trim().split(" ");
				int at = java.util.Arrays.asList(parts).indexOf("SMS");
				// Only the first "SMS" token on a line is used, and the line is split on single
				// spaces.
				if (at >= 0 && parts.length > at + 2 && parts[at + 1].equals(phone)) {
					code = parts[at + 2];
				}
			}
		} catch (Exception e) {
			throw new AssertionError("back end log not read", e);
		}
		if (code == null) {
			fail("no SMS to " + phone);
		}
		return code;
	}

	/** Gives the device a position, as its GPS would (the location stand-in hands it on). */
	public static void setPosition(Context context, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Sets only the GPS provider's last known fix, stamped with the current wall time.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The intent of the activity the app started last, which must be of the given screen. */
	public static Intent started(Class<?> screen) {
		// The intent is removed from the application's queue, so two calls check two different
		// starts.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The next service the app started whose action or class is the given name; waits for it. */
	public static Intent startedService(String name) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Services that don't match are taken off the queue and dropped. A later call cannot
			// find them.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	/** A phone number no one has registered. */
	public static String newPhone() {
		// Pads to eight digits, so a draw of 42 gives "13900000042". The result always has 11
		// digits.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Signs the user in at the back end and stores it as LoginActivity does. */
	public static void signIn(Context context, String phone, String password) {
		// Phone and password go into the query unencoded.
		JSONObject reply = get("/commonUser/login?username=" + phone + "&password=" + password, null);
		try {
			if (reply.getInt("result") != 1) {
				fail("login refused: " + reply.getString("message"));
			}
			Object raw = reply.get("data");
			// The data field may come as a nested object or as a string holding JSON, and both are
			// parsed the same way.
			JSONObject data = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject(raw.toString());
			// commit writes synchronously, so the app reads these values right away. pushswitch
			// falls back to 1 when the user info has none.
			context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
					.putString("phone", phone).putString("password", password)
					.putString("sessionId", data.getString("sessionId")).putString("ssid", data.getString("ssid"))
					.putInt("pushswitch", data.getJSONObject("userInfo").optInt("pushswitch", 1))
					.putBoolean("isOnLoad", true).commit();
			SharePreUtil.getInstance().setUserName(phone);
			SharePreUtil.getInstance().setPassword(password);
			SharePreUtil.getInstance().setSession(data.getString("sessionId"));
			WifiUtil.setDgssid(data.getString("ssid"));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a fresh user (password 123456) through the SMS flow, signs it in, returns its phone. */
	public static String register(Context context) {
		String phone = newPhone();
		try {
			JSONObject sent = get("/commonUser/registerSendMsg?mobile=" + phone, null);
			// The session from the send step goes back as the cookie on the register call, which
			// ties the SMS code to this phone.
			String session = new JSONObject(sent.get("data").toString()).getString("sessionId");
			JSONObject done = get("/commonUser/register?password=" + SAMPLE_PASSWORD + "&code=" + lastSms(phone)
					+ "&osource=wifi&regdevicetype=android", session);
			if (done.getInt("result") != 1) {
				fail("register refused: " + done.getString("message"));
			}
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		signIn(context, phone, SAMPLE_PASSWORD);
		return phone;
	}

	private static JSONObject get(String path, String session) {
		// Every request first makes sure the back end is up.
		startBackend();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.HOST_URL + path).openConnection();
			if (session != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
			}
			// A non-2xx reply makes getInputStream throw, and that surfaces as an AssertionError
			// naming the path.
			try (InputStream in = conn.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new AssertionError("request " + path + " failed", e);
		}
	}

}
