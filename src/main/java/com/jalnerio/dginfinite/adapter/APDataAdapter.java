/*
 * Binds a list of AccessPoint entries to rows of the item_accesspoint layout, showing each point's
 * SSID, a signal icon and a status line. The icon's level comes from the point's RSSI, and its
 * encrypted state comes from the point's security code. getView reuses rows through a ViewHolder
 * kept in the view's tag. It then writes the status text in two passes: first from the point's
 * numeric apstatus, then overwritten by the connected or connecting flags or, when idle, by a
 * saved/security description. setData swaps the whole list and asks the list to redraw.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.model.AccessPoint;

import java.util.ArrayList;
import java.util.List;

public class APDataAdapter extends BaseAdapter {

	/**
	 * Both are fetched once in the constructor and are not refreshed by this class afterwards.
	 */
	WifiManager mWifiManager;
	WifiInfo mWifiInfo;

	/**
	 * Codes compared against AccessPoint.getSecurity() in getView; any value other than 0 also
	 * marks the signal icon as encrypted.
	 */
	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;

	private static final String TAG = "APDataAdapter";

	private List<AccessPoint> points;
	private Context context;

	public APDataAdapter(Context _context, List<AccessPoint> _points) {
		this.context = _context;
		// A null list becomes an empty one so getCount returns 0 instead of failing.
		this.points = (_points == null) ? new ArrayList<AccessPoint>() : _points;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public int getCount() {
		return this.points.size();
	}

	/**
	 * The caller's list is stored as is, so later changes to it show up on the next redraw; it
	 * must not be null because getCount calls size() on it.
	 */
	public void setData(List<AccessPoint> _points) {
		this.points = _points;
		notifyDataSetChanged();
	}

	public Object getItem(int i) {
		return this.points.get(i);
	}

	/**
	 * Ids are plain positions, so they are not stable across setData.
	 */
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		TextView tv_ssid;
		ImageView iv_signal;
		TextView tv_status;
		TextView tv_conn_staus;
		LinearLayout ll_list;
		ProgressBar wifi_conn_progressBar;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// Only a row with no recycled view is inflated and gets a new holder; a recycled row hands
		// back its holder from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(this.context, R.layout.item_accesspoint, null);
			holder.ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
			holder.iv_signal = (ImageView) view.findViewById(R.id.iv_signal);
			holder.tv_ssid = (TextView) view.findViewById(R.id.tv_ssid);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_conn_staus = (TextView) view.findViewById(R.id.tv_conn_staus);
			holder.wifi_conn_progressBar = (ProgressBar) view.findViewById(R.id.wifi_conn_progressBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AccessPoint point = this.points.get(i);
		int mSecurity = point.getSecurity();
		ImageView iv_signal = (ImageView) view.findViewById(R.id.iv_signal);
		TextView tv_conn_staus = (TextView) view.findViewById(R.id.tv_conn_staus);
		ProgressBar wifi_conn_progressBar = (ProgressBar) view.findViewById(R.id.wifi_conn_progressBar);
		// The drawable is set before its level, so the level picks one of the wifi_signal levels;
		// getLevel gives 0 to 2, or -1 when there is no reading.
		iv_signal.setImageResource(R.drawable.wifi_signal);
		iv_signal.setImageLevel(getLevel(point.mRssi));

		// Both branches set the state, so a recycled row that showed an encrypted point is reset
		// for an open one.
		iv_signal.setImageState((mSecurity != 0) ? STATE_SECURED : STATE_NONE, true);
		int apstatus = point.getApstatus();
		boolean isConnecting = point.isConnecting();
		boolean isConnected = point.isConnected();
		// While connecting, the progress bar takes the icon's place; both visibilities are set
		// every time because rows are reused.
		if (isConnecting) {
			wifi_conn_progressBar.setVisibility(View.VISIBLE);
			iv_signal.setVisibility(View.GONE);
		} else {
			wifi_conn_progressBar.setVisibility(View.GONE);
			iv_signal.setVisibility(View.VISIBLE);
		}
		holder.ll_list.setVisibility(View.VISIBLE);
		// Cleared first so a reused row does not keep another point's status text.
		holder.tv_status.setText("");
		holder.tv_ssid.setText(this.points.get(i).ssid);
		// First pass over apstatus: 2 shows that an IP address is being obtained, 3 marks the row
		// connected in both texts and hides the progress bar, and 0 clears the status.
		if (apstatus == 1) {
			holder.tv_conn_staus.setText("正在连接...");
		} else if (apstatus == 1) {
			holder.tv_conn_staus.setText("已关联");
		} else if (apstatus == 2) {
			holder.tv_conn_staus.setText("正在获取IP地址...");
		} else if (apstatus == 3) {
			holder.wifi_conn_progressBar.setVisibility(View.GONE);
			holder.tv_conn_staus.setText("已连接");
			holder.tv_status.setText("已连接");
		} else if (apstatus == 0) {
			holder.wifi_conn_progressBar.setVisibility(View.GONE);
			holder.tv_status.setText("");
		}
		// Second pass: isConnected wins over apstatus, and a connecting point keeps its apstatus
		// text. Otherwise the security text replaces it; for example, apstatus 2 on a saved PSK
		// point that is not connecting ends as "已保存,通过WPA/WPA2进行保护".
		if (isConnected) {
			holder.tv_conn_staus.setText("已连接");
		} else if (!isConnecting) {

			// Each security code has a saved and an unsaved wording; a code outside 0 to 3 leaves
			// the text from the first pass.
			if (point.getSecurity() == SECURITY_NONE) {
				if (point.isSave()) {
					holder.tv_conn_staus.setText("已保存");
				} else {
					holder.tv_conn_staus.setText("开放");
				}

			} else if (point.getSecurity() == SECURITY_WEP) {
				if (point.isSave()) {
					holder.tv_conn_staus.setText("已保存,通过WEP进行保护");
				} else {
					holder.tv_conn_staus.setText("通过WEP进行保护");
				}
			} else if (point.getSecurity() == SECURITY_PSK) {
				if (point.isSave()) {
					holder.tv_conn_staus.setText("已保存,通过WPA/WPA2进行保护");
				} else {
					holder.tv_conn_staus.setText("通过WPA/WPA2进行保护");
				}
			} else if (point.getSecurity() == SECURITY_EAP) {
				if (point.isSave()) {
					holder.tv_conn_staus.setText("已保存,通过EAP进行保护");
				} else {
					holder.tv_conn_staus.setText("通过EAP进行保护");
				}
			}
		}

		return view;
	}

	/**
	 * Integer.MAX_VALUE marks a missing RSSI and maps to -1. Otherwise the RSSI is split into
	 * three levels, 0 to 2, so a strong -50 dBm gives 2.
	 */
	public int getLevel(int mRssi) {
		if (mRssi == Integer.MAX_VALUE) {
			return -1;
		}
		return WifiManager.calculateSignalLevel(mRssi, 3);
	}

	/**
	 * State sets passed to setImageState; the wifi_signal drawable can match state_encrypted, and
	 * the empty set clears it.
	 */
	private static final int[] STATE_SECURED = { R.attr.state_encrypted };
	private static final int[] STATE_NONE = {};

}
