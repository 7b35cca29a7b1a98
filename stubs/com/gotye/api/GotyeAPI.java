// Stand-in for the Gotye chat SDK's GotyeAPI (a chat service, not rebuilt): not the SDK.
// Nothing leaves the machine: while a user is logged in, a thread fetches that user's queued
// messages from the stand-in back end (SERVER, on this machine) every second and hands each to
// receiveMessage(), which keeps them per sender (unread) and hands them to the NotifyListeners on
// the main thread.
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gotye.api.listener.GotyeListener;
import com.gotye.api.listener.LoginListener;
import com.gotye.api.listener.NotifyListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GotyeAPI {
	public static final int CODE_OK = 0;
	public static final int CODE_NO_USER = 1;
	public static final int STATE_OFFLINE = 0;
	public static final int STATE_ONLINE = 1;

	/** The chat service's address: the stand-in back end on this machine. */
	public static final String SERVER = "http://127.0.0.1:8088/chat";

	private static final GotyeAPI INSTANCE = new GotyeAPI();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<LoginListener>();
	private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
	private final Map<String, List<GotyeMessage>> sessions = new LinkedHashMap<String, List<GotyeMessage>>();
	private GotyeUser currentUser;

	public static GotyeAPI getInstance() {
		return INSTANCE;
	}

	/** Server address and key only matter to the real service. */
	public void setNetConfig(String host, int port) {
	}

	public int init(Context context, String appKey) {
		return CODE_OK;
	}

	/** Messages kept while no one was logged in stay unread in their sessions. */
	public void beginRcvOfflineMessge() {
	}

	public void addListener(GotyeListener listener) {
		if (listener instanceof LoginListener && !loginListeners.contains(listener)) {
			loginListeners.add((LoginListener) listener);
		}
		if (listener instanceof NotifyListener && !notifyListeners.contains(listener)) {
			notifyListeners.add((NotifyListener) listener);
		}
	}

	public void removeListener(GotyeListener listener) {
		loginListeners.remove(listener);
		notifyListeners.remove(listener);
	}

	public synchronized int login(String name, String password) {
		if (name == null || name.length() == 0) {
			return CODE_NO_USER;
		}
		final GotyeUser user = currentUser = new GotyeUser(name);
		Thread fetcher = new Thread("gotye-fetch") {
			@Override
			public void run() {
				while (user == getCurrentLoginUser()) {
					fetch(user);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		fetcher.setDaemon(true);
		fetcher.start();
		main.post(new Runnable() {
			@Override
			public void run() {
				for (LoginListener l : loginListeners) {
					l.onLogin(CODE_OK, user);
				}
			}
		});
		return CODE_OK;
	}

	/** One fetch of the user's queued messages; a failed fetch is tried again on the next round. */
	private void fetch(GotyeUser user) {
		try {
			URL url = new URL(SERVER + "/fetch?username=" + URLEncoder.encode(user.getName(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			JSONArray list;
			try (InputStream in = conn.getInputStream()) {
				list = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data");
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				receiveMessage(new GotyeMessage(new GotyeUser(m.getString("sender")), GotyeMessageType.GotyeMessageTypeText,
						m.getString("text"), m.getString("extra").getBytes("UTF-8")));
			}
		} catch (Exception e) {
			// the back end is not up (yet)
		}
	}

	public synchronized int logout() {
		currentUser = null;
		main.post(new Runnable() {
			@Override
			public void run() {
				for (LoginListener l : loginListeners) {
					l.onLogout(CODE_OK);
				}
			}
		});
		return CODE_OK;
	}

	public synchronized int getOnLineState() {
		return currentUser == null ? STATE_OFFLINE : STATE_ONLINE;
	}

	public synchronized GotyeUser getCurrentLoginUser() {
		return currentUser;
	}

	/** A message arrives from the service: kept unread in its sender's session, pushed while logged in. */
	public synchronized void receiveMessage(final GotyeMessage message) {
		String name = message.getSender().getName();
		if (!sessions.containsKey(name)) {
			sessions.put(name, new ArrayList<GotyeMessage>());
		}
		sessions.get(name).add(message);
		if (currentUser == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				for (NotifyListener l : notifyListeners) {
					l.onReceiveMessage(CODE_OK, message, false);
				}
			}
		});
	}

	/** One user session per sender. */
	public synchronized List<GotyeChatTarget> getSessionList() {
		List<GotyeChatTarget> list = new ArrayList<GotyeChatTarget>();
		for (String name : sessions.keySet()) {
			list.add(new GotyeUser(name));
		}
		return list;
	}

	public GotyeUser requestUserInfo(String name, boolean forceRequest) {
		return new GotyeUser(name);
	}

	public synchronized int getUnreadMsgcounts(GotyeChatTarget target) {
		int count = 0;
		for (GotyeMessage m : getLocalMessages(target, false)) {
			count += m.read ? 0 : 1;
		}
		return count;
	}

	public synchronized List<GotyeMessage> getLocalMessages(GotyeChatTarget target, boolean more) {
		List<GotyeMessage> list = sessions.get(target.getName());
		return list == null ? new ArrayList<GotyeMessage>() : new ArrayList<GotyeMessage>(list);
	}

	public synchronized void markMessagesAsRead(GotyeChatTarget target) {
		for (GotyeMessage m : getLocalMessages(target, false)) {
			m.read = true;
		}
	}

	public synchronized void markSingleMessageAsRead(GotyeMessage message) {
		message.read = true;
	}
}
