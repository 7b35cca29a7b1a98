/*
 * Shows one bus line on an AMap map, draws its route and stations, and overlays live bus positions
 * that refresh on a countdown. init reads the line from the launching intent and starts two
 * BuslineCallback requests: one for the route geometry and one for the realtime bus list. Their
 * replies arrive as messages on handler, which calls addBusLine or addBusInfo. A single-thread
 * scheduled executor runs RefreshBusInfo once a second to count the shared seconds field down. At
 * zero the executor shuts itself down and requests fresh data, and the reply restarts it through
 * startTimer. The camera fit is held in initialCamera until onMapLoaded sets loaded.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.BusLinestationAdapter;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.BusRouteWithStation;
import com.jalnerio.dginfinite.model.BusStationWithGeom;
import com.jalnerio.dginfinite.model.Config;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selladex.bus.domain.tt.TTRealtimeBusInfo;
import com.selladex.bus.domain.tt.TTRealtimeLineDetail;
import com.selladex.bus.domain.tt.TTRealtimeLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BusMapTTActivity extends BaseActivity implements
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMapLocationListener,
		LocationSource, AMap.OnMarkerClickListener {

	private MapView bmapView;
	private AMap aMap;
	/**
	 * Bounds camera built before the map has loaded; onMapLoaded applies it once and then clears
	 * it.
	 */
	private CameraUpdate initialCamera;
	private BusLine busline;
	private int buslineid = 0;
	/**
	 * Set only by onMapLoaded; addBusLine checks it to choose between moving the camera now and
	 * deferring the move.
	 */
	private boolean loaded = false;
	/**
	 * Set in onDestroy so a late realtime reply cannot call startTimer and start a new executor
	 * after the screen is gone.
	 */
	private boolean destroyed = false;
	/**
	 * Replaced with a new instance by startTimer each time the previous one has been shut down, so
	 * other code must not keep a reference to an old one.
	 */
	ScheduledExecutorService scheduledExecutor;

	@ViewInject(R.id.tvTimer)
	private TextView tvTimer;

	@ViewInject(R.id.tvLineHeader)
	private TextView tvLineHeader;// 公交线路名称头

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
	// 定位用类
	private LocationManagerProxy mAMapLocationManager;
	// 定位监听器
	private LocationSource.OnLocationChangedListener mListener;
	private UiSettings settings;
	private BusLinestationAdapter adapter;// 城市公交
	/**
	 * Line key for the realtime requests, while buslineid keys the route geometry request.
	 */
	private String uid;
	private List<Text> lstText;// 地图文本对象
	private List<Marker> lstMarkerStations;// 地图标记对象
	private Marker marker; // 有跳动效果的marker对象
	/**
	 * Countdown shared by the executor thread, which decrements it, and startTimer on the main
	 * thread, which resets it.
	 */
	private long seconds = Config.BUS_REALTIME_REFRESHTIMEINTERVAL;
	private List<Marker> buses = new ArrayList<Marker>();// 地图车子标记

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busmap);
		ViewUtils.inject(this);
		bmapView = (MapView) findViewById(R.id.bmapView_bus);
		// The map view needs the activity's lifecycle calls forwarded to it, starting with
		// onCreate before getMap is used.
		bmapView.onCreate(savedInstanceState);
		init();

	}

	/**
	 * 初始化地图数据及图层
	 */
	private void init() {
		// The null guard keeps the listeners and map settings from being registered a second time
		// if init runs again.
		if (aMap == null) {
			aMap = bmapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);

			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			aMap.getUiSettings().setZoomControlsEnabled(false); // 隐藏+-缩放控件
		}

		Intent intent = this.getIntent();
		// The launching intent must carry these extras and a serialized BusLine; the header and
		// summary views are filled straight from it.
		buslineid = intent.getExtras().getInt("buslineid");
		String buslinename = intent.getExtras().getString("buslinename");
		busline = (BusLine) intent.getExtras().getSerializable("busline");

		tvLineHeader.setText(buslinename);
		tvStartStation.setText(busline.getStartstation());
		tvEndStation.setText(busline.getEndstation());
		tvStartTime.setText(busline.getStarttime());
		tvEndTime.setText(busline.getEndtime());
		tvStationsCount.setText(busline.getStationcount() + "站");
		tvPrice.setText(busline.getOmoney() + "元");

		tvLineHeader.setText(buslinename);

		uid = intent.getExtras().getString("uid");
		// 加载路线站点信息
		new BuslineCallback(BusMapTTActivity.this, adapter).getGeobusline(
				buslineid, handler);

		// 循环查看路线信息
		new BuslineCallback(BusMapTTActivity.this, adapter)
				.getBuslineDetailForMapFromTT(uid, handler);
		// First countdown tick comes after 1 second and then one each second, so the display
		// starts at the configured interval.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleAtFixedRate(new RefreshBusInfo(), 1, 1,
				TimeUnit.SECONDS);
		// Six frames cycled by the marker below every 50 period units give the pulsing
		// current-position icon.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();

		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		// Created with no position; onLocationChanged places it at each new fix.
		marker = bmapView
				.getMap()
				.addMarker(
						new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist)
								.period(50));

		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);

	}

	// 添加公交线路公交站点
	private void addBusLine(BusRouteWithStation routestation) {
		routestation.getRouteText();
		new PolylineOptions();
		String routeText = routestation.getRouteText();
		// The route is sent as text and parsed into points. Those points both draw the polyline
		// and set the camera bounds.
		List<LatLng> lstLats = BusRouteWithStation.parseLineString(routeText);
		AMap map = bmapView.getMap();
		bmapView
				.getMap()
				.addPolyline(
						new PolylineOptions()
								.addAll(lstLats)
								.color(getResources().getColor(
										R.color.busline_color)).width(10));// 绘制线条
		// 调整视野范围使所有图片清晰可见
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		// Only route points go into the bounds, so station markers that lie off the route can fall
		// outside the view.
		for (int i = 0; i < lstLats.size(); i++) {
			boundsBuilder.include(lstLats.get(i));
		}

		// 绘制公交站
		List<BusStationWithGeom> lstStations = routestation.getStations();
		// The first station gets the start icon and the last gets the end icon. Each station in
		// between gets a plain icon with a number label. With a single station only the start icon
		// is drawn.
		for (int i = 0; i < lstStations.size(); i++) {
			BusStationWithGeom busstation = lstStations.get(i);
			// 绘制第一个站
			if (i == 0) {
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(
						BusRouteWithStation.parsePostGISPoint(busstation
								.getPointText())).anchor(0.5f, 0.5f);
				// 图标
				markerOption.icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.bus_start)).title(
						busstation.getStationname());
				map.addMarker(markerOption);
			} else if (i == lstStations.size() - 1) {
				// The end marker's title is set both on the options and on the marker;
				// getInfoWindow shows it when the marker is tapped.
				MarkerOptions markerOption = new MarkerOptions();
				markerOption
						.title(busstation.getStationname())
						.position(
								BusRouteWithStation.parsePostGISPoint(busstation
										.getPointText())).anchor(0.5f, 0.5f);
				// 图标
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bus_end));

				Marker maker = map.addMarker(markerOption);
				maker.setTitle(busstation.getStationname());
			} else {
				// 普通公交站
				MarkerOptions markerOption = new MarkerOptions();
				LatLng position = BusRouteWithStation.parsePostGISPoint(busstation
						.getPointText());
				markerOption.position(position).anchor(0.5f, 0.5f);

				markerOption.icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.map_station)).draggable(
						true);

				// The label is the 1-based stop number, so the station at index 2 shows "3". Its
				// high zIndex keeps it drawn above the station icon.
				TextOptions textOption = new TextOptions();
				textOption.position(position)
						.zIndex(10000)
						.text((i + 1) + "")
						.fontSize(16)
						.typeface(Typeface.create("微软雅黑", Typeface.BOLD))
						.fontColor(
								getResources().getColor(R.color.map_station_num))
						.backgroundColor(android.R.color.transparent);

				Marker maker = map.addMarker(markerOption);
				maker.setTitle(busstation.getStationname());

				map.addText(textOption);
			}
		}

		// Fits the route's bounds with 5 pixels of padding.
		CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(
				boundsBuilder.build(), 5);
		// Before the map has loaded, the camera is stored instead of moved; onMapLoaded applies it
		// later.
		if (loaded)
			bmapView.getMap().moveCamera(camera);
		else
			initialCamera = camera;
	}

	/**
	 * 添加车的位置
	 *
	 * @param businfo
	 */
	private void addBusInfo(TTRealtimeLineInfo businfo) {
		// Every marker from the previous refresh is removed first, so bus icons do not pile up
		// between refreshes. An empty or null detail list leaves the map with no buses.
		for (int i = 0; i < buses.size(); i++) {
			Marker busmarker = buses.get(i);
			busmarker.remove();
		}
		buses.clear();
		List<TTRealtimeLineDetail> lstDetails = businfo.getDetail();
		if (lstDetails != null && lstDetails.size() > 0) {
			// Only the first detail entry is drawn; any further entries are ignored.
			TTRealtimeLineDetail detail = lstDetails.get(0);
			List<TTRealtimeBusInfo> busInfo = detail.getBusList();
			AMap map = bmapView.getMap();
			for (int i = 0; i < busInfo.size(); i++) {
				TTRealtimeBusInfo bus = busInfo.get(i);
				// The realtime data gives X as longitude and Y as latitude, so they are swapped
				// into LatLng's (lat, lng) order.
				double lng = bus.getX(), lat = bus.getY();
				LogUtils.e(lat + "," + lng);
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(lat, lng));
				markerOption.title(bus.getLicensePlate());
				// 图标
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_bus));
				Marker maker = map.addMarker(markerOption);
				buses.add(maker);
			}
		}

	}



	/**
	 * Receives the replies from both BuslineCallback requests and the countdown messages from
	 * RefreshBusInfo, so all view and map changes happen on the main thread.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			switch (msg.what) {
			case 1813:// 地图加载所有公交站
				BusRouteWithStation routestation = (BusRouteWithStation) msg
						.getData().getSerializable("busroute");// 获取公交信息
																// 获取站点信息
				addBusLine(routestation);
				break;
			case 1814: // 加载公交信息
				// Replies that arrive after onDestroy are dropped.
				if (destroyed)
					break;
				TTRealtimeLineInfo businfo = (TTRealtimeLineInfo) msg.getData()
						.getSerializable("businfo");
				// Restarts the countdown executor when the previous one shut itself down at zero;
				// otherwise it changes nothing.
				startTimer();
				addBusInfo(businfo);
				break;
			case 1815:// 刷新时间

				// The value is the count before RefreshBusInfo decremented it, so the display
				// reads from the full interval down to 1s.
				long time = bundle.getLong("seconds");
				tvTimer.setText(time + "s后刷新");
				break;
			case 1816:// 刷新时间到
				tvTimer.setText("正在加载");
				break;
			default:
				break;
			}

		}
	};

	// 刷新公交信息
	public void startTimer() {
		LogUtils.e(scheduledExecutor.isShutdown() + ","
				+ scheduledExecutor.isTerminated());
		// A new executor is created only once the old one has stopped, so a reply while a
		// countdown is running does not add a second one.
		if (scheduledExecutor.isShutdown() || scheduledExecutor.isTerminated()) {
			// Resets the countdown, which RefreshBusInfo left at zero.
			seconds = Config.BUS_REALTIME_REFRESHTIMEINTERVAL;
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutor.scheduleAtFixedRate(new RefreshBusInfo(), 1, 1,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs on the executor thread each second. It posts messages to handler and never touches
	 * views directly.
	 */
	public class RefreshBusInfo implements Runnable {

		public RefreshBusInfo() {

		}

		@Override
		public void run() {

			// With an interval of 10, ticks post 10 down to 1, and the eleventh tick finds 0. It
			// stops the executor, shows loading and asks for new data.
			if (seconds == 0) {
				// Stopping here keeps ticks from running while the request is in flight; the 1814
				// reply restarts the countdown through startTimer.
				scheduledExecutor.shutdownNow();
				Message message = new Message();
				message.what = 1816;
				handler.sendMessage(message);
				// The request's reply comes back to handler, which redraws the buses and restarts
				// the timer.
				new BuslineCallback(BusMapTTActivity.this, adapter)
						.getBuslineDetailForMapFromTT(uid, handler);
			} else {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putLong("seconds", seconds);
				message.what = 1815;
				message.setData(data);
				handler.sendMessage(message);
				seconds--;
			}
		}

	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}

	@OnClick(R.id.btnActivityBack)
	public void onBtnActivityBack(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
		// Releases the location manager on pause; the map calls activate again when it needs
		// location, and activate builds a new manager.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		bmapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag and executor shutdown come before clearing the handler, so no new ticks or
		// replies are posted after this point.
		destroyed = true;
		scheduledExecutor.shutdownNow();
		// A null token removes every pending message and callback for this handler.
		handler.removeCallbacksAndMessages(null);
		bmapView.onDestroy();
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
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only one manager is created for each activation; it stays until deactivate nulls it.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 间隔时间为-1，则定位只定一次
			mAMapLocationManager.requestLocationData("lbs", -1, 10f, this);
		}

	}

	@Override
	public void deactivate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling the manager lets the next activate create a new one.
		mAMapLocationManager = null;

	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.activity_map_bustip, null);
		return infoWindow;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Uses the marker's title, which holds a station name or a licence plate, so the same
		// layout serves both stations and buses.
		View infoWindow = getLayoutInflater().inflate(
				R.layout.activity_map_bustip, null);
		TextView tvStation = (TextView) infoWindow.findViewById(R.id.tvStation);
		tvStation.setText(marker.getTitle());
		return infoWindow;
	}

	@Override
	public void onMapLoaded() {
		loaded = true;
		// Applies the route camera if addBusLine ran before the map finished loading.
		if (initialCamera != null) {
			bmapView.getMap().moveCamera(initialCamera);
			initialCamera = null;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click as handled by this listener after showing the info
		// window.
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored until the map has called activate and supplied a listener.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// 移动标记到当前位置
			marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
			   // Aligns the location icon's rotation with the current camera bearing.
			   float bearing = bmapView.getMap().getCameraPosition().bearing;
			bmapView.getMap().setMyLocationRotateAngle(bearing);
			
		}
	}

}
