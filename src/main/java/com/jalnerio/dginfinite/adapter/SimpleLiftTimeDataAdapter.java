/*
 * Feeds a drop-down of reservation time slots, each row showing the slot's text from
 * item_simpledropdown. getItemId returns the slot's timeid, so a spinner's selected item id names
 * the slot rather than the row. The open list reuses getView through BaseAdapter's
 * getDropDownView.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.Reservationtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时间下拉框适配器，行id为时间段timeid
 */
public class SimpleLiftTimeDataAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<Reservationtime> items = new ArrayList<Reservationtime>();

	public SimpleLiftTimeDataAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setItems(List<Reservationtime> items) {
		// Null becomes an empty list; the caller must call notifyDataSetChanged for the new slots
		// to show.
		this.items = items != null ? items : new ArrayList<Reservationtime>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getTimeid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_simpledropdown, null);
		}
		((TextView) convertView.findViewById(R.id.time)).setText(items.get(position).getTimetext());
		return convertView;
	}
}
