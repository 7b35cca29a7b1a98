/*
 * Models one Wi-Fi network for a list row, built from a scan result, a saved WifiConfiguration, or
 * both. Signal strength is held in mRssi, with Integer.MAX_VALUE meaning the network is out of
 * range, and getLevel turns it into an image level. onBindView finds the row's views and reads the
 * current connection, and refresh then fills in the status text. refresh does nothing until
 * onBindView has run, so the update methods only change the screen once a row is bound.
 */
package com.jalnerio.dginfinite.model;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

public class AccessPoint {
    /**
     * Security kinds, worked out by the two static getSecurity overloads and tested in setState.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;
    static final int CONN_SUC = 2;//已连接获取IP
    static final int CONN_IP_GET = 1;// 正在获取IP
    static final int CONN_ING = 0;//正在连接
    static final int CONN_FAIL = 3;//连接失败


    // -------------------------------------------------------------
    public static final int AP_STATUS_NONE = 0;//AP是否存在
    /**
     * ASSOCIATING and ASSOCIATED share the value 1, so isConnecting's first two tests match the
     * same stored apstatus.
     */
    public static final int AP_STATUS_ASSOCIATING = 1;//Wifi连接中
    public static final int AP_STATUS_ASSOCIATED = 1;//Wifi已连接  未获得IP
    public static final int AP_STATUS_OBTAINIP = 2;//已获取IP
    public static final int AP_STATUS_CONNECTED = 3;//网络连接成功
    /**
     * State sets passed to setImageState in onBindView: secured networks get state_encrypted, and
     * open ones get an empty set.
     */
    private static final int[] STATE_SECURED = {R.attr.state_encrypted};
    private static final int[] STATE_NONE = {};


    public final String ssid;
    public final int security;
    public int networkId;
    /**
     * Integer.MAX_VALUE marks "no scan seen"; getLevel returns -1 for it and onBindView clears the
     * icon.
     */
    public int mRssi;//RSSI -110-0 db  0是最强信号
    public int wifiLevel;
    private ScanResult result;
    private WifiInfo mInfo;
    private NetworkInfo.DetailedState mState;
    private ImageView mSignal;
    private TextView tv_conn_staus;
    private ProgressBar progressBar;
    private WifiManager mWifiManager;
    private boolean isSave;
    private boolean isBuilt;

    private int apstatus;
    private WifiConfiguration mConfig;
    private int wifiStaus;
    private boolean isConn;
    public String status = "";
    private boolean isConning = false;

    /**
     * networkId -1 means there is no saved configuration, so update(WifiInfo, ...) can never match
     * this access point.
     */
    public AccessPoint(Context context, ScanResult result) {
        this.ssid = result.SSID;
        this.security = getSecurity(result);

        networkId = -1;
        mRssi = result.level;
    }

    /**
     * 已保存的wifi 有密码
     */
    public AccessPoint(Context context, WifiConfiguration config) {
        this.ssid = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
        this.security = getSecurity(config);
        this.networkId = config.networkId;
        this.mConfig = config;
        // No scan result exists yet, so the out-of-range sentinel is stored until a scan supplies
        // a real level.
        mRssi = Integer.MAX_VALUE;
    }

    /**
     * 已经配置的ap
     *
     * @param config  wificonfiguration
     * @param result  WifiScanResult
     */
    public AccessPoint(Context context, WifiConfiguration config, ScanResult result) {
        this.ssid = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
        this.security = getSecurity(config);
        this.networkId = config.networkId;
        this.mConfig = config;
        setScanResult(result);
        mRssi = result.level;
    }

    public boolean isConning() {
        return isConning;
    }

    public void setConning(boolean isConning) {
        this.isConning = isConning;
    }

    public int getApstatus() {
        return apstatus;
    }

    public void setApstatus(int apstatus) {
        this.apstatus = apstatus;
    }

    /**
     * WPA_PSK takes priority over EAP/802.1X. With neither flag set, a non-null first WEP key
     * gives SECURITY_WEP and anything else gives SECURITY_NONE. For example, no key-management
     * bits and wepKeys[0] set gives 1. The starting value 1 is always overwritten.
     */
    static int getSecurity(WifiConfiguration config) {
        int result = 1;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            result = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            result = SECURITY_EAP;
        } else {
            result = SECURITY_NONE;
        }
        if (result == SECURITY_NONE) {
            result = config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
        }
        return result;
    }

    /**
     * Capability substrings are tested in the order WEP, PSK, EAP. For example,
     * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and a string with none of the three gives
     * SECURITY_NONE.
     */
    private static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public int getSecurity() {
        return security;
    }

    public void setScanResult(ScanResult result) {
        this.result = result;
        mRssi = result.level;
        isSave = true;
    }

    /**
     * Open networks count as saved even without a configuration; secured ones need mConfig.
     */
    public boolean isSave() {
        return security == SECURITY_NONE || this.mConfig != null;
    }

    public boolean isBuilt() {
        return isBuilt;
    }

    public void setIsBuilt(boolean isBuilt) {
        this.isBuilt = isBuilt;
    }

    /**
     * 绑定View
     */
    public void onBindView(View view, Context context) {
        mSignal = (ImageView) view.findViewById(R.id.iv_signal);
        tv_conn_staus = (TextView) view.findViewById(R.id.tv_conn_staus);
        progressBar = (ProgressBar) view.findViewById(R.id.wifi_conn_progressBar);
        if (mRssi == Integer.MAX_VALUE) {
            mSignal.setImageDrawable(null);
        } else {
            mSignal.setImageResource(R.drawable.wifi_signal);
            mSignal.setImageState(security != SECURITY_NONE ? STATE_SECURED : STATE_NONE, true);
        }
        if (isConning) {
            progressBar.setVisibility(View.VISIBLE);
            mSignal.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            mSignal.setVisibility(View.VISIBLE);
        }

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mInfo = mWifiManager.getConnectionInfo();
        refresh();
    }

    /**
     * Updates the AccessPoint's ScanResult cache.
     *
     * @param result the ScanResult to add
     * @return true if the given ScanResult had the same security settings as this AccessPoint and
     * was thus compatible.
     */
    boolean update(ScanResult result) {
        // A scan is accepted only when both the SSID and the security kind match, and mRssi keeps
        // the stronger of the two readings. For example, with mRssi -80 and a scan at -60,
        // compareSignalLevel is positive and mRssi becomes -60.
        if (ssid.equals(result.SSID) && security == getSecurity(result)) {
            if (WifiManager.compareSignalLevel(result.level, mRssi) > 0) {
                mRssi = result.level;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the live RSSI and state only when this entry's saved networkId matches the connected
     * one. Otherwise it clears stale connection data, but only if some was set, so refresh runs
     * once when a connection leaves this network.
     */
    void update(WifiInfo info, NetworkInfo.DetailedState state) {
        if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
            if (mInfo == null) {
            }
            mRssi = info.getRssi();
            mInfo = info;
            mState = state;
            refresh();
        } else if (mInfo != null) {
            mInfo = null;
            mState = null;
            refresh();
        }
    }

    /**
     * 根据RSSI计算信号强度
     *
     * @return [0,2]，无信号时为-1
     */
    public int getLevel() {
        // calculateSignalLevel with 3 levels gives 0, 1 or 2, which onBindView's icon uses as its
        // image level. The sentinel gives -1.
        if (mRssi == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(mRssi, 3);
    }

    WifiConfiguration getConfig() {
        return mConfig;
    }

    WifiInfo getInfo() {
        return mInfo;
    }

    NetworkInfo.DetailedState getState() {
        return mState;
    }

    public ScanResult getResult() {
        return result;
    }

    /**
     * Strips quotes only when there are at least two characters and both ends are '"'. For
     * example, "\"Home\"" becomes Home, while a lone '"' is returned unchanged.
     */
    static String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Wraps a plain SSID in double quotes, the form WifiConfiguration uses for SSIDs.
     */
    static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }


    /**
     * Does nothing until onBindView has set mSignal. When not connected, the status text changes
     * only while mState is null: it becomes the out-of-range text when getLevel is -1, and empty
     * otherwise. With a non-null mState the previous text is kept.
     */
    public void refresh() {
        if (mSignal != null) {
            mSignal.setImageLevel(getLevel());
            if (isConn) {
                this.status = "已连接";
            } else {
                if (mState == null) {
                    String status = "";
                    if (getLevel() == -1) {
                        status = "不在范围";
                    }
                    this.status = status;
                }
            }
        }
    }

    public String getStatus() {
        return status;
    }

    public void setConn(boolean isConn) {
        this.isConn = isConn;
    }

    public boolean isConn() {
        return isConn;
    }

    public int getWifiStaus() {
        return wifiStaus;
    }

    public void setWifiStaus(int wifiStaus) {
        this.wifiStaus = wifiStaus;
    }

    /**
     * Works on the accessPoint argument, not on this. "Connected" is shown only when isConn is set
     * and refresh has already written the connected text. Otherwise the text comes from the
     * security kind, with a "saved" prefix when isSave is true. An unknown security value leaves
     * the view unchanged.
     */
    public void setState(AccessPoint accessPoint, TextView statusView) {
        if (accessPoint.isConn() && accessPoint.getStatus().equals("已连接")) {
            statusView.setText("已连接");
        } else if (accessPoint.getSecurity() == AccessPoint.SECURITY_NONE) {
            /** Security.NONE 开放*/
            if (accessPoint.isSave()) {
                statusView.setText("已保存");
            } else {
                statusView.setText("开放");
            }
        } else if (accessPoint.getSecurity() == AccessPoint.SECURITY_WEP) {
            /** Security.WEP*/
            if (accessPoint.isSave()) {
                statusView.setText("已保存,通过WEP进行保护");
            } else {
                statusView.setText("通过WEP进行保护");
            }
        } else if (accessPoint.getSecurity() == AccessPoint.SECURITY_PSK) {
            /** Security.PSK*/
            if (accessPoint.isSave()) {
                statusView.setText("已保存,通过WPA/WPA2进行保护");
            } else {
                statusView.setText("通过WPA/WPA2进行保护");
            }
        } else if (accessPoint.getSecurity() == AccessPoint.SECURITY_EAP) {
            /** Security.EAP*/
            if (accessPoint.isSave()) {
                statusView.setText("已保存,通过EAP进行保护");
            } else {
                statusView.setText("通过EAP进行保护");
            }
        }
    }

    /**
     * True for the stored values 1 and 2, meaning associating, associated or obtaining an IP.
     */
    public boolean isConnecting() {
        return apstatus == AP_STATUS_ASSOCIATING ||
                apstatus == AP_STATUS_ASSOCIATED || apstatus == AP_STATUS_OBTAINIP;
    }

    public boolean isConnected() {
        return apstatus == AP_STATUS_CONNECTED;
    }

}
