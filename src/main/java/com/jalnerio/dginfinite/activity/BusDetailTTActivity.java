/*
 * Shows one bus line's stations and live bus positions, and keeps them current while the screen is
 * visible. Loading starts in onCreate, which fills the header, asks for the line detail, starts a
 * location request and schedules a periodic refresh. Results from the line callbacks and the
 * location lookup come back as messages to the main-thread handler. The handler updates the
 * adapter, the tip text and the list scroll position. The selected index and the locate flag are
 * shared by the handler, the item click and the delayed scroll runnable, so the order in which
 * messages arrive decides what gets selected and scrolled to.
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
import com.jalnerio.dginfinite.adapter.TTBusLinestationAdapter;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.Config;
import com.jalnerio.dginfinite.utils.ProgressDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.selladex.bus.domain.tt.TTRealtimeBusInfo;
import com.selladex.bus.domain.tt.TTRealtimeBusStation;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BusDetailTTActivity extends BaseActivity implements
		AMapLocationListener {
	private Button btnBack;
	@ViewInject(R.id.tvLineHeader)
	private TextView tvLineHeader;
	@ViewInject(R.id.tvTipMsg)
	private TextView tvTipMsg;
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
	@ViewInject(R.id.lvBusStations)
	private ListView lvBusStations;
	@ViewInject(R.id.btnBack)
	private TextView selectTVStationIndex;

	private TTBusLinestationAdapter adapter;
	private BusLine busline;

	private String tt_uid;
	/**
	 * 选择的站点ID
	 */
	private String selectStationId = null;
	/**
	 * Zero-based position of the chosen station; -1 means nothing is chosen.
	 */
	private int selectStationIndex = -1;

	private LocationManagerProxy mAMapLocationManager;
	/**
	 * True while a scroll to the located station is still pending; a later success clears it, as
	 * does a tap on any station.
	 */
	private boolean locate = false;

	/**
	 * Location results arrive in onLocationChanged(AMapLocation) through this listener.
	 */
	private void startLocation() {
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		tvTipMsg.setText("正在定位您最近的车站...");
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 15, this);
		mAMapLocationManager.setGpsEnable(true);
	}

	@OnClick(2131230773)
	public void onBtnMapBack(View view) {
		// Passes the line's uid, id, name and the whole serialized line to the map screen.
		Intent intent = new Intent(this, BusMapTTActivity.class);
		Bundle data = new Bundle();
		data.putString("uid", tt_uid);
		data.putInt("buslineid", busline.getOid());
		data.putString("buslinename", busline.getOname());
		data.putSerializable("busline", busline);
		intent.putExtras(data);
		this.startActivity(intent);
	}

	/**
	 * Scrolls the list once the adapter holds station data. Until then, and only while locate is
	 * still true, it reposts itself every 2 s.
	 */
	public class Scroll2LocateStation implements Runnable {
		@Override
		public void run() {
			LogUtils.e("滚动监测");
			if (adapter.getTtrealtimelineDetail() != null
					&& adapter.getTtrealtimelineDetail().getStationCount() > 0) {
				LogUtils.e("滚动代码执行");
				lvBusStations.smoothScrollToPosition(adapter.getSelectPosition());
				locate = false;
			} else if (locate) {
				LogUtils.e("定位车站所在位置");
				handler.postDelayed(new Scroll2LocateStation(), 2000);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_busdetail);
		ViewUtils.inject(this);
		// The local busline shadows the field; initData copies it into the field.
		final BusLine busline = (BusLine) this.getIntent()
				.getSerializableExtra("busline");
		adapter = new TTBusLinestationAdapter(this, handler);
		lvBusStations.setAdapter(adapter);
		initData(busline);
		startLocation();
		refreshRealtimeBus();
	}

	/**
	 * Created in refreshRealtimeBus, shut down in onStop and onDestroy, and rebuilt in onStart
	 * only after a shutdown.
	 */
	ScheduledExecutorService scheduledExecutor;

	/**
	 * 定时刷新实时公交
	 */
	private void refreshRealtimeBus() {
		// The first refresh runs 10 s after scheduling, then once every
		// Config.BUS_REALTIME_REFRESHTIMEINTERVAL seconds on the executor's own thread.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleAtFixedRate(new RefreshRealtimeBusTask(), 10,
				Config.BUS_REALTIME_REFRESHTIMEINTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * Runs both from onCreate and when a 1795 message delivers a line. Each call also requests
	 * that line's detail into the adapter, using the line's tt_uid.
	 */
	private void initData(final BusLine busline) {
		tvLineHeader.setText(busline.getOname());
		tvStartStation.setText(busline.getStartstation());
		tvEndStation.setText(busline.getEndstation());
		tvStartTime.setText(busline.getStarttime());
		tvEndTime.setText(busline.getEndtime());
		tvStationsCount.setText(busline.getStationcount() + "站");
		tvPrice.setText(busline.getOmoney() + "元");
		this.busline = busline;
		this.tt_uid = busline.getTt_uid();
		new BuslineCallback(this).getBuslineDetailFromTT(tt_uid, handler, adapter);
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

	/**
	 * Created with the activity on the main thread, so all UI updates from the callbacks run here.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1795:
				ProgressDialogUtil.dismiss();
				BusLine busline = (BusLine) b.getSerializable("busline");
				initData(busline);
				if(selectStationIndex!=-1){
					// Mirrors the chosen index onto the line just delivered, counting from its
					// other end. For example, with 10 stations, index 2 becomes 10-2-1 = 7. A
					// result past either end is clamped to the last index or reset to -1.
					selectStationIndex = busline.getStationcount()-selectStationIndex-1;
					if(selectStationIndex>=busline.getStationcount()){
						selectStationIndex = busline.getStationcount()-1;
					}else if(selectStationIndex<0){
						selectStationIndex=-1;
					}
				}
				adapter.setSelectPosition(selectStationIndex);
				adapter.notifyDataSetChanged();
				// 延迟2秒滚动到选择的站点
				handler.postDelayed(new Scroll2LocateStation(), 2000);
				break;
			case 1796:
				ProgressDialogUtil.dismiss();
				toast("请检查您的网络连接");
				break;
			case 1809:
				ProgressDialogUtil.dismiss();
				toast("未查询到相关线路数据");
				break;
			case 1794:
				ProgressDialogUtil.dismiss();
				// Index -1 means no station on this line was reported, so a tip is shown instead
				// of a scroll.
				int stationindex = b.getInt("stationindex");
				selectStationIndex=stationindex;
				adapter.setSelectPosition(stationindex);
				locate = true;
				if (stationindex == -1) {
					tvTipMsg.setText("该线路不在您附近，请选择更合适的线路");
				} else {
					if (adapter.getTtrealtimelineDetail() != null
							&& adapter.getTtrealtimelineDetail().getStationCount() > 0) {
						lvBusStations.smoothScrollToPosition(adapter
								.getSelectPosition());
						if(adapter.getTtrealtimelineDetail().getHasRealTimeInfo()==0){
							tvTipMsg.setText("该线路暂无实时公交信息");
						}
					} else {
						// 延迟2秒滚动到选择的站点
						handler.postDelayed(new Scroll2LocateStation(), 2000);
					}
				}
				break;
			case 1793:
				String tip = b.getString("tip");
				tvTipMsg.setText(tip);
				// Finishes a scroll that is still pending once a tip arrives, then clears the flag
				// so it is not repeated.
				if (locate) {
					lvBusStations.smoothScrollToPosition(adapter
							.getSelectPosition());
					locate = false;
				}
				break;
			case 1810:
				tvTipMsg.setText(b.getString("tipmsg"));
				break;
			case 1811:
				ProgressDialogUtil.dismiss();
				tvTipMsg.setText("");
				break;
			}
		}
	};

	/**
	 * 点击线路上地点列表项
	 */
	@OnItemClick(R.id.lvBusStations)
	public void busstation_itemclick(AdapterView<?> parent, View parentView,
			int position, long id) {
		// A manual pick cancels any pending automatic scroll to the located station.
		locate = false;
		if (adapter.getTtrealtimelineDetail() != null && adapter.getTtrealtimelineDetail().getHasRealTimeInfo()!=0) {

			// Restores the previously highlighted station to its normal badge. The shown number is
			// the old index plus one, since selectStationIndex is updated only further down.
			if (adapter.getTvSelectStation() != null) {
				LogUtils.e("还原gps状态");
				adapter.getTvSelectStation().setBackgroundResource(
						R.drawable.busdetails_station);
				adapter.getTvSelectStation().setText(
						String.valueOf(selectStationIndex+1));
			}
			TextView tvStationIndex = (TextView) parentView
					.findViewById(R.id.tvStationIndex);
			adapter.setTvSelectStation(tvStationIndex);
			if (tvStationIndex != null) {
				tvStationIndex.setBackgroundResource(R.drawable.busdetails_gps);
				tvStationIndex.setText("");
			}

			TTRealtimeBusStation ttstation = adapter.getTtrealtimelineDetail()
					.getStations().get(position);
			selectStationId = ttstation.getUid();
			adapter.setSelectPosition(position);
			selectStationIndex=position;
			boolean findStation = false;
			TTRealtimeBusInfo findBusInfo = null;

			List<TTRealtimeBusStation> lstStations = adapter
					.getTtrealtimelineDetail().getStations();
			TTRealtimeBusStation waitStation = lstStations.get(position);
			// 倒序遍历车站
			for (int i = position; i >= 0; i--) {
				TTRealtimeBusStation station = lstStations.get(i);
				// 遍历公交车
				List<TTRealtimeBusInfo> lstBuses = adapter
						.getTtrealtimelineDetail().getBusList();
				for (int j = 0; j < adapter.getTtrealtimelineDetail()
						.getBusCount(); j++) {
					TTRealtimeBusInfo busInfo = lstBuses.get(j);
					if (busInfo.getNextStopId().equals(station.getUid())) {
						findStation = true;
						findBusInfo = busInfo;
					}
				}
				if (findStation) {
					selectStationIndex = position;
					tvTipMsg.setText("离" + waitStation.getName() + "还有"
							+ (position - i + 1) + "站,"+"车牌号为:"
							+ findBusInfo.getLicensePlate());
					break;
				}else{
					// Set on every station that has no bus; it remains only if the walk finds no
					// bus at all.
					tvTipMsg.setText("未发车");
				}
			}

			adapter.notifyDataSetChanged();
		} else {
			tvTipMsg.setText("暂无实时公交信息");
		}
	}

	@OnClick(2131230762)
	public void onClick(View view) {
		ProgressDialogUtil.showProgress(this, "查询实时公交线路数据");
		// Asks for the line stored as this line's back line, under a progress dialog; the handler
		// consumes the reply.
		int lineid = busline.getBacklineid();
		new BuslineCallback(this).getBuslineInfo(lineid, handler);
	}

	@OnClick(R.id.btnActivityBack)
	public void onBtnActivityBack(View view) {
		this.finish();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Logs the error code of every delivered location; only code 0 counts as a fix.
		if (amapLocation != null) {
			LogUtils.e(amapLocation.getAMapException().getErrorCode() + "");
		}
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			LogUtils.d(geoLat + "," + geoLng);
			String desc = "";
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			// Set before the lookup so the reply can scroll to the nearest station, or hand off to
			// Scroll2LocateStation.
			locate = true;
			// 开始定位该线路上最近车站的序号
			new BuslineCallback(this).locatenearestStationIndex(
					busline.getOid(), geoLng, geoLat, handler);
		} else {
			tvTipMsg.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		if (scheduledExecutor.isShutdown() == false) {
			scheduledExecutor.shutdown();
		}
		// Drops any pending Scroll2LocateStation posts and queued messages so nothing touches the
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start the executor from onCreate is still running, so no second one is
		// made. After onStop has shut it down, a fresh one is scheduled.
		if (scheduledExecutor.isShutdown() == true) {
			this.refreshRealtimeBus();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (scheduledExecutor.isShutdown() == false) {
			scheduledExecutor.shutdown();
		}
	}

	private class RefreshRealtimeBusTask implements Runnable {
		@Override
		public void run() {
			// Skips a tick while a finger is on the station list, so the list does not update
			// under a scroll.
			if (!stopScan) {
				new BuslineCallback(BusDetailTTActivity.this)
						.getBuslineDetailFromTT(tt_uid, handler, adapter);
			}
		}
	}

	private boolean stopScan = false;

	/**
	 * 触摸站点列表时暂停实时公交信息刷新
	 */
	@OnTouch(R.id.lvBusStations)
	public boolean onBusStationsTouchEvent(View v, MotionEvent event) {
		// Any action other than ACTION_UP, such as a move or a press, pauses refreshing; lifting
		// the finger resumes it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.stopScan = false;
		} else {
			this.stopScan = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
}
