/*
 * Shows a list of shops on an AMap map and highlights the one at the index passed in the intent.
 * It then fits the camera so that the user's first location fix and that shop are both visible.
 * onCreate reads the shop list and index and parses the selected shop's coordinates into
 * shopPosition. init then obtains the map, and setUpMap registers this activity as every map
 * listener and adds the markers. The map drives location through activate and deactivate, and
 * onLocationChanged uses shopPosition to choose the camera; each MapView lifecycle method is
 * forwarded from the matching activity callback, and markers are destroyed in onDestroy.
 */
package com.jalnerio.dginfinite.activity;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;

import java.util.ArrayList;
import java.util.List;

public class ShopOnMapActivity extends BaseActivity implements 
LocationSource, AMapLocationListener,AMap.OnMarkerClickListener,
AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener,
View.OnClickListener, AMap.InfoWindowAdapter, Runnable{
     private String TAG="MyPositionActivity";
	
	private MapView mapView;// 地图控件
	private AMap aMap;// 地图控制器
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private UiSettings settings;
	private double lat;//纬度
	private double lon;//经度
	/**
	 * Counts non-null location callbacks, successful or not; only the callback that makes it 1
	 * fits the camera, so later fixes leave the view alone.
	 */
	private int count=0;
	
	/**
	 * Static, so it is shared by all instances and replaced in each onCreate with the list from
	 * the intent.
	 */
	public static List<ShopInfo> shopInfoList=new ArrayList<ShopInfo>();
	/**
	 * Defaults to 0 when the intent has no position extra; it must be a valid index into
	 * shopInfoList.
	 */
	private int position;//商家在集合中的索引
	private LatLng shopPosition;
	private LatLng northEast;
	private LatLng southWest;
	private LatLngBounds bounds ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_position);
		mapView = (MapView) findViewById(R.id.bmapView);
		// Forwards the saved state so the map view is built before init calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		initViews();
		bindListener();
		
		//从其他页面传过来的数据
		shopInfoList= (List<ShopInfo>) this.getIntent().getSerializableExtra("shopInfoList");
		position=this.getIntent().getIntExtra("position", 0);
		//转换数据类型
		shopPosition=new LatLng(Double.parseDouble(shopInfoList.get(position).getLat()),
				       Double.parseDouble(shopInfoList.get(position).getLon()));
		init();
		// Centres on the shop at once without changing zoom; the first successful location fix may
		// later replace this view with bounds around both points.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(shopPosition));
	}
	
	private void init() {
		// Guards against repeating listener setup and marker creation if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 设置在地图加载完成后的监听事件
		aMap.setOnMapLoadedListener(this);
		// 设置marker点击及信息窗口监听
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		aMap.setLocationSource(this);// 设置定位监听

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(1);// 定位类型为定位模式

		settings = aMap.getUiSettings();
		// 设置地图比例尺是否可见
		settings.setScaleControlsEnabled(true);
		addMarkersToMap();// 往地图上添加marker
		
	}

	// 添加Marker覆盖物
	private void addMarkersToMap() {
		// Markers are built only for a non-empty list.
		if(!IsEmptyOrNull.isNullOrEmpty(shopInfoList)){
				setMarkerOptions(shopInfoList, position);
		}
	}

	private ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
	private ArrayList<Marker> markerList=new ArrayList<Marker>();
	private void setMarkerOptions(List<ShopInfo> list,int position) {

		markerOptionlst.clear();
		markerList.clear();
		//商家icon
		int[] high_icon = new int[] {  //选中icon
				R.drawable.ic_map_high_1,
				R.drawable.ic_map_high_2,
				R.drawable.ic_map_high_3,
				R.drawable.ic_map_high_4,
				R.drawable.ic_map_high_5,
				R.drawable.ic_map_high_6,
				R.drawable.ic_map_high_7,
				R.drawable.ic_map_high_8,
				R.drawable.ic_map_high_9,
				R.drawable.ic_map_high_10,
				R.drawable.ic_map_high_11,
				R.drawable.ic_map_high_12,
				R.drawable.ic_map_high_13,
				R.drawable.ic_map_high_14,
				R.drawable.ic_map_high_15,
				R.drawable.ic_map_high_16,
				R.drawable.ic_map_high_17,
				R.drawable.ic_map_high_18,
				R.drawable.ic_map_high_19,
				R.drawable.ic_map_high_20
				};
		
		int[] normal_icon = new int[] {  //默认icon
				R.drawable.ic_map_normal_1,
				R.drawable.ic_map_normal_2,
				R.drawable.ic_map_normal_3,
				R.drawable.ic_map_normal_4,
				R.drawable.ic_map_normal_5,
				R.drawable.ic_map_normal_6,
				R.drawable.ic_map_normal_7,
				R.drawable.ic_map_normal_8,
				R.drawable.ic_map_normal_9,
				R.drawable.ic_map_normal_10,
				R.drawable.ic_map_normal_11,
				R.drawable.ic_map_normal_12,
				R.drawable.ic_map_normal_13,
				R.drawable.ic_map_normal_14,
				R.drawable.ic_map_normal_15,
				R.drawable.ic_map_normal_16,
				R.drawable.ic_map_normal_17,
				R.drawable.ic_map_normal_18,
				R.drawable.ic_map_normal_19,
				R.drawable.ic_map_normal_20
				};
		MarkerOptions markerOption;
		//其他商家使用默认图标
		for (int i = list.size()-1; i >= 0; i--) {
			if(position!=i){
			markerOption = new MarkerOptions();
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption.position(new LatLng(Double.parseDouble(list.get(i).getLat()),
					Double.parseDouble(list.get(i).getLon())));// 纬度和经度位置指定(marker显示在位置上)
			markerOption.title(list.get(i).getTruename()).snippet(list.get(i).getAddress());//信息标题和内容

			//数组里面有对应数量的图标
			if(i<20){
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),normal_icon[i])));
			}else{
				//超过20个使用统一图标
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hot_search_posiotion_icon1)));
			}
			Marker marker= aMap.addMarker(markerOption);
			markerList.add(marker);
			}
		}
		
		markerOption = new MarkerOptions();
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.position(new LatLng(Double.parseDouble(list.get(position).getLat()),
				Double.parseDouble(list.get(position).getLon())));// 纬度和经度位置指定(marker显示在位置上)
		markerOption.title(list.get(position).getTruename()).snippet(list.get(position).getAddress());//信息标题和内容

		//选中图标数组里面有对应数量的图标
		if(position<20){
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), high_icon[position])));
		}else{
			//超过20个使用统一选中图标
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_high)));
		}
		Marker marker= aMap.addMarker(markerOption);
		markerList.add(marker);
		
	}
	//清除所有mark
	private void clearMark(){
		// Destroys each marker on the map; markerList itself keeps its entries.
		for(int i=0;i<markerList.size();i++){
			markerList.get(i).destroy();
		}
	}

	private void bindListener(){
		
	}
	private void initViews(){
		
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused by releasing the location manager and nulling
		// mListener, so later callbacks are ignored.
		deactivate();
		Log.e(TAG, "onPause（）");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Marker cleanup runs only when a list was loaded, since markers are only created then.
		if(!IsEmptyOrNull.isNullOrEmpty(shopInfoList)){
		clearMark();
		markerOptionlst.clear();}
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
	public void onClick(View v) {
		
	}
	

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// mListener is null between deactivate and activate, so fixes arriving in that gap do
		// nothing.
		if (mListener != null && amapLocation != null) {
			count ++;
			if (amapLocation != null
					&&amapLocation.getAMapException().getErrorCode() == 0) {
				// 显示系统小蓝点
				mListener.onLocationChanged(amapLocation);
				lon = amapLocation.getLongitude();
				lat =amapLocation.getLatitude();
				// Builds a box whose southwest corner takes the smaller latitude and longitude of
				// the two points and whose northeast corner takes the larger. For example, a user
				// at 30,120 and a shop at 29,121 give northEast 30,121 and southWest 29,120.
				if(count==1){
					//直线距离地图显示
				if(lat>=shopPosition.latitude){
				   if(lon>=shopPosition.longitude){
					   northEast=new LatLng(lat,lon);
					   southWest=new LatLng(shopPosition.latitude,shopPosition.longitude);
				    }else{
				    	northEast=new LatLng(lat,shopPosition.longitude);
				    	southWest=new LatLng(shopPosition.latitude,lon);
				      }
				   }else{
				     if(lon<shopPosition.longitude){
					    southWest=new LatLng(lat,lon);
					    northEast=new LatLng(shopPosition.latitude,shopPosition.longitude);
				    }else{
					     northEast=new LatLng(shopPosition.latitude,lon);
					      southWest=new LatLng(lat,shopPosition.longitude);
				     }
				    }
				//地图同时显示当前位置和商家位置
				bounds= new LatLngBounds(southWest, northEast);
				// A padding of 100 pixels keeps both points away from the map edges.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
				
				}
				
			}else if(amapLocation != null
					&&amapLocation.getAMapException().getErrorCode() ==23){
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopPosition,18));
			}
			else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A manager is created only when none exists, so repeated activation does not register
		// twice; deactivate nulls it so that the next activation starts a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔单位是毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			Log.e(TAG, "执行了停止定位");
		}
		mAMapLocationManager = null;

	}

	@Override
	public void onMapLoaded() {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		
		// With both adapter methods returning null, the map uses its default info window built
		// from the marker's title and snippet.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		return null;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	@Override
	public void run() {
		
	}
}
