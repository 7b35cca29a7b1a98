/*
 * Shows bus lines in item_busline rows with name, start and end stations, and a lift button. Rows
 * are reused through a ViewHolder in the tag. Tapping the button sends the Handler given to the
 * constructor a Message with what 1797 and the line's oid under "lineid". Item ids come from
 * BusLine.getOid.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.android.app.util.LogUtils;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.model.BusLine;

import java.util.ArrayList;
import java.util.List;

public class BuslineDataAdapter extends BusLineAdapter {
	private Context context;
	private Handler handler;

	public BuslineDataAdapter(Context context) {
		lines = new ArrayList<BusLine>();
		this.context = context;
	}

	/**
	 * Only this constructor sets the handler that lift clicks send to.
	 */
	public BuslineDataAdapter(Context context, Handler handler) {
		lines = new ArrayList<BusLine>();
		this.context = context;
		this.handler = handler;
	}

	public BuslineDataAdapter(List<BusLine> buslines) {
		super();
		// No context is set, so getView cannot inflate rows from an adapter built this way.
		this.lines = buslines;
	}

	@Override
	public int getCount() {
		return (lines != null) ? lines.size() : 0;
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
	 * Keeps the position from bind time and reads the id at click time, so a list changed in
	 * between yields the id now at that index.
	 */
	public class LiftClickListener implements View.OnClickListener {
		private int position;

		public LiftClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			LogUtils.e("click");
			long lineid = getItemId(position);
			Message msg = new Message();
			// Receivers tell this message apart by 1797, with the line id in its data bundle.
			msg.what = 1797;
			Bundle bundle = new Bundle();
			bundle.putLong("lineid", lineid);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_busline, null);
			holder.tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
			holder.tvStartStation = (TextView) convertView.findViewById(R.id.tvStartStation);
			holder.tvEndStation = (TextView) convertView.findViewById(R.id.tvEndStation);
			holder.btnLift = (TextView) convertView.findViewById(R.id.btnLift);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener on every bind replaces the reused row's old one, so the button matches
		// the current position.
		holder.btnLift.setOnClickListener(new LiftClickListener(position));
		BusLine busline = lines.get(position);
		holder.tvLineName.setText(busline.getOname());
		holder.tvStartStation.setText(busline.getStartstation());
		holder.tvEndStation.setText(busline.getEndstation());
		return convertView;
	}

	private class ViewHolder {
		TextView tvLineName;
		TextView tvStartStation;
		TextView btnLift;
		TextView tvEndStation;
	}
}
