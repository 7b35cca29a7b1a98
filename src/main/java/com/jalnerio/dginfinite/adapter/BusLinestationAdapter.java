/*
 * Builds one row per station of a bus line, numbering stations from 1, with a GPS marker replacing
 * the number at the selected position. Each station's BusStatus list becomes small icon-and-text
 * views: status 0 goes into the stop-bus container and status 1 into the station container. The
 * last row also collects the previous station's status 2 buses. getView inflates a fresh row on
 * every call, so added views never pile up on reused rows. getView and createBusView need the
 * context, which only the Context constructor sets.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.model.BusLinestation;
import com.jalnerio.dginfinite.model.BusStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路的站点展示列表适配器
 * 
 */
public class BusLinestationAdapter extends BaseAdapter {

	/**
	 * 创建BusLinestationAdapter类型对象构造函数
	 */
	public BusLinestationAdapter(Context context) {
		// Starts with an empty list so getCount returns 0.
		buslinestations = new ArrayList<BusLinestation>();
		this.context = context;
	}

	/**
	 * 创建BusLinestationAdapter类型对象构造函数
	 */
	public BusLinestationAdapter(List<BusLinestation> buslinestations) {
		super();
		// Keeps the caller's list without a context.
		this.buslinestations = buslinestations;
	}

	/**
	 * -1 means no station is selected, since no position equals it.
	 */
	private int selectPosition = -1;

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		// The check only skips an equal assignment and does not redraw; the caller must call
		// notifyDataSetChanged.
		if (this.selectPosition != selectPosition)
			this.selectPosition = selectPosition;
	}

	/**
	 * 获取公交线路站点信息列表
	 */
	public List<BusLinestation> getBuslinestations() {
		return buslinestations;
	}

	/**
	 * 设置公交线路站点信息列表
	 */
	public void setBuslinestations(List<BusLinestation> buslinestations) {
		// Stores the reference without notifying the list; a null list would make getCount fail.
		this.buslinestations = buslinestations;
	}

	private List<BusLinestation> buslinestations;
	private Context context;

	@Override
	public int getCount() {
		return buslinestations.size();
	}

	@Override
	public Object getItem(int position) {
		return buslinestations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the station's oid, not its position.
		return buslinestations.get(position).getOid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so the containers start empty each time; reusing it would keep
		// bus views from an earlier bind because addView appends.
		ViewHolder holder = new ViewHolder();
		View rowView = View.inflate(context, R.layout.item_buslinedetail, null);
		holder.tvStationName = (TextView) rowView.findViewById(R.id.tvStationName);
		holder.tvStationIndex = (TextView) rowView.findViewById(R.id.tvStationIndex);
		holder.llStopBusContainer = (LinearLayout) rowView.findViewById(R.id.llStopBusContainer);
		holder.llStopStationContainer = (LinearLayout) rowView.findViewById(R.id.llStopStationContainer);
		holder.tvBusline = (TextView) rowView.findViewById(R.id.tvBusline);
		holder.tvBuslinePlus = (TextView) rowView.findViewById(R.id.tvBuslinePlus);

		BusLinestation busline = buslinestations.get(position);

		List<BusStatus> lstBusStatus = busline.getBusStatus();
		holder.tvStationName.setText(busline.getStartstationname());
		// With selectPosition 2, the third row shows the GPS background and no text, while row 0
		// shows "1" and row 1 shows "2".
		if (selectPosition == position) {
			holder.tvStationIndex.setBackgroundResource(R.drawable.busdetails_gps);
			holder.tvStationIndex.setText("");
		} else {
			holder.tvStationIndex.setBackgroundResource(R.drawable.busdetails_station);
			holder.tvStationIndex.setText((position + 1) + "");
		}
		// Statuses other than 0 and 1 are skipped here; status 2 is shown only under the last
		// station, taken from the one before it.
		for (int i = 0; i < lstBusStatus.size(); i++) {
			BusStatus busstatus = lstBusStatus.get(i);
			if (busstatus.getStatus() == 0) {
				holder.llStopBusContainer.addView(createBusView(busstatus));
			} else if (busstatus.getStatus() == 1) {
				holder.llStopStationContainer.addView(createBusView(busstatus));
			}
		}

		// The last station also shows buses of the previous station that have status 2
		if (position == getCount() - 1) {
			// The last row hides tvBusline and tvBuslinePlus.
			holder.tvBusline.setVisibility(View.GONE);
			holder.tvBuslinePlus.setVisibility(View.GONE);
			// A list with only one station has no previous station, so no extra buses are added.
			BusLinestation lastBusStation = position > 0 ? buslinestations.get(position - 1) : null;
			// The previous station's bus list may be null, so it is checked before the loop.
			List<BusStatus> lstLastBusStatus = lastBusStation != null ? lastBusStation.getBusStatus() : null;
			if (lstLastBusStatus != null) {
				for (int i = 0; i < lstLastBusStatus.size(); i++) {
					BusStatus busstatus = lstLastBusStatus.get(i);
					if (busstatus.getStatus() == 2) {
						holder.llStopStationContainer.addView(createBusView(busstatus));
					}
				}
			}

		}
		return rowView;
	}

	/**
	 * Status 0 shows the speed and, as the plate number, getOcomment, with the driving icon.
	 * Statuses 1 and 2 share the at-stop text and the bus icon, and any other status leaves the
	 * text and image empty.
	 */
	private LinearLayout createBusView(BusStatus busstatus) {
		LinearLayout llBusItem = new LinearLayout(context);
		TextView tvStopBus = new TextView(context);
		tvStopBus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		ImageView iv = new ImageView(context);
		if (busstatus.getStatus() == 0) {
			tvStopBus.setText(String.format("当前时速:%1$s,车牌号%2$s", busstatus.getSpeed(), busstatus.getOcomment()));
			iv.setImageResource(R.drawable.ic_bus_driving);
		} else if (busstatus.getStatus() == 1) {
			tvStopBus.setText(String.format("靠站,车牌号%1$s", busstatus.getOcomment()));
			iv.setImageResource(R.drawable.ic_bus);
		} else if (busstatus.getStatus() == 2) {
			tvStopBus.setText(String.format("靠站,车牌号%1$s", busstatus.getOcomment()));
			iv.setImageResource(R.drawable.ic_bus);
		}

		// LinearLayout defaults to horizontal, so the icon sits left of the 10dip text.
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llBusItem.addView(iv);
		llBusItem.addView(tvStopBus);
		return llBusItem;
	}

	private class ViewHolder {
		TextView tvStationIndex;
		TextView tvStationName;
		LinearLayout llStopBusContainer;
		LinearLayout llStopStationContainer;
		TextView tvBusline;
		TextView tvBuslinePlus;
	}
}
