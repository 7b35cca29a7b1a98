/*
 * A thin wrapper over the WifiManager fetched in the constructor. Each method calls the system
 * directly and ignores its result, and CreateWifiInfo hands its work to WifiUtil; its
 * configuration is what addNetwork takes.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 系统Wifi操作：开关Wifi，添加、断开、删除网络。
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/** WifiManager.WIFI_STATE_* */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	/** type: 0 开放, 1 WEP, 2 WPA/WPA2 PSK */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		return WifiUtil.createWifiInfo(mWifiManager, ssid, password, type);
	}

	/** 添加网络并连接 */
	public void addNetwork(WifiConfiguration config) {
		int networkId = mWifiManager.addNetwork(config);
		// addNetwork returns -1 on failure. enableNetwork with true also disables the other saved
		// networks, so the phone joins this one.
		mWifiManager.enableNetwork(networkId, true);
	}

	public void disconnectWifi(int networkId) {
		mWifiManager.disableNetwork(networkId);
		mWifiManager.disconnect();
	}

	public void removeConfigWifi(int networkId) {
		mWifiManager.removeNetwork(networkId);
		// saveConfiguration makes the removal persist in the stored list of networks.
		mWifiManager.saveConfiguration();
	}
}
