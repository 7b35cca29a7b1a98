/*
 * Shows one bus line on an AMap map: the route polyline, station markers, live bus markers
 * refreshed on a countdown, and the user's own location. init reads the line from the launching
 * intent, fills the header views and starts two BuslineCallback requests that are handed the
 * handler, whose cases draw the route (1813) and the buses (1814). A single-thread scheduler runs
 * RefreshBusInfo once a second to post countdown messages. At zero it shuts itself down and asks
 * for bus positions again, and the 1814 case restarts it through startTimer. Map drawing happens
 * in handler cases, while the scheduler thread posts messages, issues the reload request and
 * shares the seconds counter.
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
import com.amap.api.location.LocationProviderProxy;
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
import com.jalnerio.dginfinite.entity.Buslinepostion;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.BusRouteWithStation;
import com.jalnerio.dginfinite.model.BusStationWithGeom;
import com.jalnerio.dginfinite.model.Config;
import com.jalnerio.dginfinite.model.SimpleListObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * 用于地图显示公交信息的Activity
 */
public class BusMapActivity extends BaseActivity implements
		AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,AMapLocationListener,LocationSource,AMap.OnMarkerClickListener{
	// 地图控件
	private MapView bmapView;
	//地图对象
	private AMap aMap;
	//设置地图
	private UiSettings settings;
	//初始化摄像头
	private CameraUpdate initialCamera;
	//Marker标记物对象
	private Marker marker;
	//需要加载的公交线路
	private BusLine busline;
	// 车线路相关信息的listview
	private BusLinestationAdapter adapter;

	/**
	 * Callback the map handed over in activate; onLocationChanged forwards fixes to it so the
	 * location layer is drawn.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so a later activate
	 * builds a fresh one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	// 公交线Id
	private int buslineid = 0;
	/*
	 * lstMarkerStations:保存加载的公交线路上面的路线站点Marker对象 lstText: 保存加载的公交线路上面的路线站点号码的
	 * Text对象
	 */
	private List<Marker> lstMarkerStations;
	private List<Text> lstText;
	/**
	 * Set by onMapLoaded; addBusLine checks it to decide between moving the camera now and storing
	 * initialCamera for later.
	 */
	private boolean loaded = false;
	/**
	 * Set in onDestroy so a bus reply that is still in flight does not restart the timer or draw
	 * on a destroyed map.
	 */
	private boolean destroyed = false;

	/**
	 * These views stay null until ViewUtils.inject runs in onCreate, which is why init must only
	 * run after it.
	 */
	@ViewInject(R.id.tvStartStation)
	private TextView tvStartStation;
	@ViewInject(R.id.tvTimer)
	private TextView tvTimer;
	@ViewInject(R.id.tvEndStation)
	private TextView tvEndStation;
	@ViewInject(R.id.tvStartTime)
	private TextView tvStartTime;
	@ViewInject(R.id.tvEndTime)
	private TextView tvEndTime;
	@ViewInject(R.id.tvPrice)
	private TextView tvPrice;
	@ViewInject(R.id.tvLineHeader)
	private TextView tvLineHeader;
	@ViewInject(R.id.tvStationsCount)
	private TextView tvStationsCount;

	// 定时器
	ScheduledExecutorService scheduledExecutor;

	// 多少秒后刷新公交车信息的倒计时
	private long seconds = Config.BUS_REALTIME_REFRESHTIMEINTERVAL;
	// 公交车的marker对象，用于显示公交车行驶的地方
	private List<Marker> buses = new ArrayList<Marker>();

	/**
	 * Runs each message on the thread that built the activity, so drawing and TextView updates
	 * happen off the scheduler thread that posts 1815 and 1816.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			// 加载公交车线路信息
			case 1813:
				BusRouteWithStation routestation = (BusRouteWithStation) msg
						.getData().getSerializable("busroute");
				addBusLine(routestation);
				break;
			// 加载公交车车辆的实时信息
			case 1814:
				if (destroyed)
					break;
				SimpleListObject<Buslinepostion> slno = (SimpleListObject<Buslinepostion>) msg
						.getData().getSerializable("businfo");
				// After a timed reload the executor was shut down at zero, so this restarts the
				// countdown; on the first reply the executor from init is still running and
				// startTimer leaves it alone.
				startTimer();
				addBusInfo(slno);
				break;
			// 由定时器发起的计时通知
			case 1815:
				b = msg.getData();
				long sec = b.getLong("seconds");
				// Shows the value before RefreshBusInfo decrements it, so the label counts down
				// from the configured interval to 1.
				tvTimer.setText(sec + "s后刷新");
				break;
			// 定时器倒计时完成 公交车信息将重新加载
			case 1816:
				tvTimer.setText("正在加载");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busmap);
		ViewUtils.inject(this);
		// 1.获取地图控件引用
		bmapView = (MapView) findViewById(R.id.bmapView_bus);
		// The MapView must receive onCreate before init calls getMap on it.
		bmapView.onCreate(savedInstanceState);
		init();
	}

	/*
	 * 初始化
	 */
	private void init() {
		// The guard lets the listeners and location settings be wired only once for this MapView.
		if (aMap == null) {
			aMap = bmapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			// 设置定位的类型为定位模式
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}

		Intent intent = getIntent();
		// The launching intent must carry the buslineid, buslinename and busline extras; a missing
		// bundle or busline fails here or in the setText calls below.
		buslineid = intent.getExtras().getInt("buslineid");
		String buslinename = intent.getExtras().getString("buslinename");
		busline = (BusLine) intent.getExtras().getSerializable("busline");
		//设置公交线路的基本信息
		tvLineHeader.setText(buslinename);
		tvStartStation.setText(busline.getStartstation());
		tvEndStation.setText(busline.getEndstation());
		tvStartTime.setText(busline.getStarttime());
		tvEndTime.setText(busline.getEndtime());
		tvStationsCount.setText(busline.getStationcount() + "站");
		tvPrice.setText(busline.getOmoney() + "元");
		// 加载公交车线路信息
		new BuslineCallback(this, adapter).getGeobusline(buslineid, handler);
		// 加载公交车的即时信息
		new BuslineCallback(this, adapter).getGeoBusInfo(buslineid, handler);

		// The first tick fires after one second and then every second; this executor is replaced
		// by startTimer once a countdown has shut it down.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleAtFixedRate(new RefreshBusInfo(), 1, 1,
				TimeUnit.SECONDS);
		// 定义Bitmap集合对象，用于创建一个可运行的Marker对象，模拟动画
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		// The six frames, swapped every 50 ms by the marker, form the animated point that
		// onLocationChanged moves to each new fix.
		marker = bmapView.getMap().addMarker(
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

	/**
	 * 启动定时器,定时刷新实时公交数据信息
	 */
	public void startTimer() {
		// Only a finished countdown leaves the executor shut down, so this both resets seconds and
		// reschedules; a running timer is left untouched, which avoids stacking two tickers.
		if (scheduledExecutor.isShutdown() || scheduledExecutor.isTerminated()) {
			seconds = Config.BUS_REALTIME_REFRESHTIMEINTERVAL;
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutor.scheduleAtFixedRate(new RefreshBusInfo(), 1, 1,
					TimeUnit.SECONDS);
		}
	}
	
	/**
	 * 添加公交车
	 * 
	 * @param businfo
	 *            公交车信息
	 */
	private void addBusInfo(SimpleListObject<Buslinepostion> businfo) {
		// Any other result leaves the previous bus markers on the map unchanged.
		if (businfo.getResult() == 1) {
			AMap map=bmapView.getMap();
			// 首先清除已有的公交车标记
			for (int i = 0; i < buses.size(); i++) {
				buses.get(i).remove();
			}
			buses.clear();
			List<Buslinepostion> lstBusInfo = businfo.getRows();
			for (int i = 0; i < lstBusInfo.size(); i++) {
				Buslinepostion bus = lstBusInfo.get(i);
				// 获得经纬度
				double lat = bus.getSnaplat();
				double lng = bus.getSnaplng();
				MarkerOptions markerOption=new MarkerOptions();
				markerOption.position(new LatLng(lat, lng));
				// The car number becomes the marker title, which getInfoWindow shows when the bus
				// is tapped.
				markerOption.title(bus.getCarno());
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_bus));
				Marker maker = map.addMarker(markerOption);
				buses.add(maker);
			}
			
		}
	}
	
	/**
	 * 加载公交车路线信息
	 * 
	 * @param routestation
	 */
	private void addBusLine(BusRouteWithStation routestation) {
		routestation.getRouteText();
		PolylineOptions polylineOptions=new PolylineOptions();
				
		String routeText = routestation.getRouteText();
		// The route text is turned into a list of points and drawn as one 10-pixel polyline in the
		// line colour.
		List<LatLng> lstLats =  BusRouteWithStation.parseLineString(routeText);
		
		AMap map=bmapView.getMap();
		//将坐标加入图层
		bmapView.getMap().addPolyline(polylineOptions.addAll(lstLats).color(getResources().getColor(R.color.busline_color)).width(10));
		// Every station point is added to these bounds so the camera can later frame the whole
		// line.
		LatLngBounds.Builder b = new LatLngBounds.Builder();

		List<BusStationWithGeom> lstStations = routestation.getStations();
		for (int i = 0; i < lstStations.size(); i++) {
			BusStationWithGeom busstation = lstStations.get(i);
			// 地图站点标识
			LatLng latlng = BusRouteWithStation.parsePostGISPoint(busstation.getPointText());
			//将站点加入地图范围
			b.include(latlng);
			// 起点站点
			if (i == 0) {
				MarkerOptions markerOption =new MarkerOptions();
				markerOption.position(latlng).anchor(0.5f, 0.5f);
				markerOption.icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.bus_start));
				// 站点名称
				if (busstation.getStation() != null) {
					markerOption.title(busstation.getStationname());
				}
				map.addMarker(markerOption);
			} else if (i == lstStations.size() - 1) {
				// 终点站点
				MarkerOptions markerOption =new MarkerOptions();
				markerOption.title(lstStations.get(i).getStationname()).position(latlng).anchor(0.5f, 0.5f);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bus_end));
				// 站点名称
				if (busstation.getStation() != null) {
					markerOption.title(busstation.getStationname());
				}
				map.addMarker(markerOption);
			} else {
				// 中间站点
				MarkerOptions markerOption =new MarkerOptions();
				markerOption.position(latlng)
						.title(busstation.getStationname())
						.anchor(0.5f, 0.5f);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_station)).draggable(true);
				TextOptions textOption = new TextOptions();
				// Stations are labelled from one, so the station at index 2 shows "3"; the start
				// and end stations get no number.
				textOption.position(latlng).zIndex(10000f).text(i + 1 + "")
						.fontSize(16).typeface(Typeface.create("微软雅黑", Typeface.BOLD))
						.fontColor(getResources().getColor(R.color.map_station_num))
						.backgroundColor(
								android.R.color.transparent);
				Marker maker = map.addMarker(markerOption);
				// 站点名称
				if (busstation.getStation() != null) {
					maker.setTitle(busstation.getStationname());
				}
				//添加地图字
				map.addText(textOption);
			}
		}
		//以全部站点的范围设置地图视野
		CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(b.build(), 5);
		if (loaded) {
			bmapView.getMap().moveCamera(camera);
		} else {
			initialCamera = camera;
		}
	}

	@OnClick(R.id.btnActivityBack)
	public void onBtnActivityBack(View view) {
		finish();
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
		// Stops location updates while paused; the map calls activate again when it needs fixes.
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
		// The flag is set first and the scheduler stopped next, so a late tick or bus reply cannot
		// restart the timer; pending handler messages are then dropped before the map is
		// destroyed.
		destroyed = true;
		scheduledExecutor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		bmapView.onDestroy();
	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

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
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Only the first activate creates the manager and asks the AMap network provider for
		// updates, with a 10-metre distance step and this activity as listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public View getInfoContents(Marker marker) {
			View infoWindow = getLayoutInflater().inflate(
					R.layout.activity_map_bustip, null);
			return infoWindow;
	}
	


	/**
	 * Supplies the whole info window: the tip layout with the tapped marker's title (station name
	 * or car number) in tvStation.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
			View infoWindow = getLayoutInflater().inflate(
					R.layout.activity_map_bustip, null);
			TextView tvStation=(TextView) infoWindow.findViewById(R.id.tvStation);
			tvStation.setText(marker.getTitle());
			return infoWindow;
	}


	/**
	 * 倒计时任务，每秒执行一次，倒计时结束后重新加载公交车信息
	 * 
	 */
	public class RefreshBusInfo implements Runnable {

		@Override
		public void run() {
			// With an interval of 3, the ticks show 3s, 2s and 1s, and the fourth tick finds zero,
			// stops the executor, shows the loading text and requests fresh positions.
			if (seconds == 0) {
				// 停止继续执行定时器
				scheduledExecutor.shutdownNow();
				Message message = new Message();
				message.what = 1816;
				handler.sendMessage(message);
				// 加载公交车的即时信息
				new BuslineCallback(BusMapActivity.this, adapter)
						.getGeoBusInfo(buslineid, handler);
			} else {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putLong("seconds", seconds);
				message.what = 1815;
				message.setData(data);
				handler.sendMessage(message);
				// 在计数过程中改变seconds的值
				seconds--;
				}
		}
	}

	@Override
	public void onMapLoaded() {
		// From here addBusLine moves the camera itself; a camera stored earlier is applied once
		// and cleared.
		loaded = true;
		if (initialCamera != null) {
			bmapView.getMap().moveCamera(initialCamera);
			initialCamera = null;
		}

	}

	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		// Returning false leaves the map's default marker handling, including the info window, in
		// place.
		return false;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored while no listener is attached or when the location is null.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude()));
			
			// The location icon is rotated to the current camera bearing so it stays aligned with
			// the map view.
			float bearing =bmapView.getMap().getCameraPosition().bearing;
		    bmapView.getMap().setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
		}
	}


}
