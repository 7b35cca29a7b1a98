package com.jalnerio.dginfinite.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 东莞无线热点相关的Wifi工具：登录返回的热点SSID、SSID比较、信号等级、网络配置。
 */
public class WifiUtil {

	/** 登录返回的东莞无线热点SSID */
	private static String dgssid;

	public static String getDgssid() {
		return dgssid;
	}

	public static void setDgssid(String ssid) {
		dgssid = ssid;
	}

	/** 是否东莞无线热点：与登录返回的SSID相同 */
	public static boolean isDGWifiPoint(String ssid) {
		return isSSIDEqual(ssid, dgssid);
	}

	/** 比较两个SSID，忽略系统加上的双引号 */
	public static boolean isSSIDEqual(String ssid1, String ssid2) {
		if (IsEmptyOrNull.isNullOrEmpty(ssid1) || IsEmptyOrNull.isNullOrEmpty(ssid2)) {
			return false;
		}
		return removeQuotes(ssid1).equals(removeQuotes(ssid2));
	}

	private static String removeQuotes(String ssid) {
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 信号强度（RSSI）对应的图标等级 0~4 */
	public static int getLevel(int rssi) {
		return WifiManager.calculateSignalLevel(rssi, 5);
	}

	/**
	 * 生成一个网络配置，已有同名配置时先删除。
	 * 
	 * @param type 加密方式 0 开放, 1 WEP, 其他 WPA/WPA2 PSK
	 */
	public static WifiConfiguration createWifiInfo(WifiManager wifiManager, String ssid, String password, int type) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration existing : configs) {
				if (isSSIDEqual(existing.SSID, ssid)) {
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 1) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
