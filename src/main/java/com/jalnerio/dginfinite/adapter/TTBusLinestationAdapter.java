/*
 * Shows the stations of one real-time bus line and reports how far the nearest bus is from a
 * chosen station. setTtrealtimelineDetail stores the line data and, when a station is selected,
 * scans backwards from it for a bus and posts a tip text to the Handler as message 1810.
 * setSelectPosition reruns that scan only when the selection changes. getView builds each station
 * row from scratch, marks the selected one, and lists under a station each bus whose next stop is
 * the station after it.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.selladex.bus.domain.tt.TTRealtimeBusInfo;
import com.selladex.bus.domain.tt.TTRealtimeBusStation;
import com.selladex.bus.domain.tt.TTRealtimeLineDetail;

import java.util.List;

public class TTBusLinestationAdapter extends BaseAdapter {
	private Context context;
	private TTRealtimeLineDetail ttrealtimelineDetail;
	/**
	 * -1 means no station is selected, and no tip is posted then.
	 */
	private int selectPosition = -1;
	private Handler handler;
	private TextView tvSelectStation;
	private String stationIndex;

	/**
	 * Both display and tip messages need the context and handler, and only this constructor sets
	 * them.
	 */
	public TTBusLinestationAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	public TTBusLinestationAdapter(TTRealtimeLineDetail ttrealtimelineDetail) {
		super();
		this.ttrealtimelineDetail = ttrealtimelineDetail;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		// Calling with the current value does nothing. A change reruns the tip scan only once line
		// data is present.
		if (this.selectPosition != selectPosition) {
			this.selectPosition = selectPosition;
			if (ttrealtimelineDetail != null)
				setTtrealtimelineDetail(ttrealtimelineDetail);
		}

	}

	public TextView getTvSelectStation() {
		return tvSelectStation;
	}

	public void setTvSelectStation(TextView tvSelectStation) {
		this.tvSelectStation = tvSelectStation;
	}

	public TTRealtimeLineDetail getTtrealtimelineDetail() {
		return ttrealtimelineDetail;
	}

	public void setTtrealtimelineDetail(
			TTRealtimeLineDetail ttrealtimelineDetail) {
		this.ttrealtimelineDetail = ttrealtimelineDetail;

		if (ttrealtimelineDetail != null) {
			boolean findStation = false;
			TTRealtimeBusInfo findBusInfo = null;
			List<TTRealtimeBusStation> lstStations = this.ttrealtimelineDetail
					.getStations();
			TTRealtimeBusStation waitStation = null;
			// Out-of-range selections post nothing.
			if (selectPosition >= 0
					&& selectPosition < this.ttrealtimelineDetail
							.getStationCount()) {
				if (selectPosition >= 0)
					waitStation = lstStations.get(selectPosition);

				// 从所选站向前查找最近一辆即将到站的车
				for (int i = selectPosition; i >= 0; i--) {
					TTRealtimeBusStation station = lstStations.get(i);
					List<TTRealtimeBusInfo> lstBuses = this.ttrealtimelineDetail
							.getBusList();
					for (int j = 0; j < ttrealtimelineDetail.getBusCount(); j++) {
						TTRealtimeBusInfo busInfo = lstBuses.get(j);
						if (busInfo.getNextStopId().equals(station.getUid())) {
							findStation = true;
							findBusInfo = busInfo;
						}
					}
					if (findStation) {
						String msg = "离" + waitStation.getName() + "还有"
								+ (selectPosition - i + 1) + "站,"
								+ "车牌号为:" + findBusInfo.getLicensePlate();
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("tipmsg", msg);
						message.setData(bundle);
						message.what = 1810;
						handler.sendMessage(message);
						break;
					} else {
						String msg = "未发车";
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("tipmsg", msg);
						message.setData(bundle);
						message.what = 1810;
						handler.sendMessage(message);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A missing line or zero stations gives 0 rows.
		if (ttrealtimelineDetail != null
				&& ttrealtimelineDetail.getStationCount() != 0) {
			return ttrealtimelineDetail.getStationCount();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {

		if (ttrealtimelineDetail != null
				&& ttrealtimelineDetail.getStationCount() != 0) {
			return ttrealtimelineDetail.getStations().get(position);

		} else {
			// With no data this returns the boxed Integer 0 rather than a station.
			return 0;
		}

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. Every call inflates and binds a fresh row.
		ViewHolder holder = new ViewHolder();

		View v = View.inflate(context, R.layout.item_buslinedetail, null);
		holder.tvStationName = (TextView) v.findViewById(R.id.tvStationName);
		holder.tvStationIndex = (TextView) v.findViewById(R.id.tvStationIndex);
		holder.llStopBusContainer = (LinearLayout) v
				.findViewById(R.id.llStopBusContainer);
		holder.llStopStationContainer = (LinearLayout) v
				.findViewById(R.id.llStopStationContainer);
		holder.tvBusline = (TextView) v.findViewById(R.id.tvBusline);
		holder.tvBuslinePlus = (TextView) v.findViewById(R.id.tvBuslinePlus);
		TTRealtimeBusStation station = ttrealtimelineDetail.getStations().get(
				position);
		holder.tvStationName.setText(station.getName());

		// The selected row shows the GPS icon instead of its number and is kept in
		// tvSelectStation. Other rows show a 1-based number, so position 0 shows "1".
		if (position == selectPosition) {
			holder.tvStationIndex.setBackgroundResource(R.drawable.busdetails_gps);
			holder.tvStationIndex.setText("");
			tvSelectStation = holder.tvStationIndex;
		} else {
			holder.tvStationIndex.setBackgroundResource(R.drawable.busdetails_station);
			holder.tvStationIndex.setText(new StringBuilder(String.valueOf(position + 1)).toString());

		}
		for (int i = 0; i < ttrealtimelineDetail.getBusCount(); i++) {
			TTRealtimeBusInfo busInfo = ttrealtimelineDetail.getBusList()
					.get(i);
			// A bus is drawn under the station it has left, meaning its next stop is position+1.
			// The last station has no next stop, so it never gets a bus.
			if (position < getCount() - 1) {
				TTRealtimeBusStation busstation = ttrealtimelineDetail
						.getStations().get(position + 1);
				if (busstation.getUid().equals(busInfo.getNextStopId())) {
					holder.llStopBusContainer.addView(createBusView(busInfo));
				}
			}
		}
		// The last row hides both connector lines because no station follows it.
		if (position == getCount() - 1) {
			holder.tvBusline.setVisibility(View.GONE);
			holder.tvBuslinePlus.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Builds one bus marker: the bus icon followed by its licence plate in 10 dip text.
	 */
	private LinearLayout createBusView(TTRealtimeBusInfo busInfo) {
		LinearLayout llBusItem = new LinearLayout(context);
		TextView tvStopBus = new TextView(context);
		tvStopBus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

		ImageView iv = new ImageView(context);
		tvStopBus.setText(String.format("车牌号%1$s", busInfo.getLicensePlate()));
		iv.setImageResource(R.drawable.ic_bus_driving);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		llBusItem.addView(iv);
		llBusItem.addView(tvStopBus);
		return llBusItem;
	}

	private class ViewHolder {
		TextView tvStationName;
		TextView tvStationIndex;
		LinearLayout llStopBusContainer;
		LinearLayout llStopStationContainer;
		TextView tvBusline;
		TextView tvBuslinePlus;
	}

}
