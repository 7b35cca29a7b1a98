/*
 * Binds AccessPoint entries to item_accesspoint rows and leaves most of each row's drawing to the
 * AccessPoint itself. getView reuses rows through a ViewHolder in the view tag, lets the point
 * bind the row, and writes the SSID. It then calls isConn before reading getStatus, and finally
 * lets the point fill the connection text. setData replaces the list and triggers a redraw.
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

public class AccessPointAdapter extends BaseAdapter {

	WifiManager mWifiManager;
	WifiInfo mWifiInfo;

	private static final String TAG = "adapter";
	private List<AccessPoint> points;
	private Context context;

	public AccessPointAdapter(Context _context, List<AccessPoint> _points) {
		this.context = _context;
		// A null list becomes an empty one so getCount returns 0.
		this.points = (_points == null) ? new ArrayList<AccessPoint>() : _points;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public int getCount() {
		return this.points.size();
	}

	/**
	 * The caller's list is kept by reference; a null list would make getCount fail.
	 */
	public void setData(List<AccessPoint> _points) {
		this.points = _points;
		notifyDataSetChanged();
	}

	public Object getItem(int i) {
		return this.points.get(i);
	}

	/**
	 * Ids are positions, so they change when the list is replaced.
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
		// Made visible on every bind so a reused row is always shown.
		holder.ll_list.setVisibility(View.VISIBLE);

		AccessPoint point = this.points.get(i);

		// The point binds the row before the SSID and status texts below are set.
		point.onBindView(view, this.context);
		holder.tv_ssid.setText(this.points.get(i).ssid);

		// Called before getStatus is read; its return value is not used here.
		point.isConn();
		// getStatus must not return null, since equals is called on it; only the exact "已连接" text
		// marks the row connected.
		if (point.getStatus().equals("已连接")) {
			holder.wifi_conn_progressBar.setVisibility(View.GONE);
			holder.tv_status.setText("已连接");
		} else {
			holder.tv_status.setText("");
		}

		// The point writes its own connection text into the reused text view.
		point.setState(point, holder.tv_conn_staus);

		return view;
	}

}
