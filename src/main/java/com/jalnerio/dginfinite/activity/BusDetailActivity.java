/*
 * Shows one bus line: header fields from the BusLine passed in the intent, a station list filled
 * through BusLinestationAdapter by BuslineCallback requests, a location fix that picks the nearest
 * station, and a background task that re-requests realtime data for the selected station at a
 * fixed rate. Replies come back as messages to the shared handler, which updates the selection,
 * requests detail data again and schedules scrolling. buslineId, selectStationIndex, locate and
 * stopScan are shared by the UI callbacks, the handler and the scheduled task. The executor is
 * started in onCreate, shut down in onStop and recreated in onStart.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.BusLinestationAdapter;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.BusLinestation;
import com.jalnerio.dginfinite.model.Config;
import com.jalnerio.dginfinite.utils.ProgressDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线路详情
 */
public class BusDetailActivity extends BaseActivity implements AMapLocationListener  {

	/**
	 * Id of the line now shown; initData replaces it, and Scroll2LocateStation compares the
	 * adapter's stations against it.
	 */
	private int buslineId = 0;
	private int selectStationId = -1;
	/**
	 * -1 means no station is selected; the value is passed unchanged to every wait-index request.
	 */
	private int selectStationIndex = -1;
	/**
	 * True while a scroll to the selected station is still pending; Scroll2LocateStation clears it
	 * once it has scrolled.
	 */
	private boolean locate = false;
	/**
	 * Written by the touch handler on the UI thread and read by the refresh task on the executor
	 * thread.
	 */
	private boolean stopScan = false;  // 暂停实时刷新
	private BusLinestationAdapter adapter;
	private LocationManagerProxy mAMapLocationManager;
	private BusLine busline;
	
	/**
	 * Replaced each time refreshRealtimeBus runs; onStart, onStop and onDestroy dereference it, so
	 * onCreate must create it first.
	 */
	ScheduledExecutorService scheduledExecutor;
	
	@ViewInject(R.id.lvBusStations)
	private ListView lvBusStations;
	@ViewInject(R.id.tvLineHeader)
	private TextView tvLineHeader;
	@ViewInject(R.id.tvStartStation)
	private TextView tvStartStation;
	@ViewInject(R.id.tvEndStation)
	private TextView tvEndStation;
	@ViewInject(R.id.tvStartTime)
	private TextView tvStartTime;
	@ViewInject(R.id.tvEndTime)
	private TextView tvEndTime;
	@ViewInject(R.id.tvStationsCount)
	private TextView tvStationsCount;
	@ViewInject(R.id.tvPrice)
	private TextView tvPrice;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.tvTipMsg)
	private TextView tvTipMsg;
	
	/**
	 * Dispatches on msg.what, and the bundle carries the payload under the keys "busline", "tip"
	 * or "stationindex".
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 1796:
					ProgressDialogUtil.dismiss();
					toast("请检查您的网络连接");
					break;
				// After a direction swap the other line arrives here; initData switches buslineId,
				// then detail is requested for the mirrored index and a scroll is tried after one
				// second.
				case 1795:
					ProgressDialogUtil.dismiss();
					BusLine busline = (BusLine) bundle.getSerializable("busline");
					initData(busline);
					locate = true;
					new BuslineCallback(BusDetailActivity.this, adapter)
						.getBuslineDetailByWaitIndex(buslineId, selectStationIndex, this);
					this.postDelayed(new Scroll2LocateStation(), 1000);
					break;
				// While a scroll is pending, each tip message queues one more scroll attempt.
				case 1812:
					String tip = bundle.getString("tip");
					tvTipMsg.setText(tip);
					if (locate) {
						this.postDelayed(new Scroll2LocateStation(), 1000);
					}
					break;
				// Nearest-station index from the location lookup becomes the selection, and its
				// detail is requested; scrolling waits for a later tip message.
				case 1794:
					int stationindex = bundle.getInt("stationindex");
					selectStationIndex = stationindex;
					locate = true;
					adapter.setSelectPosition(selectStationIndex);
					new BuslineCallback(BusDetailActivity.this, adapter)
						.getBuslineDetailByWaitIndex(buslineId, stationindex, this);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The activity is its own listener, so fixes arrive in onLocationChanged(AMapLocation).
	 */
	private void startLocation() {
		mAMapLocationManager = LocationManagerProxy.getInstance(BusDetailActivity.this);
		tvTipMsg.setText("正在定位您最近的车站...");
		// 请求网络定位，并启用GPS
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 15, this);
		mAMapLocationManager.setGpsEnable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busdetail);
		ViewUtils.inject(this);
		// The intent must carry a non-null BusLine; its header is shown at once while the full
		// detail loads.
		BusLine busline = (BusLine) getIntent().getSerializableExtra("busline");
		adapter = new BusLinestationAdapter(this);
		lvBusStations.setAdapter(adapter);
		new BuslineCallback(this, adapter).getBuslineDetail(busline.getOid(), handler);
		initData(busline);
		startLocation();
		refreshRealtimeBus();
	}
	
	private void refreshRealtimeBus() {
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		// First run after 5 seconds, then once every configured interval in seconds, on the
		// executor thread rather than the UI thread.
		scheduledExecutor.scheduleAtFixedRate(new RefreshRealtimeBusTask(), 5,
				Config.BUS_REALTIME_REFRESHTIMEINTERVAL, TimeUnit.SECONDS);
	}

	private void initData(BusLine busline) {
		tvLineHeader.setText(busline.getOname());
		tvStartStation.setText(busline.getStartstation());
		tvEndStation.setText(busline.getEndstation());
		tvStartTime.setText(busline.getStarttime());
		tvEndTime.setText(busline.getEndtime());
		tvStationsCount.setText(busline.getStationcount() + "站");
		tvPrice.setText(busline.getOmoney() + "元");
		// Kept so that the swap and map buttons act on the line now shown.
		this.busline = busline;
		buslineId  = busline.getOid();
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	@OnItemClick(R.id.lvBusStations)
	public void busstation_itemclick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// position indexes the adapter's station list directly.
		BusLinestation buslinestation = adapter.getBuslinestations().get(position);
		selectStationId = buslinestation.getStartstation();
		selectStationIndex = position;
		adapter.setSelectPosition(selectStationIndex);
		adapter.setSelectPosition(position);
		// Requests by the station's own line id rather than buslineId.
		new BuslineCallback(this, adapter).getBuslineDetailByWaitIndex(buslinestation.getLineid(), position, handler);
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@OnClick(R.id.btnSwap)
	public void onClick(final View view) {
		//查询公交线路信息
		ProgressDialogUtil.showProgress(this, "查询实时公交线路数据");
		// The reverse-direction line to load in place of this one.
		int lineid = busline.getBacklineid();
		if (selectStationIndex != -1) {
			// Mirrors the selection so it names the same stop counted from the other end: with 12
			// stations, index 3 becomes 12 - 3 - 1 = 8.
			selectStationIndex = busline.getStationcount() - selectStationIndex - 1;
			adapter.setSelectPosition(selectStationIndex);
		}
		// The 1795 case dismisses the progress dialog on success, and the 1796 case dismisses it
		// on network failure.
		new BuslineCallback(this).getBuslineInfo(lineid, handler);
	}
	
	@OnClick({R.id.btnBack, R.id.btnActivityBack})
	public void onBtnActivityBack(final View view) {
		finish();
	}
	
	@OnClick(R.id.btnMapBack)
	public void onBtnMapBack(final View view) {
		Intent intent = new Intent(this, BusMapActivity.class);
		Bundle data = new Bundle();
		data.putInt("buslineid", buslineId);
		data.putString("buslinename", busline.getOname());
		data.putSerializable("busline", busline);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		tvTipMsg.setText("");
		// Only error code 0 leads to a nearest-station lookup; any other result just clears the
		// tip.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				locBundle.getString("desc");
			}
			// Longitude is passed before latitude.
			new BuslineCallback(this, adapter).locatenearestStationIndex(buslineId, geoLng, geoLat, handler);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (!scheduledExecutor.isShutdown()) {
			scheduledExecutor.shutdown();
		}
		// Drops queued Scroll2LocateStation retries and undelivered replies so none of them touch
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The first onStart after onCreate finds the executor still running, so a new one is
		// created only after onStop has shut it down.
		if (scheduledExecutor.isShutdown()) {
			refreshRealtimeBus();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!scheduledExecutor.isShutdown()) {
			scheduledExecutor.shutdown();
		}
	}
	
	/**
	 * Retries each second until the adapter holds stations of buslineId, judged by the first
	 * station's lineid, so it never scrolls within the previous direction's list after a swap;
	 * with an empty list and locate false it stops retrying.
	 */
	public class Scroll2LocateStation implements Runnable {

		@Override
		public void run() {
			if (adapter.getBuslinestations() != null
					&& adapter.getBuslinestations().size() > 0) {
				int linedId = adapter.getBuslinestations().get(0).getLineid();
				if (linedId == buslineId) {
					lvBusStations.smoothScrollToPosition(adapter.getSelectPosition());
					locate = false;
				} else {
					handler.postDelayed(new Scroll2LocateStation(), 1000);
				}
			} else if (locate) {
				handler.postDelayed(new Scroll2LocateStation(), 1000);
			}
		}
		
	}
	
	private class RefreshRealtimeBusTask implements Runnable {

		@Override
		public void run() {
			// Skips this round while the user is touching the list.
			if (!stopScan) {
				new BuslineCallback(BusDetailActivity.this, adapter)
					.getBuslineDetailByWaitIndex(buslineId, selectStationIndex, handler);
			}
		}
		
	}

	@OnTouch(R.id.lvBusStations)
	public boolean onBusStationsTouchEvent(View view, MotionEvent event) {
		// Every action except ACTION_UP pauses refreshing, and ACTION_UP resumes it; the
		// activity's onTouchEvent result is returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			stopScan = false;
		} else {
			stopScan = true;
		}
		return super.onTouchEvent(event);
	}
	
}
