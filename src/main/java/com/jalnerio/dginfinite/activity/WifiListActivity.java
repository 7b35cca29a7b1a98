/*
 * Shows a Wi-Fi list screen with one extra panel for access points that WifiUtil.isDGWifiPoint
 * accepts, and runs a captive-portal login on that network. A scheduled executor calls startScan
 * every five seconds, and three broadcast receivers react to scan, supplicant, connectivity and
 * Wi-Fi state changes. They rebuild the shared points list, track the connected entry in
 * curAccessWifi and update the panel text. Worker threads fetch a probe page over HTTP and post
 * integer codes to the main-thread handler, which sets the panel label and icon state. Receivers
 * and the scan executor start in onStart/onResume and stop in onPause.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.CustomWifiInfoAdapter;
import com.jalnerio.dginfinite.callback.NetCallback;
import com.jalnerio.dginfinite.dialog.WifiConnectDialog;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.jalnerio.dginfinite.entity.SimpleJsonData;
import com.jalnerio.dginfinite.utils.DialogUtil;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.TimeUtil;
import com.jalnerio.dginfinite.utils.WifiUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.selladex.views.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiListActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    /**
     * Handler message codes for the login probe: AutoConnectThreads posts START, then OFFLINE,
     * ROUTEERROR or ONLINE_HASLOGON, and handleMessage has a case for each.
     */
    public static final int NETWORK_STATUS_OFFLINE = 1001;
    public static final int NETWORK_STATUS_ONLINE_HASLOGON = 1003;
    public static final int NETWORK_STATUS_ROUTEERROR = 1002;
    public static final int NETWORK_STATUS_START = 1004;
    public static final String TAG = "WifiListActivity";
    private boolean badWifi = true;//记录信号是否较弱
    /**
     * Held by AutoConnectThreads.run so only one login probe runs at a time; a second thread that
     * fails tryLock simply ends.
     */
    private Lock lock = new ReentrantLock();
    private Map<String, String> lstACPairMap = new HashMap<String, String>();//自动认证时从跳转地址解析出的参数
    /**
     * Passed to CheckNetThread.getTestWebSite; with 1 (odd) the check always uses the second of
     * its two probe URLs.
     */
    private int testwebsite = 1;
    /**
     * Set when the panel is tapped while not on the DG network; the next CONNECTED broadcast for a
     * DG SSID reads it to start the login directly, then clears it.
     */
    private boolean dgwifiClick = false;

    @ViewInject(R.id.btnWifiSwitch)
    private SwitchButton btnWifiSwitch;

    @ViewInject(R.id.lvWifiList)
    private ListView lvWifiList;

    @ViewInject(R.id.rlNetworkInfo)
    private RelativeLayout rlNetworkInfo;

    @ViewInject(R.id.tvActiveNetworkInfo)
    private TextView tvActiveNetworkInfo;

    @ViewInject(R.id.rlDGWifiInfo)
    private RelativeLayout rlDGWifiInfo;

    @ViewInject(R.id.tvSSID)
    private TextView tvSSID;

    @ViewInject(R.id.tvDGWifiStateInfo)
    private TextView tvDGWifiStateInfo;

    @ViewInject(R.id.ivDgInfiniteLevel)
    private ImageView ivDgInfiniteLevel;

    private WifiSupplicantChange wifisupplicantChange;
    private ConnectivityChange connectivityChange;
    private WifiStateReceiver wifiStateReceiver;

    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    private List<CustomWifiInfo> points;
    private CustomWifiInfo curAccessWifi;
    private CustomWifiInfo dgWifi;
    private CustomWifiInfoAdapter wifiListAdapter;
    /**
     * Integer DG login state that the handler and scanWifiPoints compare against literal codes;
     * 1542 is the value restored when Wi-Fi turns off or on and when the DG network disconnects.
     */
    private int dgWifiStatus = 1542;
    private boolean hasRegister = false;

    public int getDgWifiStatus() {
        return dgWifiStatus;
    }

    /**
     * Posts the new code to the handler only when update is true and the value differs from the
     * stored one. The comparison runs before the assignment, so it tests the old value: 1541 then
     * 1539 posts 1539 once, and a second 1539 posts nothing. Worker threads call this, and the
     * posted message lets the UI change run on the handler's thread.
     */
    public void setDgWifiStatus(int dgWifiStatus, boolean update) {
        if (update && this.dgWifiStatus != dgWifiStatus) {
            handler.sendEmptyMessage(dgWifiStatus);
        }
        this.dgWifiStatus = dgWifiStatus;
    }

    /**
     * Written by the list touch listener and on Wi-Fi enable or connect; nothing in the methods
     * here reads it back.
     */
    private boolean stopScan = false;

    /**
     * Guards bindWifiList so a list rebuild does not start while another thread holds it; callers
     * that cannot take it skip the refresh instead of waiting.
     */
    private Lock wifiLock = new ReentrantLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        setTitle("网络连接");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Field injection runs on every onStart, before initViews reads the injected views.
        ViewUtils.inject(this);
        initViews();
        initAllData();
    }

    private void initAllData() {
        initWifiAd();
        // registerBroadCast and initWifiAd are both guarded, so the repeat calls from onResume
        // right after onStart do not register twice or create a second executor.
        registerBroadCast();
        // true makes scanWifiPoints start a CheckNetThread when the device is already on a DG
        // point.
        bindWifiList(true);
    }

    private void initViews() {
        btnWifiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The switch stays disabled until changeWifiState receives WIFI_STATE_DISABLED or
                // WIFI_STATE_ENABLED and enables it again.
                buttonView.setEnabled(false);
                mWifiManager.setWifiEnabled(isChecked);
            }
        });
        ivDgInfiniteLevel.setImageResource(R.drawable.dgwifi_signaltype);
        lvWifiList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.e("lvWifiList");
                // stopScan is true while a finger is down or moving on the list, false on any
                // other action; returning false leaves scrolling and item clicks to the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE)
                    stopScan = true;
                else
                    stopScan = false;
                return false;
            }
        });
    }

    /**
     * Returns the SSID of the current connection without surrounding quotes, or null when there is
     * no connection info or the supplicant is still scanning. Example: the platform reports
     * "\"Home\"" (quoted), the both-quotes branch takes substring(1, length-1) and gives Home. The
     * result is what the DG check and the list matching compare against.
     */
    private String getCurrentSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = null;
        if (info != null) {
            ssid = info.getSSID();
            if (!IsEmptyOrNull.isNullOrEmpty(ssid)) {
                char[] arrStr = ssid.toCharArray();
                if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] != '\"')
                    ssid = ssid.substring(1, ssid.length() - 1);
                else if (arrStr[0] != '\"' && arrStr[arrStr.length - 1] == '\"')
                    ssid = ssid.substring(0, ssid.length() - 1);
                else if (arrStr[0] == '\"' && arrStr[arrStr.length - 1] == '\"')
                    ssid = ssid.substring(1, ssid.length() - 1);
            }
            // While the supplicant is scanning, the reported SSID is discarded, so callers treat
            // the device as unconnected.
            if (info.getSupplicantState() == SupplicantState.SCANNING) {
                ssid = null;
            }
        }
        return ssid;
    }

    /**
     * Rebuilds points from the latest scan and shows it in the list. The adapter is created once,
     * on the first call where points is non-empty, and wraps that same list object. scanWifiPoints
     * later clears and refills it in place, so notifyDataSetChanged is enough for the adapter to
     * see new content.
     */
    private void bindWifiList(boolean checkdg) {
        LogUtils.e("bindWifiList");
        if (wifiLock.tryLock()) {
            LogUtils.e("bindWifiList2");
            scanWifiPoints(checkdg);
            if (wifiListAdapter == null) {
                // On an empty first result the list stays hidden and no adapter exists yet; a
                // later scan with results creates it.
                if (points.size() == 0) {
                    lvWifiList.setVisibility(View.GONE);
                    return;
                }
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
     * Linear search for the first saved configuration whose SSID matches the scan result under
     * WifiUtil.isSSIDEqual; returns null when the network was never saved.
     */
    public WifiConfiguration getWifiConfiguation(List<WifiConfiguration> configs, ScanResult scanResult) {
        WifiConfiguration wifiConfiguration = null;
        for (int i = 0; i < configs.size(); i++) {
            WifiConfiguration config = configs.get(i);
            if (WifiUtil.isSSIDEqual(config.SSID, scanResult.SSID)) {
                wifiConfiguration = config;
                break;
            }
        }
        return wifiConfiguration;
    }

    /**
     * Splits the raw scan into DG points, kept as the single dgWifi, and the other SSIDs, kept in
     * points, then updates the DG panel. Any exception, for example from null platform lists, is
     * printed and the method returns with whatever was built so far. When the scan list is empty,
     * only the clearing at the top happens and the panel text is left as it was.
     */
    private void scanWifiPoints(boolean checkdg) {
        try {
            // points is cleared rather than replaced because the adapter keeps a reference to this
            // same list.
            if (points != null) {
                points.clear();
            } else
                points = new ArrayList<CustomWifiInfo>();
            // Weak until a DG point strong enough is seen below.
            badWifi = true;
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
            Map<String, ScanResult> resultMap = new HashMap<String, ScanResult>();
            String curConnectSSID = this.getCurrentSSID();
            dgWifi = null;
            if (!IsEmptyOrNull.isNullOrEmpty(scanResults)) {
                for (int i = 0; i < scanResults.size(); i++) {
                    // Entries with a null or empty SSID (hidden networks) are removed from the
                    // scan list; the i-- keeps the loop from skipping the element that shifts into
                    // slot i.
                    if (scanResults.get(i).SSID != null && !scanResults.get(i).SSID.equals("")) {
                        String ssid = scanResults.get(i).SSID;
                        ScanResult scanResult = scanResults.get(i);
                        // DG points never go into points or resultMap, so getWifiInfo never finds
                        // them; code elsewhere relies on this by checking dgWifi separately.
                        if (WifiUtil.isDGWifiPoint(ssid)) {
                            WifiConfiguration wifiConfig = getWifiConfiguation(configs, scanResult);
                            tvSSID.setText(ssid);
                            if (dgWifi != null) {
                                // Keeps the strongest DG point at -75 dBm or better. Example:
                                // first DG point at -80 sets dgWifi and leaves badWifi true; a
                                // later one at -70 is stronger and at least -75, so it replaces
                                // dgWifi and clears badWifi. A later one at -78 would be ignored.
                                if (dgWifi.getSignalLevel() < scanResult.level
                                        && scanResult.level >= -75) {
                                    dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
                                    badWifi = false;
                                }
                            } else {
                                dgWifi = new CustomWifiInfo(scanResult, wifiConfig);
                                // The first DG point counts as good only when strictly above -75
                                // dBm.
                                if (scanResult.level > -75) {
                                    badWifi = false;
                                }
                            }
                        } else {
                            // Keeps one ScanResult per SSID, the one with the higher level; two
                            // "Home" entries at -60 and -45 leave the -45 one.
                            if (resultMap.containsKey(scanResult.SSID)) {
                                ScanResult cacheScan = resultMap.get(scanResult.SSID);
                                if (scanResult.level > cacheScan.level) {
                                    resultMap.put(cacheScan.SSID, scanResult);
                                }
                            } else {
                                resultMap.put(scanResult.SSID, scanResult);
                            }
                        }
                    } else {
                        scanResults.remove(i);
                        i--;
                    }
                }
                // resultMap keys equal each result's SSID, so entry.getValue() alone carries what
                // is needed.
                Iterator<Entry<String, ScanResult>> iter = resultMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, ScanResult> entry = iter.next();
                    String key = entry.getKey();
                    ScanResult scanResult = entry.getValue();
                    WifiConfiguration wifiConfig = getWifiConfiguation(configs, scanResult);
                    CustomWifiInfo wifiInfo = new CustomWifiInfo(scanResult, wifiConfig);
                    // The entry matching the connected SSID becomes curAccessWifi with status 3
                    // and goes to the front; new objects are built on each scan, so curAccessWifi
                    // is re-pointed to keep identity checks such as the one in onWifiListItemClick
                    // working.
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
                        // Entries whose isConnected is true sort first; the rest go by signal in
                        // descending order. Example: lhs -50, rhs -70 gives -70 - (-50) = -20, so
                        // the -50 entry comes first.
                        return lhs.isConnected() ? -1000 : (rhs.isConnected() ? 1000 : rhs.getSignalLevel() - lhs.getSignalLevel());
                    }
                });
                // With a DG point in range the panel shows its name and signal bars; without one
                // the SSID text becomes a link to SuggestWifiAddressActivity.
                if (dgWifi != null) {
                    tvSSID.setClickable(false);
                    tvSSID.setText(WifiUtil.getDgssid());
                    ivDgInfiniteLevel.setVisibility(View.VISIBLE);
                    ivDgInfiniteLevel.setImageLevel(WifiUtil.getLevel(dgWifi.getSignalLevel()));
                    if (WifiUtil.isDGWifiPoint(curConnectSSID)) {
                        curAccessWifi = dgWifi;
                        // A fresh bind probes the network. A scan-result bind only redraws the
                        // label from the stored dgWifiStatus, so regular scans do not start new
                        // HTTP checks.
                        if (checkdg) {
                            new CheckNetThread().start();
                        } else {
                            if (dgWifiStatus == 1539) {
                                String str = tvDGWifiStateInfo.getText().toString();
                                // Keeps the timing message written for code 1537 instead of
                                // replacing it with the plain success text on every scan.
                                if (!str.startsWith("认证成功,认证耗时")) {
                                    tvDGWifiStateInfo.setText("连接认证成功");
                                }
                                ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                            } else if (dgWifiStatus == 1536) {
                                tvDGWifiStateInfo.setText("正在认证...");
                            } else if (dgWifiStatus == 1540) {
                                tvDGWifiStateInfo.setText("正在认证...");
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
                    // Runs last, so the weak-signal warning replaces any status text set above
                    // whenever no DG point reached the -75 dBm bar.
                    if (badWifi) {
                        tvDGWifiStateInfo.setText("检测到信号，但信号弱。为保证上网质量，请向信号源靠近");
                    }
                } else {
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only asks the platform to scan; the results arrive later as SCAN_RESULTS_AVAILABLE_ACTION
     * and are handled by WifiStateReceiver through bindWifiList(false). Failures are dropped so
     * the scheduled task keeps running.
     */
    private class WifiScan implements Runnable {
        @Override
        public void run() {
            try {
                mWifiManager.startScan();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Created in initWifiAd or onResume and shut down in onPause; the null/isTerminated check
     * keeps a live executor from being replaced.
     */
    private ScheduledExecutorService wifiScanThread;

    /**
     * Registers the three receivers once; hasRegister blocks a second registration when onResume
     * follows onStart, and unregisterBroadCast clears it in onPause.
     */
    private void registerBroadCast() {
        if (!hasRegister) {
            IntentFilter wifiSupplicantChangeFilter = new IntentFilter();
            IntentFilter connectivityChangeFilter = null;
            IntentFilter mFilter = null;
            wifisupplicantChange = new WifiSupplicantChange();
            wifiSupplicantChangeFilter
                    .addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(wifisupplicantChange, wifiSupplicantChangeFilter);
            connectivityChangeFilter = new IntentFilter();
            connectivityChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityChange = new ConnectivityChange();
            registerReceiver(connectivityChange, connectivityChangeFilter);
            wifiStateReceiver = new WifiStateReceiver();
            mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(wifiStateReceiver, mFilter);
        }
        hasRegister = true;
    }

    private void unregisterBroadCast() {
        if (hasRegister) {
            unregisterReceiver(wifisupplicantChange);
            unregisterReceiver(connectivityChange);
            unregisterReceiver(wifiStateReceiver);
        }
        hasRegister = false;
    }

    /**
     * First scan one second after start, then every five seconds on a single background thread.
     */
    private void initWifiAd() {
        if (wifiScanThread == null || wifiScanThread.isTerminated()) {
            wifiScanThread = Executors.newSingleThreadScheduledExecutor();
            wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Finds a non-DG entry by SSID in points; null for a null/empty SSID, for a DG SSID, or before
     * the first scan.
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
     * Resets the previously connected entry to status 0 when the current one changes to a
     * different object, then stores the new one. Null is accepted and clears the current entry
     * after resetting the old one.
     */
    public void setCurConnWifiInfo(CustomWifiInfo curwifiinfo) {
        if (curAccessWifi != null && curAccessWifi != curwifiinfo) {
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
     * Status 3 is the connected value set by the receivers; when the DG network reports connected
     * while already at 1539, a CheckNetThread confirms the login is still in force.
     */
    public void updateDgWifiStatus(int status) {
        if (status == 3 && dgWifiStatus == 1539) {
            new CheckNetThread().start();
        }
    }

    /**
     * Called when Wi-Fi turns off, so the label reflects whatever network is still active, such as
     * mobile data.
     */
    private void updateActiveNetwokeInfo() {
        NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            tvDGWifiStateInfo.setText("");
        } else {
            if (activeInfo.getTypeName().equalsIgnoreCase("mobile")) {
                tvActiveNetworkInfo.setText("当前采用数据网络");
            } else if (activeInfo.getTypeName().equalsIgnoreCase("wifi")) {
                if (activeInfo.getDetailedState() == DetailedState.OBTAINING_IPADDR) {
                    if (curAccessWifi != null) {
                        curAccessWifi.setWifiStatus(2);
                        if (WifiUtil.isDGWifiPoint(curAccessWifi.getSsid())) {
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

    /**
     * Maps the platform Wi-Fi state to switch, panel and list visibility. Transitional states keep
     * the switch disabled. The final states enable it again and reset dgWifiStatus to 1542
     * directly, without posting a message. Unknown values, such as the -88 default from
     * WifiStateReceiver, do nothing.
     */
    private void changeWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING://wifi关闭中
                btnWifiSwitch.setChecked(false);
                btnWifiSwitch.setEnabled(false);
                btnWifiSwitch.setClickable(false);
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlDGWifiInfo.setVisibility(View.GONE);
                tvActiveNetworkInfo.setText("WIFI关闭中...");
                lvWifiList.setVisibility(View.GONE);
                break;
            case WifiManager.WIFI_STATE_DISABLED://wifi不可用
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
            case WifiManager.WIFI_STATE_ENABLING://wifi开启中
                btnWifiSwitch.setChecked(true);
                btnWifiSwitch.setEnabled(false);
                btnWifiSwitch.setClickable(false);
                rlNetworkInfo.setVisibility(View.VISIBLE);
                rlDGWifiInfo.setVisibility(View.GONE);
                tvActiveNetworkInfo.setText("WIFI开启中...");
                lvWifiList.setVisibility(View.GONE);
                break;
            case WifiManager.WIFI_STATE_ENABLED://wifi可用
                btnWifiSwitch.setChecked(true);
                btnWifiSwitch.setEnabled(true);
                btnWifiSwitch.setClickable(false);
                stopScan = false;
                dgWifiStatus = 1542;
                // Wi-Fi just came on, so the list and DG panel are rebuilt and a network check
                // starts if already on a DG point.
                bindWifiList(true);
                rlDGWifiInfo.setVisibility(View.VISIBLE);
                rlNetworkInfo.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.personsetting)
    public void personsetting_click(View vi) {
        MyApplication myapp = (MyApplication) getApplication();
        myapp.toggle();
    }

    //一键认证上网
    @OnClick(R.id.rlDGWifiInfo)
    public void dgwifi_click(View vi) {
        // On a DG SSID the login runs now and beginLogin marks the start time that handler code
        // 1537 measures from.
        String currentSSID = getCurrentSSID();
        if (WifiUtil.isDGWifiPoint(currentSSID)) {
            beginLogin = new Date();
            doLogin_click();
        } else {
            dgwifiClick = true;
            // networkId -1 means no saved configuration, so an open-network configuration is added
            // and its id stored, letting the user connect from the system settings opened below.
            if (dgWifi != null && dgWifi.networkId == -1) {
                WifiConfiguration config = WifiUtil.createWifiInfo(mWifiManager, dgWifi.getSsid(), "", WifiUtil.TYPE_NONE);
                int networkId = mWifiManager.addNetwork(config);
                dgWifi.setNetworkId(networkId);
            }
            DialogUtil.showTipsDialog(this, "温馨提示",
                    "亲，请先连接 无线东莞DG-WIFI 再一键上网哦！",
                    "去连接", "取消", new DialogUtil.OnConfirmListener() {
                        @Override
                        public void clickConfirm() {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void clickCancel() {
                        }
                    });
        }
    }

    //wifi列表点击事件
    @OnItemClick(R.id.lvWifiList)
    public void onWifiListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // points is the list the adapter shows, so the click position indexes it directly.
        CustomWifiInfo wifiInfo = points.get(position);
        dgwifiClick = false;
        // Identity check against the entry scanWifiPoints or the receivers marked as current.
        if (curAccessWifi == wifiInfo) {
            toast("wifi已连接，请勿重复连接");
        } else {
            showDialog(wifiInfo, wifiInfo.getSecurityLevel(), position);
        }
    }

    /**
     * Handles CONNECTIVITY_ACTION: shows no-connection or mobile-data text and, while Wi-Fi is
     * obtaining an address, marks the current entry with status 2.
     */
    public class ConnectivityChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
            if (activeInfo == null) {
                tvDGWifiStateInfo.setText("");
                tvActiveNetworkInfo.setText("当前无网络连接");
                return;
            }
            if (activeInfo.getTypeName().equalsIgnoreCase("mobile")) {
                tvActiveNetworkInfo.setText("当前采用数据网络");
            } else if (activeInfo.getTypeName().equalsIgnoreCase("wifi")) {
                if (activeInfo.getDetailedState() == DetailedState.OBTAINING_IPADDR) {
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

    /**
     * Handles SUPPLICANT_STATE_CHANGED_ACTION. It first resolves the connected entry, a list entry
     * or dgWifi for a DG SSID, then copies the active network's DetailedState into its status
     * code: 1 while authenticating or connecting, 2 while obtaining an address, 3 connected, 0
     * disconnected. Nothing happens when there is no active network.
     */
    public class WifiSupplicantChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            String curSSID = getCurrentSSID();
            CustomWifiInfo ap = getWifiInfo(curSSID);
            if (networkInfo != null) {
                if (ap != null) {
                    setCurConnWifiInfo(ap);
                } else if (curSSID != null && WifiUtil.isDGWifiPoint(curSSID)) {
                    setCurConnWifiInfo(dgWifi);
                }
                if (curAccessWifi != null) {
                    DetailedState state = networkInfo.getDetailedState();
                    if (state == DetailedState.AUTHENTICATING) {
                        curAccessWifi.setWifiStatus(1);
                    } else if (state == DetailedState.CONNECTING) {
                        curAccessWifi.setWifiStatus(1);
                    } else if (state == DetailedState.CONNECTED) {
                        curAccessWifi.setWifiStatus(3);
                    } else if (state == DetailedState.DISCONNECTED) {
                        curAccessWifi.setWifiStatus(0);
                    } else if (state == DetailedState.OBTAINING_IPADDR) {
                        curAccessWifi.setWifiStatus(2);
                    }
                    // Only the DG entry feeds the login check, through updateDgWifiStatus.
                    if (curAccessWifi == dgWifi) {
                        updateDgWifiStatus(curAccessWifi.getWifiStatus());
                    }
                }
                if (wifiListAdapter != null) {
                    wifiListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles Wi-Fi on/off, scan results and network state changes; the last one drives the DG
     * login once a DG network becomes connected.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) { //wifi状态改变
                int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -88);
                changeWifiState(newState);
            } else if (intent.getAction()
                    .equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) { //wifi 扫描结果
                // false only redraws the DG label from the stored status, so the five-second scan
                // cycle does not probe the network each time.
                bindWifiList(false);
            } else if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//wifi 网络状态改变
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (networkInfo.getTypeName().equalsIgnoreCase("wifi")) {
                        // On disconnect the current entry drops to status 0. If it was the DG
                        // entry, or both are null, 1542 is stored and posted; the handler has no
                        // 1542 case, so only the stored value changes.
                        if (networkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
                            if (curAccessWifi != null) {
                                curAccessWifi.setWifiStatus(0);
                            }
                            if (curAccessWifi == dgWifi) {
                                setDgWifiStatus(1542, true);
                            }
                        } else if (networkInfo.getDetailedState() == DetailedState.CONNECTING) {
                            // 连接中不做处理
                        } else {
                            if (networkInfo.getDetailedState() == DetailedState.OBTAINING_IPADDR) {
                                String curSSID = getCurrentSSID();
                                // A DG SSID is never found in points, so curAccessWifi becomes
                                // null here and the else branch shows the DG progress text.
                                CustomWifiInfo curWifiInfo = getWifiInfo(curSSID);
                                setCurConnWifiInfo(curWifiInfo);
                                if (curAccessWifi != null) {
                                    curAccessWifi.setWifiStatus(2);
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
                            } else if (networkInfo.getDetailedState() == DetailedState.CONNECTED) {
                                // Prefers the SSID carried in the broadcast and falls back to the
                                // connection info.
                                CustomWifiInfo point;
                                WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                                String ssid = null;
                                if (wifiInfo != null) {
                                    ssid = wifiInfo.getSSID();
                                } else {
                                    ssid = getCurrentSSID();
                                }
                                point = getWifiInfo(ssid);
                                setCurConnWifiInfo(point);
                                stopScan = false;
                                // A non-DG network was found in the list: mark it connected and
                                // rebuild with checkdg true. The early return skips the notify at
                                // the end because bindWifiList already refreshes the list.
                                if (point != null) {
                                    tvDGWifiStateInfo.setText("");
                                    curAccessWifi.setWifiStatus(3);
                                    bindWifiList(true);
                                    return;
                                } else {
                                    if (WifiUtil.isDGWifiPoint(ssid)) {
                                        tvSSID.setText(WifiUtil.getDgssid());
                                        tvDGWifiStateInfo.setText("正在连接...");
                                        // A tap on the DG panel before connecting goes straight to
                                        // the login; otherwise the network is only checked. The
                                        // flag is cleared either way so later reconnects only
                                        // check.
                                        if (dgwifiClick) {
                                            doLogin_click();
                                        } else {
                                            LogUtils.e("network changed checknet");
                                            new CheckNetThread().start();
                                        }
                                        dgwifiClick = false;
                                    }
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
    }

    /**
     * Only one connect dialog is shown at a time; a tap while one is open is ignored.
     */
    private void showDialog(CustomWifiInfo wifiInfo, int type, int position) {
        if (connDia == null || !connDia.isShowing()) {
            connDia = new WifiConnectDialog(mContext, wifiInfo);
            connDia.show();
        }
    }

    private Dialog connDia = null;

    @Override
    public void onResume() {
        super.onResume();
        // Repeats initWifiAd's check, so after onPause shut the executor down a new one is created
        // here.
        if (wifiScanThread == null || wifiScanThread.isTerminated()) {
            wifiScanThread = Executors.newSingleThreadScheduledExecutor();
            wifiScanThread.scheduleAtFixedRate(new WifiScan(), 1, 5, TimeUnit.SECONDS);
        }
        registerBroadCast();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wifiScanThread != null) {
            // shutdownNow interrupts the scan task and stops further scans while the screen is in
            // the background.
            wifiScanThread.shutdownNow();
        }
        unregisterBroadCast();
    }

    /**
     * Set only in dgwifi_click when already on a DG SSID; handler code 1537 subtracts it from the
     * current time, so it must be set before that code arrives.
     */
    private Date beginLogin;

    /***
     * 登陆线程
     */
    public class AutoConnectThreads extends Thread {

        /**
         * Both branches build the same probe URL with the current time in milliseconds appended,
         * so each request URL differs.
         */
        public String getTestWebSite(int position) {
            return position % 2 == 0 ? "http://www.haosou.com?time" + new Date().getTime() : "http://www.haosou.com?time" + new Date().getTime();
        }

        /**
         * Fetches the probe page and reports ROUTEERROR when the response is null or any step
         * throws, OFFLINE when the page is a meta-refresh redirect, and ONLINE_HASLOGON for any
         * other page. On OFFLINE it fills lstACPairMap from the redirect query string. Entries
         * from earlier attempts stay in the map and are overwritten key by key.
         */
        public int testCanConnectInternet() {
            int resultStatus = NETWORK_STATUS_ROUTEERROR;
            try {
                HttpUtils http = new HttpUtils();
                ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, getTestWebSite(0));
                if (responseStream != null) {
                    String result = responseStream.readString();
                    if (result.contains("</TITLE><META http-equiv=refresh content=")) { //认证网页 或者 测试页
                        String strLocation = result.substring(result.indexOf(";URL=") + 5, result.indexOf("></HEAD><BODY>") - 1);
                        // Splits the query after '?' on '&' and each pair on '='; the example
                        // above stores wlanacname to a and wlanuserip to b. A pair without '='
                        // throws, and the catch leaves the result at ROUTEERROR.
                        String[] tmppairs = strLocation.substring(strLocation.indexOf("?") + 1).split("&");
                        for (int i = 0; i < tmppairs.length; i++) {
                            String[] pairs = tmppairs[i].split("=");
                            lstACPairMap.put(pairs[0], pairs[1]);
                        }
                        resultStatus = NETWORK_STATUS_OFFLINE;
                    } else {
                        Log.e("aaaa", "bbbbb");
                        resultStatus = NETWORK_STATUS_ONLINE_HASLOGON;
                    }
                }
            } catch (Exception e) {
                Log.e("aaaa", "aaaaa");
            }
            return resultStatus;
        }

        @Override
        public void run() {

            if (lock.tryLock()) {
                int status = NETWORK_STATUS_START;
                // START shows the checking text, then the probe result is posted; OFFLINE makes
                // the handler call signInForWifi.
                handler.sendEmptyMessage(status);
                status = testCanConnectInternet();
                handler.sendEmptyMessage(status);
                lock.unlock();
            }

        }
    }

    /**
     * Checks whether the DG network already passes traffic and leaves the answer in dgWifiStatus,
     * retrying briefly before reporting.
     */
    class CheckNetThread extends Thread {
        private int counter = 0;
        /**
         * When false, the intermediate checkNet results are stored without posting; run still
         * posts the final code.
         */
        private boolean updateState = true;

        public CheckNetThread() {
            super();
        }

        public CheckNetThread(boolean updateState) {
            super();
            this.updateState = updateState;
        }

        /**
         * Even positions give the first probe URL and odd positions the second.
         */
        public String getTestWebSite(int position) {
            Date day = new Date();
            return position % 2 == 0 ? "http://www.haosou.com/" : "http://www.baidu.com";
        }

        /**
         * Stores 1541 when the page is a meta-refresh redirect, the stream is null or the request
         * throws; stores 1539 for any other page. Each store also posts when updateState is true
         * and the value changed.
         */
        public void checkNet() {
            String testUrl = getTestWebSite(testwebsite);
            try {
                HttpUtils http = new HttpUtils();
                ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, testUrl);
                if (responseStream != null) {
                    String result = responseStream.readString();
                    if (result.contains("</TITLE><META http-equiv=refresh content=")) { //认证网页 或者 测试页
                        setDgWifiStatus(1541, updateState);
                    } else {
                        Log.e("aaaa", "bbbbb");
                        setDgWifiStatus(1539, updateState);
                    }
                } else
                    setDgWifiStatus(1541, updateState);
            } catch (Exception e) {
                setDgWifiStatus(1541, updateState);
            }
        }

        @Override
        public void run() {
            checkNet();
            // One check plus up to three retries 1.5 seconds apart, stopping early at 1539: at
            // most four requests and about 4.5 seconds of sleeping.
            while (dgWifiStatus != 1539 && counter < 3) {
                try {
                    Thread.currentThread().sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkNet();
                counter++;
            }
            // Always posts a final code, even if setDgWifiStatus already posted the same one.
            if (dgWifiStatus == 1539)
                handler.sendEmptyMessage(1539);
            else
                handler.sendEmptyMessage(1541);
        }
    }

    //以下为认证上网
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Runs on the thread the handler was created with, the activity's main thread, so
            // worker threads reach the views only through these messages.
            switch (msg.what) {
                case NETWORK_STATUS_OFFLINE://离线
                    signInForWifi();
                    break;
                // Used when the probe failed or returned nothing.
                case NETWORK_STATUS_ROUTEERROR://路由问题
                    tvDGWifiStateInfo.setText("认证失败，参数获取异常");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    break;
                case NETWORK_STATUS_ONLINE_HASLOGON://在线
                    tvDGWifiStateInfo.setText("连接认证成功");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    break;
                case NETWORK_STATUS_START:
                    tvDGWifiStateInfo.setText("正在检测网络");
                    break;
                // Expects a SimpleJsonData under "resultData" in the message bundle; result 1
                // shows success, anything else shows failure with the returned message. The icon
                // goes to the authorized state in both cases.
                case 1996619865://网络请求回调
                    SimpleJsonData ity = (SimpleJsonData) b.getSerializable("resultData");
                    if (ity.getResult() == 1) {
                        tvDGWifiStateInfo.setText("连接认证成功");
                        ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    } else {
                        tvDGWifiStateInfo.setText("连接认证失败" + ity.getMessage());
                        ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    }
                    break;
                case 1541:
                    tvDGWifiStateInfo.setText("点击认证上网");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
                    break;
                case 1536:
                    tvDGWifiStateInfo.setText("正在认证...");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_CONNECTING, true);
                    break;
                case 1537://认证成功，显示认证耗时
                    Date current = new Date();
                    // Difference in milliseconds since beginLogin, formatted by
                    // TimeUtil.getLoginTime.
                    long seconds = current.getTime() - beginLogin.getTime();
                    tvDGWifiStateInfo.setText("认证成功,认证耗时" + TimeUtil.getLoginTime(seconds) + "秒");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    break;
                case 1539://已经认证成功的
                    tvDGWifiStateInfo.setText("连接认证成功");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_AUTHORIZED, true);
                    break;
                case 1543:
                    tvDGWifiStateInfo.setText("认证失败,请检查您的路由器连接");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
                    break;
                case 1538:
                    tvDGWifiStateInfo.setText("认证失败");
                    ivDgInfiniteLevel.setImageState(CustomWifiInfoAdapter.DGWIFI_STATE_ONEKEY, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the probe thread; only an OFFLINE result leads on to signInForWifi through the
     * handler.
     */
    private void doLogin_click() {
        new AutoConnectThreads().start(); //测试后再连接
    }

    //执行登录
    private void signInForWifi() {
        // Parsed redirect parameters move the state to 1536, none to 1543; each posts its label
        // through the handler.
        if (lstACPairMap != null && lstACPairMap.size() != 0)
            setDgWifiStatus(1536, true);
        else {
            setDgWifiStatus(1543, true);
        }
        // With no network the request is not sent, and the status set above stays.
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
            return;
        }
        // Form fields are sent as UTF-8; each portal field is read from lstACPairMap, and
        // String.valueOf turns a missing key into the text "null".
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("username", "10000000000");//账户
        params.addBodyParameter("password", "PASSWORD_PLACEHOLDER");//密码
        params.addBodyParameter("wlanacname", String.valueOf(lstACPairMap.get("wlanacname")));//用户所在的AC控制器名称
        params.addBodyParameter("wlanuserip", String.valueOf(lstACPairMap.get("wlanuserip")));//用户的IP地址
        params.addBodyParameter("ssid", String.valueOf(lstACPairMap.get("ssid")));//用户连接的SSID
        params.addBodyParameter("wlanacip", String.valueOf(lstACPairMap.get("wlanacip")));//AC控制器IP
        params.addBodyParameter("wlanapmac", String.valueOf(lstACPairMap.get("wlanapmac")));//用户所连接的AP的MAC
        params.addBodyParameter("wlanuserfirsturl", String.valueOf(lstACPairMap.get("wlanuserfirsturl")));//用户认证成功之后引导的URL
        params.addBodyParameter("wlanparameter", String.valueOf(lstACPairMap.get("wlanparameter")));//截断加密参数
        // The handler is passed along so the result can come back as a handler message.
        new NetCallback(mContext).signForWifi(params, handler);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }
}
