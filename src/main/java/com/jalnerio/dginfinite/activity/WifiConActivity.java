/*
 * Drives a Wi-Fi screen that lists nearby access points, connects to them, and signs the device in
 * to one special hotspot family that WifiUtil.isDGWifiPoint recognises. System broadcasts for
 * supplicant, connectivity, Wi-Fi state and scan results update the shared fields points, dgWifi
 * and curAccessWifi, and a scheduled task asks for a new scan every five seconds. The DG hotspot
 * is kept apart from the list as the strongest matching scan result and has its own panel. Its
 * sign-in state lives in dgWifiStatus. Background threads probe the Internet and post form logins,
 * and they report by sending that status as a message to handler, which alone changes the panel
 * views.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.CustomWifiInfoAdapter;
import com.jalnerio.dginfinite.cache.SharePreferencesCache;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.AdvertisementInfoCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.dialog.WifiConnectDialog;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.TimeUtil;
import com.jalnerio.dginfinite.utils.WifiUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.selladex.views.slideimage.SlideImageView;
import com.selladex.views.switchbutton.SwitchButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receivers are registered in onCreate and onResume and removed in onPause, so list and status
 * updates only arrive while the screen is in the foreground.
 */
public class WifiConActivity extends BaseActivity {

	
	private SharedPreferences wifiPreferences;
	private WifiManager mWifiManager;

	@ViewInject(R.id.btnWifiSwitch)
	private SwitchButton btnWifiSwitch;

	@ViewInject(R.id.lvWifiList)
	private ListView lvWifiList;

	@ViewInject(R.id.rlDGWifiInfo)
	private RelativeLayout rlDGWifiInfo;
	@ViewInject(R.id.rlNetworkInfo)
	private RelativeLayout rlNetworkInfo;

	/**
	 * 东莞无线东莞信号强度对应的圆圈
	 */
	@ViewInject(R.id.ivDgInfiniteLevel)
	private ImageView ivDgInfiniteLevel;

	/**
	 * DG信号名称
	 */
	@ViewInject(R.id.tvSSID)
	private TextView tvSSID;

	/**
	 * DG信号网络状态
	 */
	@ViewInject(R.id.tvDGWifiStateInfo)
	private TextView tvDGWifiStateInfo;
	/**
	 * 当前连接的网络
	 */
	@ViewInject(R.id.tvActiveNetworkInfo)
	private TextView tvActiveNetworkInfo;

	private List<CustomWifiInfo> points;

	private CustomWifiInfoAdapter wifiListAdapter;

	private SharedPreferences userPreferences;

	/**
	 * 标记是否扫描到的WiFi信号较弱
	 */
	private boolean badWifi = true;
	/**
	 * Strongest DG hotspot seen in the latest scan, or null when none was found. It never appears
	 * in points, and identity checks against curAccessWifi decide whether the current connection
	 * is the DG one.
	 */
	private CustomWifiInfo dgWifi;
	/**
	 * Entry for the network the device is joined to. It is compared by reference with list items
	 * and with dgWifi, so it must be one of the objects built by the latest scan or it will match
	 * neither.
	 */
	private CustomWifiInfo curAccessWifi;

	/**
	 * Query parameters copied from the portal redirect by testCanConnectInternet; doLogin adds
	 * them to its login form, so a probe must run before each login.
	 */
	private List<NameValuePair> lstACPair;
	private HttpClient httpClient;
	private DbUtils db;

	private ExecutorService wifiAutThread;
	private ScheduledExecutorService wifiScanThread;
	private String m_wlanuserip = "";
	private int retryCounter;
	private int testwebsite = 1;
	private boolean dgwifiClick = false;
	private WifiStateReceiver wifiStateReceiver;
	private ConnectivityManager mConnectivityManager;
	private WifiSupplicantChange wifisupplicantChange;
	private ConnectivityChange connectivityChange;
	private Date beginLogin;
	private CustomWifiInfo dialogWifiInfo;

	/**
	 * 标记当前东莞无线的网络连接状态，上网、连接、连接中、未连接
	 */
	private int dgWifiStatus = 1542;

	private boolean hasRegister = false;
	private boolean stopScan = false;

	@ViewInject(R.id.slideimage)
	private SlideImageView slideimage;

	/**
	 * Guards bindWifiList with tryLock, so a rebuild that arrives while another is running is
	 * dropped instead of waiting.
	 */
	private Lock wifiLock = new ReentrantLock();

	public int getDgWifiStatus() {
		return dgWifiStatus;
	}

	/**
	 * Stores the new DG status and, only when asked and when the value differs, posts the status
	 * code itself as the message what. The UI change then happens on the handler's thread, which
	 * lets worker threads call this. With update false the field changes silently and the views
	 * stay as they were.
	 */
	public void setDgWifiStatus(int dgWifiStatus, boolean update) {
		if (update && this.dgWifiStatus != dgWifiStatus) {
			handler.sendEmptyMessage(dgWifiStatus);
		}
		this.dgWifiStatus = dgWifiStatus;
	}

	/**
	 * Created on the activity's main thread with the no-argument constructor, so every case runs
	 * on the UI thread. The DG status codes map to a label and an image state. 1537 also shows the
	 * time elapsed since beginLogin, which dgwifi_click sets.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1540:
				tvDGWifiStateInfo.setText("正在连接...");
				ivDgInfiniteLevel
						.setImageState(
								CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING,
								true);
				break;

			case 1539:
				tvDGWifiStateInfo.setText("连接认证成功");
				ivDgInfiniteLevel
						.setImageState(
								CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED,
								true);
				break;
			case 1536:
				tvDGWifiStateInfo.setText("正在连接...");
				ivDgInfiniteLevel
						.setImageState(
								CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING,
								true);
				break;

			case 1537:
				Date now = new Date();
				long offset = now.getTime() - beginLogin.getTime();
				tvDGWifiStateInfo.setText("认证成功,认证耗时"
						+ TimeUtil.getLoginTime(offset) + "秒");
				ivDgInfiniteLevel
						.setImageState(
								CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED,
								true);
				break;

			case 1538:
				tvDGWifiStateInfo.setText("认证失败");
				ivDgInfiniteLevel.setImageState(
						CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;

			case 1541:
				tvDGWifiStateInfo.setText("点击认证上网");
				ivDgInfiniteLevel.setImageState(
						CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;

			case 1543:
				tvDGWifiStateInfo.setText("认证失败,请检查您的路由器连接");
				ivDgInfiniteLevel.setImageState(
						CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;

			// Carries a Bundle rather than a bare code: the slideshow is replaced only when its
			// int "code" is 1, using the serializable list stored under "adInfo1".
			case 1996619783:

				int code = b.getInt("code");
				if (code == 1) {
					List<AdvertisementInfo> adtInfos = (List<AdvertisementInfo>) b.getSerializable("adInfo1");
					slideimage.setAdvertisements(adtInfos);
				}
				break;
			default:
				break;
			}
		};
	};

	private Dialog connDia = null;

	/**
	 * Held by AutoConnectThread.run with tryLock, so a second sign-in thread started while one is
	 * running exits at once without doing anything.
	 */
	Lock lock = new ReentrantLock();

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}

	/**
	 * Managers and view injection must be ready before initWifiAd and initViews touch the views.
	 * bindWifiList(true) then fills the list from whatever scan results the system already holds,
	 * without waiting for a new scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wificon);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		wifiPreferences = mContext.getSharedPreferences("wifi", 0);
		ViewUtils.inject(this);

		initWifiAd();
		initViews();
		registerBroadCast();
		bindWifiList(true);

	}

	private void initViews() {

		btnWifiSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The switch stays disabled until a WIFI_STATE_CHANGED broadcast reaches
						// changeWifiState, whose ENABLED and DISABLED cases turn it back on. This
						// blocks repeated toggles while the radio is changing state.
						buttonView.setEnabled(false);
						mWifiManager.setWifiEnabled(isChecked);
					}
				});

		ivDgInfiniteLevel.setImageResource(R.drawable.dgwifi_signaltype);

		lvWifiList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					stopScan = true;
					break;

				default:
					stopScan = false;
					break;
				}
				return false;
			}
		});
		
		startService(new Intent("com.jalnerio.dginfinite.service.LoginService").setPackage(getPackageName()));
	}

	/**
	 * Items come from points in the same order the adapter shows them, so position indexes
	 * straight into that list.
	 */
	@OnItemClick(R.id.lvWifiList)
	public void onWifiListItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		CustomWifiInfo wifiInfo = points.get(position);
		// Clearing the flag makes a later CONNECTED broadcast for a DG hotspot run only the
		// connectivity check, not the automatic login.
		dgwifiClick = false;
		if (curAccessWifi == wifiInfo) {
			toast("wifi已连接，请勿重复连接");
		} else {
			showDialog(wifiInfo, wifiInfo.getSecurityLevel(), position);
		}
	}

	@OnClick(R.id.ivRight)
	public void personsetting_click(View view) {
		MyApplication myapp = (MyApplication) getApplication();
		myapp.toggle();
	}

	/**
	 * Tapping the DG panel either starts the login at once, when already joined to a DG SSID, or
	 * joins the strongest DG hotspot first. In the second case the CONNECTED broadcast starts the
	 * login because dgwifiClick is set. Nothing happens when no DG hotspot was scanned.
	 */
	@OnClick(R.id.rlDGWifiInfo)
	public void dgwifi_click(View view) {
		String currentSSID = getCurrentSSID();
		beginLogin = new Date();
		if (WifiUtil.isDGWifiPoint(currentSSID)) {
			new AutoConnectThread().start();
		} else if (dgWifi != null) {
			dgwifiClick = true;
			// A networkId of -1 means no saved configuration matched this SSID, so an open network
			// (TYPE_NONE, empty key) is added first and the returned id is kept on dgWifi for
			// later taps.
			if (dgWifi.networkId == -1) {
				int networkId = mWifiManager.addNetwork(WifiUtil
						.createWifiInfo(mWifiManager, dgWifi.getSsid(), "",
								WifiUtil.TYPE_NONE));
				dgWifi.setNetworkId(networkId);
			}
			mWifiManager.enableNetwork(dgWifi.getNetworkId(), true);
		}
	}

	/**
	 * 根据扫描结果更新wifi 点列表和排序
	 * 
	 * @param fromScan
	 *            true:同时重新检测东莞无线的网络连接状态
	 */
	private void bindWifiList(boolean fromScan) {
		// The adapter is created the first time a scan produces entries. After that the same
		// adapter is only told to refresh, because scanWifiPoints refills the existing points list
		// in place.
		if (wifiLock.tryLock()) {
			scanWifiPoints(fromScan);
			if (wifiListAdapter == null) {
				if (points.size() == 0)
					return;
				wifiListAdapter = new CustomWifiInfoAdapter(WifiConActivity.this,
						points);
				lvWifiList.setAdapter(wifiListAdapter);
				lvWifiList.setVisibility(View.VISIBLE);
			} else {
				lvWifiList.setVisibility(View.VISIBLE);
				wifiListAdapter.notifyDataSetChanged();
			}
			wifiLock.unlock();
		}

	}

	/**
	 * 获取WifiConfiguration
	 * 
	 * @param configs
	 * @param scanResult
	 * @return
	 */
	public WifiConfiguration getWifiConfiguation(
			List<WifiConfiguration> configs, ScanResult scanResult) {
		// Linear search that returns the first saved configuration whose SSID matches by
		// WifiUtil.isSSIDEqual, or null when the network was never saved.
		WifiConfiguration wifiConfiguration;
		for (int i = 0; i < configs.size(); i++) {
			wifiConfiguration = configs.get(i);
			if (WifiUtil.isSSIDEqual(wifiConfiguration.SSID, scanResult.SSID)) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/**
	 * 扫描wifi信号结果，更新wifi 热点列表 然后根据信号的强度排好序，信号最强放在第一位
	 */
	private void scanWifiPoints(boolean formScan) {
		// Rebuilds points, dgWifi, badWifi and possibly curAccessWifi from the latest scan, then
		// redraws the DG panel. Any exception is printed and swallowed, so the screen can be left
		// with a partly rebuilt list.
		try {
			if (points != null) {
				points.clear();
			} else {
				points = new ArrayList<CustomWifiInfo>();
			}
			// Reset to true on each pass; only a DG result that passes the signal test below
			// clears it. For example, a single DG hotspot at -80 dBm leaves it true, and one at
			// -60 dBm clears it.
			badWifi = true;
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			List<WifiConfiguration> configs = mWifiManager
					.getConfiguredNetworks();
			Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
			String curConnectSSID = getCurrentSSID();

			// Cleared before the loop so a DG hotspot that has dropped out of range disappears
			// from the panel.
			dgWifi = null;
			if (!IsEmptyOrNull.isNullOrEmpty(scanResults)) {
				ScanResult scanResult;
				for (int i = 0; i < scanResults.size(); i++) {
					if (scanResults.get(i).SSID != null
							&& !scanResults.get(i).SSID.equals("")) {
						String ssid = scanResults.get(i).SSID;
						scanResult = scanResults.get(i);
						// DG results never go into the list. The first one is taken as is, and a
						// later one replaces it only when it is stronger and at least -75 dBm. So
						// -70 then -60 ends on -60 with badWifi false, while -60 then -80 keeps
						// -60.
						if (WifiUtil.isDGWifiPoint(ssid)) {
							WifiConfiguration wifiConfig = getWifiConfiguation(
									configs, scanResult);
							tvSSID.setText(ssid);
							if (dgWifi != null) {
								// 取信号最强的东莞无线热点
								if (dgWifi.getSignalLevel() < scanResult.level
										&& scanResult.level >= -75) {
									dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
									badWifi = false;
								}
							} else {
								dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
								if (scanResult.level > -75) {
									badWifi = false;
								}
							}
						} else {
							// 存储非dgwifi信号的信号
							if (resultMap.containsKey(scanResult.SSID)) {

								// Keep the scan result with the strongest
								// signal level for each SSID
								ScanResult cacheScan = resultMap
										.get(scanResult.SSID);
								// Duplicate SSIDs from several access points collapse to one
								// entry. For example, -72 then -55 for the same SSID keeps the -55
								// result.
								if (scanResult.level > cacheScan.level) {
									resultMap.put(cacheScan.SSID, scanResult);
								}
							} else {
								resultMap.put(scanResult.SSID, scanResult);
							}
						}
					} else {
						// Blank SSIDs are dropped from the scan list itself, and the index is
						// stepped back so the element that slides into slot i is still examined.
						scanResults.remove(i--);
					}
				}

				// HashMap order is arbitrary; the order the user sees comes from the sort below.
				Iterator<Map.Entry<String, ScanResult>> iter = resultMap.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ScanResult> entry = iter.next();
					String key = entry.getKey();
					scanResult = entry.getValue();
					WifiConfiguration wifiConfig = getWifiConfiguation(configs,
							scanResult);
					CustomWifiInfo wifiInfo = new CustomWifiInfo(scanResult, wifiConfig);
					// The network currently joined is marked with status 3 and remembered as
					// curAccessWifi. Being put at the front keeps it first even before sorting.
					if (WifiUtil.isSSIDEqual(wifiInfo.getSsid(),
							curConnectSSID)) {
						curAccessWifi = wifiInfo;
						wifiInfo.setWifiStatus(3);
						points.add(0, wifiInfo);
					} else {
						points.add(wifiInfo);
					}
				}

				// 按照连接状态，网络信号强度进行排序
				Collections.sort(points, new Comparator<CustomWifiInfo>() {
					// A connected entry on the left sorts first; otherwise the signal levels are
					// negated to give descending order. For example, lhs -40 and rhs -70 give
					// -(-40 - -70) = -30, so the -40 dBm network comes first.
					@Override
					public int compare(CustomWifiInfo lhs, CustomWifiInfo rhs) {
						return lhs.isConnected() ? -1000 : rhs.isConnected() ? 1000
								: 0 - (lhs.getSignalLevel() - rhs
										.getSignalLevel());
					}
				});

				// 判断东莞无线信号是否搜索到，如果搜索到更新
				if (dgWifi != null) {

					tvSSID.setClickable(false);
					tvSSID.setText(WifiUtil.getDgssid());
					ivDgInfiniteLevel.setVisibility(View.VISIBLE);
					ivDgInfiniteLevel.setImageLevel(WifiUtil
							.getLevel(dgWifi.getSignalLevel()));
					// Only when joined to a DG SSID does the panel show the sign-in status.
					// Otherwise it offers the one-tap sign-in prompt.
					if (WifiUtil.isDGWifiPoint(curConnectSSID)) {
						this.curAccessWifi = dgWifi;

						// A scan-driven rebuild re-probes the Internet on a background thread.
						// Rebuilds from the broadcast of scan results only redraw from the stored
						// dgWifiStatus, which avoids a network probe every five seconds.
						if (formScan) {
							new CheckNetThread().start();
						} else {

							// Keeps the longer success text that includes the login duration if it
							// is already shown, instead of overwriting it with the plain success
							// text.
							if (dgWifiStatus == 1539) {
								String str = tvDGWifiStateInfo.getText()
										.toString();
								if (!str.startsWith("认证成功,认证耗时"))
									tvDGWifiStateInfo.setText("连接认证成功");
								ivDgInfiniteLevel
										.setImageState(
												CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED,
												true);
							} else if (dgWifiStatus == 1536) {
								tvDGWifiStateInfo.setText("正在连接...");
							} else if (dgWifiStatus == 1540) {
								tvDGWifiStateInfo.setText("正在连接...");
							} else if (dgWifiStatus == 1543) {
								tvDGWifiStateInfo
										.setText("认证失败,点击重新认证或者检查您的路由器连接");
								ivDgInfiniteLevel
										.setImageState(
												CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY,
												true);
							} else if (dgWifiStatus == 1541
									|| dgWifiStatus == 1538) {
								tvDGWifiStateInfo.setText("点击认证上网");
								ivDgInfiniteLevel
										.setImageState(
												CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY,
												true);
							}
						}
						ivDgInfiniteLevel.setVisibility(View.VISIBLE);
					} else {
						ivDgInfiniteLevel
								.setImageState(
										CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY,
										true);
						tvDGWifiStateInfo.setText("点击认证上网");
					}
					// A weak signal overrides every status text chosen above, because it is
					// checked last.
					if (badWifi) {
						LogUtils.e("badwifi");
						tvDGWifiStateInfo.setText("检测到信号，但信号弱。为保证上网质量，请向信号源靠近");
					}

				} else {
					// 如果搜索不到东莞无线信号，则把东莞信号图标显示不可见
					ivDgInfiniteLevel.setVisibility(View.GONE);
					tvSSID.setClickable(true);
					tvSSID.setText("未检测到无线东莞信号，点击加盟东莞无限");
					tvSSID.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent suggestWifiAddressIntent = new Intent(
									mContext, SuggestWifiAddressActivity.class);
							startActivity(suggestWifiAddressIntent);
						}
					});
					tvDGWifiStateInfo.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册监听wifi连接和接点改变的广播
	 */
	private void registerBroadCast() {
		// onCreate and onResume both call this. The flag stops a second registration of the same
		// receivers, and unregisterBroadCast clears it so the next resume registers again.
		if (!hasRegister) {

			IntentFilter wifiSupplicantChangeFilter = new IntentFilter();
			wifisupplicantChange = new WifiSupplicantChange();
			wifiSupplicantChangeFilter
					.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			registerReceiver(wifisupplicantChange, wifiSupplicantChangeFilter);

			IntentFilter connectivityChangeFilter = new IntentFilter();
			connectivityChangeFilter
					.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			connectivityChange = new ConnectivityChange();
			registerReceiver(connectivityChange, connectivityChangeFilter);

			wifiStateReceiver = new WifiStateReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(wifiStateReceiver, mFilter);
		}
		hasRegister = true;
	}

	/**
	 * 注销广播监听接收器
	 */
	private void unregisterBroadCast() {
		// Unregistering only when the flag is set avoids an exception for receivers that were
		// never registered.
		if (hasRegister) {
			unregisterReceiver(wifisupplicantChange);
			unregisterReceiver(connectivityChange);
			unregisterReceiver(wifiStateReceiver);
		}
		hasRegister = false;
	}

	/**
	 * 监测WiFi连接状态的变化，更新当前连接热点的状态显示
	 */
	public class WifiSupplicantChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Looks up the current SSID in the latest list, falling back to dgWifi for a DG SSID,
			// which is never in the list. It then maps the active network's detailed state onto
			// the entry's status: 1 for authenticating or connecting, 2 for obtaining an IP
			// address, 3 for connected, and 0 for disconnected.
			SupplicantState supplicantState = intent
					.getParcelableExtra("newState");
			NetworkInfo networkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			String curSSID = getCurrentSSID();
			CustomWifiInfo ap = getWifiInfo(curSSID);
			if (networkInfo != null) {
				if (ap != null) {
					setCurConnWifiInfo(ap);
				} else if (curSSID != null && WifiUtil.isDGWifiPoint(curSSID)) {
					setCurConnWifiInfo(dgWifi);
				}
				if (curAccessWifi != null) {
					NetworkInfo.DetailedState state = networkInfo.getDetailedState();
					if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
						curAccessWifi.setWifiStatus(1);
					} else if (state == NetworkInfo.DetailedState.CONNECTING) {
						curAccessWifi.setWifiStatus(1);
					} else if (state == NetworkInfo.DetailedState.CONNECTED) {
						curAccessWifi.setWifiStatus(3);
					} else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
						curAccessWifi.setWifiStatus(0);
					} else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						curAccessWifi.setWifiStatus(2);
					}

					// Only the DG entry feeds updateDgWifiStatus, which may start a fresh
					// connectivity check.
					if (curAccessWifi == dgWifi) {
						updateDgWifiStatus(curAccessWifi.getWifiStatus());
					}
				}
				if (wifiListAdapter != null)
					wifiListAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * 监测更新网络中的连接状态
	 */
	public class ConnectivityChange extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			NetworkInfo activeNetwork = mConnectivityManager
					.getActiveNetworkInfo();

			// With no active network the DG status text is cleared as well, because no sign-in
			// state can apply.
			if (activeNetwork == null) {
				tvDGWifiStateInfo.setText("");
				tvActiveNetworkInfo.setText("当前无网络连接");
				return;
			}
			if (activeNetwork.getTypeName().equalsIgnoreCase("mobile")) {
				tvActiveNetworkInfo.setText("当前采用数据网络");
			} else if (activeNetwork.getTypeName().equalsIgnoreCase("wifi")) {
				// Only the IP-address phase is handled here. Other Wi-Fi states just refresh the
				// list so the status icons change.
				if (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
					String currentSSID = getCurrentSSID();
					if (curAccessWifi != null) {
						curAccessWifi
								.setWifiStatus(2);
						if (WifiUtil.isDGWifiPoint(currentSSID)) {
							tvDGWifiStateInfo.setText("正在获取IP地址...");
						}
					}
				}
				if (wifiListAdapter != null)
					wifiListAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * 更新东莞无线信号的连接状态
	 * 
	 * @param status
	 */
	public void updateDgWifiStatus(int status) {
		// Re-checks the Internet only when the hotspot reports connected and the last known DG
		// status is already 1539. Any other combination leaves the sign-in state alone.
		if (status == 3) {
			if (dgWifiStatus == 1539) {
				new CheckNetThread().start();
			}
		}
	}

	/**
	 * 获取当前连接的wifi名
	 * 
	 * @return 当前连接wifi名
	 */
	private String getCurrentSSID() {
		// Returns the connected SSID without the surrounding quotes Android adds, so "\"Home\""
		// becomes "Home". It returns null when no connection info exists or the supplicant is
		// scanning.
		String ssid = null;
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info != null) {
			ssid = info.getSSID();
			if (!IsEmptyOrNull.isNullOrEmpty(ssid)) {
				char[] arrStr = ssid.toCharArray();
				if (arrStr[0] == '"' && arrStr[arrStr.length - 1] != '"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				} else if (arrStr[0] != '"' && arrStr[arrStr.length - 1] == '"') {
					ssid = ssid.substring(0, ssid.length() - 1);
				} else if (arrStr[0] == '"' && arrStr[arrStr.length - 1] == '"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}

			// Checked after the quote handling so that a scanning supplicant wins and yields null,
			// which callers read as not connected.
			if (info.getSupplicantState() == SupplicantState.SCANNING)
			{
				// 断开连接的时候会被置为空
				ssid = null;
			}
		}
		return ssid;
	}

	/**
	 * 根据ssid名从热点列表中获取对应的CustomWifiInfo
	 * 
	 * @param ssid
	 * @return
	 */
	public CustomWifiInfo getWifiInfo(String ssid) {
		// Returns the first list entry whose SSID matches, or null for a null or empty SSID or
		// before the first scan. DG hotspots are never found here because they are kept out of
		// points.
		if (points != null && !IsEmptyOrNull.isNullOrEmpty(ssid)) {
			for (CustomWifiInfo point : points)
				if (WifiUtil.isSSIDEqual(point.getSsid(), ssid))
					return point;
		}
		return null;
	}

	/**
	 * 设置当前连接的wifi信号信息
	 * 
	 * @param curwifiinfo
	 *            当前连接的wifi数据库对象信息类
	 */
	public void setCurConnWifiInfo(CustomWifiInfo curwifiinfo) {
		// If there is a current connected Wi-fi point and it is different from
		// the new one, mark the previous connected Wi-fi point as
		// disconnected
		if (curAccessWifi != null && curAccessWifi != curwifiinfo) {
			// The status change only touches the old entry object. The list reflects it when the
			// adapter is next refreshed.
			curAccessWifi.setWifiStatus(0);
		}

		if (curwifiinfo != null) {
			LogUtils.e("当前wifi ssid:" + curwifiinfo.getSsid());
		} else {
			LogUtils.e("当前wifi ssid 设置为空");
		}

		curAccessWifi = curwifiinfo;

	}

	/**
	 * Applies the same active-network display as ConnectivityChange, but reads the SSID from
	 * curAccessWifi. changeWifiState calls it directly when Wi-Fi has been turned off.
	 */
	private void updateActiveNetwokeInfo() {
		NetworkInfo activeNetwork = mConnectivityManager
				.getActiveNetworkInfo();
		if (activeNetwork == null)
			tvDGWifiStateInfo.setText("");
		else if (activeNetwork.getTypeName().equalsIgnoreCase("mobile")) {
			tvActiveNetworkInfo.setText("当前采用数据网络");
		} else if (activeNetwork.getTypeName().equalsIgnoreCase("wifi")) {
			if (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				if (curAccessWifi != null) {
					curAccessWifi.setWifiStatus(2);
					if (WifiUtil.isDGWifiPoint(curAccessWifi.getSsid()))
						tvDGWifiStateInfo.setText("正在获取IP地址...");
				}
			}
			if (wifiListAdapter != null)
				wifiListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 监听wifi状态的变化
	 */
	public class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// WIFI_STATE_CHANGED carries the new radio state; -88 is passed as the default when
			// the extra is missing and matches no case in changeWifiState.
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						-88);
				changeWifiState(newState);
			} else if (intent.getAction().equals(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				bindWifiList(false);
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo == null)
					return;
				// Only Wi-Fi network changes are handled; other network types are ignored,
				// including the list refresh at the end.
				if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
					if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
						if (curAccessWifi != null) {
							curAccessWifi
									.setWifiStatus(0);
						}
						// When curAccessWifi is the DG entry, the DG status is reset to 1542 and
						// the handler is told, because update is true.
						if (curAccessWifi == dgWifi) {
							setDgWifiStatus(1542,
									true);
						}
					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
						// 连接中不做处理
					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						// While an address is being obtained, a list entry gets status 2 and the
						// DG panel is reset. If the SSID is a DG one, which is never in the list,
						// the panel shows the IP-address phase instead.
						String curSSID = getCurrentSSID();
						CustomWifiInfo curWifiInfo = getWifiInfo(curSSID);
						setCurConnWifiInfo(curWifiInfo);
						if (curAccessWifi != null) {
							curAccessWifi.setWifiStatus(2);
							tvDGWifiStateInfo.setText("");
							ivDgInfiniteLevel
									.setImageState(
											CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY,
											true);
						} else if (WifiUtil.isDGWifiPoint(curSSID)) {
							tvDGWifiStateInfo.setText("正在获取IP地址...");
							ivDgInfiniteLevel
									.setImageState(
											CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING,
											true);
						} else {
							tvDGWifiStateInfo.setText("");
						}

					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						// Uses the WifiInfo carried by the broadcast and falls back to asking
						// WifiManager when the extra is absent.
						WifiInfo wifiInfo = intent
								.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						if (wifiInfo == null)
							wifiInfo = mWifiManager.getConnectionInfo();
						CustomWifiInfo point = getWifiInfo(wifiInfo.getSSID());
						setCurConnWifiInfo(point);
						stopScan = false;
						// A normal list network triggers a full rebuild with bindWifiList(true).
						// That rebuild also starts a connectivity check when the SSID is a DG one.
						// The early return skips the extra list refresh below.
						if (point != null) {
							tvDGWifiStateInfo.setText("");
							curAccessWifi
									.setWifiStatus(3);
							bindWifiList(true);
							return;
						} else if (WifiUtil.isDGWifiPoint(wifiInfo.getSSID())) {
							tvSSID.setText(WifiUtil.getDgssid());
							tvDGWifiStateInfo.setText("正在连接...");
							// dgwifiClick is true only when this connection came from tapping the
							// DG panel, so only then is the login posted; otherwise the Internet
							// is just probed. The flag is cleared so later reconnects do not post
							// the login again.
							if (dgwifiClick) {
								new AutoConnectThread().start();
							} else {
								LogUtils.e("network changed checknet");
								new CheckNetThread().start();
							}
							dgwifiClick = false;
						}
					}
					if (wifiListAdapter != null)
						wifiListAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * 根据wifi状态改变界面显示
	 * 
	 * @param wifiState
	 *            wifi状态
	 */
	private void changeWifiState(int wifiState) {

		switch (wifiState) {
		// While the radio is switching, the switch shows the target state but is disabled, and the
		// network text replaces the DG panel and list.
		case WifiManager.WIFI_STATE_ENABLING:

			btnWifiSwitch.setChecked(true);
			btnWifiSwitch.setEnabled(false);
			btnWifiSwitch.setClickable(false);

			rlNetworkInfo.setVisibility(View.VISIBLE);
			rlDGWifiInfo.setVisibility(View.GONE);
			tvActiveNetworkInfo.setText("WIFI开启中...");
			lvWifiList.setVisibility(View.GONE);
			break;
		// The DG status is reset without a message because bindWifiList(true) redraws the panel
		// from the new scan straight after.
		case WifiManager.WIFI_STATE_ENABLED:
			dgWifiStatus = 1542;
			btnWifiSwitch.setChecked(true);
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(false);

			stopScan = false;
			bindWifiList(true);
			rlDGWifiInfo.setVisibility(View.VISIBLE);
			rlNetworkInfo.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			tvActiveNetworkInfo.setText("WIFI关闭中...");
			btnWifiSwitch.setChecked(false);
			btnWifiSwitch.setEnabled(false);
			btnWifiSwitch.setClickable(false);

			rlNetworkInfo.setVisibility(View.VISIBLE);
			rlDGWifiInfo.setVisibility(View.GONE);
			lvWifiList.setVisibility(View.GONE);
			break;
		// Both the DG status and its image are reset so the panel is fresh when Wi-Fi comes back.
		case WifiManager.WIFI_STATE_DISABLED:

			btnWifiSwitch.setChecked(false);
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(false);

			rlDGWifiInfo.setVisibility(View.GONE);
			rlNetworkInfo.setVisibility(View.VISIBLE);
			tvActiveNetworkInfo.setText("");
			lvWifiList.setVisibility(View.GONE);
			dgWifiStatus = 1542;
			ivDgInfiniteLevel.setImageState(
					CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
			updateActiveNetwokeInfo();
			break;
		}
	}

	private void showDialog(CustomWifiInfo wifiInfo, int type, int position) {
		// Ignores taps while a connect dialog is already on screen, so only one dialog exists at a
		// time.
		if (connDia != null && connDia.isShowing())
			return;
		dialogWifiInfo = wifiInfo;
		connDia = new WifiConnectDialog(mContext, wifiInfo);
		connDia.show();
	}

	/**
	 * Asks for the ad list with type 1 and hands the callback the activity handler, so any reply
	 * is applied on the UI thread.
	 */
	private void getAdList_isConn() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");

		AdvertisementInfoCallback adInfoCallBack = new AdvertisementInfoCallback(
				mContext);
		adInfoCallBack.getAdInfo_noConn(params, handler);
	}

	private void initWifiAd() {
		lstACPair = new ArrayList<NameValuePair>();
		httpClient = new DefaultHttpClient();
		// The ads table is created if needed and any cached ads are shown at once, so the
		// slideshow has content before the network request below answers. A database error only
		// skips the cache.
		db = SqliteCache.getDBUtils(this, SqliteCache.ADSCACHE);
		try {
			db.createTableIfNotExist(AdvertisementInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		try {
			List<AdvertisementInfo> adtInfos = db
					.findAll(AdvertisementInfo.class);
			if (adtInfos != null && adtInfos.size() > 0) {
				slideimage.setAdvertisements(adtInfos);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		getAdList_isConn();
		// The first scan request is made one second after start and then every five seconds.
		// onPause shuts this executor down, and onResume builds a new one.
		wifiScanThread = Executors.newSingleThreadScheduledExecutor();
		wifiAutThread = Executors.newSingleThreadExecutor();
		wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onResume() {
		LogUtils.e("onResume");
		// A shut-down executor cannot take new tasks, so a new single-thread scheduler is created
		// when there is none or when the old one has terminated.
		if (wifiScanThread == null || wifiScanThread.isTerminated()) {
			wifiScanThread = Executors.newSingleThreadScheduledExecutor();
			wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5,
					TimeUnit.SECONDS);
		}
		registerBroadCast();
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtils.e("onPause");
		// Stops the periodic scans and the receivers while the screen is hidden. A scan that is
		// already running is interrupted rather than awaited.
		wifiScanThread.shutdownNow();
		unregisterBroadCast();
		super.onPause();
	}

	/**
	 * 扫描wifi信号线程
	 */
	private class WifiScan implements Runnable {

		@Override
		public void run() {

			// Exceptions are swallowed on purpose: with scheduleAtFixedRate, one thrown exception
			// would stop all later runs.
			try {
				mWifiManager.startScan();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 自动登录认证东莞无线
	 *
	 */
	public class AutoConnectThread extends Thread {
		/**
		 * Counts login attempts for one run, up to five. A new thread starts from zero.
		 */
		private int tretryCounter = 0;

		private int NETWORK_STATUS_UNKNOWN = 0;
		private int NETWORK_STATUS_ONLINE = 1;
		private int NETWORK_STATUS_OFFLINE = 2;
		private int NETWORK_STATUS_ROUTEERROR = 3;
		private int NETWORK_STATUS_AUTSERVERERROR = 3;

		private int NETWORK_STATUS = NETWORK_STATUS_UNKNOWN;
		private boolean update = true;

		public AutoConnectThread() {
		}

		public AutoConnectThread(boolean updateUI) {
			update = updateUI;
		}

		/**
		 * Even arguments give the first probe URL and odd ones the second. testCanConnectInternet
		 * always passes 1, so it always uses the second.
		 */
		public String getTestWebSite(int i) {
			Date currentTime = new Date();
			String testurl = "";
			if (i % 2 == 0) {
				testurl = "http://www.haosou.com/";
			} else {
				testurl = "http://www.baidu.com";
			}
			return testurl;
		}

		/**
		 * Sends a GET with redirects turned off. Any non-302 reply means online, and a 302 back to
		 * a probe site also means online. A 302 to any other place is taken as a captive portal:
		 * its query is saved for doLogin and the result is offline. An IOException is reported as
		 * a route error.
		 */
		public int testCanConnectInternet() {
			String poststr = getTestWebSite(1);
			HttpGet post = new HttpGet(poststr);
			try {

				HttpClient httpConn;
				httpConn = new DefaultHttpClient();

				HttpParams httpParams = httpConn.getParams();
				httpParams.setParameter(
						"http.protocol.handle-redirects", false);

				HttpResponse response = httpConn.execute(post);
				if (response.getStatusLine().getStatusCode() == 302) {

					String strLocation = null;

					for (Header header : response.getAllHeaders()) {
						if ("location".equalsIgnoreCase(header.getName())) {
							strLocation = header.getValue();
							break;
						}
					}

					// A redirect without a Location header cannot be a usable portal, so it is
					// reported as offline with no parameters captured.
					if (strLocation == null)
						return NETWORK_STATUS_OFFLINE;

					// Test whether it is Wi-fi authentication problem or
					// Internet problem
					if (strLocation.indexOf("http://www.baidu.com") == 0
							|| strLocation.indexOf("http://www.haosou.com") == 0)
						return NETWORK_STATUS_ONLINE;
					// Redirected to the portal: keep its query parameters
					// for the login request
					else {
						// The parameters from an earlier probe are discarded so only those of the
						// latest redirect reach the login form.
						lstACPair.clear();

						int queryIndex = strLocation.indexOf("?");
						String strBaseWif = queryIndex < 0 ? strLocation
								: strLocation.substring(0, queryIndex);
						String strTmp = queryIndex < 0 ? "" : strLocation
								.substring(queryIndex + 1);

						// Splits the query into name and value pairs. For example "a=1&&b=" gives
						// (a,1) and (b,""): the empty piece between the two ampersands is skipped,
						// and the -1 limit keeps the empty value after "b=". A piece with no "="
						// gets an empty value.
						String[] arrParameterPairs = strTmp.split("&");
						for (int i = 0; i < arrParameterPairs.length; i++) {
							String pair = arrParameterPairs[i];
							if (pair.length() == 0)
								continue;
							String[] paraPair = pair.split("=", -1);
							BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
									paraPair[0], paraPair.length > 1 ? paraPair[1] : "");
							lstACPair.add(basicNameValuePair);
						}
						return NETWORK_STATUS_OFFLINE;
					}

				} else {
					return NETWORK_STATUS_ONLINE;
				}

			} catch (ClientProtocolException e) {
				return NETWORK_STATUS_OFFLINE;
			} catch (IOException e) {
				return NETWORK_STATUS_ROUTEERROR;
			}
		}

		public void run() {
			// Returns at once when another login thread holds the lock. The final status is
			// published before unlock.
			if (lock.tryLock()) {

				int status = NETWORK_STATUS_UNKNOWN;

				// Each attempt shows the connecting state, then probes. When not online, the
				// status is set to 1536 silently because doLogin posts that message itself, and
				// then the login is tried. The loop stops early only on an online result.
				while (tretryCounter < 5) {
					setDgWifiStatus(
							1540, true);
					status = testCanConnectInternet();
					if (status == NETWORK_STATUS_ONLINE)
						break;
					else
						setDgWifiStatus(
								1536,
								false);
					status = doLogin();
					if (status == NETWORK_STATUS_ONLINE)
						break;
					tretryCounter++;
				}
				// Only the last attempt's status decides the final state. For example, five logins
				// that each return OFFLINE end with 1541, and an IOException on the last login
				// ends with 1543.
				if (status == NETWORK_STATUS_ROUTEERROR)
					setDgWifiStatus(
							1543,
							true);
				else if (status == NETWORK_STATUS_ONLINE)
					setDgWifiStatus(1539, true);
				else if (status == NETWORK_STATUS_OFFLINE)
					setDgWifiStatus(1541, true);
				else if (status == NETWORK_STATUS_UNKNOWN)
					setDgWifiStatus(1542,
							true);
				else if (status == NETWORK_STATUS_AUTSERVERERROR)
					setDgWifiStatus(1538,
							true);

				lock.unlock();
			}
		}

		/**
		 * Posts the portal parameters from the last probe together with the cached username and
		 * password as a UTF-8 form. Only HTTP 200 with a JSON "result" of 1 counts as online; any
		 * other reply or unreadable JSON is offline, and I/O failure is a route error.
		 */
		private int doLogin() {
			// Sent straight to the handler, so the connecting state shows even though run set 1536
			// with update false.
			handler.sendEmptyMessage(1536);
			String serverUrl = Constants.WIFIPORTAL_URL + "/signinforapp";

			HttpPost post = new HttpPost(serverUrl);

			try {
				List<NameValuePair> lstPostParams = new ArrayList<NameValuePair>();
				lstPostParams.addAll(lstACPair);
				String username, password;
				username = SharePreferencesCache.getCacheValue(mContext,
						SharePreferencesCache.SP_USER_USERNAME);
				password = SharePreferencesCache.getCacheValue(mContext,
						SharePreferencesCache.SP_USER_PASSWORD);

				lstPostParams.add(new BasicNameValuePair("username", username));
				lstPostParams.add(new BasicNameValuePair("password", password));

				post.setEntity(new UrlEncodedFormEntity(lstPostParams, "UTF-8"));

				HttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpResonseEntity = response.getEntity();
						String msg = EntityUtils.toString(httpResonseEntity);

						JSONObject jObj;
						int result = NETWORK_STATUS_UNKNOWN;
						try {
							jObj = new JSONObject(msg);
							result = jObj.getInt("result");

							if (result == 1) {
								NETWORK_STATUS = NETWORK_STATUS_ONLINE;
								return NETWORK_STATUS_ONLINE;
							} else {
								return NETWORK_STATUS_OFFLINE;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return NETWORK_STATUS_OFFLINE;
						}
					} else {
						return NETWORK_STATUS_OFFLINE;
					}
				} catch (ClientProtocolException e) {
					return NETWORK_STATUS_OFFLINE;
				} catch (IOException e) {
					return NETWORK_STATUS_ROUTEERROR;
				}
			} catch (UnsupportedEncodingException e) {
				return NETWORK_STATUS_AUTSERVERERROR;
			}
		}
	}

	/**
	 * Checks Internet reachability without logging in. It sets dgWifiStatus on each probe and then
	 * posts the final state to the handler.
	 */
	class CheckNetThread extends Thread {

		/**
		 * Extra probes made after the first one, capped at three, so one run makes at most four
		 * requests.
		 */
		private int counter = 0;
		private boolean updateState = true;

		public CheckNetThread() {
		}

		public CheckNetThread(boolean updateState) {
			this.updateState = updateState;
		}

		public String getTestWebSite(int i) {
			Date currentTime = new Date();
			String testurl = "";
			if (i % 2 == 0) {
				testurl = "http://www.haosou.com/";
			} else {
				testurl = "http://www.baidu.com";
			}
			return testurl;
		}

		public void checkNet() {

			// testwebsite is a field on the activity and starts at 1, so this probes the second
			// URL unless the field is changed.
			String testUrl = getTestWebSite(testwebsite);
			LogUtils.e("checknet:" + testUrl);
			HttpGet post = new HttpGet(testUrl);
			try {
				HttpResponse response;
				HttpClient httpConn = new DefaultHttpClient();

				HttpUtils http = new HttpUtils();

				HttpParams httpParams = httpConn.getParams();
				// Redirects are disabled so a portal's 302 can be seen instead of followed.
				httpParams.setParameter(
						"http.protocol.handle-redirects", false);
				response = httpConn.execute(post);

				LogUtils.e("checknet statuscode:"
						+ response.getStatusLine().getStatusCode());
				// Success means a non-302 reply, or a 302 whose Location starts with the second
				// probe URL. A 302 to anywhere else, or any transport error, gives 1541.
				if (response.getStatusLine().getStatusCode() == 302) {

					String strLocation = null;

					for (Header header : response.getAllHeaders()) {
						if ("location".equalsIgnoreCase(header.getName())) {
							strLocation = header.getValue();
							break;
						}
					}

					// Test whether it is Wi-fi authentication problem or
					// Internet problem
					if (strLocation.indexOf("http://www.baidu.com") == 0)
						setDgWifiStatus(1539,
								updateState);

					else
						setDgWifiStatus(1541,
								updateState);
				} else
					setDgWifiStatus(1539,
							updateState);

			} catch (ClientProtocolException e) {
				setDgWifiStatus(1541,
						updateState);
			} catch (IOException e) {
				LogUtils.e(e.getMessage());
				setDgWifiStatus(1541,
						updateState);
			}

		}

		@Override
		public void run() {
			checkNet();
			// Re-probes every 1.5 seconds until the status reaches 1539 or three retries are used,
			// for at most about 4.5 seconds of waiting.
			while (dgWifiStatus != 1539 && counter < 3) {
				try {
					currentThread().sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				checkNet();
				counter++;
			}

			// The final result is posted even when updateState was false, so the panel always
			// shows the outcome of the check.
			if (dgWifiStatus == 1539) {
				LogUtils.e("checknet:online");
				handler.sendEmptyMessage(1539);
			} else {
				LogUtils.e("checknet:offline");
				handler.sendEmptyMessage(1541);
			}
		}
	};
}
