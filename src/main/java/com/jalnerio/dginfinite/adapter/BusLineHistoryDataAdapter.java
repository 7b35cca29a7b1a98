/*
 * Lists saved bus lines from the inherited lines field in item_busline rows, with the lift button
 * always hidden. Rows are reused through a ViewHolder in the tag. ClearHistoryListener deletes
 * every BusLine from the bus-history SQLite cache and then calls setLines(null). getCount and
 * getItem both accept a null or empty list.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.model.BusLine;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class BusLineHistoryDataAdapter extends BusLineAdapter {
	private Context context;
	private Handler handler;

	public BusLineHistoryDataAdapter(Context context) {
		lines = new ArrayList<BusLine>();
		this.context = context;
	}

	public BusLineHistoryDataAdapter(Context context, Handler handler) {
		lines = new ArrayList<BusLine>();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return lines == null ? 0 : lines.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be within range.
		if (lines == null || lines.size() == 0)
			return null;
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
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
			// Hidden once at inflation; reused rows come from this same inflation, so the button
			// stays hidden.
			holder.btnLift.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusLine busline = lines.get(position);
		// A null entry leaves the reused row's earlier texts in place.
		if (busline != null) {
			holder.tvLineName.setText(busline.getOname());
			holder.tvStartStation.setText(busline.getStartstation());
			holder.tvEndStation.setText(busline.getEndstation());
		}

		return convertView;
	}

	/**
	 * Deletes every stored BusLine from the history database and empties the list shown. Errors
	 * are only printed.
	 */
	public class ClearHistoryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The database handle is looked up by the bus-history cache key each time the button
			// is clicked.
			DbUtils db = SqliteCache.getDBUtils(context, SqliteCache.BUSHISTORYCACHE);
			try {
				db.deleteAll(BusLine.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The list is cleared even when the delete failed.
			setLines(null);
		}

	}

	private class ViewHolder {
		TextView tvLineName;
		TextView tvStartStation;
		TextView tvEndStation;
		TextView btnLift;

	}
}
