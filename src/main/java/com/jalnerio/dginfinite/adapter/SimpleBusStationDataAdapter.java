/*
 * Feeds a drop-down of bus stations, each row showing the station's name from
 * item_dropdownstation. Because getItemId returns the station's oid, a spinner's selected item id
 * is that oid rather than the row index. BaseAdapter's getDropDownView falls back to getView, so
 * the open list uses the same row.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.model.BusStation;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点下拉框适配器，行id为站点oid
 */
public class SimpleBusStationDataAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<BusStation> stations = new ArrayList<BusStation>();

	public SimpleBusStationDataAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setStations(List<BusStation> stations) {
		// Null becomes an empty list, and no notifyDataSetChanged is called, so the caller must
		// trigger the redraw.
		this.stations = stations != null ? stations : new ArrayList<BusStation>();
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return stations.get(position).getOid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dropdownstation, null);
		}
		((TextView) convertView.findViewById(R.id.tvStation)).setText(stations.get(position).getOname());
		return convertView;
	}
}
