/*
 * Holds one bound payment device, read directly from its JSON object.
 */
package com.jalnerio.dginfinite.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 已授权支付的设备（/user/getbinddevices 的 rows 中的一项）
 */
public class DeviceInfo implements Serializable {
	private String deviceid;
	private String mactype;
	private String systype;

	public DeviceInfo(JSONObject json) {
		// A missing key gives the four-letter text "null" rather than a Java null, so the getters
		// never return null; a null json argument throws here.
		deviceid = json.optString("deviceid", "null");
		mactype = json.optString("mactype", "null");
		systype = json.optString("systype", "null");
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getMactype() {
		return mactype;
	}

	public String getSystype() {
		return systype;
	}
}
