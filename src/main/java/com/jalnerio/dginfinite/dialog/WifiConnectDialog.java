/*
 * Shows one of three layouts for a scanned Wi-Fi hotspot, chosen by whether it has a saved
 * configuration and whether it is open, and then either connects to the hotspot or forgets it.
 * Connecting adds a new configuration when the hotspot is unsaved or a new password was typed,
 * enables the network and marks the shared CustomWifiInfo as connecting. Forgetting removes the
 * saved configuration and resets networkId to -1, so the list and the next dialog treat the
 * hotspot as unsaved.
 */
package com.jalnerio.dginfinite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.jalnerio.dginfinite.utils.WifiUtil;

/**
 * 连接一个Wifi热点的对话框。
 * 未保存的热点（dialog_wifi_conn）：加密的要输入密码；
 * 已保存的开放热点（dialog_wificonn_save）：连接或不保存；
 * 已保存的加密热点（dialog_conn_is_save）：用保存的密码连接（可输入新密码），或不保存。
 */
public class WifiConnectDialog extends Dialog implements View.OnClickListener {

	private static final String[] SECURITY_NAMES = { "开放", "WEP", "WPA/WPA2 PSK", "EAP" };

	private CustomWifiInfo wifiInfo;
	private WifiManager mWifiManager;
	private EditText etPwd;

	public WifiConnectDialog(Context context, CustomWifiInfo wifiInfo) {
		super(context);
		this.wifiInfo = wifiInfo;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int security = wifiInfo.getSecurityLevel();
		// A security level outside 0 to 3 gets an empty label instead of an index error.
		String securityName = security >= 0 && security < SECURITY_NAMES.length ? SECURITY_NAMES[security] : "";
		if (wifiInfo.getNetworkId() == -1) {
			setContentView(R.layout.dialog_wifi_conn);
			((TextView) findViewById(R.id.dialog_title)).setText(wifiInfo.getSsid());
			((TextView) findViewById(R.id.tvSecurityType)).setText(securityName);
			// Open hotspots hide the password row, so connect() sends an empty password for them.
			findViewById(R.id.llWifiPwdContainer).setVisibility(security == 0 ? View.GONE : View.VISIBLE);
			etPwd = (EditText) findViewById(R.id.et_pwd);
			findViewById(R.id.btn_conn).setOnClickListener(this);
		} else if (security == 0) {
			setContentView(R.layout.dialog_wificonn_save);
			((TextView) findViewById(R.id.dialog_title)).setText(wifiInfo.getSsid());
			((TextView) findViewById(R.id.tv_safe)).setText(securityName);
			findViewById(R.id.btn_conn).setOnClickListener(this);
			findViewById(R.id.btn_cancel_save).setOnClickListener(this);
		} else {
			setContentView(R.layout.dialog_conn_is_save);
			((TextView) findViewById(R.id.title_save)).setText(wifiInfo.getSsid());
			((TextView) findViewById(R.id.tv_safe_save)).setText(securityName);
			etPwd = (EditText) findViewById(R.id.et_pwd_save);
			findViewById(R.id.btn_conn_save).setOnClickListener(this);
			findViewById(R.id.btn_cancel_save).setOnClickListener(this);
		}
		// All three layouts must contain a btn_cancel view, because this line runs after whichever
		// layout was set.
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_conn || id == R.id.btn_conn_save) {
			connect();
		} else if (id == R.id.btn_cancel_save) {
			// 不保存：删除该热点的配置
			mWifiManager.removeNetwork(wifiInfo.getNetworkId());
			mWifiManager.saveConfiguration();
			wifiInfo.setNetworkId(-1);
			dismiss();
		} else {
			dismiss();
		}
	}

	private void connect() {
		int security = wifiInfo.getSecurityLevel();
		// The saved open-hotspot layout has no password field, so etPwd is null there and the
		// password is empty.
		String password = etPwd == null ? "" : etPwd.getText().toString();
		boolean saved = wifiInfo.getNetworkId() != -1;
		// A saved network with an empty password is enabled with its stored configuration; in
		// every other case a new configuration is built and added.
		if (!saved || password.length() > 0) {
			// For example, an unsaved WPA hotspot with a 6-character password stops here with an
			// error, while open hotspots skip this check.
			if (security != 0 && password.length() < 8) {
				etPwd.setError("密码至少8位");
				return;
			}
			int networkId = mWifiManager.addNetwork(WifiUtil.createWifiInfo(mWifiManager, wifiInfo.getSsid(), password, security));
			wifiInfo.setNetworkId(networkId);
		}
		mWifiManager.enableNetwork(wifiInfo.getNetworkId(), true);
		wifiInfo.setWifiStatus(1);
		dismiss();
	}
}
