/*
 * Shows Wi-Fi scan results as rows with network name, security text, lock icon and a
 * signal-strength icon. setData swaps the list and refreshes the view. getView builds each row
 * fresh from the ScanResult at that position.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
	private List<ScanResult> scanResults;
	private Context context;
	private WifiManager mWifiManager;
	private WifiInfo wifiInfo;

	public WifiAdapter(Context context, List<ScanResult> scanResults) {
		super();
		this.scanResults = scanResults;
		this.context = context;
		// Connection info is read once, when the adapter is built.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * notifyDataSetChanged is called here, so callers do not need to call it. A null list would
	 * make getCount throw.
	 */
	public void setData(List<ScanResult> scanResults) {
		this.scanResults = scanResults;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {

		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is inflated again.
		View v = View.inflate(context, R.layout.item_wifi, null);

		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_pwd = (TextView) v.findViewById(R.id.tv_pwd);
		ImageView imgWifiLevelIco = (ImageView) v.findViewById(R.id.img_wifi_level_ico);
		ImageView suo_ico = (ImageView) v.findViewById(R.id.suo_ico);
		suo_ico.setVisibility(View.VISIBLE);

		// WPA is tested first, so capabilities containing WPA2 also match here. Only networks with
		// neither WPA nor WEP hide the lock icon.
		if (scanResults.get(position).capabilities.contains("WPA")) {
			tv_pwd.setText("通过WPA/WPA2进行保护");
		} else if (scanResults.get(position).capabilities.contains("WEP")) {
			tv_pwd.setText("通过WEP进行保护");
		} else {
			tv_pwd.setText("无密码保护");
			suo_ico.setVisibility(View.INVISIBLE);
		}

		tv_name.setText(scanResults.get(position).SSID);

		// The icon is picked from the absolute value of level. For example, -65 gives 65, which
		// passes the >60 test and picks ic_wifi_2. Both 71 to 80 and 81 to 100 pick ic_wifi_3, and
		// anything up to 50 picks ic_wifi_0.
		int level = scanResults.get(position).level;
		int imgId;
		if (Math.abs(level) > 100) {
			imgId = R.drawable.ic_wifi_4;
		} else if (Math.abs(level) > 80) {
			imgId = R.drawable.ic_wifi_3;
		} else if (Math.abs(level) > 70) {
			imgId = R.drawable.ic_wifi_3;
		} else if (Math.abs(level) > 60) {
			imgId = R.drawable.ic_wifi_2;
		} else if (Math.abs(level) > 50) {
			imgId = R.drawable.ic_wifi_1;
		} else {
			imgId = R.drawable.ic_wifi_0;
		}
		imgWifiLevelIco.setImageResource(imgId);
		suo_ico.setImageResource(R.drawable.ic_wifi_lock);
		return v;

	}

}
