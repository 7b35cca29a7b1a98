/*
 * Keeps the city hotspot SSID in a static field set from outside, and compares SSIDs with their
 * quotes stripped, because the system reports names quoted. createWifiInfo builds a configuration
 * for one of three security types, after deleting any saved entry for the same SSID.
 */
package com.jalnerio.dginfinite.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Helpers for the city hotspot, whose SSID the login reply gives, and for Wi-Fi configurations.
 */
public class WifiUtil {

	/** Security types of createWifiInfo. */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WEP = 1;
	public static final int TYPE_WPA = 2;

	/**
	 * Empty means not yet known; isDGWifiPoint then returns false for every SSID.
	 */
	private static String dgssid = "";

	public static String getDgssid() {
		return dgssid;
	}

	public static void setDgssid(String ssid) {
		dgssid = ssid == null ? "" : ssid;
	}

	/** Whether the SSID, quoted or not, is the city hotspot's. */
	public static boolean isDGWifiPoint(String ssid) {
		return dgssid.length() > 0 && isSSIDEqual(ssid, dgssid);
	}

	/** Compares two SSIDs without their quotes. */
	public static boolean isSSIDEqual(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return a.replace("\"", "").equals(b.replace("\"", ""));
	}

	/** The image level (0 to 3) of a signal strength in dBm. */
	public static int getLevel(int rssi) {
		// Four levels from the RSSI: -50 dBm gives 3 and -100 gives 0.
		return WifiManager.calculateSignalLevel(rssi, 4);
	}

	/** A configuration for the network, replacing one the phone already keeps for that SSID. */
	public static WifiConfiguration createWifiInfo(WifiManager wifiManager, String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes; quotes already in the input are
		// stripped first, so the name is never quoted twice.
		config.SSID = "\"" + ssid.replace("\"", "") + "\"";
		if (wifiManager.getConfiguredNetworks() != null) {
			for (WifiConfiguration existing : wifiManager.getConfiguredNetworks()) {
				if (isSSIDEqual(existing.SSID, ssid)) {
					// Saved entries are deleted while the configuration is built, before
					// addNetwork, so the new entry does not sit beside an old one for the same
					// name.
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		switch (type) {
		case TYPE_WEP:
			// The WEP key goes in slot 0 quoted, which marks it as ASCII text.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// WEP uses shared-key authentication with no WPA key management.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case TYPE_WPA:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		// Any other type, including TYPE_NONE, gives an open network with no key.
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}
}
