/*
 * Runs a screen that lists nearby Wi-Fi networks, tracks a DG hotspot and logs the device in to
 * its portal. A 5-second scheduled startScan feeds SCAN_RESULTS_AVAILABLE broadcasts into
 * WifiStateReceiver, which calls bindWifiList to rebuild points, pick the strongest DG reading
 * into dgWifi and refresh the list and header. Connection broadcasts update each entry's wifi
 * status and may start CheckNetThread, a one-shot online probe, or AutoConnectThread, which
 * probes, parses the portal redirect and posts credentials. Background threads report through
 * setDgWifiStatus, and handler turns the 1536–1543 codes into header text and icon state on the
 * UI. Scanning and receivers start when the page is visible and stop when it pauses or is hidden.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.SuggestWifiAddressActivity;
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
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi连接页
 */
public class WifiConnFragment extends BaseFragment {
	/**
	 * Captured in onCreate and used for registering and unregistering receivers and starting the
	 * login service, so those calls need onCreate to have run first.
	 */
	private Activity baseActivity;
	/*
	 * 用于监听系统网络状态
	 */
	private ConnectivityChange connectivityChange;
	/*
	 * 用于监听Wifi状态
	 */
	private WifiStateReceiver wifiStateReceiver;
	/*
	 * 用于监听认证WifiAP状态
	 */
	private WifiSupplicantChange wifisupplicantChange;

	/**
	 * Read by the receivers and updateActiveNetwokeInfo to get the active network's type and
	 * detailed state.
	 */
	private ConnectivityManager mConnectivityManager;
	/*
	 * 系统Wifi操作管理器
	 */
	private WifiManager mWifiManager;
	/*
	 * wifi配置
	 */
	private SharedPreferences wifiPreferences;
	private SharedPreferences userPreferences;
	/*
	 * 扫描到的东莞WiFi
	 */
	private CustomWifiInfo dgWifi;
	/**
	 * wifi广告栏
	 */
	@ViewInject(R.id.slideimage)
	private SlideImageView slideimage;
	/**
	 * Single-thread scheduler that calls startScan every 5 seconds. It is recreated only when null
	 * or terminated, so repeated start calls keep one running schedule.
	 */
	private ScheduledExecutorService wifiScanThread;
	/*
	 * 自定义的Wifi数据类
	 */
	private List<CustomWifiInfo> points;
	/*
	 * 列出Wifi的适配器
	 */
	private CustomWifiInfoAdapter wifiListAdapter;
	/*
	 * 开始认证的时间
	 */
	private Date beginLogin;
	/**
	 * The entry taken to be the current connection, which is either a list entry or dgWifi.
	 * setCurConnWifiInfo resets the previous entry's wifi status to 0 when it is replaced, and
	 * onWifiListItemClick compares list entries against it by reference.
	 */
	private CustomWifiInfo curAccessWifi;
	/**
	 * Holds the entry passed to the most recent connect dialog.
	 */
	private CustomWifiInfo dialogWifiInfo;

	@ViewInject(R.id.lvWifiList)
	private ListView lvWifiList;
	@ViewInject(R.id.btnWifiSwitch)
	private SwitchButton btnWifiSwitch;
	@ViewInject(R.id.ivDgInfiniteLevel)
	private ImageView ivDgInfiniteLevel;
	@ViewInject(R.id.tvDGWifiStateInfo)
	private TextView tvDGWifiStateInfo;
	@ViewInject(R.id.tvActiveNetworkInfo)
	private TextView tvActiveNetworkInfo;
	@ViewInject(R.id.tvSSID)
	private TextView tvSSID;

	@ViewInject(R.id.rlNetworkInfo)
	private RelativeLayout rlNetworkInfo;
	@ViewInject(R.id.rlDGWifiInfo)
	private RelativeLayout rlDGWifiInfo;

	/*
	 * 东莞WiFi信号是否过弱
	 */
	private boolean badWifi = true;

	/**
	 * Set once initViews has wired the switch and list listeners.
	 */
	private boolean viewInitalized = false;

	private String m_wlanuserip = "";

	private int testwebsite = 0;

	/**
	 * Set by dgwifi_click before it enables the DG network. The CONNECTED broadcast reads it to
	 * start a full login rather than a plain online check, then clears it.
	 */
	private boolean dgwifiClick = false;

	/*
	 * 东莞WiFi认证状态，取值 1536~1543，同时作为界面更新的消息号
	 */
	private int dgWifiStatus = 1542;
	/*
	 * 标记广播接收器是否已登记
	 */
	private boolean hasRegister = false;
	/**
	 * Cache database for advertisements, opened in initWifiAd. Cached rows are shown before the
	 * network fetch returns.
	 */
	private DbUtils db;
	private HttpClient httpClient;
	/*
	 * 列表是否正在被触摸
	 */
	private boolean stopScan = false;

	/**
	 * Set after initAllData has done its first full setup.
	 */
	private boolean hasInitialized = false;

	/**
	 * Returns the last stored portal code. CheckNetThread also writes the field directly without
	 * going through the setter.
	 */
	public int getDgWifiStatus() {
		return dgWifiStatus;
	}

	/**
	 * Stores a new portal code and, if update is true, posts it to handler so the header is
	 * redrawn. The message number is the code itself, so every code used here needs a case in
	 * handleMessage for the UI to change.
	 */
	public void setDgWifiStatus(int dgWifiStatus, boolean update) {
		// Posts only when the value actually changes, so repeating the same code with update true
		// does not redraw. For example, 1540 followed by 1540 posts only once.
		if (update && this.dgWifiStatus != dgWifiStatus) {
			handler.sendEmptyMessage(dgWifiStatus);
		}
		// Always stored, even when update is false, so later checks in scanWifiPoints and
		// updateDgWifiStatus see the new code without any UI refresh.
		this.dgWifiStatus = dgWifiStatus;
	}

	/**
	 * Lets bindWifiList skip a rebuild while another is running instead of waiting for it, because
	 * scan broadcasts and state changes can overlap.
	 */
	private Lock wifiLock = new ReentrantLock();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later lifecycle methods use this reference instead of calling getActivity again.
		baseActivity = getActivity();
		Log.e("111", "WifiConnFragment -- onCreate");

		// Both managers are fetched from the hosting activity here, before any view or receiver
		// code uses them.
		mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiPreferences = getActivity().getSharedPreferences("wifi", 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("111", "WifiConnFragment -- onStart");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without attaching to the container, because the fragment
		// framework adds the view itself.
		View view = inflater.inflate(R.layout.activity_wificon, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the @ViewInject fields and binds the @OnClick and @OnItemClick handlers. Every
		// view field is null until this runs, so it has to come before initWifiAd and initViews.
		ViewUtils.inject(this);
		// 初始化广告
		initWifiAd();
		// Installs the listeners and starts the login service. This runs whether or not the page
		// is visible.
		initViews();
		// Receivers and the first list bind run here only if the page is already visible.
		// Otherwise setUserVisibleHint and onResume start scanning and receivers later.
		if (isVisible) {
			initAllData();
		}

	}

	/**
	 * Loads ads and starts scanning, registers the three receivers, then builds the list with
	 * checkdg true so that, if already on DG, a CheckNetThread confirms online state.
	 */
	private void initAllData() {
		initWifiAd(); // 初始化广告列表
		registerBroadCast(); // 注册广播监听
		bindWifiList(true); // 数据绑定
		hasInitialized = true;
	}

	/**
	 * Wires the Wi-Fi toggle and the list touch tracking, then starts the login service.
	 */
	private void initViews() {
		// 监听切换wifi按钮的状态
		btnWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch stays disabled until a Wi-Fi state broadcast reaches changeWifiState.
				// Cases 1 and 3 re-enable it, which blocks repeated toggles while the radio is
				// changing.
				buttonView.setEnabled(false);
				mWifiManager.setWifiEnabled(isChecked);
			}
		});
		ivDgInfiniteLevel.setImageResource(R.drawable.dgwifi_signaltype);
		// 记录列表的触摸状态
		lvWifiList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.e("lvWifiList");
				// DOWN and MOVE set stopScan, and any other action such as UP or CANCEL clears it.
				// Returning false leaves the event to the list's own scrolling and item clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					stopScan = true;
				} else {
					stopScan = false;
				}
				return false;
			}
		});

		viewInitalized = true;
		// setPackage makes the service intent explicit. Recent Android versions reject implicit
		// intents passed to startService.
		baseActivity.startService(new Intent("com.jalnerio.dginfinite.service.LoginService").setPackage(baseActivity.getPackageName()));
	}

	/**
	 * 获取当前用户打开的Wifi Point
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String getCurrentSSID() {
		// Returns the connected SSID without surrounding quotes, or null when there is no info or
		// the supplicant is in SCANNING. For example, a raw value with a quote at both ends, such
		// as "abc" in quotes, becomes abc.
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = null;
		if (info != null) {
			ssid = info.getSSID();
			// The char-array checks below index positions 0 and length-1, so an empty string has
			// to be excluded first.
			if (!IsEmptyOrNull.isNullOrEmpty(ssid)) {
				char[] arrStr = ssid.toCharArray();
				if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] != '\"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				} else if (arrStr[0] != '\"' && arrStr[arrStr.length - 1] == '\"') {
					ssid = ssid.substring(0, ssid.length() - 1);
				} else if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] == '\"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
			// While the supplicant is scanning, any leftover SSID is discarded so callers treat
			// the device as not connected to anything yet.
			if (info.getSupplicantState() == SupplicantState.SCANNING) {
				ssid = null;
			}
		}
		return ssid;
	}

	/**
	 * Runs on the thread that created the fragment and turns portal codes into header text and
	 * icon state. Background threads never touch views directly; they post codes here.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			// 1536 and 1540 both show the connecting text and icon. 1542 has no case, so posting
			// it leaves the header unchanged.
			case 1536:
				tvDGWifiStateInfo.setText("正在连接...");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING, true);
				break;
			case 1537:
				Date now = new Date();
				// The elapsed time is measured from beginLogin, which dgwifi_click sets. The
				// duration therefore includes network association as well as the portal request.
				long offset = now.getTime() - beginLogin.getTime();
				tvDGWifiStateInfo.setText("认证成功,认证耗时" + TimeUtil.getLoginTime(offset) + "秒");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
				break;
			case 1538:
				tvDGWifiStateInfo.setText("认证失败");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;
			case 1539:
				tvDGWifiStateInfo.setText("连接认证成功");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
				break;
			case 1540:
				tvDGWifiStateInfo.setText("正在连接...");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING, true);
				break;
			case 1541:
				tvDGWifiStateInfo.setText("点击认证上网");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;
			case 1543:
				tvDGWifiStateInfo.setText("认证失败,请检查您的路由器连接");
				ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
				break;
			// The ad result message. Only a code of 1 replaces the slides; any other code keeps
			// the cached ads shown by initWifiAd.
			case 1996619783: // 广告数据返回
				int code = b.getInt("code");
				if (code == 1) {
					List<AdvertisementInfo> adtInfos = (List<AdvertisementInfo>) b.getSerializable("adInfo1");
					slideimage.setAdvertisements(adtInfos);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新Wifi列表
	 */
	@SuppressWarnings("unchecked")
	private void bindWifiList(boolean checkdg) {
		// Rescans, then creates the adapter on first use or notifies it on later calls. If the
		// lock is already held the whole call is skipped, so a scan that arrives during a rebuild
		// is simply dropped.
		LogUtils.e("bindWifiList");
		if (wifiLock.tryLock()) {
			LogUtils.e("bindWifiList2");
			// checkdg is passed through. When true and the device is on DG, scanWifiPoints starts
			// a CheckNetThread; when false, it only redraws from the stored dgWifiStatus.
			scanWifiPoints(checkdg);
			if (wifiListAdapter == null) {
				// No adapter is created for an empty result, so the list stays hidden until a scan
				// finds at least one non-DG network.
				if (points.size() == 0) {
					// This early return has to release the lock itself; otherwise every later
					// tryLock would fail and the list would never refresh again.
					wifiLock.unlock();
					return;
				}
				// points is only cleared and refilled by scanWifiPoints, never reassigned after it
				// is created, so the same list instance is handed to the adapter and indexed by
				// onWifiListItemClick.
				wifiListAdapter = new CustomWifiInfoAdapter(mContext, points);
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
	 * Linear search for the saved configuration whose SSID matches the scan result according to
	 * WifiUtil.isSSIDEqual. Returns null when the network was never saved.
	 */
	public WifiConfiguration getWifiConfiguation(List<WifiConfiguration> configs, ScanResult scanResult) {
		WifiConfiguration wifiConfiguration;
		// Assumes configs is non-null; getConfiguredNetworks can return null while Wi-Fi is off,
		// and the exception is caught in scanWifiPoints.
		for (int i = 0; i < configs.size(); i++) {
			wifiConfiguration = configs.get(i);
			if (WifiUtil.isSSIDEqual(wifiConfiguration.SSID, scanResult.SSID)) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/*
	 * 实时扫描wifi
	 */
	@SuppressWarnings("unchecked")
	private void scanWifiPoints(boolean checkdg) {
		// Rebuilds points from the latest scan. It keeps one strongest entry per SSID, moves all
		// DG readings out into dgWifi, and updates the DG header area. Any exception is logged and
		// leaves points in whatever partly built state it reached.
		try {
			if (points != null) {
				points.clear();
			} else {
				points = new ArrayList<CustomWifiInfo>();
			}

			// badWifi starts true on each scan and is cleared only when a DG reading passes the
			// -75 threshold below.
			badWifi = true;
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
			Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
			String curConnectSSID = getCurrentSSID();
			// Cleared so a DG hotspot that has disappeared since the last scan no longer shows in
			// the header.
			dgWifi = null;
			if (!IsEmptyOrNull.isNullOrEmpty(scanResults)) {
				for (int i = 0; i < scanResults.size(); i++) {
					// Hidden networks with empty SSIDs are dropped from the returned list. The i--
					// step keeps the next element from being skipped after the shift.
					if (scanResults.get(i).SSID == null || scanResults.get(i).SSID.equals("")) {
						scanResults.remove(i);
						i--;
						continue;
					}
					String ssid = scanResults.get(i).SSID;
					ScanResult scanResult = scanResults.get(i);
					// 东莞WiFi信号，保留信号最强的一个
					if (WifiUtil.isDGWifiPoint(ssid)) {
						// DG readings never enter resultMap or points, so the list shows only
						// other networks and the DG hotspot is handled separately.
						WifiConfiguration wifiConfig = getWifiConfiguation(configs, scanResult);
						tvSSID.setText(ssid);
						if (dgWifi != null) {
							// A later DG reading replaces the kept one only if it is stronger and
							// at least -75. For example, readings of -80 then -70 keep -70 and
							// clear badWifi, while -90 then -80 keep -90.
							if (dgWifi.getSignalLevel() < scanResult.level && scanResult.level >= -75) {
								dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
								badWifi = false;
							}
						} else {
							dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
							// The first DG reading is always kept. It clears badWifi only if it is
							// strictly above -75, so a first reading of exactly -75 leaves the
							// weak-signal text in place.
							if (scanResult.level > -75) {
								badWifi = false;
							}
						}
					} else {
						// Duplicate SSIDs from several access points collapse to the strongest
						// one. For example, readings of -60 and -50 for the same name keep the -50
						// result.
						if (resultMap.containsKey(scanResult.SSID)) {
							ScanResult cacheScan = resultMap.get(scanResult.SSID);
							if (scanResult.level > cacheScan.level) {
								resultMap.put(cacheScan.SSID, scanResult);
							}
						} else {
							resultMap.put(scanResult.SSID, scanResult);
						}
					}
				}
				// HashMap order is arbitrary, so the sort that follows sets the final order.
				Iterator<Map.Entry<String, ScanResult>> iter = resultMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry<String, ScanResult> entry = iter.next();
					String key = entry.getKey();
					ScanResult scanResult = entry.getValue();
					WifiConfiguration wifiConfig = getWifiConfiguation(configs, scanResult);
					CustomWifiInfo wifiInfo = new CustomWifiInfo(scanResult, wifiConfig);

					// The entry for the current connection is marked with wifi status 3 and
					// becomes curAccessWifi, then goes to the front of points.
					if (WifiUtil.isSSIDEqual(wifiInfo.getSsid(), curConnectSSID)) {
						curAccessWifi = wifiInfo;
						wifiInfo.setWifiStatus(3);

						points.add(0, wifiInfo);
					} else {
						points.add(wifiInfo);
					}
				}

				Collections.sort(points, new Comparator<CustomWifiInfo>() {
					@Override
					public int compare(CustomWifiInfo lhs, CustomWifiInfo rhs) {
						// Entries whose isConnected() is true come first, and the rest go in
						// descending signal order. For example, -50 and -70 give rhs minus lhs,
						// -70 - (-50) = -20, so -50 comes first.
						return lhs.isConnected() ? -1000 : (rhs.isConnected() ? 1000 : (rhs.getSignalLevel() - lhs.getSignalLevel()));
					}
				});
				// When a DG hotspot is visible the header shows its level and state and the method
				// returns early, which skips the no-signal prompt below.
				if (dgWifi != null) {// DgWifi信号
					tvSSID.setClickable(false);
					tvSSID.setText(WifiUtil.getDgssid());
					ivDgInfiniteLevel.setVisibility(View.VISIBLE);
					ivDgInfiniteLevel.setImageLevel(WifiUtil.getLevel(dgWifi.getSignalLevel()));
					// Only when the device is already associated with DG does the header reflect
					// portal state; otherwise it offers the click-to-authenticate prompt.
					if (WifiUtil.isDGWifiPoint(curConnectSSID)) {
						curAccessWifi = dgWifi;
						// When checkdg is false, which is the scan broadcast path, the header is
						// redrawn from the stored code without a network probe, so periodic scans
						// do not start threads.
						if (checkdg) {
							new CheckNetThread().start();
						} else {
							// The success text with elapsed time is kept if it is already showing,
							// so a later scan does not overwrite it with the plain success text.
							if (dgWifiStatus == 1539) {
								String str = tvDGWifiStateInfo.getText().toString();
								if (!str.startsWith("认证成功,认证耗时")) {
									tvDGWifiStateInfo.setText("连接认证成功");
								}
								ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
							} else if (dgWifiStatus == 1536) {
								tvDGWifiStateInfo.setText("正在连接...");
							} else if (dgWifiStatus == 1540) {
								tvDGWifiStateInfo.setText("正在连接...");
							} else if (dgWifiStatus == 1543) {
								tvDGWifiStateInfo.setText("认证失败,点击重新认证或者检查您的路由器连接");
								ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
							} else if (dgWifiStatus == 1541 || dgWifiStatus == 1538) {
								tvDGWifiStateInfo.setText("点击认证上网");
								ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
							}
						}

						ivDgInfiniteLevel.setVisibility(View.VISIBLE);
					} else {
						ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
						tvDGWifiStateInfo.setText("点击认证上网");
					}
					// The weak-signal warning is written last, so it overrides whichever state
					// text was set above.
					if (badWifi) {
						tvDGWifiStateInfo.setText("检测到信号，但信号弱。为保证上网质量，请向信号源靠近");
					}

					return;
				}
				// Reached only when the scan had results but no DG reading: the level icon is
				// hidden and the SSID label becomes a link to SuggestWifiAddressActivity.
				ivDgInfiniteLevel.setVisibility(View.GONE);
				tvSSID.setClickable(true);
				tvSSID.setText("未检测到无线东莞信号，点击加盟东莞无限");
				tvSSID.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent suggestWifiAddressIntent = new Intent(mContext, SuggestWifiAddressActivity.class);
						startActivity(suggestWifiAddressIntent);
					}
				});
				tvDGWifiStateInfo.setText("");
			}
		} catch (Exception e1) {
			// Exceptions, such as a null configs list, end the rebuild silently. Callers then use
			// whatever points holds at that moment.
			e1.printStackTrace();
		}
	}

	/**
	 * 注册广播接收器
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void registerBroadCast() {
		// The hasRegister guard keeps repeated calls from onResume, setUserVisibleHint and
		// initAllData from registering each receiver twice.
		if (!hasRegister) {
			IntentFilter filter = new IntentFilter();
			wifisupplicantChange = new WifiSupplicantChange();
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			baseActivity.registerReceiver(wifisupplicantChange, filter);

			filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			connectivityChange = new ConnectivityChange();
			baseActivity.registerReceiver(connectivityChange, filter);
			/*
			 * 监听Wifi状态广播
			 */
			wifiStateReceiver = new WifiStateReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			baseActivity.registerReceiver(wifiStateReceiver, mFilter);
		}
		hasRegister = true;
	}

	/**
	 * 解除注册广播接收器
	 */
	private void unregisterBroadCast() {
		// unregisterReceiver throws for a receiver that is not registered, so the flag limits this
		// to receivers that registerBroadCast actually added.
		if (hasRegister) {
			baseActivity.unregisterReceiver(wifisupplicantChange);
			baseActivity.unregisterReceiver(connectivityChange);
			baseActivity.unregisterReceiver(wifiStateReceiver);
		}
		hasRegister = false;
	}

	/**
	 * 无网络时的广告
	 */
	private void getAdList_isConn() {
		// Requests type 1 ads and passes handler, so the callback can post its result. The ad case
		// in handleMessage reads code and adInfo1 from that message.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		AdvertisementInfoCallback aic = new AdvertisementInfoCallback(mContext);
		aic.getAdInfo_noConn(params, handler);
	}

	private List<NameValuePair> lstACPair;

	/**
	 * Opens the ad cache, shows any cached slides right away, then requests fresh ads and makes
	 * sure the periodic scan is running.
	 */
	private void initWifiAd() {
		lstACPair = new ArrayList<NameValuePair>();
		httpClient = new DefaultHttpClient();
		db = SqliteCache.getDBUtils(mContext, SqliteCache.ADSCACHE);
		try {
			// Creating the table first lets findAll below work on the first run, when no cache
			// exists yet.
			db.createTableIfNotExist(AdvertisementInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			List<AdvertisementInfo> adtInfos = db.findAll(AdvertisementInfo.class);
			if (adtInfos != null && adtInfos.size() > 0) {
				slideimage.setAdvertisements(adtInfos);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		getAdList_isConn();

		// Scans start 1 second after scheduling and repeat every 5 seconds. Each completed scan
		// comes back as a SCAN_RESULTS_AVAILABLE broadcast, which WifiStateReceiver handles.
		if (wifiScanThread == null || wifiScanThread.isTerminated()) {
			wifiScanThread = Executors.newSingleThreadScheduledExecutor();
			wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5, TimeUnit.SECONDS);
		}

	}

	/**
	 * Finds the list entry matching ssid, or returns null for a null or empty ssid, before the
	 * first scan, or when the SSID is absent. DG SSIDs are kept out of points, so they normally
	 * return null here.
	 */
	public CustomWifiInfo getWifiInfo(String ssid) {
		if (points != null && !IsEmptyOrNull.isNullOrEmpty(ssid)) {
			for (CustomWifiInfo point : points) {
				if (WifiUtil.isSSIDEqual(point.getSsid(), ssid)) {
					return point;
				}
			}
		}
		return null;
	}

	/**
	 * Sets which entry counts as connected. If a different entry was current, its wifi status is
	 * reset to 0 first so the list shows only one active row. Passing null clears the selection.
	 */
	public void setCurConnWifiInfo(CustomWifiInfo curwifiinfo) {
		if ((curAccessWifi != null) && curAccessWifi != curwifiinfo) {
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
	 * Re-probes the internet only when the DG entry has reached wifi status 3 and the stored code
	 * is already 1539. Other combinations do nothing.
	 */
	public void updateDgWifiStatus(int status) {
		if (status == 3) {
			if (dgWifiStatus == 1539) {
				new CheckNetThread().start();
			}
		}
	}

	/**
	 * Shows the active network type, and during Wi-Fi IP acquisition marks the current entry with
	 * wifi status 2.
	 */
	private void updateActiveNetwokeInfo() {
		NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
		if (activeInfo == null) {
			tvDGWifiStateInfo.setText("");
		} else {
			if (activeInfo.getTypeName().equalsIgnoreCase("mobile")) {
				tvActiveNetworkInfo.setText("当前采用数据网络");
			} else if (activeInfo.getTypeName().equalsIgnoreCase("wifi")) {
				// Wifi status 2 is set only while DHCP is in progress, and only if a current entry
				// is known.
				if (activeInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR && curAccessWifi != null) {
					curAccessWifi.setWifiStatus(2);
					if (WifiUtil.isDGWifiPoint(curAccessWifi.getSsid())) {
						tvDGWifiStateInfo.setText("正在获取IP地址...");
					}
				}
				if (wifiListAdapter != null) {
					wifiListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * wifi状态：0 关闭中 1 已关闭 2 开启中 3 已开启
	 * 
	 * @param wifiState
	 */
	private void changeWifiState(int wifiState) {
		// The values follow WifiManager's WIFI_STATE constants: 0 disabling, 1 disabled, 2
		// enabling, 3 enabled. Unknown states, including the -88 default supplied by the receiver,
		// fall through with no change.
		switch (wifiState) {
		case 0: // WIFI关闭中..
			btnWifiSwitch.setChecked(false);
			btnWifiSwitch.setEnabled(false);
			btnWifiSwitch.setClickable(false);
			rlNetworkInfo.setVisibility(View.VISIBLE);
			rlDGWifiInfo.setVisibility(View.GONE);
			tvActiveNetworkInfo.setText("WIFI关闭中...");
			lvWifiList.setVisibility(View.GONE);
			break;
		case 1: // WIFI已关闭
			// Turning Wi-Fi off resets the portal code to 1542 without posting it, so the header
			// is not redrawn until Wi-Fi comes back.
			dgWifiStatus = 1542;
			btnWifiSwitch.setChecked(false);
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(false);
			rlNetworkInfo.setVisibility(View.VISIBLE);
			rlDGWifiInfo.setVisibility(View.GONE);
			tvActiveNetworkInfo.setText("");
			lvWifiList.setVisibility(View.GONE);
			ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
			updateActiveNetwokeInfo();
			break;
		case 2: // WIFI开启中..
			btnWifiSwitch.setChecked(true);
			btnWifiSwitch.setEnabled(false);
			btnWifiSwitch.setClickable(false);
			rlNetworkInfo.setVisibility(View.VISIBLE);
			rlDGWifiInfo.setVisibility(View.GONE);
			tvActiveNetworkInfo.setText("WIFI开启中...");
			lvWifiList.setVisibility(View.GONE);
			break;
		case 3: // WIFI已开启
			btnWifiSwitch.setChecked(true);
			btnWifiSwitch.setEnabled(true);
			btnWifiSwitch.setClickable(false);
			stopScan = false;
			// When Wi-Fi comes back on, the code is reset and the list rebuilt with checkdg true,
			// so an existing DG association is probed again.
			dgWifiStatus = 1542;
			bindWifiList(true);
			rlDGWifiInfo.setVisibility(View.VISIBLE);
			rlNetworkInfo.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.personsetting)
	public void personsetting_click(View view) {
		// Delegates to the application object's toggle.
		MyApplication myapp = (MyApplication) getApplication();
		myapp.toggle();
	}

	/**
	 * 一键认证
	 * 
	 * @param view
	 */
	@OnClick(R.id.rlDGWifiInfo)
	public void dgwifi_click(View view) {
		// Handles the DG header tap. If already on DG it runs the portal login; otherwise it joins
		// the DG hotspot and lets the CONNECTED broadcast start the login. Nothing happens if no
		// DG hotspot has been scanned.
		String currentSSID = getCurrentSSID();
		// The start time is recorded before either branch so the 1537 message can report the full
		// duration.
		beginLogin = new Date();
		if (WifiUtil.isDGWifiPoint(currentSSID)) {
			new AutoConnectThread().start();
		} else if (dgWifi != null) { // 未检测到东莞无线信号时不连接
			dgwifiClick = true;
			// A networkId of -1 means there is no saved configuration, so an open network with an
			// empty key is added first and its new id kept on dgWifi.
			if (dgWifi.networkId == -1) {
				int networkId = mWifiManager.addNetwork(WifiUtil.createWifiInfo(mWifiManager, dgWifi.getSsid(), "", WifiUtil.TYPE_NONE));
				dgWifi.setNetworkId(networkId);
			}
			// Passing true to enableNetwork disables the other saved networks so the device moves
			// to DG.
			mWifiManager.enableNetwork(dgWifi.getNetworkId(), true);
		}
	}

	@OnItemClick(R.id.lvWifiList)
	public void onWifiListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes points directly, which matches the rows because the adapter was built
		// from that list.
		CustomWifiInfo wifiInfo = points.get(position);
		dgwifiClick = false;
		// Comparison is by reference: curAccessWifi is set to one of the points entries when the
		// connection is detected.
		if (curAccessWifi == wifiInfo) {
			toast("wifi已连接，请勿重复连接");
		} else {
			showDialog(wifiInfo, wifiInfo.getSecurityLevel(), position);
		}
	}

	private Dialog connDia = null;

	/*
	 * 一个锁对象，保证同一时间只能有一个连接线程
	 */
	Lock lock = new ReentrantLock();

	/*
	 * 后台连接线程并检查网络状态
	 * 最多尝试5次
	 */
	public class AutoConnectThread extends Thread {
		/**
		 * Counts login rounds; run stops after 5 rounds or as soon as a round reports online.
		 */
		private int tretryCounter = 0;
		private int NETWORK_STATUS_UNKNOWN = 0;
		private int NETWORK_STATUS_ONLINE = 1;
		private int NETWORK_STATUS_OFFLINE = 2;
		private int NETWORK_STATUS_ROUTEERROR = 3;
		private int NETWORK_STATUS_AUTSERVERERROR = 3;
		/**
		 * Becomes online only inside doLogin, which lets run tell a fresh portal login, shown with
		 * elapsed time, from a connection that was already online.
		 */
		private int NETWORK_STATUS = NETWORK_STATUS_UNKNOWN;

		private boolean update = true;

		public AutoConnectThread() {
		}

		public AutoConnectThread(boolean updateUI) {
			this.update = updateUI;
		}

		/**
		 * Even indexes return the first test site and odd indexes return the second. The Date
		 * created here is not used.
		 */
		public String getTestWebSite(int index) {
			Date d = new Date();
			if ((index % 2) == 0)
				return "http://www.haosou.com/";
			else
				return "http://www.baidu.com";
		}

		/**
		 * Fetches the test page. A meta-refresh page means the portal intercepted the request, so
		 * its redirect parameters are saved and offline is returned. Any other body means online,
		 * and a null stream or exception means a route error.
		 */
		public int testCanConnectInternet() {
			try {
				HttpUtils http = new HttpUtils();
				ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, getTestWebSite(0));
				if (responseStream != null) {
					String result = responseStream.readString();
					// The portal's redirect page is recognised by this fragment of markup; a real
					// page from the test site does not contain it.
					if (result.contains("</TITLE><META http-equiv=refresh content=")) {
						// 从网关的跳转地址中提取认证参数
						String strLocation = result.substring(result.indexOf(";URL=") + 5, result.indexOf("></HEAD><BODY>") - 1);
						// Only the query string is kept. For example, a redirect target ending in
						// ?a=1&b=2 leaves a=1&b=2, which the next line splits into the pairs (a,1)
						// and (b,2).
						strLocation = strLocation.substring(strLocation.indexOf("?") + 1);
						String[] arrParameterPairs = strLocation.split("&");
						// lstACPair is shared with doLogin, which copies these pairs into its
						// POST, so this must run before doLogin in the same round.
						lstACPair.clear();
						for (int i = 0; i < arrParameterPairs.length; i++) {
							String[] paraPair = arrParameterPairs[i].split("=");
							lstACPair.add(new BasicNameValuePair(paraPair[0], paraPair[1]));
						}
						Log.e("111", "getmac() == NETWORK_STATUS_OFFLINE");
						return NETWORK_STATUS_OFFLINE;
					} else {
						Log.e("111", "getmac() == NETWORK_STATUS_ONLINE");
						return NETWORK_STATUS_ONLINE;
					}
				} else {
					Log.e("111", "getmac() == NETWORK_STATUS_ROUTEERROR == null ");
					return NETWORK_STATUS_ROUTEERROR;
				}
			} catch (Exception e) {
				Log.e("111", "getmac() == NETWORK_STATUS_ROUTEERROR");
				return NETWORK_STATUS_ROUTEERROR;
			}
		}

		@Override
		public void run() {
			// tryLock lets only one login run at a time. A thread started while another holds the
			// lock returns immediately and changes nothing.
			if (lock.tryLock()) {
				int status = 0;
				// 认证提交连接
				while (tretryCounter < 5) {
					// 1540 is posted at the start of each round, but setDgWifiStatus posts only on
					// a change, so later rounds redraw only if the code moved in between.
					setDgWifiStatus(1540, true);

					// 测试是否能上网
					status = testCanConnectInternet();
					if (status == NETWORK_STATUS_ONLINE) {
						break;
					} else {
						// 1536 is stored silently here; doLogin then posts 1536 to handler itself.
						setDgWifiStatus(1536, false);
						status = doLogin();
						if (status == NETWORK_STATUS_ONLINE) {
							break;
						}
					}
					// A round ends in a retry when neither the probe nor the login reported
					// online. The final status is whatever the last step of the fifth round
					// returned.
					tretryCounter++;
				}
				// The final status decides which code is stored and posted after the loop.
				if (status == NETWORK_STATUS_ROUTEERROR) {
					// 路由器或网络异常
					setDgWifiStatus(1543, true);
				} else if (status == NETWORK_STATUS_ONLINE) {
					// 已上网；刚认证成功时显示认证耗时
					setDgWifiStatus(1539, NETWORK_STATUS != NETWORK_STATUS_ONLINE);
					// After a successful doLogin, 1539 is stored without posting and 1537 is sent
					// instead, so the header shows the login duration rather than the plain
					// success text.
					if (NETWORK_STATUS == NETWORK_STATUS_ONLINE)
						handler.sendEmptyMessage(1537);
				} else if (status == NETWORK_STATUS_OFFLINE) {
					// 未认证
					setDgWifiStatus(1541, true);
				} else if (status == NETWORK_STATUS_UNKNOWN) {
					// Reached when doLogin parsed the server response and neither branch changed
					// its initial value.
					setDgWifiStatus(1542, true);
				} else if (status == NETWORK_STATUS_AUTSERVERERROR) {
					// 认证失败
					setDgWifiStatus(1538, true);
				}
				// Released only after the final code has been posted, so a new login cannot start
				// until this one has reported.
				lock.unlock();
			}
		}

		/**
		 * Posts the portal's captured redirect parameters plus the cached username and password as
		 * a form to the sign-in endpoint. A JSON result of 1 means online; any other result, a
		 * non-200 status or unparsable JSON means offline.
		 */
		private int doLogin() {
			handler.sendEmptyMessage(1536);
			// 创建用户登陆的url链接
			String serverUrl = new StringBuilder(Constants.WIFIPORTAL_URL).append("/signinforapp").toString();
			HttpPost post = new HttpPost(serverUrl);

			try {
				// The gateway's redirect pairs come first, followed by the credentials read from
				// the preference cache.
				List<NameValuePair> lstPostParams = new ArrayList<NameValuePair>();
				// 保留原始网关认证参数
				lstPostParams.addAll(lstACPair);
				// 创建登陆参数
				String username = SharePreferencesCache.getCacheValue(mContext, SharePreferencesCache.SP_USER_USERNAME);
				String password = SharePreferencesCache.getCacheValue(mContext, SharePreferencesCache.SP_USER_PASSWORD);
				lstPostParams.add(new BasicNameValuePair("username", username));
				lstPostParams.add(new BasicNameValuePair("password", password));
				// The form is encoded as UTF-8. An encoding failure is caught by the outer handler
				// below.
				post.setEntity(new UrlEncodedFormEntity(lstPostParams, "UTF-8"));
				// A fresh client is made for each attempt. This local hides the fragment's
				// httpClient field.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(post);
					// Only an HTTP 200 response is parsed; any other status is treated as offline,
					// which lets run retry.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpResonseEntity = response.getEntity();
						String msg = EntityUtils.toString(httpResonseEntity);
						// Stays unknown only if neither branch of the result check runs.
						int rst1 = NETWORK_STATUS_UNKNOWN;
						try {
							JSONObject jo = new JSONObject(msg);
							int result = jo.getInt("result");
							// A result of 1 also sets NETWORK_STATUS, which run uses to choose the
							// timed-success message.
							if (result == 1) {
								rst1 = NETWORK_STATUS_ONLINE;
								NETWORK_STATUS = NETWORK_STATUS_ONLINE;
							} else {
								rst1 = NETWORK_STATUS_OFFLINE;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not JSON, or has no integer result field, is treated
							// as still offline.
							rst1 = NETWORK_STATUS_OFFLINE;
						}

						return rst1;
					} else {
						return NETWORK_STATUS_OFFLINE;
					}
				} catch (ClientProtocolException e) {
					// Protocol errors count as offline, which is retried, while I/O errors count
					// as a route error.
					return NETWORK_STATUS_OFFLINE;
				} catch (IOException e) {
					return NETWORK_STATUS_ROUTEERROR;
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding failure is reported with the auth-server-error code.
				return NETWORK_STATUS_AUTSERVERERROR;
			}
		}

	}

	/*************************
	 * CHECK IF THE ROUTER CAN CONNECT TO INTERNET
	 ***********************/

	class CheckNetThread extends Thread {

		/**
		 * Not read inside this class.
		 */
		private int counter = 0;
		private boolean updateState = true;

		public CheckNetThread() {
		}

		public CheckNetThread(boolean updateState) {
			this.updateState = updateState;
		}

		/**
		 * Same alternation as in AutoConnectThread: even indexes give the first test site and odd
		 * indexes the second.
		 */
		public String getTestWebSite(int index) {
			Date d = new Date();
			if ((index % 2) == 0)
				return "http://www.haosou.com/";
			else
				return "http://www.baidu.com";
		}

		/**
		 * Returns 1541 when the portal intercepts the request, when the stream is null, or on any
		 * exception, and returns 1539 only when a normal page comes back. Every failure therefore
		 * looks like the not-authenticated state.
		 */
		public int checkNet() {
			// The site index is taken from the fragment's testwebsite field.
			String testUrl = getTestWebSite(testwebsite);
			try {
				HttpUtils http = new HttpUtils();
				ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, testUrl);
				if (responseStream != null) {
					String result = responseStream.readString();
					if (result.contains("</TITLE><META http-equiv=refresh content=")) {
						Log.e("111", "checkNet() == off ==  " + result);
						Log.e("111", "checkNet() == off ==  ");
						return 1541;
					} else {
						Log.e("111", "checkNet() == on == ");
						Log.e("111", "checkNet() == on == " + result);
						return 1539;
					}
				} else {
					Log.e("111", "checkNet() == responseStream ==  ");
					return 1541;
				}
			} catch (Exception e) {
				Log.e("111", "checkNet() == Exception");
				return 1541;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() { // Thread entry point
			// The probe result is written straight into dgWifiStatus, without setDgWifiStatus, so
			// it is stored before the message is handled.
			dgWifiStatus = checkNet();
			// Unlike setDgWifiStatus, this posts every time, even when the code has not changed,
			// so each check redraws the header.
			if (dgWifiStatus == 1539) {
				handler.sendEmptyMessage(1539);
			} else {
				handler.sendEmptyMessage(1541);
			}
		}
	}

	/**
	 * 监听认证（supplicant）状态变化，更新当前连接AP的状态
	 */
	public class WifiSupplicantChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Maps the active network's detailed state onto the current entry's wifi status: 1
			// connecting or authenticating, 2 obtaining IP, 3 connected, 0 disconnected. Nothing
			// changes while there is no active network.
			SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			NetworkInfo netinfo = mConnectivityManager.getActiveNetworkInfo();
			String curSSID = getCurrentSSID();
			// The current SSID is first looked up in points. A DG SSID is not stored there, so it
			// falls through to the DG branch.
			CustomWifiInfo ap = getWifiInfo(curSSID);
			if (netinfo != null) {
				if (ap != null) {
					setCurConnWifiInfo(ap);
				} else if (curSSID != null && WifiUtil.isDGWifiPoint(curSSID)) {
					// Selects dgWifi as current when the SSID is a DG point. This may be null if
					// no DG reading was in the last scan.
					setCurConnWifiInfo(dgWifi);
				}

				if (curAccessWifi != null) {
					NetworkInfo.DetailedState detailState = netinfo.getDetailedState();
					if (detailState == NetworkInfo.DetailedState.AUTHENTICATING) {
						curAccessWifi.setWifiStatus(1);
					} else if (detailState == NetworkInfo.DetailedState.CONNECTING) {
						curAccessWifi.setWifiStatus(1);
					} else if (detailState == NetworkInfo.DetailedState.CONNECTED) {
						curAccessWifi.setWifiStatus(3);
					} else if (detailState == NetworkInfo.DetailedState.DISCONNECTED) {
						curAccessWifi.setWifiStatus(0);
					} else if (detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						curAccessWifi.setWifiStatus(2);
					}

					// The DG entry's new wifi status is passed on so that a status of 3 with the
					// stored code 1539 triggers an online re-check.
					if (curAccessWifi == dgWifi) {
						updateDgWifiStatus(curAccessWifi.getWifiStatus());
					}
				}
				// Runs whenever there is an active network, even if no entry was identified, so
				// rows updated elsewhere are redrawn.
				if (wifiListAdapter != null)
					wifiListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Updates the network type label on every connectivity broadcast and marks the current entry
	 * with wifi status 2 during Wi-Fi DHCP.
	 */
	public class ConnectivityChange extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
			// With no active network both labels are reset; the DG state text is cleared and the
			// no-connection text is shown.
			if (activeInfo == null) {
				tvDGWifiStateInfo.setText("");
				tvActiveNetworkInfo.setText("当前无网络连接");
			} else {
				if (activeInfo.getTypeName().equalsIgnoreCase("mobile")) {
					tvActiveNetworkInfo.setText("当前采用数据网络");
				} else if (activeInfo.getTypeName().equalsIgnoreCase("wifi")) {
					// Only the IP acquisition step is handled here; the other Wi-Fi states are
					// handled by WifiSupplicantChange and WifiStateReceiver.
					if (activeInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						String currentSSID = getCurrentSSID();
						if (curAccessWifi != null) {
							curAccessWifi.setWifiStatus(2);
							if (WifiUtil.isDGWifiPoint(currentSSID)) {
								tvDGWifiStateInfo.setText("正在获取IP地址...");
							}
						}
					}
					if (wifiListAdapter != null) {
						wifiListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/*************************
	 * 监听wifi状态的广播接收器
	 * <p>
	 * 1. 监听WIFI状态,同时也监听当前连接的接入点
	 * 2.wifi未开启时，拒绝用户的一些如认证连接等操作
	 * <p>
	 ************************/
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Three actions are handled: Wi-Fi enable state goes to changeWifiState, finished
			// scans rebuild the list without probing, and network state drives the current entry
			// and may start a probe or login thread.
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// -88 is used when the extra is missing; changeWifiState ignores it through its
				// default case.
				int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -88);
				changeWifiState(newState);
			} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				// checkdg is false, so the periodic scans every 5 seconds redraw from stored state
				// and do not start network probes.
				bindWifiList(false);
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null && networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
					// On disconnect the current entry goes to wifi status 0. If that entry was the
					// DG one, the stored code goes to 1542 and is posted.
					if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
						if (curAccessWifi != null) {
							curAccessWifi.setWifiStatus(0);
						}
						if (curAccessWifi == dgWifi) {
							// This also runs when both curAccessWifi and dgWifi are null, since
							// the comparison is by reference.
							setDgWifiStatus(1542, true);
						}
					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {

					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						String curSSID = getCurrentSSID();
						CustomWifiInfo curWifiInfo = getWifiInfo(curSSID);
						// May set null for a DG SSID, because DG is not in points. That selects
						// the else branch below, which shows DG IP acquisition text.
						setCurConnWifiInfo(curWifiInfo);
						if (curAccessWifi != null) {
							curAccessWifi.setWifiStatus(2);
							// A non-DG network is taking an address, so the DG header text is
							// cleared and the icon goes back to the one-key state.
							tvDGWifiStateInfo.setText("");
							ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
						} else {
							if (WifiUtil.isDGWifiPoint(curSSID)) {
								tvDGWifiStateInfo.setText("正在获取IP地址...");
								ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING, true);
							} else {
								tvDGWifiStateInfo.setText("");
							}
						}
					} else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						// The broadcast's own WifiInfo is preferred; the manager is queried only
						// when the extra is absent.
						WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						String ssid;
						if (wifiInfo != null) {
							ssid = wifiInfo.getSSID();
						} else {
							ssid = getCurrentSSID();
						}

						// For a non-DG network the entry becomes current with wifi status 3 and
						// the list is rebuilt with checkdg true. The method then returns, so the
						// notify at the end is skipped.
						CustomWifiInfo point = getWifiInfo(ssid);
						setCurConnWifiInfo(point);
						stopScan = false;
						if (point != null) {
							tvDGWifiStateInfo.setText("");
							curAccessWifi.setWifiStatus(3);
							// Because checkdg is true, the rebuild also probes DG if
							// scanWifiPoints finds the device on a DG point.
							bindWifiList(true);
							return;
						} else {
							// Connecting to DG leads to a full login if the user tapped the DG
							// header, and to just an online check if the connection came about
							// some other way. dgwifiClick is cleared after either one.
							if (WifiUtil.isDGWifiPoint(ssid)) {
								tvSSID.setText(WifiUtil.getDgssid());
								tvDGWifiStateInfo.setText("正在连接...");
								if (dgwifiClick) {
									new AutoConnectThread().start();
								} else {
									LogUtils.e("network changed checknet");
									new CheckNetThread().start();
								}
								dgwifiClick = false;
							}
						}
					}
					if (wifiListAdapter != null) {
						wifiListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void showDialog(CustomWifiInfo wifiInfo, int type, int position) {
		// Only one connect dialog can be open; taps while one is showing are ignored.
		if (connDia == null || !connDia.isShowing()) {
			dialogWifiInfo = wifiInfo;
			connDia = new WifiConnectDialog(mContext, wifiInfo);
			connDia.show();
		}
	}

	/**
	 * 用于实时扫描wifi的任务
	 */
	private class WifiScan implements Runnable {

		@Override
		public void run() {
			try {
				// Exceptions from startScan are swallowed. An uncaught exception in a
				// scheduleAtFixedRate task would cancel every later run.
				mWifiManager.startScan();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible comes from BaseFragment. Pages that are resumed but hidden do not scan or
		// listen.
		if (isVisible) {
			// The scanner is rebuilt after onPause shut it down, because a shut-down executor
			// cannot be rescheduled.
			if (wifiScanThread == null || wifiScanThread.isTerminated()) {
				wifiScanThread = Executors.newSingleThreadScheduledExecutor();
				wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5, TimeUnit.SECONDS);
			}
			registerBroadCast();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// shutdownNow stops future scan runs. The next visible resume or visibility change creates
		// a new executor.
		if (wifiScanThread != null)
			wifiScanThread.shutdownNow();
		// Receivers are removed while paused, so broadcasts do not touch this page's views while
		// it is in the background.
		unregisterBroadCast();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView there are no views, and onViewCreated does the setup once they
		// exist.
		if (getView() == null) // 界面尚未创建，onViewCreated时初始化
			return;
		// Becoming visible restarts the scan schedule, the ad slideshow and the receivers.
		// Becoming hidden stops all three, in the same pattern as onResume and onPause.
		if (isVisibleToUser) {
			if (wifiScanThread == null || wifiScanThread.isTerminated()) {
				wifiScanThread = Executors.newSingleThreadScheduledExecutor();
				wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5, TimeUnit.SECONDS);
			}
			if (slideimage != null)
				slideimage.startPlay();
			registerBroadCast();
		} else {
			if (wifiScanThread != null)
				wifiScanThread.shutdownNow();
			if (slideimage != null)
				slideimage.stopPlay();
			unregisterBroadCast();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("onDestory");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.e("onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.e("onDetach");
	}

}
