/*
 * Runs a background service that sets up the Gotye IM client, logs in with the account saved in
 * the "login_config" preferences, and turns incoming chat messages into system notifications.
 * onCreate configures the shared GotyeAPI instance and registers this service as listener, and
 * onStartCommand repeats the login each time the service is started. onReceiveMessage splits each
 * message's extra data "type,;,value" and sends it to notify (order screens) or notify_other (web
 * page screen). After a reconnect, showSessionMsg waits five seconds and then replays unread
 * messages from the admin session as notifications. Both notification paths share the static
 * requestCodeTimes counter, so every posted notification gets its own id.
 */
package com.jalnerio.dginfinite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.OrderDetailActivity;
import com.jalnerio.dginfinite.activity.PushMsgHtmlDeatilActivity;
import com.jalnerio.dginfinite.activity.ToEvaluationActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.StringTools;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;
import com.gotye.api.listener.NotifyListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GotyeService extends Service implements NotifyListener, LoginListener {

	/**
	 * Set once in onCreate; every callback and helper below assumes onCreate has already run.
	 */
	private GotyeAPI api;

	// Gotye API key
	private static String APPKEY = "YOUR_GOTYE_APPKEY";

	public static final String ACTION_LOGIN = "gotyeim.login";

	public static final String ACTION_INIT = "gotyeim.init";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 得到 GotyeAPI 对象
		api = GotyeAPI.getInstance();
		// 设置服务器地址，连接公有云的话服务器地址为空字符串，端口号为-1
		api.setNetConfig("", -1);
		// 配置 Product Key，这是每个使用 SDK 的程序必须要的
		api.init(getBaseContext(), APPKEY);
		// 开始接收离线消息
		api.beginRcvOfflineMessge();
		// From here until onDestroy removes it, this service receives onReceiveMessage and
		// onReconnecting callbacks.
		api.addListener(this);
		Log.d("gotye_service", "onCreate--------");

	}

	/*
	 * 查看 admin 会话的未读消息并发出通知
	 */
	public void showSessionMsg() {

		// Only the first user session whose resolved name is "admin" and that has unread messages
		// is handled, because the return after marking it read ends the scan.
		List<GotyeChatTarget> sessionList = api.getSessionList();

		if (sessionList != null) {

			for (GotyeChatTarget tmp : sessionList) {
				if (tmp.getType() == GotyeChatTargetType.GotyeChatTargetTypeUser) {

					GotyeUser user = api.requestUserInfo(tmp.getName(), false);
					if (user != null && "admin".equals(user.getName())) {
						int count = api.getUnreadMsgcounts(tmp);
						Log.e("未读消息数量 : ", count + "");

						if (count > 0) {
							// 获取指定会话的消息列表
							List<GotyeMessage> listMessage = api.getLocalMessages(tmp, false);

							// Unread messages are taken to be the last count entries of the local
							// list; with 10 local messages and 3 unread, i runs over 7, 8 and 9.
							for (int i = listMessage.size() - count; i < listMessage.size(); i++) {
								Log.e("未读消息 : ", listMessage.get(i).getText() + "");
								String extrDataStr;
								try {
									byte[] extraData = listMessage.get(i).getExtraData();
									// Element 1 after splitting on ",;," is the order code.
									// Missing extra data or a missing separator throws, and that
									// message is skipped without a notification.
									extrDataStr = new String(extraData, "utf-8").split(",;,")[1];
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}

								notify(listMessage.get(i).getText(), extrDataStr);
							}
							// Marking the session read after notifying keeps the next reconnect
							// from posting the same messages again.
							api.markMessagesAsRead(tmp);//清除未读
							return;

						}

					}

				}
			}

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("gotye_service", "onStartCommand--------");
		Log.d("login", "flags=" + flags);
		int ret = 0;
		
		// info[0] is the username and info[1] the password; either can be null if nothing was
		// saved.
		String[]info = getUser(this);
		// Login is tried only when a username is stored; otherwise the service keeps running
		// without logging in.
		if (!TextUtils.isEmpty(info[0])) {
			ret = api.login(info[0], info[1]);
			Log.d("login", ret+"");
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("gotye_service", "onDestroy");
		// The listener is removed before the restart below; the new instance's onCreate registers
		// itself again.
		GotyeAPI.getInstance().removeListener(this);
		Intent localIntent = new Intent();
		localIntent.setClass(this, GotyeService.class); // 销毁时重新启动Service
		this.startService(localIntent);
		super.onDestroy();
	}

	/**
	 * Static, so any Context can read the saved IM credentials without a running service; returns
	 * {username, password}.
	 */
	public static String[] getUser(Context context) {
		SharedPreferences loginPreferences = context.getSharedPreferences("login_config",
				Context.MODE_PRIVATE);
		String accout = loginPreferences.getString("username", null);
		String password = loginPreferences.getString("password", null);
		String[] info = {accout,password};
		return info;
	}

	/**
	 * Serves as both the notification id and the PendingIntent request code, so each notification
	 * keeps its own entry and its own extras instead of replacing the last one. It only grows and
	 * starts again at 0 in a new process.
	 */
	private static int requestCodeTimes = 0; // 用来确保notification不会放在同一个位置。
	private static Handler handler = new Handler();

	/**
	 * The message text chooses the screen and extras: text containing "评价" opens
	 * ToEvaluationActivity with jumpType "my_orders_finished_btn", and other text opens
	 * OrderDetailActivity. indexOf(...) > 0 matches a keyword only when it does not start the
	 * text. Null or empty text posts nothing.
	 */
	private void notify(String msg, String orderid) {
		if (msg == null || "".equals(msg))
			return;
		String ordercode = orderid;
		Intent intent;
		if (msg.indexOf("评价") > 0) {
			intent = new Intent(this, ToEvaluationActivity.class);
		} else {
			intent = new Intent(this, OrderDetailActivity.class);
		}

		intent.putExtra("ordercode", ordercode);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification with id 0, which is the first id the counter hands out.
		notificationManager.cancel(0);
		Notification notification = new Notification(R.drawable.icon_small, msg,
				System.currentTimeMillis());
		// The notification is dismissed when tapped, and DEFAULT_ALL turns on the default sound,
		// vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.defaults = Notification.DEFAULT_ALL;

		intent.putExtra("notify", 1);
		// A keyword at the start of the text, or text with no keyword, leaves jumpType empty and
		// sets no fragment extra.
		if (msg.indexOf("派送") > 0) {
			intent.putExtra("jumpType", "my_orders_sending_btn");
			intent.putExtra("fragment", "sending");
		} else if (msg.indexOf("评价") > 0) {
			intent.putExtra("jumpType", "my_orders_finished_btn");
			intent.putExtra("fragment", "finished");
		} else if (msg.indexOf("撤销") > 0) {
			intent.putExtra("jumpType", "my_orders_closed_btn");
			intent.putExtra("fragment", "closed");
		} else {

			intent.putExtra("jumpType", "");
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestCodeTimes, intent,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setLatestEventInfo(notification, "东莞无限", msg, contentIntent);
		notificationManager.notify(requestCodeTimes, notification);
		requestCodeTimes++;
	}

	/**
	 * Used for every non-order message type: the value from the extra data is passed as "url" and
	 * the text as "title" to PushMsgHtmlDeatilActivity.
	 */
	private void notify_other(String msg, String oid) {

		if (StringTools.nil(msg)) {
			return;
		}

		Intent intent = new Intent(this, PushMsgHtmlDeatilActivity.class);
		intent.putExtra("url", oid);
		intent.putExtra("title", msg);
		intent.putExtra("logo", "");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		Notification notification = new Notification(R.drawable.icon_small, msg,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;

		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent that has the same
		// request code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestCodeTimes, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		setLatestEventInfo(notification, "东莞无限", msg, contentIntent);
		notificationManager.notify(requestCodeTimes, notification);
		requestCodeTimes++;

	}

	/** Notification.setLatestEventInfo, which the SDK no longer has: title, text and tap target. */
	private static void setLatestEventInfo(Notification n, CharSequence title, CharSequence text, PendingIntent pi) {
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = pi;
	}

	@Override
	public void onReceiveMessage(int error, GotyeMessage message, boolean srcIsMe) {
		// Text messages show their own content. Image, audio and user-data messages get a "sender
		// sent …" line, and every other type falls through to the group-invite wording.
		String msg = "";
		if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
			msg = message.getText();
		} else if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
			msg = message.getSender().getName() + "发来了一条图片消息";
		} else if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			msg = message.getSender().getName() + "发来了一条语音消息";
		} else if (message.getType() == GotyeMessageType.GotyeMessageTypeUserData) {
			msg = message.getSender().getName() + "发来了一条自定义消息";
		} else {
			msg = message.getSender().getName() + "发来了一条群邀请信息";
		}

		String typeAndOid;
		try {
			// 附加数据格式：消息类型,;,订单号或链接
			typeAndOid = new String(message.getExtraData(), "utf-8");
			// severalValues[0] must be a number giving the message type, and severalValues[1] is
			// the order code or link. With fewer than two parts this throws into the catch, so no
			// notification is posted and the message stays unread.
			String[] severalValues = typeAndOid.split(",;,");

			Log.e("呃呃呃呃呃呃呃呃嗯嗯  ", severalValues[0] + "     " + severalValues[1]);
			Log.e("呃呃呃呃呃呃呃呃嗯嗯  ", severalValues[0] + "     " + severalValues[1]);
			Log.e("呃呃呃呃呃呃呃呃嗯嗯  ", severalValues[0] + "     " + severalValues[1]);
			Log.e("msg  ", msg);
			
			int num = Integer.parseInt(severalValues[0]);
			// Constants.msg_type3 selects the order notification and any other number selects the
			// link notification. A type that is not a number throws NumberFormatException before
			// either is posted.
			if (Constants.msg_type3 == num) {

				notify(msg, severalValues[1]);
			} else {
				notify_other(msg, severalValues[1]);
			}
			

			// Reached only after a notification was posted, so a failed message is left unread.
			api.markSingleMessageAsRead(message);//清除未读
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onReceiveNotify(int error, GotyeNotify notify) {

		String msg = notify.getSender().getName() + "邀请您加入群[";
		// Uses the group's name, or its id when the name is empty, inside the brackets.
		if (!TextUtils.isEmpty(notify.getFrom().getName()))
			msg += notify.getFrom().getName() + "]";
		else
			msg += notify.getFrom().getId() + "]";

	}

	@Override
	public void onNotifyStateChanged() {
	}

	@Override
	public void onAddFriend(int error, GotyeUser user) {
	}

	@Override
	public void onRemoveFriend(int error, GotyeUser user) {
	}

	@Override
	public void onSendMessage(int error, GotyeMessage message) {
	}

	@Override
	public void onLogin(int error, GotyeUser loginUser) {

	}

	@Override
	public void onLogout(int error) {
	}

	@Override
	public void onReconnecting(int error, GotyeUser loginUser) {
		// The five-second delay comes before reading the online state and replaying unread admin
		// messages.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e("重新链接： ", "登录状态 : " + GotyeService.this.api.getOnLineState());

				showSessionMsg();

			}
		}, 5000);

	}

}
