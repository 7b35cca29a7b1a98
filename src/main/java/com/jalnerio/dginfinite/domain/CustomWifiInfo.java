/*
 * Wraps a scan result and its optional saved configuration for the Wi-Fi list, exposing
 * AccessPoint fields under the names the dialog and the list use.
 */
package com.jalnerio.dginfinite.domain;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.jalnerio.dginfinite.model.AccessPoint;

/**
 * 扫描到的一个Wifi热点（及其已保存的配置）在Wifi列表中的状态。
 * wifiStatus: 0 未连接, 1 正在连接, 2 正在获取IP, 3 已连接（即AccessPoint的apstatus）。
 * securityLevel: 0 开放, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP。networkId为-1表示没有保存的配置。
 */
public class CustomWifiInfo extends AccessPoint {

	private WifiConfiguration config;

	public CustomWifiInfo(ScanResult scanResult, WifiConfiguration config) {
		super(null, scanResult);
		this.config = config;
		// Without a saved configuration, networkId keeps whatever value AccessPoint set.
		if (config != null) {
			networkId = config.networkId;
		}
	}

	public String getSsid() {
		return ssid;
	}

	/** 信号强度（RSSI, dBm） */
	public int getSignalLevel() {
		return mRssi;
	}

	public int getSecurityLevel() {
		return getSecurity();
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getWifiStatus() {
		return getApstatus();
	}

	public void setWifiStatus(int wifiStatus) {
		setApstatus(wifiStatus);
	}

	@Override
	public boolean isSave() {
		// Counts as saved when AccessPoint says so or when a configuration was passed in.
		return super.isSave() || config != null;
	}
}
