/*
 * Each method asks the system services again on every call, and nothing is cached. getNetWorkType
 * ranks the active connection: none, then Wi-Fi, then an APN whose extra info mentions wap, then
 * the mobile subtype. isWifi and isNetworkAvailable read the same active network.
 */
package com.jalnerio.dginfinite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network facts: the kind of network (0 none, 1 WAP, 2 2G, 3 3G/4G, 4 Wi-Fi), the Wi-Fi SSID and MAC.
 */
public class NetUtil {

	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		String extra = info.getExtraInfo();
		// Checked before the subtype, so a 3G link through a WAP APN reports 1.
		if (extra != null && extra.toLowerCase().contains("wap")) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		// Any subtype not listed, including LTE and unknown ones, counts as 3.
		default:
			return 3;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		return getNetWorkType(context) == 4;
	}

	/** The SSID of the connected Wi-Fi without its quotes, or "" without one. */
	public static String getWifiSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		// The system returns this literal text when it cannot report the SSID, and that is treated
		// the same as no Wi-Fi.
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// getSSID wraps UTF-8 names in double quotes, so "Home" becomes Home.
		return ssid.replace("\"", "");
	}

	public static String getWifiMac(Context context) {
		WifiInfo info = wifiInfo(context);
		String mac = info == null ? null : info.getMacAddress();
		// Empty string instead of null, so callers can concatenate or compare without a null
		// check.
		return mac == null ? "" : mac;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}
}
