/*
 * Feeds a bus line spinner whose closed view uses item_simplebusline and whose open list uses
 * item_simplebuslinedisplay, both filled by bind. Item ids are line oids. getPositionByLineId maps
 * an oid back to a row, so a known line can be selected.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.model.BusLine;

import java.util.ArrayList;

/**
 * 线路下拉框适配器，行id为线路oid
 */
public class SimpleBuslineDataAdapter extends BusLineAdapter {
	private Context context;
	private Handler handler;

	public SimpleBuslineDataAdapter(Context context, Handler handler) {
		lines = new ArrayList<BusLine>();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lines.get(position).getOid();
	}

	/**
	 * 线路在列表中的位置，找不到时为0
	 */
	public int getPositionByLineId(long lineid) {
		// A linear scan where, with duplicate oids, the first match wins; an empty list or an
		// unknown id gives 0, the same as the first row.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getOid() == lineid) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(R.layout.item_simplebusline, position, convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(R.layout.item_simplebuslinedisplay, position, convertView);
	}

	private View bind(int layout, int position, View convertView) {
		// The tag records which layout a row came from, so a closed view is never reused as a
		// drop-down row or the other way round; a mismatch inflates a new view.
		if (convertView == null || !Integer.valueOf(layout).equals(convertView.getTag())) {
			convertView = View.inflate(context, layout, null);
			convertView.setTag(layout);
		}
		BusLine line = lines.get(position);
		((TextView) convertView.findViewById(R.id.tvLine)).setText(line.getOname() + " "
				+ line.getStartstation() + "-" + line.getEndstation());
		return convertView;
	}
}
