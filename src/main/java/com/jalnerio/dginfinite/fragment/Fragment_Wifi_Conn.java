package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.adapter.AccessPointAdapter;
import com.jalnerio.dginfinite.adapter.BannerAdapter;
import com.jalnerio.dginfinite.callback.AdvertisementInfoCallback;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.jalnerio.dginfinite.model.AccessPoint;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.jalnerio.dginfinite.utils.ScrollAndListView;
import com.jalnerio.dginfinite.utils.TimeUtil;
import com.jalnerio.dginfinite.utils.WifiAdmin;
import com.jalnerio.dginfinite.utils.WifiUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalnerio.dginfinite.db.Constants;

/**
 * Registers itself as the list's item-click listener, the banner's page-change listener and the
 * click listener for the header views, through initViews and initViewPager_1.
 */
public class Fragment_Wifi_Conn extends Fragment implements OnItemClickListener,
		OnPageChangeListener, OnClickListener {

	private TextView has_wifi_open_wifi_tv, title, wifi_dg_infinite_state_tv,
			wifi_dg_infinite_ssid_tv, wifi_has_tv, wifi_dg_write_info_tv,
			wifi_dg_infinite_level;
	private TextView net_type_info_tv, tv_safe, tv_status, tv_conn_staus;
	private ListView wifi_list_lv;
	private Button btn_conn, btn_cancel, btn_cancel_save, hot_wifi_map_btn;
	private EditText et_pwd;
	/**
	 * LoginThread sets this at the start of every run; HANDLER_AUTH_SUC subtracts it from the
	 * current time to get the login duration, and HANDLER_AUTH_FAIL clears it.
	 */
	private Date beginLogin;
	private ScrollView scrollview_wifi_conn;
	private ProgressBar wifi_conn_progressBar, wifi_conn_progressBar_last;
	private ImageView iv_signal, iv_signal_last;

	private WifiInfo info;
	/**
	 * Static, so every instance of this fragment shares one banner list; each successful ad result
	 * clears it and fills it again.
	 */
	public static List<AdvertisementInfo> mListAdInfo_1 = new ArrayList<AdvertisementInfo>();
	private ViewPager viewPager1;
	/**
	 * scanResults is the raw list from WifiManager; endScanResults keeps one result per SSID, and
	 * getPointInfo removes the entries it pairs with saved configurations, so only unsaved
	 * networks remain in it.
	 */
	private List<ScanResult> scanResults, endScanResults;
	private List<WifiConfiguration> configs;
	/**
	 * Keyed by SSID and keeps the strongest ScanResult for each name; HANDLER_UPDATE_WIFI clears
	 * it before every rescan, otherwise networks that have gone out of range would stay listed.
	 */
	private Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
	/**
	 * Rows for the list adapter, with the connected saved network at index 0; networks whose SSID
	 * is in saveSSIDs are moved out of this list.
	 */
	private List<AccessPoint> points = new ArrayList<AccessPoint>();
	/**
	 * After each rebuild this holds at most one entry, the strongest network in tempDefault, and
	 * it feeds the header card.
	 */
	private List<AccessPoint> defaultPoints = new ArrayList<AccessPoint>();
	/**
	 * Every scanned row whose SSID matches saveSSIDs; defaultPoints takes the one with the highest
	 * RSSI from here.
	 */
	private List<AccessPoint> tempDefault = new ArrayList<AccessPoint>();
	private AccessPointAdapter adapter;
	private WifiAdmin wifiAdmin;
	private SharedPreferences userPreferences, wifiPreferences;
	private WifiStateReceiver wifiStateReceiver;
	/**
	 * ScrollTask1 writes this on the executor thread and mHandler reads it on the main thread.
	 */
	private int currentItem_1 = 0; // 当前图片的索引号
	private ImageView[] imageViews_1 = null;
	private ImageView imageView1 = null;
	private View fragView = null;
	private LinearLayout hot_conn_failed_lay;
	private LinearLayout advance_lay_frag;
	private HttpClient httpClient;
	private RelativeLayout wifi_dg_has_wifi_lay, wifi_dg_no_wifi_lay;
	private String connSSID;
	private WifiManager mWifiManager;
	private String m_password;
	private String m_username;

	/**
	 * Default mode and connection type; the no-argument constructors of AutoConnectInternet and
	 * LoginThread copy these values.
	 */
	private String m_apMode = STR_APMODE_LAN;
	private static String STR_APMODE_LAN = "LAN";
	private static String STR_CONNTYPE_SSLKG = "sslkg";
	private static String STR_CONNTYPE_ALIYUN = "aliyun";
	private String m_ConnectType = STR_CONNTYPE_SSLKG;

	// Handler消息
	private static final int HANDLER_AUTH_SUC = 4368;
	/**
	 * These are the what codes for handler; the worker threads and the receiver post them to move
	 * UI updates onto the main thread.
	 */
	private static final int HANDLER_AUTH_FAIL = 4369;
	private static final int HANDLER_ONLINE = 6144;
	private static final int HANDLER_UPDATE_WIFI = 6161;
	private static final int HANDLER_START_CONNECT = 6163;
	private static final int HANDLER_START_WIFI = 6164;
	private static final int HANDLER_START_IP = 6165;
	private static final int HANDLER_LOGIN = 6166;
	private static final int HANDLER_CONNECT_SUC = 6167;
	private static final int HANDLER_CONN_NET_SUC = 6176;
	private static final int HANDLER_CONN_NET_FAIL = 6177;
	private static final int HANDLER_NETWORK_ERROR = 16642;

	/**
	 * CheckNetThread, AutoConnectInternet and LoginThread write this from background threads, and
	 * the header text in setHotInfo and the header click in onClick read it on the main thread.
	 */
	private boolean isOnLine = false;
	/**
	 * lstUserNamePair is filled once in initDate; lstACPair holds the query pairs from the last
	 * portal redirect, and LoginThread treats an empty list as a reason to probe again.
	 */
	private List<NameValuePair> lstUserNamePair;
	private List<NameValuePair> lstACPair;
	private String m_wlanuserip = "";
	/**
	 * AutoConnectInternet increments this after each probe that finds no connection; LoginThread
	 * gives up at 5 and resets it to 0.
	 */
	private int retryCounter = 0;

	/**
	 * Both fields are built from the same constant and path, so getServerProxyUrl returns the same
	 * text whatever mode it is given.
	 */
	private String m_appProxyServerUrl = Constants.WIFIPORTAL_URL + "/signinforapp";
	private String m_appInternetProxyServerUrl = Constants.WIFIPORTAL_URL + "/signinforapp";
	private String TAG = "Fragment_Wifi_Conn";
	private int ipAddress;
	private AccessPoint accessPoint = null;
	private Context mContext;
	/**
	 * RSSI in dBm of the strongest header network, set in getPointInfo; it stays 0 until one is
	 * seen, and the header click refuses to connect at -75 or below.
	 */
	private int DGWIFILevel = 0;
	/**
	 * Counts refresh passes while isConn is true; with 10-second passes, 10 of them is about 100
	 * seconds before a connection that never got an SSID is declared failed.
	 */
	private int times = 0;
	/**
	 * The AccessPoint shown in the open dialog; the dialog's button listeners read it after
	 * showDialog returns.
	 */
	private AccessPoint result;
	private AccessPoint accessPoint1;
	/**
	 * SSID of the network being connected; the success check in HANDLER_UPDATE_WIFI compares it
	 * with the SSID the system reports.
	 */
	private String conningSSID;
	private int checkState;
	/**
	 * SSIDs that count as the header network; most checks compare only index 0.
	 */
	private String[] saveSSIDs = { "无线东莞DG-WIFI" };
	private ScheduledExecutorService scheduledExecutorService1;
	private TextView tv_status_first;
	private TextView tv_conn_staus_first;
	private TextView tv_conn_staus_last;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment; the worker threads post to it so that every view change runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			// 广告信息
			case 1996619783:
				int code = b.getInt("code");
				if (code == 1) {
					mListAdInfo_1.clear();
					mListAdInfo_1.addAll((Collection<AdvertisementInfo>) b.getSerializable("adInfo1"));
					initViewPager_1(mListAdInfo_1);
				}
				break;
			// Posted by LoginThread after 5 failed probes or an I/O error; clearing isLogin lets
			// setHotInfo write its prompt texts again.
			case HANDLER_NETWORK_ERROR:
				Log.e(TAG, "网络故障，请检查您的网络");
				isLogin = false;
				break;
			// The server's message text from the login reply is shown to the user.
			case HANDLER_AUTH_FAIL:
				// 登陆失败的回调
				beginLogin = null;
				isLogin = false;
				Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
				break;
			// M层登录线程执行登录成功的消息
			case HANDLER_AUTH_SUC:
				// Confirms that the connection really works, then stores the formatted login
				// duration under loginTime so that later header texts can show it.
				new CheckNetThread().start();
				Date loginDate = new Date();
				// LoginThread sets beginLogin before it posts this message, so the value is
				// present here.
				long d = loginDate.getTime() - beginLogin.getTime();
				SharedPreferences.Editor userEdit = userPreferences.edit();
				userEdit.putString("loginTime", TimeUtil.getLoginTime(d));
				userEdit.commit();
				Log.e(TAG, "无限东莞认证成功,用时：" + TimeUtil.getLoginTime(d) + "秒");
				wifi_dg_infinite_state_tv.setText("认证成功,认证耗时" + TimeUtil.getLoginTime(d) + "秒");
				isLogin = false;
				// 登录上网成功以后更新WiFi列表
				handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);

				break;
			case HANDLER_ONLINE:
				// 已联网
				Log.e(TAG, "已联网，无需sssssssss认证");
				// Shows the duration stored by the last successful login, or 0 if none was stored.
				wifi_dg_infinite_state_tv.setText("认证成功,认证耗时" + userPreferences.getString("loginTime", "0") + "秒");
				break;
			case HANDLER_UPDATE_WIFI:
				// checkWifi runs first so isOpen reflects the current radio state before the list
				// is rebuilt.
				checkWifi();
				// The list rebuild is skipped while itemConn is true, so the row views captured in
				// onItemClick still show the connection in progress.
				if (!itemConn) {
					endScanResults.clear();
					resultMap.clear();
					points.clear();
					defaultPoints.clear();
					tempDefault.clear();
					if (isOpen) {
						getPointInfo();
						// Row order may change after a rebuild, so the remembered row index of the
						// previous attempt is dropped.
						lastPosition = -1;
					}
					// Skipped during a login so that the in-progress status text stays on the
					// header card.
					if (!isLogin) {
						setHotInfo();
					}
					adapter.setData(points);
				}
				// Success needs three things: wifiConnSucc set by the receiver, the reported SSID
				// equal to conningSSID, and a nonzero IP from the last scan. Failure needs 10
				// passes with an SSID of "0x" or an empty one.
				if (isConn) {
					times++;
					if (wifiConnSucc) {
						// 连接成功
						if (isWifiConnected() && conningSSID.equals(getConnSSID()) && ipAddress != 0) {
							isConn = false;
							wifiConnSucc = false;
							// 连接成功时，去掉动画，显示信号图标
							if (accessPoint != null) {
								wifi_conn_progressBar.setVisibility(View.GONE);
								iv_signal.setVisibility(View.VISIBLE);
								accessPoint.setConning(false);
							}

							getIPCount = 0;
							times = 0;
							Toast.makeText(mContext, "连接成功", Toast.LENGTH_LONG).show();
						}
					} else {
						// wifi连接失败-失败获取不到IP,
						if (times >= 10
								&& (getConnSSID().equals("0x") || IsEmptyOrNull.isNullOrEmpty(getConnSSID()))) {
							if (accessPoint != null) {
								wifi_conn_progressBar.setVisibility(View.GONE);
								iv_signal.setVisibility(View.VISIBLE);
								tv_conn_staus.setText("");
								accessPoint.status = "";
								accessPoint.setState(accessPoint, tv_conn_staus);
							}
							wifiConnSucc = false;
							isLogin = false;
							times = 0;
							getIPCount = 0;
							isConn = false;
							if (accessPoint != null) {
								accessPoint.setConning(false);
							}
							connSSID = null;
							conningSSID = null;
							if (accessPoint != null) {
								wifiAdmin.disconnectWifi(accessPoint.networkId);
							}
							new CheckNetThread().start();
							Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_LONG).show();
						}
					}
				}
				// The refresh chain continues only while isOnStart is true; onPause and showDialog
				// clear it, and any later direct post of HANDLER_UPDATE_WIFI starts the chain
				// again.
				if (isOnStart) {
					sendEmptyMessageDelayed(HANDLER_UPDATE_WIFI, 10000);
				}
				break;
			case HANDLER_START_CONNECT:
				wifi_dg_infinite_state_tv.setText("正在进行认证...");
				break;
			case HANDLER_START_WIFI:
				wifi_dg_infinite_state_tv.setText("正在连接wifi...");
				break;
			// This case has no break, so after setting its text it also runs every step of
			// HANDLER_LOGIN.
			case HANDLER_START_IP:
				wifi_dg_infinite_state_tv.setText("正在获取IP地址...");
				// 正在获取IP地址
			case HANDLER_LOGIN:
				Log.e(TAG, "连接成功，正在认1111111证");
				wifi_dg_infinite_state_tv.setText("正在认证...");
				// The probe thread runs with the aliyun type and LAN mode; its result comes back
				// as HANDLER_ONLINE, or the login thread it starts posts a later message.
				new AutoConnectInternet(STR_CONNTYPE_ALIYUN, STR_APMODE_LAN).start();
				handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
				break;
			// Posted by the receiver when a network picked from the list connects; it restores the
			// row's signal icon, restarts the refresh chain and rechecks connectivity.
			case HANDLER_CONNECT_SUC:
				wifi_conn_progressBar.setVisibility(View.GONE);
				iv_signal.setVisibility(View.VISIBLE);
				tv_conn_staus.setText("已连接");
				isOnStart = true;
				new CheckNetThread().start();
				handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
				break;
			}
		};

		// Picks one of three header states. If the header network is connected with an IP, it
		// shows login status. If the network is in range but not connected, it shows online or
		// offline status. If no network was found, or Wi-Fi is off, the no-Wi-Fi layout is shown
		// instead. The first branch does not change layout visibility, so it keeps the visibility
		// set by the last call.
		private void setHotInfo() {
			if (isOpen) {
				// ipAddress comes from the last getPointInfo; 0 means no address had been assigned
				// when that scan ran.
				if (defaultPoints.size() != 0 && getConnSSID().equals(saveSSIDs[0]) && ipAddress != 0) {
					wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
					getLevel(defaultPoints.get(0), wifi_dg_infinite_level, true);
					if (isOnLine) {
						wifi_dg_infinite_state_tv
								.setText("认证成功,认证耗时" + userPreferences.getString("loginTime", "0") + "秒");
					} else {
						if (!isLogin) {
							wifi_dg_infinite_state_tv
									.setText("WiFi已连接,点击认证上网");
						}
					}

				} else if (defaultPoints.size() != 0 && !getConnSSID().equals(saveSSIDs[0])) {

					wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
					wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
					wifi_dg_no_wifi_lay.setVisibility(View.GONE);
					getLevel(defaultPoints.get(0), wifi_dg_infinite_level, false);
					if (isOnLine) {
						wifi_dg_infinite_state_tv.setText("已联网");
					} else {
						if (!isLogin) {
							wifi_dg_infinite_state_tv.setText(
									"未联网,点击认证上网");
						}
					}

				} else if (defaultPoints.size() == 0) {
					wifi_dg_has_wifi_lay.setVisibility(View.GONE);
					wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
				}
			} else {
				wifi_dg_has_wifi_lay.setVisibility(View.GONE);
				wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * isConn means a connection attempt, from the list or the header, is waiting for a result;
	 * isOpen mirrors the radio state as set by checkWifi and the toggle button.
	 */
	private boolean isConn;
	private boolean isOpen;
	private LinearLayout lay_wifi_pwd_input;
	/**
	 * Gates the 10-second refresh chain in handler.
	 */
	private boolean isOnStart;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager1.setCurrentItem(currentItem_1);
		}
	};
	/**
	 * The receiver sets this when the target network reports connected; HANDLER_UPDATE_WIFI then
	 * confirms the SSID and IP and clears it.
	 */
	private boolean wifiConnSucc = false;
	/**
	 * Counts supplicant-state broadcasts during an attempt; more than 20 of them makes the
	 * receiver abandon the connection.
	 */
	private int getIPCount = 0;
	/**
	 * List index of the previous connection attempt, or -1 when there is none; onItemClick uses it
	 * to find that row's views.
	 */
	private int lastPosition = -1;
	/**
	 * True from the connect button until the receiver sees the chosen row's network connected, or
	 * until the attempt fails or is cancelled.
	 */
	private boolean itemConn = false;
	// 连接、获取IP
	boolean isConning = false;
	// 登录
	boolean isLogin = false;
	// 获取IP地址
	boolean isGetIP = false;

	/**
	 * The order matters here. initDate creates mWifiManager, which getPointInfo needs.
	 * getPointInfo fills defaultPoints, which checkWifi reads, and it sets connSSID, which
	 * initViewsDisPlay reads. Only after that is the adapter built on points. The first refresh
	 * pass runs 1 second later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_wifi_conn, null);
		mContext = getActivity();
		initViews(fragView);
		initDate();
		getPointInfo();
		checkWifi();
		if (isOpen) {
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
		} else {
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
		}
		new CheckNetThread().start();
		adapter = new AccessPointAdapter(mContext, points);
		wifi_list_lv.setAdapter(adapter);
		ScrollAndListView.setListViewHeightBasedOnChildren(wifi_list_lv);
		// 四种情况的要展示的不一样的东西
		initViewsDisPlay();
		handler.sendEmptyMessageDelayed(HANDLER_UPDATE_WIFI, 1000);
		// 以下是让scrollview从顶部开始显示而不是wifi_dg_has_wifi_lay
		scrollview_wifi_conn.smoothScrollTo(0, 20);
		initBroadcast();
		return fragView;
	}

	/**
	 * Unregisters any receiver left from an earlier onCreateView, so only one instance stays
	 * registered. The three custom login actions are added alongside the system Wi-Fi and
	 * connectivity actions.
	 */
	private void initBroadcast() {
		if (wifiStateReceiver != null) {
			try {
				mContext.unregisterReceiver(wifiStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		wifiStateReceiver = new WifiStateReceiver();
		IntentFilter mFilter = new IntentFilter();
		// 信号强度变化
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// 网络状态改变广播
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// wifi状态改变广播
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 当前连接的wifi正在获取ip的时候，系统出现这个广播
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// 网络ID已经改变的广播
		mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		// 网络连接状态改变广播
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// 登录结果
		mFilter.addAction("user_login_success");
		mFilter.addAction("user_login_fail");
		mFilter.addAction("user_login_time_out");
		mContext.registerReceiver(wifiStateReceiver, mFilter);
	}

	/**
	 * Runs once during view creation; connSSID was set by the getConnSSID call inside
	 * getPointInfo.
	 */
	private void initViewsDisPlay() {
		if (!isOpen) {
			wifi_dg_has_wifi_lay.setVisibility(View.GONE);
			wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
		} else {
			if (defaultPoints.size() != 0 && connSSID.equals(saveSSIDs[0])) {
				wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
				wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
				wifi_dg_no_wifi_lay.setVisibility(View.GONE);
				getLevel(defaultPoints.get(0), wifi_dg_infinite_level, true);
				if (isOnLine) {
					wifi_dg_infinite_state_tv
							.setText("认证成功,认证耗时" + userPreferences.getString("loginTime", "0") + "秒");
				}
			} else if (defaultPoints.size() != 0 && !connSSID.equals(saveSSIDs[0])) {
				wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
				wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
				wifi_dg_no_wifi_lay.setVisibility(View.GONE);
				getLevel(defaultPoints.get(0), wifi_dg_infinite_level, false);

			} else if (defaultPoints.size() == 0) {
				wifi_dg_has_wifi_lay.setVisibility(View.GONE);
				wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Opens the "user" and "wifi" preference files and reads the stored phone and password.
	 */
	private void initDate() {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifiAdmin = new WifiAdmin(mContext);
		userPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		wifiPreferences = mContext.getSharedPreferences("wifi", Context.MODE_PRIVATE);

		m_username = userPreferences.getString("phone", "");
		m_password = userPreferences.getString("password", "");

		lstACPair = new ArrayList<NameValuePair>();
		lstUserNamePair = new ArrayList<NameValuePair>();

		lstUserNamePair
				.add(new BasicNameValuePair("username", userPreferences.getString("phone", "")));
		lstUserNamePair.add(new BasicNameValuePair("userpasswd",
				userPreferences.getString("password", "")));
		// One client is shared by every probe and login thread, so a thread-safe connection
		// manager is used; with redirects turned off, a portal's 302 and its Location header reach
		// the caller.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		HttpParams params = httpClient.getParams();
		params.setParameter("http.protocol.handle-redirects", false);
	}

	private void initViews(View view) {
		wifi_list_lv = (ListView) view.findViewById(R.id.wifi_list_lv_frag);
		scrollview_wifi_conn = (ScrollView) view.findViewById(R.id.scrollview_wifi_conn);
		net_type_info_tv = (TextView) view.findViewById(R.id.net_type_info_tv_frag);
		wifi_dg_infinite_level = (TextView) view.findViewById(R.id.wifi_dg_infinite_level_frag);
		wifi_dg_write_info_tv = (TextView) view.findViewById(R.id.wifi_dg_write_info_tv_frag);
		wifi_has_tv = (TextView) view.findViewById(R.id.wifi_has_tv_frag);
		has_wifi_open_wifi_tv = (TextView) view.findViewById(R.id.has_wifi_open_wifi_tv_frag);
		wifi_dg_infinite_ssid_tv = (TextView) view.findViewById(R.id.wifi_dg_infinite_ssid_tv_frag);
		wifi_dg_infinite_state_tv = (TextView) view.findViewById(R.id.wifi_dg_infinite_state_tv_frag);
		wifi_dg_has_wifi_lay = (RelativeLayout) view.findViewById(R.id.wifi_dg_has_wifi_lay_frag);
		wifi_dg_no_wifi_lay = (RelativeLayout) view.findViewById(R.id.wifi_dg_no_wifi_lay_frag);
		hot_conn_failed_lay = (LinearLayout) view.findViewById(R.id.hot_conn_failed_lay_frag);
		hot_wifi_map_btn = (Button) view.findViewById(R.id.hot_wifi_map_btn_frag);
		has_wifi_open_wifi_tv.setOnClickListener(this);
		wifi_list_lv.setOnItemClickListener(this);
		wifi_dg_has_wifi_lay.setOnClickListener(this);
		wifi_dg_no_wifi_lay.setOnClickListener(this);
		hot_wifi_map_btn.setOnClickListener(this);
	}

	/**
	 * Asks for ads of type 1 and passes handler, through which the result message arrives.
	 */
	private void getAdList_noConn() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		new AdvertisementInfoCallback(mContext).getAdInfo_noConn(params, handler);
	}

	// 对ViewPager进行配置
	public void initViewPager_1(List<AdvertisementInfo> list) {
		advance_lay_frag = ((LinearLayout) fragView.findViewById(R.id.advance_lay_frag));
		if (imageViews_1 != null) {
			advance_lay_frag.removeAllViews();
		}
		imageViews_1 = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageView1 = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 0, 5);
			imageView1.setLayoutParams(lp);
			imageViews_1[i] = imageView1;
			// 设置底点
			if (i == 0) {
				// 初始化设置为白色的点点
				imageViews_1[i].setBackgroundResource(R.drawable.white_dot);
			} else {
				imageViews_1[i].setBackgroundResource(R.drawable.dark_dot);
			}
			advance_lay_frag.addView(imageViews_1[i]);
		}
		viewPager1 = (ViewPager) fragView.findViewById(R.id.pager_frag);
		viewPager1.setAdapter(new BannerAdapter(mContext, list));
		viewPager1.setOnPageChangeListener(this);
	}

	/**
	 * 当前页面被滑动过程中操作的函数
	 *
	 * @param arg0
	 *            当前页面索引
	 * @param arg1
	 *            当前页面偏移的百分比
	 * @param arg2
	 *            当前页面偏移的像素位置
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 此方法是在状态改变的时候调用 其中arg0这个参数有三种状态（0，1，2） arg0 ==1的时辰默示正在滑动 arg0==2的时辰默示滑动完毕
	 * arg0==0的时辰默示什么都没做
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 此方法是页面跳转完后得到调用， arg0是你当前选中的页面的Position（位置编号）
	 */
	@Override
	public void onPageSelected(int position) {
		// Marks the selected dot white and the others dark; for example, with 3 ads and position 1
		// the dots end up dark, white, dark.
		for (int i = 0; i < imageViews_1.length; i++) {
			// 设置白色圆点
			imageViews_1[position].setBackgroundResource(R.drawable.white_dot);
			// 不是当前选中的page,其点设置为灰色
			if (position != i) {
				imageViews_1[i].setBackgroundResource(R.drawable.dark_dot);
			}
		}
	}

	/**
	 * If the tapped row's network is already connected, only a toast is shown. Otherwise the
	 * method captures the progress, status and signal views of this row, of the previous attempt's
	 * row and of row 0, which the dialog's buttons update later. getChildAt indexes the visible
	 * child views.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// 每点击一次，都会把tv_status设置为空意思是清空以查看到的WiFi文字提示
		if (tv_status != null) {
			tv_status.setText("");
		}
		accessPoint = points.get(position);
		if (isWifiConnected() && accessPoint.ssid.equals(getConnSSID())) {
			Toast.makeText(mContext, "wifi已连接，请勿重复连接", Toast.LENGTH_LONG).show();
			isOnStart = true;
		} else {

			if (lastPosition != -1) {
				wifi_conn_progressBar_last = (ProgressBar) parent.getChildAt(lastPosition)
						.findViewById(R.id.wifi_conn_progressBar);
				tv_conn_staus_last = (TextView) parent.getChildAt(lastPosition).findViewById(R.id.tv_conn_staus);
				iv_signal_last = (ImageView) parent.getChildAt(lastPosition).findViewById(R.id.iv_signal);
			}

			new CheckNetThread().start();
			wifi_conn_progressBar = (ProgressBar) view.findViewById(R.id.wifi_conn_progressBar);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_conn_staus = (TextView) view.findViewById(R.id.tv_conn_staus);
			iv_signal = (ImageView) view.findViewById(R.id.iv_signal);

			tv_status_first = (TextView) parent.getChildAt(0).findViewById(R.id.tv_status);
			tv_conn_staus_first = (TextView) parent.getChildAt(0).findViewById(R.id.tv_conn_staus);

			showDialog(accessPoint, accessPoint.getSecurity(), position);
		}
	}

	// 对话框
	private void showDialog(AccessPoint scanResult, int types, int position) {
		result = scanResult;
		isOnStart = false;
		final Dialog dialog = new Dialog(mContext);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View dialogRes = View.inflate(mContext, R.layout.dialog_conn, null);
		tv_safe = (TextView) dialogRes.findViewById(R.id.tv_safe);
		title = (TextView) dialogRes.findViewById(R.id.title);
		et_pwd = (EditText) dialogRes.findViewById(R.id.et_pwd);
		btn_conn = (Button) dialogRes.findViewById(R.id.btn_conn);
		btn_cancel = (Button) dialogRes.findViewById(R.id.btn_cancel);
		btn_cancel_save = (Button) dialogRes.findViewById(R.id.btn_cancel_save);
		lay_wifi_pwd_input = (LinearLayout) dialogRes.findViewById(R.id.lay_wifi_pwd_input);
		title.setText(result.ssid);
		dialog.setContentView(dialogRes);
		// Saved networks hide the password field and show the forget button; unsaved ones do the
		// reverse.
		if (result.isSave() != true) {
			btn_cancel_save.setVisibility(View.GONE);
			lay_wifi_pwd_input.setVisibility(View.VISIBLE);
		} else {
			btn_cancel_save.setVisibility(View.VISIBLE);
			lay_wifi_pwd_input.setVisibility(View.GONE);
		}
		// Security codes 0 to 3 map to labels; any other value leaves the layout's default text.
		if (result.security == 0) {
			tv_safe.setText("开放");
		} else if (result.security == 1) {
			tv_safe.setText("WEP");
		} else if (result.security == 2) {
			tv_safe.setText("WPA/WPA2 PSK");
		} else if (result.security == 3) { // 未完善
			tv_safe.setText("EAP");
		}
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isOnStart = true;
			}
		});
		btn_cancel_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the saved configuration by network id, then rebuilds the list right away
				// so the row shows as unsaved.
				wifiAdmin.removeConfigWifi(result.networkId);
				handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
				dialog.dismiss();
				isOnStart = true;
			}
		});
		// The first step cancels a pending header connection. Next, the previous row's views are
		// restored, and if another network is connected, row 0 is reset. After that one of three
		// paths runs: a saved network, a new secured network, or a new open network.
		btn_conn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConning) {
					// A pending header connection always targets defaultPoints' only entry, so
					// that network is the one disabled.
					mWifiManager.disableNetwork(defaultPoints.get(0).networkId);
					isConning = false;
					wifi_dg_infinite_state_tv.setText("未联网");
					conningSSID = null;
					isConn = false;
					isLogin = false;
				}
				if (lastPosition != -1) {
					wifi_conn_progressBar_last.setVisibility(View.GONE);
					iv_signal_last.setVisibility(View.VISIBLE);

					// 连接成功的名称,没连接成功的名称为空
					points.get(lastPosition).setState(points.get(lastPosition), tv_conn_staus_last);
				}
				if (isWifiConnected()) {
					// Tapping the network that is already connected closes the dialog without
					// changing any state except lastPosition.
					if (result.ssid.equals(getConnSSID())) {
						Toast.makeText(mContext, "wifi已连接，请勿重复连接", Toast.LENGTH_SHORT).show();
						lastPosition = position;
						dialog.dismiss();
						isOnStart = true;
						return;
					} else {
						tv_status_first.setText("");
						points.get(0).status = "";
						points.get(0).setState(points.get(0), tv_conn_staus_first);
					}
				}
				// A saved network is enabled by its id, with disableOthers set to true. If
				// enableNetwork returns false, the attempt is rolled back at once, and itemConn is
				// cleared so the list refreshes again.
				if (result.isSave()) {
					btn_conn.setClickable(true);
					// 已保存的
					conningSSID = result.ssid;
					isConn = true;
					isOnStart = false;
					// 列表点击连接的时候这个变量为true
					itemConn = true;
					result.setConning(true);
					wifi_conn_progressBar.setVisibility(View.VISIBLE);
					iv_signal.setVisibility(View.GONE);
					tv_conn_staus.setText("正在连接...");
					boolean enable = mWifiManager.enableNetwork(result.networkId, true);
					if (enable) {
						isOnStart = true;
					} else {
						Log.e(TAG, "wifi连接失败");
						// 有时候可能连接不上，于是要把全局变量itemConn设置为false
						isOnStart = true;
						itemConn = false;
						wifi_conn_progressBar.setVisibility(View.GONE);
						iv_signal.setVisibility(View.VISIBLE);
					}
				} else {
					// 未保存且加密
					if (result.getSecurity() != 0) {
						// Passwords shorter than 8 characters are rejected silently: for "1234567"
						// (7 characters) the method returns and the dialog stays open with no
						// state changed.
						if (IsEmptyOrNull.isNullOrEmpty(et_pwd.getText().toString())
								|| et_pwd.getText().toString().length() < 8)
							return;
						btn_conn.setClickable(true);
						conningSSID = result.ssid;
						isConn = true;
						isOnStart = false;
						itemConn = true;
						result.setConning(true);
						wifi_conn_progressBar.setVisibility(View.VISIBLE);
						iv_signal.setVisibility(View.GONE);
						tv_conn_staus.setText("正在连接...");
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(result.ssid, et_pwd.getText().toString(), types));
					} else {
						// 未保存未加密
						btn_conn.setClickable(true);
						conningSSID = result.ssid;
						isConn = true;
						isOnStart = false;
						itemConn = true;
						result.setConning(true);
						wifi_conn_progressBar.setVisibility(View.VISIBLE);
						iv_signal.setVisibility(View.GONE);
						tv_conn_staus.setText("正在连接...");
						// An open network that already has a configuration, matched with quotes
						// removed, is reused; a new configuration is added only when none is
						// found.
						WifiConfiguration existingConfig = isExistConfig(conningSSID);
						if (existingConfig != null) {
							mWifiManager.enableNetwork(existingConfig.networkId, true);
						} else {
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(result.ssid, "", WifiUtil.TYPE_NONE));
						}
					}
				}
				// Remembers this row so the next attempt can restore its views; isOnStart stays
				// false until HANDLER_CONNECT_SUC or the failure path sets it.
				lastPosition = position;

				isOnStart = false;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Toggles the radio and updates isOpen at once, without waiting for the state
			// broadcast, then rebuilds the list.
			case R.id.has_wifi_open_wifi_tv_frag:
				if (isOpen) {
					wifiAdmin.closeWifi();
					isOpen = false;
					has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
				} else {
					wifiAdmin.openWifi();
					isOpen = true;
					has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
				}
				handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
				break;
			case R.id.wifi_dg_has_wifi_lay_frag:
				// Signals at -75 dBm or weaker are refused; -80 shows the toast, -70 goes on. When
				// no header network was scanned, DGWIFILevel is still 0 and the check passes.
				if (DGWIFILevel <= -75) {
					Toast.makeText(mContext, "wifi信号较差,请连接其他wifi", Toast.LENGTH_LONG).show();
					return;
				}
				// Any attempt in progress from the list is cancelled and its row views are reset,
				// because only one connection is tracked at a time.
				if (itemConn) {
					mWifiManager.disableNetwork(accessPoint.networkId);
				}

				if (itemConn && accessPoint != null) {
					Log.e(TAG, "正在连接其他wifi的时候点击了连接东莞无限wifi");
					conningSSID = null;
					isConn = false;
					isOnStart = true;
					itemConn = false;
					accessPoint.setConning(false);
					getIPCount = 0;
					wifi_conn_progressBar.setVisibility(View.GONE);
					iv_signal.setVisibility(View.VISIBLE);
					if (accessPoint.isSave()) {
						accessPoint.setState(accessPoint, tv_conn_staus);
					}
				}

				new CheckNetThread().start();
				accessPoint = null;
				checkWifi();

				// When the header network is connected but offline, login starts right away. When
				// it is only in range, the method connects to it and sets isConning, and once the
				// connection succeeds the receiver posts HANDLER_LOGIN.
				if (defaultPoints.size() != 0 && getConnSSID().equals(saveSSIDs[0])) {
					if (isOnLine) {
						Log.e(TAG, "有东莞无限wifi，并且已经连接,能上网,不用重复连接");
					} else {
						Log.e(TAG, "有东莞无限wifi，并且已经连接,不能上网,点击之后进行认证");
						m_username = userPreferences.getString("phone", "");
						isLogin = true;
						m_password = userPreferences.getString("password", "");
						handler.sendEmptyMessage(HANDLER_LOGIN);
					}
				} else if (defaultPoints.size() != 0 && !getConnSSID().equals(saveSSIDs[0])) {
					Log.e(TAG, "有东莞无限wifi，但是没有连接");
					// A saved header network is enabled by its id; an unsaved one reuses a
					// matching configuration or adds an open one.
					if (defaultPoints.get(0).isSave() == true) {
						wifi_dg_infinite_state_tv.setText("正在连接WiFi...");
						conningSSID = defaultPoints.get(0).ssid;
						isConning = true;
						isConn = true;
						isLogin = true;
						boolean enable = mWifiManager.enableNetwork(defaultPoints.get(0).networkId, true);
						Log.d(TAG, "enableNetwork status enable=" + enable);
						if (!enable) {
							Toast.makeText(mContext, "连接失败", Toast.LENGTH_LONG).show();
							isConning = false;
							isLogin = false;
						}
					} else {
						conningSSID = defaultPoints.get(0).ssid;
						isConn = true;
						isConning = true;
						isLogin = true;
						// 这个WiFi连接
						WifiConfiguration existingConfig = isExistConfig(conningSSID);
						if (existingConfig != null) {
							mWifiManager.enableNetwork(existingConfig.networkId, true);
						} else {
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(defaultPoints.get(0).ssid, "", WifiUtil.TYPE_NONE));
						}

					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each start fetches ads, restarts the refresh chain, and creates a new executor that advances
	 * the banner after 1 second and then every 5 seconds.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getAdList_noConn();
		isOnStart = true;
		Log.e(TAG, "执行了onStart");
		new CheckNetThread().start();
		handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
		scheduledExecutorService1 = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService1.scheduleAtFixedRate(new ScrollTask1(), 1, 5, TimeUnit.SECONDS);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "执行了onResume");
	}

	/**
	 * The next refresh pass sees isOnStart false and does not reschedule itself.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "执行了onPause");
		isOnStart = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "执行了onStop");
		// Shuts down the executor from onStart; onStart always creates a new one, because a
		// shut-down executor cannot be reused.
		scheduledExecutorService1.shutdown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "执行了onDestroy");
		try {
			// Unregistering can throw if the receiver is no longer registered, so the exception is
			// caught and logged.
			mContext.unregisterReceiver(wifiStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps wifiAdmin's state to isOpen, the toggle icon and the info text. The enabled case
	 * changes the text only when no header network was found, and unknown states count as off.
	 */
	private void checkWifi() {
		checkState = wifiAdmin.checkState();
		switch (checkState) {
			case WifiManager.WIFI_STATE_DISABLING:
				isOpen = false;
				wifi_dg_write_info_tv.setVisibility(View.INVISIBLE);
				net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				net_type_info_tv.setTextColor(Color.GRAY);
				has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
				net_type_info_tv.setText("正在关闭wifi...");
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				// 如果在这里加广播，来监听当前状态，则会清空mTvStatus的文本,导致之前设置的文字都无效了
				wifi_dg_write_info_tv.setVisibility(View.INVISIBLE);
				net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
				// NetUtil type codes choose the label: 3 for 3G/4G, 2 for 2G, 1 for WAP, 0 for no
				// network.
				if (NetUtil.getNetWorkType(mContext) == 3) {
					net_type_info_tv.setText("3G/4G网络");
				} else if (NetUtil.getNetWorkType(mContext) == 2) {
					net_type_info_tv.setText("2G网络");
				} else if (NetUtil.getNetWorkType(mContext) == 1) {
					net_type_info_tv.setText("WAP网络");
				} else if (NetUtil.getNetWorkType(mContext) == 0) {
					net_type_info_tv.setText("当前无网络");
					net_type_info_tv.setTextColor(Color.GRAY);
					net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				isOpen = false;
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				net_type_info_tv.setTextColor(Color.GRAY);
				net_type_info_tv.setText("正在打开wifi...");
				has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
				isOpen = true;
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				if (defaultPoints.size() == 0) {
					net_type_info_tv.setText("本地暂无无线东莞热点，立即申请安装");
					wifi_dg_write_info_tv.setVisibility(View.VISIBLE);
					net_type_info_tv.setTextColor(Color.GRAY);
					net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
				}
				isOpen = true;
				break;
			default:
				isOpen = false;
				break;
		}
	}

	/**
	 * 获取当前连接的SSID
	 */
	private String getConnSSID() {
		info = mWifiManager.getConnectionInfo();
		connSSID = info.getSSID();
		char[] arrStr = connSSID.toCharArray();
		// 连接上以后，有的SSID会出现"东莞",则要去除双引号
		// 第一个位置有引号，最后一个位置无引号
		if (arrStr[0] == '"' && arrStr[arrStr.length - 1] != '"') {
			connSSID = connSSID.substring(1, connSSID.length() - 1);
			// 第一个位置无引号，最后一个位置有引号，则结束角标设为length()-1
		} else if (arrStr[0] != '"' && arrStr[arrStr.length - 1] == '"') {
			connSSID = connSSID.substring(0, connSSID.length() - 1);
			// 第一个位置有引号，最后一个位置也有引号
		} else if (arrStr[0] == '"' && arrStr[arrStr.length - 1] == '"') {
			connSSID = connSSID.substring(1, connSSID.length() - 1);
		}
		return connSSID;
	}

	/**
	 * 为ListView添加数据
	 */
	private void getPointInfo() {
		getConnSSID();
		ipAddress = info.getIpAddress();
		configs = mWifiManager.getConfiguredNetworks();
		mWifiManager.startScan();
		scanResults = mWifiManager.getScanResults();
		if (scanResults != null) {
			if (!IsEmptyOrNull.isNullOrEmpty(scanResults)) {
				// Removing an item shifts the rest left, so i is decremented to look at the same
				// index again.
				for (int i = 0; i < scanResults.size(); i++) {
					// 只保存ssid不为空的情况
					if ((scanResults.get(i).SSID == null) || scanResults.get(i).SSID.equals("")) {
						// 移除SSID为空的WiFi
						scanResults.remove(i);
						i--;
					} else {
						ScanResult s = scanResults.get(i);
						// 如果放ssid相同，用HashMap可以避免这样问题
						if (resultMap.containsKey(s.SSID)) {
							// 取出value值比较后再选择是否替换
							ScanResult sc = resultMap.get(s.SSID);
							// 如果之前的同名WiFi信号弱于现在的信号，则替换信号强的WiFi
							if (sc.level < s.level) {
								resultMap.put(s.SSID, s);
							}
						} else {
							resultMap.put(s.SSID, s);
						}
					}

				}

			}
			endScanResults = new ArrayList<ScanResult>(resultMap.values());
			// 第一步：取出前两个数组中相同的WiFi名
			for (Iterator<ScanResult> it = endScanResults.iterator(); it.hasNext();) {
				try {
					ScanResult ssid = it.next();
					String s = ssid.SSID;
					// Saved configurations store the SSID in quotes, so the scan SSID is wrapped
					// in quotes before comparing. A matched pair is removed from both lists, so
					// the later loop only sees unsaved results. For example, scans of A at -60 and
					// at -70 keep -60, and with a saved "\"A\"" this gives one saved row.
					for (Iterator<WifiConfiguration> iterator = configs.iterator(); iterator.hasNext();) {
						WifiConfiguration wifi = iterator.next();
						// 根据SSID取出他们中相同的WiFi
						if (wifi.SSID.equals("\"" + s + "\"")) {
							AccessPoint point = new AccessPoint(mContext, wifi);
							// 将相同WiFi的ScanResult与保存过的WiFi放在同一个AccessPoint中
							point.setScanResult(ssid);
							if (!isExistPoint(points, s)) {
								// 正在连接的WiFi标记为连接中
								if (accessPoint != null) {
									if (wifi.SSID.contains(accessPoint.ssid) && isConn) {
										point.setConning(true);
									}
								}

								// The row for the connected network goes to index 0, but only when
								// the last scan had a nonzero IP.
								if (wifi.SSID.equals("\"" + connSSID + "\"") && ipAddress != 0) {
									point.setConn(true);
									// 已连接的WiFi放在第一个
									points.add(0, point);
								} else {
									points.add(point);
								}
								iterator.remove();
								it.remove();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Results left without a configuration become plain rows, unless a row with that SSID
			// already exists.
			for (ScanResult s : endScanResults) {
				if (!isExistPoint(points, s.SSID)) {
					AccessPoint point = new AccessPoint(mContext, s);
					points.add(point);
				}
			}

			Iterator<AccessPoint> it = points.iterator();
			// 将东莞热点移入集合
			while (it.hasNext()) {
				AccessPoint point = it.next();
				String ssid = point.ssid;
				// A name already in tempDefault is skipped, so a network seen twice is moved only
				// once.
				if (!isExistPoint(tempDefault, ssid)) {
					for (int i = 0; i < saveSSIDs.length; i++) {
						if (ssid.equals(saveSSIDs[i])) {
							tempDefault.add(point);
							it.remove();
						}
					}
				}
			}
			// 选出东莞信号数值最高的那个东莞
			int defaultSSID = 0;
			if (tempDefault.size() != 0) {
				// Starting at the minimum int makes the first entry always win. For example,
				// levels -80 and -55 give DGWIFILevel -55 and defaultSSID 1.
				DGWIFILevel = Integer.MIN_VALUE;
				for (int i = 0; i < tempDefault.size(); i++) {
					if (DGWIFILevel < tempDefault.get(i).mRssi) {
						DGWIFILevel = tempDefault.get(i).mRssi;
						defaultSSID = i;
					}
				}
				defaultPoints.add(tempDefault.get(defaultSSID));
				String defaultNameSSID = defaultPoints.get(0).ssid;
				// 东莞被连接的提示
				if ((defaultNameSSID.equals("\"" + connSSID + "\"") || defaultNameSSID.equals(connSSID))
						&& ipAddress != 0) {
					defaultPoints.get(0).setConn(true);
				}
			}
		}
	}

	/**
	 * 检查wifi连接状态
	 *
	 * @return
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 防止1s中扫出非常多的一样的WiFi名称
	 */
	private boolean isExistPoint(List<AccessPoint> points, String SSID) {
		if (points != null) {
			for (AccessPoint point : points) {
				if (point.getResult() != null && point.getResult().SSID != null && SSID != null) {
					if (point.getResult().SSID.equals(SSID)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// 显示信号格数
	private void getLevel(AccessPoint point, TextView textView, boolean isFirst) {
		if (isFirst) {
			if (point.mRssi < -75) {
				// 1格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in2));
			} else if (-75 <= point.mRssi && point.mRssi < -50) {
				// 2格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in3));
			} else if (-50 <= point.mRssi && point.mRssi < 0) {
				// 3格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in4));
			}
		} else {
			if (point.mRssi < -75) {
				// 1格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login2));
			} else if (-75 <= point.mRssi && point.mRssi < -50) {
				// 2格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login3));
			} else if (-50 <= point.mRssi && point.mRssi < 0) {
				// 3格信号
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login4));
			}
		}
	}

	/**
	 * 获取APPidHttp登录访问服务器域
	 *
	 * @param apMode
	 * @return
	 */
	public String getServerProxyUrl(String apMode) {
		String strUrl = "";
		if (apMode == STR_APMODE_LAN) {
			strUrl = m_appProxyServerUrl;
		} else {
			strUrl = m_appInternetProxyServerUrl;
		}
		return strUrl;
	}

	/**
	 * 是否存在这个配置
	 *
	 * @param SSID
	 * @return
	 */
	public WifiConfiguration isExistConfig(String SSID) {
		for (Iterator<WifiConfiguration> iterator = configs.iterator(); iterator.hasNext();) {
			WifiConfiguration wifiConfig = iterator.next();
			Log.e("tag", "tag  " + replaceStr(wifiConfig.SSID) + "   " + replaceStr(SSID));
			if (replaceStr(wifiConfig.SSID).equals(replaceStr(SSID))) {
				return wifiConfig;
			}
		}
		return null;
	}

	/**
	 * 当东莞无限连接失败找不到IP的时候，DNS会解析异常，继而出现不能上网的情况 此时，通过网络连接网址，获取返回的文件来判断。 若有网址：
	 * 则：是本地IP地址则表示能上网
	 */
	class CheckNetThread extends Thread {
		public CheckNetThread() {
		}

		@Override
		public void run() {
			HttpGet request = new HttpGet("http://www.baidu.com");
			try {
				HttpResponse response = httpClient.execute(request);
				EntityUtils.consume(response.getEntity());
				if (response.getStatusLine().getStatusCode() == 302) {
					Header[] hs = response.getAllHeaders();
					String strLocation = null;
					for (int i = 0; i < hs.length; i++) {
						Header h = hs[i];
						if ("location".equalsIgnoreCase(h.getName())) {
							strLocation = h.getValue();
							break;
						}
					}

					if (strLocation.indexOf("http://www.baidu.com") == 0) {
						isOnLine = true;
					}else {
						isOnLine = false;
					}

				} else {
					isOnLine = true;
				}
			}catch (ClientProtocolException e) {
				isOnLine = false;
			}catch (IOException e) {
				isOnLine = false;
			}

			Log.e(TAG, "正在确认是否能上网==" + isOnLine);
			if (isOnLine) {
				handler.sendEmptyMessage(HANDLER_CONN_NET_SUC);
			} else {
				handler.sendEmptyMessage(HANDLER_CONN_NET_FAIL);
			}


		}
	}


	/**
	 * 检测是否联网，未联网时从重定向地址中取出认证参数后进行登录
	 */
	class AutoConnectInternet extends Thread {
		/**
		 * Fields default to the fragment's type and mode; the two-argument constructor replaces
		 * them.
		 */
		private String type = m_ConnectType;
		private String apMode = m_apMode;

		public AutoConnectInternet() {
		}

		public AutoConnectInternet(String type, String apMode) {
			this.type = type;
			this.apMode = apMode;
		}

		@Override
		public void run() {
			HttpGet request = new HttpGet("http://www.baidu.com");
			Log.e(TAG, "正在认证登录");
			try {
				HttpResponse response = httpClient.execute(request);
				EntityUtils.consume(response.getEntity());
				if (response.getStatusLine().getStatusCode() == 302) {
					Header[] hs = response.getAllHeaders();
					String strLocation = null;
					for (int i = 0; i < hs.length; i++) {
						Header h = hs[i];
						if ("location".equalsIgnoreCase(h.getName())) {
							strLocation = h.getValue();
							break;
						}
					}

					if (strLocation.indexOf("http://www.baidu.com") == 0) {
						isOnLine = true;
					} else {
						isOnLine = false;
						lstACPair.clear();
						int queryIndex = strLocation.indexOf("?");
						String strUrl = queryIndex >= 0 ? strLocation.substring(0, queryIndex) : strLocation;
						String strParameters = queryIndex >= 0 ? strLocation.substring(queryIndex + 1) : "";

						String[] arrParameterPairs = strParameters.split("&");
						for (int i = 0; i < arrParameterPairs.length; i++) {
							String pair = arrParameterPairs[i];
							if (pair.length() == 0) {
								continue;
							}
							// Splitting with a limit of -1 keeps a trailing empty value, so "b="
							// becomes ["b", ""]; a pair without "=" gets an empty value.
							String[] paraPair = pair.split("=", -1);
							String paraValue = paraPair.length > 1 ? paraPair[1] : "";
							BasicNameValuePair bnvp = new BasicNameValuePair(paraPair[0], paraValue);
							lstACPair.add(bnvp);

							if ("wlanuserip".equals(paraPair[0])) {
								m_wlanuserip = paraValue;
								SharedPreferences.Editor wifiLocalPreference = wifiPreferences.edit();
								wifiLocalPreference.putString("wlanuserip", m_wlanuserip);
								wifiLocalPreference.commit();
							}
						}
						Log.v("debug", (new StringBuilder(String.valueOf(lstACPair.size()))).toString());
					}

				} else {
					isOnLine = true;
					isLogin = false;
				}

			}catch (ClientProtocolException e) {
				isOnLine = false;
			}catch (IOException e) {
				isOnLine = false;
			}
			// When offline, the counter is increased and a login attempt starts with this thread's
			// type and mode; when online, HANDLER_ONLINE is posted.
			if (!isOnLine) {
				retryCounter++;
				new LoginThread(type, apMode).start();
			} else {
				handler.sendEmptyMessage(HANDLER_ONLINE);
			}
		}
	}

	/**
	 * 认证
	 */
	public class LoginThread extends Thread {
		/**
		 * Fields default to the fragment's type and mode.
		 */
		private String type = m_ConnectType;
		private String apMode = m_apMode;

		public LoginThread() {
		}

		public LoginThread(String type, String apMode) {
			this.type = type;
			this.apMode = m_apMode;
		}

		@Override
		public void run() {
			beginLogin = new Date();
			if (retryCounter >= 5) {
				retryCounter = 0;
				Log.e(TAG, "22222");
				handler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
				return;
			}

			if (lstACPair.size() == 0) {
				new AutoConnectInternet().start();
				return;
			}

			String strUrl = getServerProxyUrl(apMode);
			HttpPost httpPost = new HttpPost(strUrl);

			try {
				// Sends the portal's query pairs first, then username and password, as a UTF-8
				// form.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.addAll(lstACPair);
				params.add(new BasicNameValuePair("username", m_username));
				params.add(new BasicNameValuePair("password", m_password));
				Log.v("login:", (new StringBuilder(String.valueOf(params.size()))).toString());
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpResonseEntity = httpResponse.getEntity();
						String msg = EntityUtils.toString(httpResonseEntity);
						// 解析json
						String strJson = "{" + msg.substring(1, msg.length() - 1) + "}";
						try {
							JSONObject json = new JSONObject(strJson);
							Log.i(TAG, "登录json==" + json);
							Message message1 = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", json.getString("message"));
							// A result of 1 means the login succeeded; any other value is reported
							// as a failure with the server's message.
							if ((json.getInt("result")) == 1) {
								// 用户认证成功
								message1.what = HANDLER_AUTH_SUC;
								isOnLine = true;
							} else {
								message1.what = HANDLER_AUTH_FAIL;
								isOnLine = false;
							}
							message1.setData(bundle);
							handler.sendMessage(message1);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "json解析异常");
						}

					} else {
						// A status other than 200 only clears the flags; no message is posted, so
						// the header text stays as it was.
						EntityUtils.consume(httpResponse.getEntity());
						isOnLine = false;
						isLogin = false;
					}
				}catch (ClientProtocolException e) {
				}catch (IOException e) {
					Log.e(TAG, "aaaaaaaaaaaa");
					handler.sendEmptyMessage(HANDLER_NETWORK_ERROR);
				}
			}catch (UnsupportedEncodingException e) {
			}
		}
	}

	// 监听热点状态和网络变化
	// 定义WifiStateReceiver的广播接收器
	private class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				Log.e("", "信号变化广播");
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.e(TAG, "网络状态变化广播");

			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				if (getConnSSID() != null)
					Log.e(TAG, "WIFI_STATE_CHANGED_ACTION===" + getConnSSID());
				checkWifi();
			} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				Log.e(TAG, "是不是正在获得IP地址广播");

				// More than 20 supplicant-state broadcasts during one attempt abandon it. The
				// network is disconnected, every connection flag is reset, and the list is
				// rebuilt.
				if (isConn) {
					getIPCount++;
					if (getIPCount > 20) {
						Log.e(TAG, "wifi连接失败");
						getIPCount = 0;
						itemConn = false;
						wifiConnSucc = false;
						isOnStart = true;
						// 有时候可能连接不上，于是要把全局变量itemConn设置为false
						if (accessPoint != null) {
							wifi_conn_progressBar.setVisibility(View.GONE);
							iv_signal.setVisibility(View.VISIBLE);
							tv_conn_staus.setText("");
							accessPoint.status = "";
							accessPoint.setState(accessPoint, tv_conn_staus);
						}
						isLogin = false;
						times = 0;
						// 失败的话，直接断开WiFi连接
						isConn = false;
						if (accessPoint != null) {
							accessPoint.setConning(false);
						}
						connSSID = null;
						conningSSID = null;
						if (accessPoint != null) {
							wifiAdmin.disconnectWifi(accessPoint.networkId);
						}
						new CheckNetThread().start();
						Toast.makeText(mContext, "WIFI连接失败", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(HANDLER_UPDATE_WIFI);
					}
				}

			} else if (intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
				Log.e(TAG, "NETWORK_IDS_CHANGED_ACTION广播");
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				Log.e(TAG, "连上与否==" + mWiFiNetworkInfo.isConnected());
				// 连接成功的时候才执行的，得加个连接的变量
				if (mWiFiNetworkInfo.isConnected() && getConnSSID().equals(saveSSIDs[0]) && isConning) {
					Log.e(TAG, "dddddddddddddddddddddd");
					isConning = false;
					wifiConnSucc = true;
					getIPCount = 0;
					// 连接成功的时候进行登录
					handler.sendEmptyMessage(HANDLER_LOGIN);
				} else if (mWiFiNetworkInfo.isConnected() && itemConn && getConnSSID().equals(accessPoint.ssid)) {
					Log.e(TAG, "iiiiiiiiiiiiiiiiii-");
					itemConn = false;
					wifiConnSucc = true;
					getIPCount = 0;
					handler.sendEmptyMessage(HANDLER_CONNECT_SUC);

				}
			} else if (intent.getAction().equals("user_login_success")) {
				Log.e(TAG, "登录成功");
			} else if (intent.getAction().equals("user_login_fail")) {
				Log.e(TAG, "登录失败");
				// Login failure or timeout broadcasts open LoginActivity so the user can enter
				// credentials again.
				Intent intent2 = new Intent(mContext, LoginActivity.class);
				startActivity(intent2);
			} else if (intent.getAction().equals("user_login_time_out")) {
				Log.e(TAG, "登录超时");
				Intent intent2 = new Intent(mContext, LoginActivity.class);
				startActivity(intent2);
			}
		}
	}

	/**
	 * 把wifi名称的引号去掉
	 *
	 * @param SSID
	 * @return
	 */
	public String replaceStr(String SSID) {
		String wifiName = SSID;
		if(!TextUtils.isEmpty(SSID)){
			if (SSID.charAt(0) == '"') {
				wifiName = SSID.replace('"', ' ').trim();
			}
		}
		return wifiName;
	}

	private class ScrollTask1 implements Runnable {
		/**
		 * Runs on the executor thread. It does nothing until ads are loaded; after that it
		 * advances the index modulo the dot count (with 3 ads, 2 becomes 0) and posts to mHandler.
		 */
		public void run() {
			if (viewPager1 == null || imageViews_1 == null || imageViews_1.length == 0) {
				return;
			}
			synchronized (viewPager1) {
				currentItem_1 = (currentItem_1 + 1) % imageViews_1.length;
				mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

}
