/*
 * Drives a Wi-Fi screen that lists nearby access points, connects to a chosen one, and signs the
 * device into a captive portal for the hotspot named in saveSSIDs[0]. A main-thread Handler is the
 * hub. Its self-rescheduling refresh message rescans networks, rebuilds the list and the hotspot
 * banner, and times out stalled connections, while its other message codes carry results back from
 * worker threads. Worker threads probe a fixed URL with redirects disabled to tell real access
 * from a portal redirect, parse the portal's query parameters, and post the saved credentials to a
 * proxy endpoint. A broadcast receiver watches Wi-Fi and connectivity changes to start
 * authentication or mark a list row connected, and two scheduled executors rotate two ad banners.
 * Shared flags such as isConn, itemConn, isConning, isLogin and isOnStart decide which branch each
 * of these paths takes.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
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
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalnerio.dginfinite.db.Constants;
/**
 * Serves as its own list-item, page-change and click listener. initViewPager_1 and initViewPager_2
 * cast mContext to ViewPager.OnPageChangeListener, so mContext must be an object that implements
 * it.
 */
public class Wi_FiActivity extends BaseActivity implements
AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView net_type_info_tv, wifi_dg_infinite_level,
			wifi_dg_write_info_tv, wifi_has_tv, has_wifi_open_wifi_tv,
			wifi_dg_infinite_ssid_tv, wifi_dg_infinite_state_tv,
			nagviga_weixin_tv, nagviga_qq_tv, nagviga_taobao_tv,
			nagviga_weibo_tv;
	/**
	 * connSSID holds the SSID last read by getConnSSID, with its surrounding quotes stripped;
	 * several checks read this field instead of querying again.
	 */
	private String TAG = "Wi_FiActivity", connSSID;
	private ListView wifi_list_lv;
	private TextView tv_status, // 连接后的状态
			tv_conn_staus, tv_status_first, tv_conn_staus_first, // 第一个连接之后的状态
			tv_conn_staus_last, // 最后一个连接之后的状态
			tv_safe, title;
	private EditText et_pwd;
	private Button btn_conn, btn_cancel, btn_cancel_save;
	private PackageManager packageManager;
	private WebView success_nag_webView;
	private SharedPreferences userPreferences, wifiPreferences;
	private LinearLayout hot_conn_success_lay, hot_conn_failed_lay, success_ll,
			lay_wifi_pwd_input, ll1;
	private RelativeLayout wifi_dg_has_wifi_lay, wifi_dg_no_wifi_lay;
	private Button hot_head_back_btn, hot_wifi_map_btn;
	private ScrollView hot_wifi_scrollView_wifi;
	private ProgressBar wifi_conn_progressBar, wifi_conn_progressBar_last;
	private ImageView iv_signal, iv_signal_last;
	private Dialog wifiConnProgress;

	/**
	 * Set on every showDialog call; the dialog's button listeners read this field, not the
	 * method's parameter.
	 */
	AccessPoint result; // 对话框中选择的wifi
	/**
	 * Set to the clicked row in onItemClick and cleared to null when the hotspot banner is tapped,
	 * which is why the connection paths check it for null before touching the row views.
	 */
	private AccessPoint accessPoint, // 单独连接条目的wifi保存对象
			accessPoint1;
	/**
	 * Last state returned by wifiAdmin.checkState, compared against the WifiManager WIFI_STATE_*
	 * constants.
	 */
	private int checkState;

	private Intent intent;

	private WifiAdmin wifiAdmin;
	private WifiManager mWifiManager;
	private List<ScanResult> scanResults, endScanResults;
	/**
	 * Keyed by SSID and holding only the strongest scan result for each SSID; the refresh clears
	 * it before getPointInfo refills it.
	 */
	private Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
	private List<WifiConfiguration> configs;
	/**
	 * points backs the adapter; tempDefault gathers every entry whose SSID is in saveSSIDs, and
	 * defaultPoints holds only the one chosen for the banner. getPointInfo only appends to these
	 * lists, so the 6161 refresh clears all three before rebuilding.
	 */
	private List<AccessPoint> points, defaultPoints = new ArrayList<AccessPoint>(), tempDefault = new ArrayList<AccessPoint>();
	private AccessPointAdapter adapter;
	/**
	 * Assigned in onCreate before the first getPointInfo call; index 0 is read throughout, so the
	 * array must never be empty.
	 */
	private String[] saveSSIDs;
	private boolean isOpen, // 标记是是否已经打开wifi
			isConn;// 是否正在连接该条目

	private ViewPager viewPager1, viewPager_success;

	private ImageView[] imageViews_1 = null;
	private ImageView imageView1 = null;
	/**
	 * Page loaded into success_nag_webView once authentication succeeds or the device is already
	 * online.
	 */
	private String url = Constants.HOST_URL_BUS + "/busline/list";
	/**
	 * Filled on a worker thread by getPackage; an empty string means no app with the matching
	 * label was found, so the shortcut only logs or falls back.
	 */
	private String weixinPname = "", QQPname = "", taobaoPname = "",
			weiboPname = "";
	private ImageView[] imageViews_success = null;
	private ImageView imageView_success = null;
	/**
	 * Counts refresh ticks while a list connection is pending; reset to 0 on both success and
	 * failure.
	 */
	private int times = 0;

	/**
	 * Static lists replaced wholesale by the ad cases of the handler, and only when the result
	 * bundle's code is 1.
	 */
	public static List<AdvertisementInfo> mListAdInfo_1 = new ArrayList<AdvertisementInfo>();
	public static List<AdvertisementInfo> mListAdInfo_2 = new ArrayList<AdvertisementInfo>();

	static private String STR_APMODE_LAN = "LAN";
	static private String STR_CONNTYPE_ALIYUN = "aliyun";
	static private String STR_CONNTYPE_SSLKG = "sslkg";

	/**
	 * 认证用户名和密码
	 */
	private String m_username;
	private String m_password;

	/**
	 * Defaults used by the no-argument constructors of AutoConnectInternet and LoginThread.
	 */
	private String m_apMode = STR_APMODE_LAN;
	private String m_ConnectType = STR_CONNTYPE_SSLKG;

	private List<NameValuePair> lstUserNamePair;
	/**
	 * 认证服务器重定向参数
	 **/
	private List<NameValuePair> lstACPair;
	/**
	 * One client shared by every probe and login thread; the thread-safe connection manager lets
	 * them run at the same time, and initViews turns redirects off so a portal's 302 reaches the
	 * code instead of being followed.
	 */
	private HttpClient httpClient;
	/**
	 * Written by worker threads and read on the main thread by setHotInfo and the banner click, so
	 * a value read there may lag behind the latest probe.
	 */
	private boolean isOnLine = false;
	/**
	 * Last wlanuserip value parsed from a portal redirect, also written to the "wifi" preferences.
	 */
	private String m_wlanuserip = "";

	/** 认证重试次数，最多5次 **/
	private int retryCounter = 0;

	/** 内网代理服务器**/
	private String m_appProxyServerUrl = Constants.WIFIPORTAL_URL + "/signinforapp";
	/** 公网代理服务器**/
	private String m_appInternetProxyServerUrl = Constants.WIFIPORTAL_URL + "/signinforapp";

	/**
	 * One single-thread scheduler per banner, each running its own ScrollTask; both are shut down
	 * in onDestroy.
	 */
	private ScheduledExecutorService scheduledExecutorService1,
			scheduledExecutorService2;
	/**
	 * Page indexes advanced by ScrollTask1 and ScrollTask2 modulo their dot counts, then applied
	 * on the main thread by mHandler and mHandler2.
	 */
	private int currentItem_1 = 0, currentItem_2 = 0;
	/** Wi-Fi广播接收器 **/
	private WifiStateReceiver wifiStateReceiver;
	/**
	 * Counts list rebuilds performed by the 6161 branch.
	 */
	public int index = 0;
	int count = 0;
	/**
	 * Runs on the main thread, and every UI change triggered by worker threads or the receiver
	 * goes through it by message code. Code 6161 posts itself again after 10 seconds while
	 * isOnStart is true, so it acts as the refresh timer; onResume removes pending copies before
	 * starting a new chain so that only one chain runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The data bundle is read only by the login-failure and ad cases; the other codes
			// arrive as empty messages.
			Bundle b = msg.getData();
			switch (msg.what) {
			case 6161: // 定时刷新

				// Runs first so isOpen reflects the current radio state before the list and banner
				// are rebuilt.
				checkWifi(); // 检测WiFi状态
				// While itemConn is set a list connection is in progress, so the list is left
				// alone and the progress views held for the clicked row stay attached to the same
				// row.
				if (!itemConn) {
					// getPointInfo only appends, so every collection it fills is emptied here
					// first; otherwise each tick would duplicate the rows.
					endScanResults.clear();
					resultMap.clear();
					points.clear();
					defaultPoints.clear();
					tempDefault.clear();
					if (isOpen) { // WiFi打开状态
						getPointInfo();
						// Rebuilt rows no longer match the old index, so the saved last-clicked
						// position is dropped and onItemClick skips the previous-row lookup.
						lastPosition = -1;
					}
					if (!isLogin) {  //用户没有点击认证按钮
						setHotInfo();

					}

					index++;
					// Passes the same list object that was just cleared and refilled, then forces
					// the list height so the enclosing ScrollView shows every row.
					adapter.setData(points);
					// 强制更新列表listView高度
					ScrollAndListView.setListViewHeightBasedOnChildren(wifi_list_lv);
				}
				if (isConn) {  // 用户点击了其它条目进行wifi 连接
					times++;

					if (wifiConnSucc) { // wifi连接成功
						// Success needs all three conditions: Wi-Fi is available, the reported
						// SSID equals conningSSID, and the IP from the last getPointInfo is
						// non-zero. Until then each tick just increments times and waits.
						if (isWifiConnected() &&
								conningSSID.equals(getConnSSID()) && ipAddress != 0) {
							if (wifiConnProgress.isShowing()) {  // 若连接过程中dialog显示一直执行
								wifiConnProgress.dismiss();
							}
							isConn = false;// wifi已经连接，只显示认证后结果
							wifiConnSucc = false;
							if (accessPoint != null) {
								wifi_conn_progressBar.setVisibility(View.GONE);
								iv_signal.setVisibility(View.VISIBLE);
								accessPoint.setConning(false);
							}

							// Both counters are reset so the next connection attempt gets its full
							// budget of ticks and supplicant broadcasts.
							getIPCount = 0;
							times = 0;
							toast("连接成功");
						} 
					} else {
						// 多次尝试后还是没有连接上，就报连接失败
						if (times >= 10 && (getConnSSID().equals("0x") || IsEmptyOrNull.isNullOrEmpty(getConnSSID()))) {
							// Reached after at least 10 ticks during which no SSID is reported
							// (empty, or the literal "0x"). At the 10-second interval that is
							// about 100 seconds, and less if 6161 is also posted directly.
							if (wifiConnProgress.isShowing()) {  // 若连接过程中dialog显示一直执行
								wifiConnProgress.dismiss();
							}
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
							// Clears every in-progress marker and drops the half-made connection
							// so the next refresh treats the row as idle; the new probe then
							// updates isOnLine.
							connSSID = null;
							conningSSID = null;
							if (accessPoint != null) {
								wifiAdmin.disconnectWifi(accessPoint.networkId);
							}

							new CheckNetThread().start();
						}
					}
				}
				// Re-armed only while isOnStart is true. onPause and the connect paths clear that
				// flag, which ends the chain until some path posts 6161 again.
				if (isOnStart) {
					sendEmptyMessageDelayed(6161, 10 * 1000);
				}
				break;
			case 6163:

				wifi_dg_infinite_state_tv.setText("正在进行认证...");
				break;   
			case 6164:
				wifi_dg_infinite_state_tv.setText("正在连接wifi...");
				break;
			case 6165:
				wifi_dg_infinite_state_tv.setText("正在获取IP地址...");
			// Posted by the receiver once the saved hotspot connects, and by the banner click when
			// the device is connected but offline. It starts the portal probe-and-login thread
			// with the aliyun type and LAN mode, then refreshes at once.
			case 6166:  // 开始认证
				Log.e(TAG, "连接成功，正在认1111111证");
				wifi_dg_infinite_state_tv.setText("正在认证...");
				new AutoConnectInternet(STR_CONNTYPE_ALIYUN, STR_APMODE_LAN).start();  // 认证
				this.sendEmptyMessage(6161);  
				break;
			// Posted by the receiver when the clicked list network connects. The row is marked
			// connected and the refresh chain is re-enabled, and the probe decides the online
			// state.
			case 6167:   // 列表中的wifi连接成功
				wifi_conn_progressBar.setVisibility(View.GONE);
				iv_signal.setVisibility(View.VISIBLE);
				tv_conn_staus.setText("已连接");   // 通知列表wifi已经连接
				isOnStart = true;
				new CheckNetThread().start();    // 确认是否能上网
				this.sendEmptyMessage(6161);
				break;
			// Login accepted by the proxy. The elapsed time since LoginThread stamped beginLogin
			// is stored as loginTime in the "user" preferences, and the success layout replaces
			// the failed one.
			case 4368: { // 认证成功
				if (wifiConnProgress.isShowing()) {
					wifiConnProgress.dismiss();
				}
				new CheckNetThread().start();
				Date now = new Date();
				// Example: if LoginThread stamped beginLogin 3200 ms earlier, offset is 3200, and
				// TimeUtil.getLoginTime turns that into the stored text.
				long offset = now.getTime() - beginLogin.getTime();
				SharedPreferences.Editor editor = userPreferences.edit();
				editor.putString("loginTime", TimeUtil.getLoginTime(offset));
				editor.commit();
				Log.e(TAG, "无限东莞认证成功,用时：" + TimeUtil.getLoginTime(offset) + "秒");
				// Saved before the layouts are swapped, so the back button and message 6297 can
				// restore the same scroll position.
				scrollY = hot_wifi_scrollView_wifi.getScrollY();
				hot_conn_failed_lay.setVisibility(View.GONE);
				hot_conn_success_lay.setVisibility(View.VISIBLE);
				isLogin = false;
				this.sendEmptyMessage(6161);
				initWebView();
				break;
			}
			// Login rejected; the bundle holds the server's "message" text, which is shown as a
			// toast, and both login markers are cleared so a new attempt can start.
			case 4369: // 认证失败
				beginLogin = null;
				isLogin = false;
				toast(b.getString("message"));
				break;
			// Posted by AutoConnectInternet when the probe shows the device already online, so no
			// login is sent and the saved loginTime is shown again.
			case 6144:   // 已连网且能上网
				Log.e(TAG, "已联网，无需sssssssss认证");
				if (wifiConnProgress.isShowing()) {
					wifiConnProgress.dismiss();
				}
				scrollY = hot_wifi_scrollView_wifi.getScrollY();
				hot_conn_failed_lay.setVisibility(View.GONE);
				hot_conn_success_lay.setVisibility(View.VISIBLE);
				wifi_dg_infinite_state_tv.setText("认证成功,认证耗时"
						+ userPreferences.getString("loginTime", "0") + "秒");
				initWebView();
				break;
			// Posted by LoginThread after five failed retries or an I/O error; clearing isLogin
			// lets setHotInfo write the banner text again.
			case 16642:
				Log.e(TAG, "网络故障，请检查您的网络");
				isLogin = false;  // 没有发生登录事件
				break;
			// Ad results delivered through this handler; a code other than 1 leaves the current
			// list and banner unchanged.
			case 1996619783:
				if (b.getInt("code") == 1) {
					mListAdInfo_1.clear();
					mListAdInfo_1.addAll((Collection<AdvertisementInfo>) b
							.getSerializable("adInfo1"));
					initViewPager_1(mListAdInfo_1);
				}
				break;
			case 1996619784:
				if (b.getInt("code") == 1) {
					mListAdInfo_2.clear();
					mListAdInfo_2.addAll((Collection<AdvertisementInfo>) b
							.getSerializable("adInfo2"));
					initViewPager_2(mListAdInfo_2);
				}
				break;
			// Posted by MyThread after onResume to restore the scroll position saved in onPause or
			// before a layout swap.
			case 6297:
				hot_wifi_scrollView_wifi.setScrollY(scrollY);
				Log.e(TAG, "setScrollY" + scrollY);
				break;
			// Starts the installed-app scan on a worker thread, one second after onCreate.
			case 6178:
				new getPackageThread().start();
				break;

			default:
				break;
			}
		}

		/**
		 * 更新无线东莞热点的显示信息
		 */
		private void setHotInfo() {

			// When Wi-Fi is on there are three banner cases: connected to saveSSIDs[0] with an IP,
			// hotspot seen but another network or none connected, or no hotspot found. If the
			// hotspot is connected but the IP is still 0, none of these branches runs and the
			// banner keeps its previous text.
			if (isOpen) { // WiFi打开状态

				if (defaultPoints.size() != 0
						&& getConnSSID().equals(saveSSIDs[0]) && ipAddress != 0) {
					wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
					getLevel(defaultPoints.get(0), wifi_dg_infinite_level, true);
					if (isOnLine) { // 能上网
						wifi_dg_infinite_state_tv.setText("认证成功,认证耗时"
								+ userPreferences.getString("loginTime", "0")
								+ "秒");
					} else {  //不能上网,就点击连接wifi，进行认证
						if (!isLogin) { // 没有尝试登录
							wifi_dg_infinite_state_tv.setText("WiFi已连接,点击认证上网");
						} 
					}
				} else if (defaultPoints.size() != 0
						&& !getConnSSID().equals(saveSSIDs[0])) {
					wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
					wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
					wifi_dg_no_wifi_lay.setVisibility(View.GONE);
					getLevel(defaultPoints.get(0), wifi_dg_infinite_level,
							false);
					if (isOnLine) {  // 能上网
						wifi_dg_infinite_state_tv.setText("已联网"); 
					} else {  //不能上网,就点击连接wifi，进行认证 
						if (!isLogin) { // 没有尝试登录
							wifi_dg_infinite_state_tv.setText("未联网,点击认证上网");
						}
					} 
				} else if (defaultPoints.size() == 0) { // 什么wifi都没有
					wifi_dg_has_wifi_lay.setVisibility(View.GONE);
					wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
				}
			} else {  // WiFi 没有打开
				wifi_dg_has_wifi_lay.setVisibility(View.GONE);
				wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
			}
		}

	};
	/**
	 * Holds the highest mRssi chosen so far, starting at 0 and never reset, so it carries over
	 * between refreshes; the banner click refuses to connect while it is at or below -75.
	 */
	private int DGWIFILevel = 0;
	public BroadcastReceiver receiverWebRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int netType = NetUtil.getNetWorkType(mContext);
			if (netType == 0) { // 没有网络

				WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
				wm.getConnectionInfo();

			}
		}
	};
	/**
	 * IP address taken from the connection info in the last getPointInfo; 0 is treated as "no
	 * address yet" by the success checks.
	 */
	private int ipAddress;
	/**
	 * Set by the receiver when the target network connects and cleared once the refresh tick
	 * confirms the connection or gives up.
	 */
	private boolean wifiConnSucc = false;
	/**
	 * Counts supplicant-state broadcasts while isConn is set; above 30 the receiver abandons the
	 * attempt.
	 */
	private int getIPCount = 0;
	private int connPosition = 0;
	WifiInfo info;
	int wifiLevel;
	private int stateCount = 0;
	/**
	 * Stamped when LoginThread starts; used by the 4368 case to measure login time.
	 */
	private Date beginLogin;
	/**
	 * Index of the list row clicked last, or -1 when none is tracked; onItemClick uses it to find
	 * and reset that row's views.
	 */
	private int lastPosition = -1; // 记录上一次点击的position
	/**
	 * True while a network chosen from the list is being connected; it freezes list rebuilds and
	 * lets the receiver post 6167.
	 */
	private boolean itemConn = false;
	/**
	 * True while the hotspot from saveSSIDs is being connected from the banner; the receiver uses
	 * it to start authentication exactly once.
	 */
	boolean isConning = false;
	/**
	 * SSID of the network currently being connected, compared against the live SSID in the refresh
	 * tick.
	 */
	private String conningSSID;
	private AdapterView<?> clickedParent;
	/**
	 * True while a portal login is in progress; setHotInfo then leaves the state text alone so
	 * progress messages are not overwritten.
	 */
	boolean isLogin = false;
	/**
	 * Gates the 6161 timer. It is cleared while a dialog is open or a connection is being started,
	 * and restored by onResume and the completion paths.
	 */
	private boolean isOnStart;
	boolean isGetIP = false;

	/**
	 * Order matters here: initViews loads the preferences read below, wifiAdmin must exist before
	 * checkWifi, and saveSSIDs and points must be assigned before getPointInfo, which fills
	 * connSSID, defaultPoints and points for the adapter and initViewsDisPlay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_connection);
		initViews();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiAdmin = new WifiAdmin(this);
		// Credentials cached for LoginThread; the banner click reads them again before each login
		// so later changes are picked up.
		m_username = userPreferences.getString("phone", "");
		m_password = userPreferences.getString("password", "");
		checkWifi();
		if (isOpen) {
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
		} else {
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
		}
		getAdList_noConn();
		getAdList_isConn();
		saveSSIDs = new String[] { "无线东莞DG-WIFI" };
		points = new ArrayList<AccessPoint>();
		getPointInfo();
		new CheckNetThread().start(); // 确认是否能上网

		adapter = new AccessPointAdapter(Wi_FiActivity.this, points);
		wifi_list_lv.setAdapter(adapter);
		// 强制更新列表listView高度
		ScrollAndListView.setListViewHeightBasedOnChildren(wifi_list_lv);
		initViewsDisPlay();
		// Starts the refresh chain one second after creation; 6178 starts the installed-app scan
		// at the same time.
		handler.sendEmptyMessageDelayed(6161, 1000);  // 定时器
		handler.sendEmptyMessageDelayed(6178, 1000);  // 获取手机信息

		// 注册Wi-Fi广播接收器
		wifiStateReceiver = new WifiStateReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Three actions defined by the app are handled too; the fail and timeout ones open
		// LoginActivity.
		mFilter.addAction("user_login_success");
		mFilter.addAction("user_login_fail");
		mFilter.addAction("user_login_time_out");

		registerReceiver(wifiStateReceiver, mFilter);

		scheduledExecutorService1 = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService2 = Executors.newSingleThreadScheduledExecutor();
		// Each banner advances once a second after start and then every five seconds; the tasks
		// return early until their pager has been built.
		scheduledExecutorService1.scheduleAtFixedRate(new ScrollTask1(), 1, 5,
				TimeUnit.SECONDS);
		scheduledExecutorService2.scheduleAtFixedRate(new ScrollTask2(), 1, 5,
				TimeUnit.SECONDS);
		/** 启动用户认证服务 **/ 
		Intent loginServiceIntent = new Intent(
				"com.jalnerio.dginfinite.service.LoginService").setPackage(getPackageName());
		startService(loginServiceIntent);
	}

	private void initViews() {

		// The loading dialog is built once and reused; several handler cases dismiss it only when
		// it is showing.
		wifiConnProgress = PublishProgressDialog.createLoadingDialog(mContext,
				"正在连接WiFi");
		wifi_list_lv = (ListView) findViewById(R.id.wifi_list_lv); // 主体listview
		hot_wifi_scrollView_wifi = (ScrollView) findViewById(R.id.scrollview_wifi_conn);
		net_type_info_tv = (TextView) findViewById(R.id.net_type_info_tv); // WiFi是否打开的状态
		wifi_dg_infinite_level = (TextView) findViewById(R.id.wifi_dg_infinite_level); // 传入wifi信号level
		wifi_dg_write_info_tv = (TextView) findViewById(R.id.wifi_dg_write_info_tv);
		wifi_has_tv = (TextView) findViewById(R.id.wifi_has_tv); // 连接信息
		has_wifi_open_wifi_tv = (TextView) findViewById(R.id.has_wifi_open_wifi_tv); // 标题中间的icon和提示信息_icon
		wifi_dg_infinite_ssid_tv = (TextView) findViewById(R.id.wifi_dg_infinite_ssid_tv); // 热点信息
		wifi_dg_infinite_state_tv = (TextView) findViewById(R.id.wifi_dg_infinite_state_tv); // 连接wifi后的认证或者连接成功等结果
		wifi_dg_has_wifi_lay = (RelativeLayout) findViewById(R.id.wifi_dg_has_wifi_lay); // 存在wifi界面
		wifi_dg_no_wifi_lay = (RelativeLayout) findViewById(R.id.wifi_dg_no_wifi_lay); // 不存在wifi界面
		hot_conn_success_lay = (LinearLayout) findViewById(R.id.hot_conn_success_lay);
		hot_conn_failed_lay = (LinearLayout) findViewById(R.id.hot_conn_failed_lay);
		hot_head_back_btn = (Button) findViewById(R.id.hot_head_back_btn); // 返回
		hot_wifi_map_btn = (Button) findViewById(R.id.hot_wifi_map_btn); // 查找WiFi
		// Both preference files are opened here, before onCreate reads the credentials, so
		// initViews must run first.
		userPreferences = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		wifiPreferences = mContext.getSharedPreferences("wifi",
				Context.MODE_PRIVATE);
		lstACPair = new ArrayList<NameValuePair>();
		lstUserNamePair = new ArrayList<NameValuePair>();
		lstUserNamePair.add(new BasicNameValuePair("username", userPreferences
				.getString("phone", "")));
		lstUserNamePair.add(new BasicNameValuePair("userpasswd",
				userPreferences.getString("password", "")));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		HttpParams params = httpClient.getParams();
		// With redirects off, the probe sees the raw 302 and its Location header instead of the
		// portal page.
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);

		success_nag_webView = (WebView) findViewById(R.id.success_nag_webView);
		nagviga_weixin_tv = (TextView) findViewById(R.id.nagviga_weixin_tv);
		nagviga_qq_tv = (TextView) findViewById(R.id.nagviga_qq_tv);
		nagviga_taobao_tv = (TextView) findViewById(R.id.nagviga_taobao_tv);
		nagviga_weibo_tv = (TextView) findViewById(R.id.nagviga_weibo_tv);
		has_wifi_open_wifi_tv.setOnClickListener(this);
		nagviga_weixin_tv.setOnClickListener(this);
		nagviga_qq_tv.setOnClickListener(this);
		nagviga_taobao_tv.setOnClickListener(this);
		nagviga_weibo_tv.setOnClickListener(this);
		wifi_list_lv.setOnItemClickListener(this);// listview item 监听器
		wifi_dg_has_wifi_lay.setOnClickListener(this);
		wifi_dg_no_wifi_lay.setOnClickListener(this);
		hot_head_back_btn.setOnClickListener(this);
		hot_wifi_map_btn.setOnClickListener(this);

	}

	/**
	 * A one-time version of setHotInfo for startup. It relies on connSSID having been set by
	 * getPointInfo, and sets the state text only when already online.
	 */
	private void initViewsDisPlay() {
		if (!isOpen) { // wifi未打开状态
			wifi_dg_has_wifi_lay.setVisibility(View.GONE);
			wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
		} else {
			if (defaultPoints.size() != 0
					&& connSSID.equals(saveSSIDs[0])) {// 当前连接的wifi是本公司的无线东莞wifi
				wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
				wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
				wifi_dg_no_wifi_lay.setVisibility(View.GONE);
				getLevel(defaultPoints.get(0), wifi_dg_infinite_level, true);
				if (isOnLine) {
					wifi_dg_infinite_state_tv.setText("认证成功,认证耗时"
							+ userPreferences.getString("loginTime", "0")
							+ "秒");
				}
			} else if (defaultPoints.size() != 0
					&& !connSSID.equals(saveSSIDs[0])) {
				wifi_dg_infinite_ssid_tv.setText(defaultPoints.get(0).ssid);
				wifi_dg_has_wifi_lay.setVisibility(View.VISIBLE);
				wifi_dg_no_wifi_lay.setVisibility(View.GONE);
				getLevel(defaultPoints.get(0), wifi_dg_infinite_level, false);
			} else if (defaultPoints.size() == 0) { // 什么wifi都没有
				wifi_dg_has_wifi_lay.setVisibility(View.GONE);
				wifi_dg_no_wifi_lay.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 轮播图 ViewPager
	 */
	public void initViewPager_1(List<AdvertisementInfo> list) {
		// Rebuilds the dot row for a new ad list. Old dots are removed only after a previous
		// build, so the dot count always matches list.size(), and the first dot starts white.
		ll1 = (LinearLayout) findViewById(R.id.ll);

		if (imageViews_1 != null) {
			ll1.removeAllViews();
		}

		imageViews_1 = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageView1 = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 0, 5);
			imageView1.setLayoutParams(lp);
			imageViews_1[i] = imageView1;
			if (i == 0) {
				// 默认选中第一个点
				imageViews_1[i].setBackgroundResource(R.drawable.white_dot);
			} else {
				imageViews_1[i].setBackgroundResource(R.drawable.dark_dot);
			}
			ll1.addView(imageViews_1[i]);
		}
		viewPager1 = (ViewPager) findViewById(R.id.pager);
		viewPager1.setAdapter(new BannerAdapter(mContext, list));
		// Both pagers report to the same onPageSelected, which decides which dot row to update by
		// comparing each pager's current item.
		viewPager1.setOnPageChangeListener((ViewPager.OnPageChangeListener) mContext);
	}

	/**
	 * Same dot and adapter construction as initViewPager_1, for the banner shown after a
	 * successful connection.
	 */
	public void initViewPager_2(List<AdvertisementInfo> list) {
		success_ll = (LinearLayout) findViewById(R.id.success_ll);
		if (imageViews_success != null) {
			success_ll.removeAllViews();
		}

		imageViews_success = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageView_success = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 0, 5);
			imageView_success.setLayoutParams(lp);
			imageViews_success[i] = imageView_success;
			if (i == 0) {
				// 默认选中第一个点
				imageViews_success[i]
						.setBackgroundResource(R.drawable.white_dot);
			} else {
				imageViews_success[i]
						.setBackgroundResource(R.drawable.dark_dot);
			}
			success_ll.addView(imageViews_success[i]);
		}
		viewPager_success = (ViewPager) findViewById(R.id.success_pager);
		viewPager_success.setAdapter(new BannerAdapter(mContext, list));
		viewPager_success
				.setOnPageChangeListener((ViewPager.OnPageChangeListener) mContext);
	}

	private void getAdList_noConn() {
		// Type 1 asks for the ad list of the not-connected view; the callback reports back through
		// handler, whose ad cases fill the static lists.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		new AdvertisementInfoCallback(mContext).getAdInfo_noConn(params,
				handler);
	}

	private void getAdList_isConn() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "2");
		new AdvertisementInfoCallback(mContext).getAdInfo_isConn(params,
				handler);
	}

	/**
	 * 检查WIFI打开状态
	 */
	private void checkWifi() {
		// Sets isOpen and the top status line from the radio state. Enabling counts as open, while
		// disabling, unknown and any other state count as closed.
		checkState = wifiAdmin.checkState();
		switch (checkState) {

		case WifiManager.WIFI_STATE_DISABLING: // 正在关闭
			isOpen = false;
			wifi_dg_write_info_tv.setVisibility(View.INVISIBLE);
			net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			net_type_info_tv.setTextColor(Color.GRAY);
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
			net_type_info_tv.setText("正在关闭wifi...");
			break;

		case WifiManager.WIFI_STATE_DISABLED: // 已关闭
			wifi_dg_write_info_tv.setVisibility(View.INVISIBLE);
			net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_off_1);
			// With Wi-Fi off the label shows the mobile network type from NetUtil: 3, 2, 1 or 0;
			// any other value leaves the previous text.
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

		case WifiManager.WIFI_STATE_ENABLING: // 正在启用
			net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			net_type_info_tv.setTextColor(Color.GRAY);
			net_type_info_tv.setText("正在打开wifi...");
			has_wifi_open_wifi_tv.setBackgroundResource(R.drawable.wifi_on_1);
			isOpen = true;
			break;

		case WifiManager.WIFI_STATE_ENABLED: // 已启用
			// The "no hotspot nearby" prompt is shown only when defaultPoints is empty; otherwise
			// the label keeps its earlier text.
			if (defaultPoints.size() == 0) {
				net_type_info_tv.setText("本地暂无无线东莞热点，立即申请安装");
				wifi_dg_write_info_tv.setVisibility(View.VISIBLE);
				net_type_info_tv.setTextColor(Color.GRAY);
				net_type_info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				has_wifi_open_wifi_tv
						.setBackgroundResource(R.drawable.wifi_on_1);
			}
			isOpen = true;
			break;

		case WifiManager.WIFI_STATE_UNKNOWN:
			isOpen = false;
			break;

		default:
			isOpen = false;
			break;
		}
	}

	/**
	 * Reads the current connection and strips quotes. For example, an SSID reported as "Cafe" with
	 * surrounding quotes becomes Cafe with none. It needs a non-empty SSID string, and it also
	 * updates the shared info and connSSID fields.
	 */
	private String getConnSSID() {
		info = mWifiManager.getConnectionInfo();
		connSSID = info.getSSID();
		char[] arrStr = connSSID.toCharArray();
		if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] != '\"') {
			connSSID = connSSID.substring(1, connSSID.length() - 1);
		} else if (arrStr[0] != '\"' && arrStr[arrStr.length - 1] == '\"') {
			connSSID = connSSID.substring(0, connSSID.length() - 1);
		} else if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] == '\"') {
			connSSID = connSSID.substring(1, connSSID.length() - 1);
		}
		return connSSID;
	}

	/**
	 * 记录已经保存的AccessPoint信息
	 */
	private void getPointInfo() {

		// Called first for its side effects: info and connSSID are refreshed, and ipAddress is
		// read from that same info.
		getConnSSID();
		ipAddress = info.getIpAddress(); // 获取IP地址

		// 设定的Wifi参数
		configs = mWifiManager.getConfiguredNetworks();
		// 扫描到的AccessPoint信息
		mWifiManager.startScan();
		scanResults = mWifiManager.getScanResults();
		// 扫描到的相同wifi保留值较大的wifi信息,并保存到剩余集合
		if (scanResults != null) {
			if (!IsEmptyOrNull.isNullOrEmpty(scanResults)) {
				for (int i = 0; i < scanResults.size(); i++) {
					if (scanResults.get(i).SSID != null
							&& !scanResults.get(i).SSID.equals("")) {
						// 放置在Map中，并替换掉相同但强度低的对象
						ScanResult scanResult = scanResults.get(i);
						// Keeps the stronger reading for each SSID. Example: a stored -70 and a
						// new -55 compare as -70 < -55, so the -55 result replaces it; a new -80
						// would be ignored.
						if (resultMap.containsKey(scanResult.SSID)) {
							ScanResult sR = resultMap.get(scanResult.SSID);
							if (sR.level < scanResult.level) { // 数值：-50最强，-70中，-85差
								resultMap.put(scanResult.SSID, scanResult);
							}
						} else {
							// 不含有key，直接放进去
							resultMap.put(scanResult.SSID, scanResult);
						}
					} else {
						// 过滤掉信息为空的wifi
						scanResults.remove(i);
						// Steps the index back after the removal so the element that shifted into
						// slot i is not skipped.
						i--;
					}
				}
			}

			// 刷选在附近搜集到的ssid对象
			endScanResults = new ArrayList<ScanResult>(resultMap.values());
			// 第一次刷选集合，若已经保存就排除出去
			Iterator<ScanResult> iterator = endScanResults.iterator();
			while (iterator.hasNext()) {
				// A failure on one scan result is logged and the loop goes on with the next one.
				try {
					ScanResult scanResult = iterator.next();
					String ssid = scanResult.SSID;

					Iterator<WifiConfiguration> configIter = configs
							.iterator();
					while (configIter.hasNext()) {
						WifiConfiguration wifiConfiguration = configIter.next();
						// Saved configurations store the SSID in quotes, so the scan SSID is
						// wrapped in quotes before comparing.
						if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
							// 已保存的wifi
							AccessPoint configPoint = new AccessPoint(this,
									wifiConfiguration);
							configPoint.setScanResult(scanResult);
							// 排除已经放置好的，放置新的
							if (!isExistPoint(points, ssid)) {
								if (accessPoint != null
										&& wifiConfiguration.SSID
												.contains(accessPoint.ssid)
										&& isConn) { // 正在连接该条目
									configPoint.setConning(true);
								}
								// The network currently connected with an IP goes to the front of
								// the list, which is why the dialog code treats row 0 as the
								// connected one.
								if (wifiConfiguration.SSID.equals("\""
										+ connSSID + "\"") && ipAddress != 0) {
									configPoint.setConn(true);
									points.add(0, configPoint);
								} else {
									points.add(configPoint);
								}

								// Removing the matched configuration and scan result means the
								// unsaved pass below skips this SSID, and configs keeps only the
								// saved networks that were not matched.
								configIter.remove();
								iterator.remove();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Whatever is left was never saved, so these rows are built from the scan result
			// alone.
			for (ScanResult scanResult : endScanResults) { // 展示剩下的
				// 排除已经放置好的，放置新的
				if (!isExistPoint(points, scanResult.SSID)) {
					AccessPoint accessPoint = new AccessPoint(this, scanResult);
					points.add(accessPoint);
				}
			}

			// 排除东莞wifi，剩余就是其它wifi
			Iterator<AccessPoint> pointIter = points.iterator();
			// Moves every row whose SSID is in saveSSIDs out of points into tempDefault, so the
			// hotspot appears only in the banner and not in the list.
			while (pointIter.hasNext()) {
				AccessPoint aPoint = pointIter.next();
				String ssid = aPoint.ssid;

				// 排除已经放置好的，放置新的，不然就挨个刷新
				if (!isExistPoint(tempDefault, ssid)) {
					for (int i = 0; i < saveSSIDs.length; i++) {
						if (ssid.equals(saveSSIDs[i])) {
							tempDefault.add(aPoint);
							pointIter.remove();
						}
					}
				}
			}

			// Picks the tempDefault index whose mRssi is above the running DGWIFILevel. Example:
			// with DGWIFILevel at its initial 0 and readings of -60 and -55, neither is above 0,
			// so temp stays 0 and the first entry is used.
			int temp = 0;
			if (tempDefault.size() != 0) {
				for (int i = 0; i < tempDefault.size(); i++) {
					if (DGWIFILevel >= tempDefault.get(i).mRssi) {
						DGWIFILevel = DGWIFILevel;
					} else {
						DGWIFILevel = tempDefault.get(i).mRssi;
						temp = i;
					}
				}
				defaultPoints.add(tempDefault.get(temp));
				String ssid = defaultPoints.get(0).ssid;
				// The chosen hotspot is marked connected only when its SSID matches the current
				// one, with or without quotes, and an IP address is present.
				if (ssid.equals("\"" + connSSID + "\"")
						|| ssid.equals(connSSID)) {
					

					if (ipAddress == 0) { // 还没有获取到IP地址
					} else {
						// 东莞无限wifi已经连接
						defaultPoints.get(0).setConn(true);
					}
				}

			}
		}
	}

	/**
	 * Matches on the SSID of each point's scan result, so points without a scan result never count
	 * as existing; a null list or a null SSID gives false.
	 */
	private boolean isExistPoint(List<AccessPoint> temp, String SSID) {
		if (temp != null) {
			for (AccessPoint point : temp) {
				if (point.getResult() != null && point.getResult().SSID != null
						&& SSID != null) {
					if (point.getResult().SSID.equals(SSID)) {
						return true;
					}
				}

			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Clears the status text of the previously clicked row before its views are swapped for
		// the new row's.
		if (tv_status != null) {
			tv_status.setText("");
		}
		accessPoint = points.get(position);
		// Tapping the network that is already connected only shows a toast and re-enables the
		// refresh timer; no dialog opens.
		if (isWifiConnected() && accessPoint.ssid.equals(getConnSSID())) {
			toast("wifi已连接，请勿重复连接");
			isOnStart = true;
		} else {
			clickedParent = parent;
			// Looks up the views of the previously clicked row by its child index so the connect
			// button can reset that row's progress and status.
			if (lastPosition != -1) {
				wifi_conn_progressBar_last = (ProgressBar) parent
						.getChildAt(lastPosition).findViewById(
								R.id.wifi_conn_progressBar);
				tv_conn_staus_last = (TextView) parent.getChildAt(lastPosition)
						.findViewById(R.id.tv_conn_staus);
				iv_signal_last = (ImageView) parent.getChildAt(lastPosition)
						.findViewById(R.id.iv_signal);
			}

			// 检测是否能够上网已登录
			new CheckNetThread().start();

			wifi_conn_progressBar = (ProgressBar) view
					.findViewById(R.id.wifi_conn_progressBar);
			tv_status = (TextView) view.findViewById(R.id.tv_status);// 点击连接后的的状态
			tv_conn_staus = (TextView) view.findViewById(R.id.tv_conn_staus);
			iv_signal = (ImageView) view.findViewById(R.id.iv_signal);
			// Views of row 0 are cached because a new connection must clear the status of the
			// currently connected network, which getPointInfo keeps at the top.
			tv_status_first = (TextView) parent.getChildAt(0).findViewById(
					R.id.tv_status); // 第一条的状态
			tv_conn_staus_first = (TextView) parent.getChildAt(0)
					.findViewById(R.id.tv_conn_staus);
			showDialog(accessPoint,
					accessPoint.getSecurity(), position);
		}

	}

	/**
	 * 显示连接对话框
	 * 
	 * @param scanResult
	 *            wifi
	 * @param type
	 */
	@SuppressLint("NewApi")
	private void showDialog(AccessPoint scanResult, final int type, final int position) {

		// The dialog works on the row passed in; the position is captured so the connect button
		// can record lastPosition.
		result = scanResult;

		// Pauses the refresh timer while the dialog is open so rebuilds do not replace the rows
		// whose views were just cached; cancel turns it back on.
		isOnStart = false;
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		View view = View.inflate(this, R.layout.dialog_conn, null);
		tv_safe = (TextView) view.findViewById(R.id.tv_safe);
		title = (TextView) view.findViewById(R.id.title);
		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		btn_conn = (Button) view.findViewById(R.id.btn_conn);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel_save = (Button) view.findViewById(R.id.btn_cancel_save);
		lay_wifi_pwd_input = (LinearLayout) view
				.findViewById(R.id.lay_wifi_pwd_input);

		title.setText(result.ssid);
		dialog.setContentView(view);

		// 根据WIfi是否已保存设置按钮和密码输入框
		if (!result.isSave()) {// 没有保存
			btn_cancel_save.setVisibility(View.GONE);
			lay_wifi_pwd_input.setVisibility(View.VISIBLE);
		} else {
			btn_cancel_save.setVisibility(View.VISIBLE);
			lay_wifi_pwd_input.setVisibility(View.GONE);
		}

		// Maps security codes 0 to 3 to labels; any other value leaves the label's layout text.
		if (result.security == 0) {
			tv_safe.setText("开放");
		} else if (result.security == 1) {
			tv_safe.setText("WEP");
		} else if (result.security == 2) {
			tv_safe.setText("WPA/WPA2 PSK");
		} else if (result.security == 3) {
			tv_safe.setText("EAP");
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isOnStart = true;
			}
		});

		// Forgets the saved network, then refreshes so the row shows as unsaved.
		btn_cancel_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消保存wifi热点
				wifiAdmin.removeConfigWifi(result.networkId);
				handler.sendEmptyMessage(6161);     //刷新页面
				dialog.dismiss();
				isOnStart = true;
			}
		});

		btn_conn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Any connection to the hotspot started from the banner is disabled first, so only
				// one connection is pending at a time.
				if (isConning) { // 无线东莞wifi正在连接，先停止
					mWifiManager.disableNetwork(defaultPoints.get(0).networkId);
					isConning = false;
					wifi_dg_infinite_state_tv.setText("未联网");
					conningSSID = null;
					isConn = false;
					isLogin = false;
				}
				// Restores the spinner and status of the previously clicked row before another row
				// starts connecting.
				if (lastPosition != -1) { // 已经连接了，点击另一个连接
					wifi_conn_progressBar_last.setVisibility(View.GONE);
					iv_signal_last.setVisibility(View.VISIBLE);
					points.get(lastPosition).setState(points.get(lastPosition),
							tv_conn_staus_last);
				}
				// 当前已经连接wifi
				if (isWifiConnected()) {
					// Picking the network that is already connected closes the dialog without
					// reconnecting, but still records it as the last click.
					if (result.ssid.equals(getConnSSID())) {
						Toast.makeText(application, "wifi已连接，请勿重复连接",
								Toast.LENGTH_SHORT).show();
						lastPosition = position; // 记录上一次点击的item
						dialog.dismiss();
						isOnStart = true;
						return;
					}
					// Clears the status of row 0, which holds the connected network, because
					// connecting elsewhere will replace it.
					tv_status_first.setText("");
					points.get(0).status = "";
					points.get(0).setState(points.get(0),
							tv_conn_staus_first);
				}

				// 保存的wifi，使用默认连接
				if (result.isSave()) {
					btn_conn.setClickable(true);
					conningSSID = result.ssid;
					isConn = true;
					isOnStart = false;
					itemConn = true;
					result.setConning(true);  //该wifi是否在连接
					wifi_conn_progressBar.setVisibility(View.VISIBLE);
					iv_signal.setVisibility(View.GONE);
					tv_conn_staus.setText("正在连接...");
					// Saved networks connect by id. The result only reports whether the request
					// was accepted; the actual connection is confirmed later by the receiver and
					// the refresh tick.
					boolean connSuc = mWifiManager.enableNetwork(
							result.networkId, true);
					if (connSuc) {
						isOnStart = true;
					} else {
						Log.e(TAG, "wifi连接失败");
						isOnStart = true;
						itemConn = false;
						wifi_conn_progressBar.setVisibility(View.GONE);
						iv_signal.setVisibility(View.VISIBLE);
					}
				} else {
					// Secured networks need a password of at least 8 characters. A shorter or
					// empty entry returns silently and leaves the dialog open without starting
					// anything.
					if (result.getSecurity() != 0) { // 不是开放的wifi
						if (IsEmptyOrNull.isNullOrEmpty(et_pwd.getText()
								.toString())
								|| et_pwd.getText().toString().length() < 8) { // 长度小于8位
							return;
						}
						btn_conn.setClickable(true);
						conningSSID = result.ssid;
						isConn = true;
						isOnStart = false;
						itemConn = true;
						result.setConning(true);
						wifi_conn_progressBar.setVisibility(View.VISIBLE);
						iv_signal.setVisibility(View.GONE);
						tv_conn_staus.setText("正在连接...");
						// A new configuration is created from the typed password and the security
						// type passed into showDialog, then added through wifiAdmin.
						wifiAdmin.addNetwork(wifiAdmin
								.CreateWifiInfo(result.ssid,
										et_pwd.getText().toString(), type));
					} else { // 开放的wifi
						btn_conn.setClickable(true);
						conningSSID = result.ssid;
						isConn = true;
						isOnStart = false;
						itemConn = true;
						result.setConning(true);
						wifi_conn_progressBar.setVisibility(View.VISIBLE);
						iv_signal.setVisibility(View.GONE);
						tv_conn_staus.setText("正在连接...");
						// 判断是否已经存在该开放类型的wifi;
						WifiConfiguration existConfig = isExistConfig(conningSSID);
						if (existConfig != null) {
							mWifiManager.enableNetwork(existConfig.networkId,
									true);
						} else {
							wifiAdmin.addNetwork(wifiAdmin
									.CreateWifiInfo(result.ssid, "", WifiUtil.TYPE_NONE));
						}
					}
				}
				// Recorded for every accepted connect so the next click can reset this row, and
				// the timer stays paused until the connection finishes or times out.
				lastPosition = position; // 记录上一次点击的item 
				isOnStart = false;
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 头部按钮

		case R.id.has_wifi_open_wifi_tv:
			// Flips the radio and isOpen at once, then refreshes straight away instead of waiting
			// for the state broadcast.
			if (isOpen) { // 当前已经打开
				wifiAdmin.closeWifi();
				isOpen = false;
				has_wifi_open_wifi_tv
						.setBackgroundResource(R.drawable.wifi_off_1);
			} else {
				wifiAdmin.openWifi();
				isOpen = true;
				has_wifi_open_wifi_tv
						.setBackgroundResource(R.drawable.wifi_on_1);
			}
			handler.sendEmptyMessage(6161);
			break;

		case R.id.wifi_dg_has_wifi_lay: // 存在WiFi 界面点击
			/*
			 * 1.有无限wifi，已连接，能上网，不点击该按钮 2.有无限wifi，没有连接，就进行连接操作
			 * 3.有无限wifi，已连接，不能上网，进入点击认证上网
			 */
			if (DGWIFILevel <= -75) {
				// Example: a DGWIFILevel of -80 is at or below -75, so only this toast appears;
				// -60 goes on to connect or authenticate.
				toast("wifi信号较差,请连接其他wifi");
			} else {
				// A list connection still in progress is dropped and its row reset, so the banner
				// connection does not compete with it.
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
						accessPoint
								.setState(accessPoint, tv_conn_staus);
					}
				}
				// The probe runs on a worker thread, so the isOnLine read a few lines below is the
				// value from an earlier probe.
				new CheckNetThread().start();  //检测是否能上网
				accessPoint = null;
				// Refreshes isOpen before deciding between the authentication branch and the
				// connection branch.
				checkWifi();
				if (defaultPoints.size() != 0
						&& getConnSSID().equals(saveSSIDs[0])) {

					// Already connected and online, so the success page is shown directly and no
					// login is sent.
					if (isOnLine) { //能上网
						Log.e(TAG, "有东莞无限wifi，并且已经连接,能上网,不用重复连接");
						scrollY = hot_wifi_scrollView_wifi.getScrollY();
						Log.e(TAG, "getScrollY== " + scrollY);
						hot_conn_failed_lay.setVisibility(View.GONE);
						hot_conn_success_lay.setVisibility(View.VISIBLE);
						initWebView();
					} else { //不能上网
						Log.e(TAG, "有东莞无限wifi，并且已经连接,不能上网,点击之后进行认证");
						// Credentials are read again before login, and isLogin set here stops
						// setHotInfo from overwriting the progress text that 6166 writes.
						m_username = userPreferences.getString("phone", "");
						isLogin = true;
						m_password = userPreferences.getString("password", "");
						handler.sendEmptyMessage(6166);
					}
				} else if (defaultPoints.size() != 0
						&& !getConnSSID().equals(saveSSIDs[0])) { // 有东莞无限wifi，但是没有连接
					Log.e(TAG, "有东莞无限wifi，但是没有连接");
					// A saved hotspot is enabled by id; when the request is refused, the flags are
					// rolled back so the banner can be tapped again.
					if (defaultPoints.get(0).isSave()) { // 已经保存过密码
						wifi_dg_infinite_state_tv.setText("正在连接WiFi...");
						conningSSID = defaultPoints.get(0).ssid;
						isConning = true;
						// isConning makes the receiver post 6166 when the hotspot connects, which
						// starts authentication without another tap.
						isConn = true; 
						isLogin = true;
						boolean enable = mWifiManager.enableNetwork(
								defaultPoints.get(0).networkId, true);
						Log.d(TAG, "enableNetwork status enable=" + enable);
						if (!enable) {
							toast("连接失败");
							isConning = false;
							isLogin = false;
						}
					} else { // 没有保存密码
						// 看是否存在该开放类型的wifi;
						conningSSID = defaultPoints.get(0).ssid;
						isConn = true;
						isConning = true;
						isLogin = true;
						// Looks for an open configuration that already exists before adding a new
						// one, so repeated taps do not pile up duplicate configurations.
						WifiConfiguration existConfig = isExistConfig(conningSSID);
						if (existConfig != null) {
							mWifiManager.enableNetwork(existConfig.networkId,
									true);
						} else {
							wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
									defaultPoints.get(0).ssid, "", 0));
						}
					}
				}
			}
			break;
		// Returns from the success layout to the list layout and restores the scroll position
		// saved before the swap.
		case R.id.hot_head_back_btn:

			hot_conn_success_lay.setVisibility(View.GONE);
			hot_conn_failed_lay.setVisibility(View.VISIBLE);
			hot_wifi_scrollView_wifi.setScrollY(scrollY);
			break;
		// Opens the app found by getPackage; if the package scan has not finished, the name is
		// still empty and only a log line is written.
		case R.id.nagviga_weixin_tv:
			if (!weixinPname.equals("")) {
				intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage(weixinPname);

				startActivity(intent);
			} else {
				Log.e(TAG, "没有安装微信");
			}
			break;
		case R.id.nagviga_qq_tv:
			if (!QQPname.equals("")) {
				intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage(QQPname);
				startActivity(intent);
			} else {
				Log.e(TAG, "没有安装QQ");
			}
			break;
		case R.id.nagviga_weibo_tv:
			if (!weiboPname.equals("")) {
				intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage(weiboPname);
				startActivity(intent);
			} else {
				Log.e(TAG, "没有安装微博");
			}

			break;
		// This shortcut falls back to GovmentActivity when no matching app was found.
		case R.id.nagviga_taobao_tv:
			intent = new Intent();
			if (!taobaoPname.equals("")) {
				intent = packageManager.getLaunchIntentForPackage(taobaoPname);
				startActivity(intent);
			} else {
				Log.e(TAG, "没有安装淘宝");

				intent = new Intent(this, GovmentActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Searches the configs list from the last getPointInfo, from which saved networks matched to a
	 * scan result were removed. Quotes are ignored on both sides, and null is returned when
	 * nothing matches.
	 */
	public WifiConfiguration isExistConfig(String str) {
		for (WifiConfiguration wifiConfiguration : configs) {
			Log.e("tag", "tag  " + replaceStr(wifiConfiguration.SSID)
					+ "   " + replaceStr(str));
			if (replaceStr(wifiConfiguration.SSID).equals(replaceStr(str))) {
				return wifiConfiguration;
			}
		}

		return null;

	}

	/**
	 * Only strings that start with a quote are changed: every quote becomes a space and the result
	 * is trimmed, so a quoted Cafe becomes Cafe. Empty or null input comes back unchanged.
	 */
	public String replaceStr(String oldStr) {
		if (!TextUtils.isEmpty(oldStr)) {
			if (oldStr.charAt(0) == '\"') {
				oldStr = oldStr.replace('\"', ' ').trim();
			}
		}
		return oldStr;
	}

	/**
	 * 当前WIFI是否已连接
	 * 
	 * @return
	 */
	public boolean isWifiConnected() {
		// Returns isAvailable of the Wi-Fi NetworkInfo rather than isConnected, and false when
		// that info is null.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isAvailable();
		}
		return false;
	}

	public String getServerProxyUrl(String apMode) {
		String serverUrl;
		// Compares references, so only the STR_APMODE_LAN constant itself, or the identical
		// interned literal, picks the LAN URL; both fields currently hold the same address.
		if (apMode == STR_APMODE_LAN) {
			serverUrl = m_appProxyServerUrl;
		} else {
			serverUrl = m_appInternetProxyServerUrl;
		}
		return serverUrl;
	}

	/**
	 * Probes the fixed URL to set isOnLine and posts the result to the handler. Any non-302 status
	 * counts as online, a 302 counts as online only when it points back to the probe URL, and any
	 * network exception counts as offline.
	 */
	class CheckNetThread extends Thread {

		public CheckNetThread() {
		}



		@Override
		public void run() {
			HttpGet requestPost = new HttpGet("http://www.baidu.com");
			// 开始联网操作
			try {
				HttpResponse response = httpClient.execute(requestPost);
				// The body is consumed so the shared connection manager gets the connection back
				// for other threads.
				EntityUtils.consume(response.getEntity());
				if (response.getStatusLine().getStatusCode() == 302) {

					String strLocation = null;
					Header[] headers = response.getAllHeaders();
					for (int i = 0; i < headers.length; i++) {
						Header header = headers[i];
						if ("location".equalsIgnoreCase(header.getName())) {
							strLocation = header.getValue(); // 取得重定向地址
							break;
						}
					}
					// A redirect to anything other than the probe URL is taken as a portal
					// redirect. The code expects a Location header to be present on every 302.
					if (strLocation.indexOf("http://www.baidu.com") == 0) {
						// 联网成功
						isOnLine = true;

					} else {
						// 被重定向到认证页面
						isOnLine = false;
					}
				} else {
					isOnLine = true;
				}

			} catch (ClientProtocolException e) {
				isOnLine = false;
			} catch (IOException e) {
				isOnLine = false;
			}

			Log.e(TAG, "正在确认是否能上网==" + isOnLine);
			if (isOnLine) {
				handler.sendEmptyMessage(6176);
			} else {
				handler.sendEmptyMessage(6177);
			}
		}
	}

	/**
	 * AutoConnectInternet
	 * 
	 */
	class AutoConnectInternet extends Thread {
		/**
		 * type
		 */
		private String type;
		/**
		 * apMode
		 */
		private String apMode;

		/**
		 * 构造函数
		 */
		public AutoConnectInternet() {
			// The no-argument form uses the activity defaults; LoginThread uses it to fetch portal
			// parameters again when none have been collected.
			this.type = m_ConnectType;
			this.apMode = m_apMode;
		}

		/**
		 * 构造函数
		 * 
		 * @param type
		 * @param apMode
		 */
		public AutoConnectInternet(String type, String apMode) {
			this.type = m_ConnectType;
			this.apMode = m_apMode;
			this.type = type;
			this.apMode = apMode;
		} 

		/**
		 * Probes again, and when redirected collects the portal's query parameters into lstACPair
		 * for the login POST. The parameters are cleared first, so each redirect replaces the
		 * previous set.
		 */
		@Override
		public void run() {
			HttpGet requestPost = new HttpGet("http://www.baidu.com");
			Log.e(TAG, "正在认证登录");
			// 开始联网操作
			try {
				HttpResponse response = httpClient.execute(requestPost);
				EntityUtils.consume(response.getEntity());

				if (response.getStatusLine().getStatusCode() == 302) {

					String strLocation = null;
					Header[] headers = response.getAllHeaders();
					for (int i = 0; i < headers.length; i++) {
						Header header = headers[i];
						if ("location".equalsIgnoreCase(header.getName())) {
							strLocation = header.getValue(); // 取得重定向地址
							break;
						}
					}
					if (strLocation.indexOf("http://www.baidu.com") == 0) {
						// 联网成功
						isOnLine = true;

					} else {
						// 被重定向到认证页面
						isOnLine = false;
						lstACPair.clear();
						strLocation.substring(0,
								strLocation.indexOf("?"));
						// 获取请求参数
						String strParameters = strLocation.substring(strLocation.indexOf("?") + 1);
						String[] arrParameterPairs = strParameters
								.split("&");
						for (int i = 0; i < arrParameterPairs.length; i++) {
							String pair = arrParameterPairs[i];
							String[] paraPair = pair.split("=");
							String paraValue = paraPair.length > 1 ? paraPair[1] : "";
							BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
									paraPair[0], paraValue);
							lstACPair.add(basicNameValuePair);
							// The wlanuserip value is also stored in the "wifi" preferences so it
							// is kept after the activity ends.
							if ("wlanuserip".equals(paraPair[0])) {
								m_wlanuserip = paraValue;
								SharedPreferences.Editor wifiLocalPreference = wifiPreferences
										.edit();
								wifiLocalPreference.putString("wlanuserip",
										m_wlanuserip);
								wifiLocalPreference.commit();
							}
						}
						Log.v("debug", String.valueOf(lstACPair.size()));
					}
				} else {
					// 已经可以上网了，不用重新登录
					isOnLine = true;
					isLogin = false;
				}

			} catch (ClientProtocolException e) {
				isOnLine = false;
			} catch (IOException e) {
				isOnLine = false;
			}

			// Each offline result counts as one retry before LoginThread runs; after five retries
			// LoginThread stops the loop with 16642.
			if (!isOnLine) {
				retryCounter++;
				new LoginThread(type, apMode).start();
			} else {
				handler.sendEmptyMessage(6144);
			}
		}
	};

	/**
	 * LoginThread
	 * 
	 */
	public class LoginThread extends Thread {

		/**
		 * type
		 */
		private String type;
		/**
		 * apMode
		 */
		private String apMode;

		/**
		 * 构造函数
		 */
		public LoginThread() {
			// The no-argument form uses the activity defaults for type and mode.
			this.type = m_ConnectType;
			this.apMode = m_apMode;
		}

		/**
		 * 构造函数
		 * 
		 * @param type
		 * @param apMode
		 */
		public LoginThread(String type, String apMode) {
			this.type = m_ConnectType;
			this.apMode = m_apMode;
			this.type = type;
			this.apMode = m_apMode;
		}

		@Override
		public void run() {

			// 开始联网操作

			beginLogin = new Date();

			// beginLogin is stamped before this check, so the login time reported by 4368 is
			// measured from the last attempt only.
			if (retryCounter >= 5) { // 重试次数
				retryCounter = 0;
				Log.e(TAG, "22222");
				handler.sendEmptyMessage(16642);
				return;
			}
			// With no portal parameters yet, it hands back to AutoConnectInternet, which probes,
			// collects them and starts another LoginThread; retryCounter bounds this loop.
			if (lstACPair.size() == 0) {
				new AutoConnectInternet().start();
				return;
			}

			String serverUrl = getServerProxyUrl(apMode);

			HttpPost requestPost = new HttpPost(serverUrl); // 代理地址
			// 添加form数据
			try {
				List<NameValuePair> lstPostParams = new ArrayList<NameValuePair>();
				// The form carries every portal parameter followed by the cached username and
				// password, URL-encoded as UTF-8.
				lstPostParams.addAll(lstACPair);

				lstPostParams.add(new BasicNameValuePair("username", m_username));
				lstPostParams.add(new BasicNameValuePair("password", m_password));

				Log.v("login:", String.valueOf(lstPostParams.size()));

				requestPost.setEntity(new UrlEncodedFormEntity(lstPostParams,
						"UTF-8"));
				try {
					// The shared client does not follow redirects, so only a direct 200 is treated
					// as an answer from the proxy.
					HttpResponse response = httpClient.execute(requestPost);

					if (response.getStatusLine().getStatusCode() == 200) {
						// 成功

						HttpEntity httpResonseEntity = response.getEntity();
						String msg = EntityUtils.toString(httpResonseEntity);

						// The first and last characters of the body are replaced with braces.
						// Example: a body of the form X"result":1,"message":"ok"X becomes
						// {"result":1,"message":"ok"} before parsing.
						String strJson = "{" + msg.substring(1, msg.length() - 1)
								+ "}";

						try {
							JSONObject json = new JSONObject(strJson);
							Log.i(TAG, "登录json==" + json);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message",
									json.getString("message"));
							// A result of 1 posts 4368 (success), and any other value posts 4369
							// carrying the server's message; a parse failure is only logged and
							// posts nothing.
							if (json.getInt("result") == 1) {
								message.what = 4368;
								isOnLine = true;
							} else {
								message.what = 4369;
								isOnLine = false;
							}
							message.setData(bundle);
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, "json解析异常");
						}
					} else {
						// On a non-200 status the body is consumed to free the connection, and the
						// login flags are cleared without notifying the handler.
						EntityUtils.consume(response.getEntity());
						isOnLine = false;
						isLogin = false;
					}

				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					Log.e(TAG, "aaaaaaaaaaaa");
					// I/O failures during the POST end the attempt with 16642 and no further
					// retry.
					handler.sendEmptyMessage(16642);
				}
			} catch (UnsupportedEncodingException e1) {
			}

		}

	};

	int scrollY;

	/**
	 * Runs getPackage off the main thread because listing and labelling every installed package
	 * can be slow.
	 */
	class getPackageThread extends Thread {
		public getPackageThread() {
		}

		@Override
		public void run() {
			getPackage();
		}

	}

	/**
	 * 获取手机客户端中已经安装的应用信息
	 */
	private void getPackage() {
		// Matches apps by their visible label and keeps the package name for launching; when
		// several packages share a label, the last one listed wins.
		packageManager = getPackageManager();
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pInfo.size(); i++) {
			PackageInfo p = pInfo.get(i);
			String name = packageManager.getApplicationLabel(
					p.applicationInfo).toString(); // 获取应用名称
			if (name.equals("微信")) {
				weixinPname = p.packageName; // 获取应用包名，可用于启动应用
				Log.e(TAG, "weixinPname==" + weixinPname);
			} else if (name.equals("QQ")) {
				QQPname = p.packageName;
				Log.e(TAG, "QQPname==" + QQPname);
			} else if (name.equals("淘宝")) {
				taobaoPname = p.packageName;
				Log.e(TAG, "taobaoPname==" + taobaoPname);
			} else if (name.equals("微博")) {
				weiboPname = p.packageName;
				Log.e(TAG, "weiboPname==" + weiboPname);
			}
		}
	}

	/**
	 * Picks a signal icon from mRssi in three bands: below -75, -75 up to -50, and -50 up to 0.
	 * The connected flag chooses the icon set, so -60 gives in3 or login3; a value of 0 or above
	 * leaves the background unchanged.
	 */
	private void getLevel(AccessPoint accessPoint, TextView view,
			boolean isConned) {
		if (isConned) {
			if (accessPoint.mRssi < -75) { // wifi信号
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in2));
			} else if (-75 <= accessPoint.mRssi && accessPoint.mRssi < -50) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in3));
			} else if (-50 <= accessPoint.mRssi && accessPoint.mRssi < 0) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_in4));
			}
		} else {
			if (accessPoint.mRssi < -75) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login2));
			} else if (-75 <= accessPoint.mRssi && accessPoint.mRssi < -50) { // wifi信号
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login3));
			} else if (-50 <= accessPoint.mRssi && accessPoint.mRssi < 0) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.home_btn_wifi_login4));
			}
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * position表示当前页卡的索引数
	 */
	@Override
	public void onPageSelected(int position) {
		/**
		 * 遍历page索引对应的小圆点索引，如果索引对应的小圆点索引(Index)是当前页卡的索引(position)则设置为白点，否则设置为灰点
		 */
		if (imageViews_1 != null && viewPager1 != null && viewPager1.getCurrentItem() == position) {
			for (int i = 0; i < imageViews_1.length; i++) {
				imageViews_1[i].setBackgroundResource(position == i ? R.drawable.white_dot : R.drawable.dark_dot);
			}
		}

		// Both pagers share this callback, so each dot row is updated only when its own pager's
		// current item equals position.
		if (imageViews_success != null && viewPager_success != null && viewPager_success.getCurrentItem() == position) {
			for (int i = 0; i < imageViews_success.length; i++) {
				imageViews_success[i].setBackgroundResource(position == i ? R.drawable.white_dot : R.drawable.dark_dot);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}

	/**
	 * Posts the scroll-restore message from a separate thread, so it is handled after the work
	 * already queued on the main thread, such as layout.
	 */
	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(0);
				handler.sendEmptyMessage(6297);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Each return to the foreground starts a fresh probe so isOnLine is current.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		new CheckNetThread().start();
	}

	/**
	 * Clearing isOnStart lets the pending 6161 run once more and then stop the chain; the scroll
	 * position is saved so it can be restored on resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "执行了onPause");

		isOnStart = false; // 停止定时执行任务
		scrollY = hot_wifi_scrollView_wifi.getScrollY();
		Log.e(TAG, "getScrollY===== " + scrollY);

	}

	/**
	 * Pending refresh messages are removed before one is posted, so resuming never runs two
	 * refresh chains at once.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		isOnStart = true;
		Log.e(TAG, "执行了onResume");
		handler.removeMessages(6161);
		handler.sendEmptyMessageDelayed(6161, 1000);
		new CheckNetThread().start();

		new MyThread().start();
	}

	/**
	 * 轮播图 1 定时器
	 */
	private class ScrollTask1 implements Runnable {
		/**
		 * Returns until the first banner has been built with at least one ad, which also avoids a
		 * modulo by zero.
		 */
		public void run() {
			if (viewPager1 == null || imageViews_1 == null || imageViews_1.length == 0) {
				return;
			}
			synchronized (viewPager1) {
				// Example: with three ads the index runs 0, 1, 2, 0. The actual page change is
				// posted to the main thread because the task runs on the scheduler's thread.
				currentItem_1 = (currentItem_1 + 1)
						% (imageViews_1.length);
				mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * 图片轮播任务 2
	 */
	private class ScrollTask2 implements Runnable {
		public void run() {
			if (viewPager_success == null || imageViews_success == null || imageViews_success.length == 0) {
				return;
			}
			synchronized (viewPager_success) {
				currentItem_2 = (currentItem_2 + 1)
						% (imageViews_success.length);
				mHandler2.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	/**
	 * 
	 * 切换当前显示的图片
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {// 动态显示轮播
		// Applies the index computed by ScrollTask1 on the main thread.
		public void handleMessage(android.os.Message msg) {
			viewPager1.setCurrentItem(currentItem_1);// 切换当前显示的图片
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {// 动态显示轮播
		public void handleMessage(android.os.Message msg) {
			viewPager_success.setCurrentItem(currentItem_2);// 切换当前显示的图片
		};
	};

	/**
	 * Stops both banner schedulers and unregisters the receivers; a failure while unregistering is
	 * only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scheduledExecutorService1.shutdownNow();
		scheduledExecutorService2.shutdownNow();
		try {
			unregisterReceiver(wifiStateReceiver);
			unregisterReceiver(receiverWebRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the page with blank HTML, turns off zoom and horizontal scroll bars, shows a loading
	 * dialog, and loads url. Link taps open WebActivity instead of navigating inside this view.
	 */
	private void initWebView() {

		success_nag_webView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		success_nag_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		success_nag_webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		success_nag_webView.setHorizontalScrollbarOverlay(false);
		success_nag_webView.getSettings().setBuiltInZoomControls(false);
		success_nag_webView.getSettings().setSupportZoom(false);// 放大缩小
		// This is the String form of showDialog, not the connection dialog above; onPageFinished
		// closes it through dismissDialog when mProgressDialog is set.
		showDialog("正在努力加载中");
		success_nag_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view on its page while the clicked URL is passed as
				// the clickurl extra.
				webClickUrl = url;
				intent = new Intent(Wi_FiActivity.this, WebActivity.class);

				intent.putExtra("clickurl", webClickUrl);
				startActivity(intent);
				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				success_nag_webView.setVisibility(View.VISIBLE);

				super.onPageFinished(view, url);
				Log.e(TAG, "url--222---" + url);

				if (mProgressDialog != null) {
					dismissDialog();
				}
			}
		});

		success_nag_webView.loadUrl(url);
	}

	private String webClickUrl = "";

	/**
	 * 注册广播接收者
	 * 
	 */
	private class WifiStateReceiver extends BroadcastReceiver {// 广播接收器
		/**
		 * Drives connection progress from system broadcasts. It refreshes Wi-Fi state on radio
		 * changes, counts supplicant changes to time out a pending connection, and on connectivity
		 * changes decides between hotspot authentication (6166) and list-row success (6167).
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				Log.e("", "信号变化广播");
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.e(TAG, "网络状态变化广播");

			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {  //wifi状态发生变化的时候
				// getConnSSID is called even for logging, so each radio-state broadcast also
				// refreshes connSSID and info.
				if (getConnSSID() != null) {
					Log.e(TAG,
							"WIFI_STATE_CHANGED_ACTION===" + getConnSSID());
				} 
				checkWifi(); // 检测WiFi状态
			} else if (intent.getAction().equals(
					WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				Log.e(TAG, "是不是正在获得IP地址广播");
				// Only counted while a connection is pending; unrelated supplicant traffic at
				// other times is ignored.
				if (isConn) {
					getIPCount++;

					// More than 30 supplicant changes without success abandons the attempt: the
					// row is reset, the network disconnected, and a refresh posted.
					if (getIPCount > 30) {           //这里没有考虑网络本来就没有打开
						Log.e(TAG, "wifi连接失败");
						getIPCount = 0;
						itemConn = false;
						wifiConnSucc = false;
						isOnStart = true;
						if (accessPoint != null) {
							wifi_conn_progressBar.setVisibility(View.GONE);
							iv_signal.setVisibility(View.VISIBLE);
							tv_conn_staus.setText("");
							accessPoint.status = "";
							accessPoint.setState(accessPoint, tv_conn_staus);
						}
						isLogin = false;
						times = 0;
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
						Toast.makeText(Wi_FiActivity.this, "WIFI连接失败",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(6161);
					} 
				}
			} else if (intent
					.getAction()
					.equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
				Log.e(TAG, "NETWORK_IDS_CHANGED_ACTION广播");
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWiFiNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Assumes the system returns Wi-Fi NetworkInfo for this device.
				Log.e(TAG, "连上与否==" + mWiFiNetworkInfo.isConnected());
				// 无线东莞wifi连接成功后开始认证
				if (mWiFiNetworkInfo.isConnected()
						&& getConnSSID().equals(saveSSIDs[0])&& isConning) {
					// Reached when the saved hotspot connects after a banner tap; clearing
					// isConning stops later connectivity broadcasts from starting a second
					// authentication.
					Log.e(TAG, "dddddddddddddddddddddd");
					isConning = false;
					wifiConnSucc = true;
					getIPCount = 0;
					stateCount = 0;
					handler.sendEmptyMessage(6166);
				} else if (mWiFiNetworkInfo.isConnected() && itemConn
						&& getConnSSID().equals(accessPoint.ssid)) {
					// Reached when the network picked from the list connects; clearing itemConn
					// lets the refresh rebuild the list again.
					Log.e(TAG, "iiiiiiiiiiiiiiiiii-");
					itemConn = false;
					wifiConnSucc = true;
					getIPCount = 0;
					stateCount = 0;
					handler.sendEmptyMessage(6167);
				}

			} else if (intent.getAction().equals(
					"user_login_success")) {  //登录成功
				Log.e(TAG, "登录成功");
			} else if (intent.getAction().equals(
					"user_login_fail")) { // 登录失败
				// A failed or timed-out login reported by broadcast sends the user to
				// LoginActivity; a success broadcast is only logged.
				Log.e(TAG, "登录失败");
				Intent intent1 = new Intent(Wi_FiActivity.this,
						LoginActivity.class);
				startActivity(intent1);
			} else if (intent.getAction().equals(
					"user_login_time_out")) {
				Log.e(TAG, "登录超时");
				Intent intent1 = new Intent(Wi_FiActivity.this,
						LoginActivity.class);
				startActivity(intent1);
			}
		}
	}
}
