/*
 * Lists nearby shops around the device position, fetched page by page once a location result is
 * available. On first visibility, initAllData starts an AMap location request, binds
 * ShopListAdapter to shopInfoList, and fills the list from the SQLite shop cache if it holds rows.
 * Each location callback stores lon and lat (or fixed fallback coordinates) and posts a location
 * message to MyHandler. The handler hides the locating hint and calls getShopList; the shop-list
 * result returns to the same handler, which replaces or appends to shopInfoList and advances
 * currentPage. Pull-to-refresh reruns location, while load-more requests the next page at the
 * stored coordinates.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.activity.SearchTypeActivity;
import com.jalnerio.dginfinite.activity.ShopOnMapActivity;
import com.jalnerio.dginfinite.adapter.ShopListAdapter;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotWifiFragment extends BaseFragment implements AMapLocationListener,View.OnClickListener{
	private EditText  hot_wifi_search_et;
	private CustomListView shop_list_lv;
	private Button hot_wifi_map_btn;
	private Intent intent;
	// log
	private String TAG = "HotWifiActivity";
	private MyHandler mHandler = new MyHandler();
	// 定位管理类
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Coordinates sent with every shop request; they stay 0 until the first location callback
	 * writes a fix or the fallback values.
	 */
	private double lon = 0.000000;
	private double lat = 0.000000;
	// 等待对话框
	private Dialog progressDialog;
	private RelativeLayout hot_shop_detail_lay;
	private TextView hot_shop_introduce_iv;
	private TextView hot_shop_introduce_detail_iv;
	private TextView hot_shop_introduce_down_tv;

	// 适配器
	private ShopListAdapter shopListAdapter;
	// 店铺数据
	public List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
	/**
	 * True until the first failed location result. It decides whether the locating hint is shown
	 * and whether fallback coordinates are written, so the fallback is applied at most once.
	 */
	private boolean isInit =true;
	/**
	 * Next page to request; advanced only when a page returns shops, so page 1 with shops sets it
	 * to 2.
	 */
	private int currentPage = 1;
	private boolean hasInitialized = false;
	private RelativeLayout location_hint_lay;
	
	//数据库
	private DbUtils db;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_hot_wifi, container, false);
		return view;
	}
	
	private void initAllData(){
		
		// Location starts before the adapter and cache are set up, but its result reaches the list
		// only through mHandler, which then requests the network list.
		startLocation();
		shopListAdapter = new ShopListAdapter(mContext, shopInfoList,"HotWifiActivity");
		shop_list_lv.setAdapter(shopListAdapter);
		this.db = SqliteCache.getDBUtils(this.mContext, SqliteCache.SHOPCACHE);
		try {
			// A failure here is only printed; the cache read below catches its own DbException, so
			// the fragment still starts with an empty list.
			db.createTableIfNotExist(ShopInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		loadOldShopData();
		// Set last so that setUserVisibleHint does not repeat this sequence once it has run.
		hasInitialized = true;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		bindListener();
		if(isVisible) {
			initAllData();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// viewInitalized stops this from running before initViews has found shop_list_lv and
		// location_hint_lay.
		if(isVisibleToUser && viewInitalized  && !hasInitialized) {
			initAllData();
		}
	}
	
	private void loadOldShopData() {
		try {
			List<ShopInfo> shopsInDb = this.db.findAll(ShopInfo.class);
			// Cached rows replace the list only when the cache holds any; an empty or null result
			// keeps the current contents.
			if(shopsInDb != null &&  shopsInDb.size() > 0) {
				shopInfoList.clear();
				shopInfoList.addAll(shopsInDb);
				shopListAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void startLocation(){
		// The locating hint is shown only while isInit holds; MyHandler hides it when the location
		// message arrives.
		if (isInit) {
			location_hint_lay.setVisibility(View.VISIBLE);
		}
		
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		// This fragment is passed as the listener, so results arrive in
		// onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 8, this);
		mAMapLocationManager.setGpsEnable(true);
	}
	private boolean viewInitalized = false;

	private void initViews(View view){
		hot_wifi_search_et = (EditText) view.findViewById(R.id.hot_wifi_search_et);
		shop_list_lv = (CustomListView) view.findViewById(R.id.shop_list_lv);
		hot_wifi_map_btn = (Button) view.findViewById(R.id.hot_wifi_map_btn);
		location_hint_lay = (RelativeLayout) view.findViewById(R.id.location_hint_lay);
		hot_wifi_search_et.setOnClickListener(this);
		hot_wifi_map_btn.setOnClickListener(this);
		shop_list_lv.setMoveToFirstItemAfterRefresh(false);
		this.viewInitalized = true;
	}

	private void bindListener(){
		
		shop_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");

				// Page 1 makes MyHandler replace the list; the list itself is requested only after
				// the new location message.
				currentPage = 1;
				startLocation();
			}
		});
		shop_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// Load-more skips relocating and reuses the last stored lon and lat.
				getShopList(String.valueOf(lon), String.valueOf(lat), Constants.PASG_SIZE, String.valueOf(currentPage));
			}
		});
		shop_list_lv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hot_shop_detail_lay = (RelativeLayout) view.findViewById(R.id.hot_shop_detail_lay);
						hot_shop_introduce_down_tv  = (TextView) view.findViewById(R.id.hot_shop_introduce_down_tv);
						hot_shop_introduce_iv  = (TextView) view.findViewById(R.id.hot_shop_introduce_iv);
						hot_shop_introduce_detail_iv  = (TextView) view.findViewById(R.id.hot_shop_introduce_detail_iv);	
						// Positions are offset by one against shopInfoList: position 1 maps to
						// index 0.
						ShopInfo shop = shopInfoList.get(position - 1);
						String info = shop.getPromotionInfo();
						// isMore on each ShopInfo records whether its detail panel is expanded;
						// each click toggles it and swaps the arrow drawable.
						if(!shop.isMore){
							hot_shop_detail_lay.setVisibility(View.VISIBLE);
							shop.isMore = true;
							hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_down));
							// With no promotion headline, the headline field is blanked and only
							// the detail text is shown.
							if(IsEmptyOrNull.isNullOrEmpty(info)){
								hot_shop_introduce_iv.setText("");
								hot_shop_introduce_detail_iv.setText(shop.getPromotionDetailInfo());
								
							}else{
							hot_shop_introduce_iv.setText(shop.getPromotionInfo());
							hot_shop_introduce_detail_iv.setText(shop.getPromotionDetailInfo());
							}
						}else {
							hot_shop_detail_lay.setVisibility(View.GONE);
							hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_up));
							shop.isMore = false;
							// When collapsing, a missing headline (null, empty, or the text
							// "null") is replaced by the detail text.
							if (info == null || info.equals("") || info.equals("null")) {
								hot_shop_introduce_iv.setText(shop.getPromotionDetailInfo());
							}
						}
					}
				});
	}

	private void getShopList(String Lonstr,String Latstr,int pageSize,String currPage) {
		
		// With no network, no request is sent and both list indicators are closed here, since no
		// handler message will arrive to close them.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			shop_list_lv.onRefreshComplete();
			shop_list_lv.onLoadMoreComplete();
			return;
		}else {
		RequestParams params  = new RequestParams();
		params.addQueryStringParameter("lon", Lonstr);
		params.addQueryStringParameter("lat", Latstr);
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
	    params.addQueryStringParameter("currPage",currPage);
		new ShopInfoCallBack(mContext).getShopsInfo(params, mHandler);
		
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hot_wifi_search_et:
			intent = new Intent(mContext, SearchTypeActivity.class);
			startActivity(intent);
			break;
		
		case R.id.hot_wifi_map_btn: 
			intent = new Intent(mContext, ShopOnMapActivity.class);
			Bundle bundle = new Bundle();
			// The current list is passed whole as a Serializable extra to the map screen.
			bundle.putSerializable("shopInfoList", (Serializable)shopInfoList);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		    
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 1996619782: location resolved, load the shop list
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) { 		
			// Error code 0 is a usable fix: its coordinates are stored and the location message
			// triggers the shop request.
			lon = amapLocation.getLongitude();
			lat = amapLocation.getLatitude();
			Message m  = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
	
			Log.e("AmapErr", "Longitude经度:" + amapLocation.getLongitude() + "Longitude纬度:"
					+ amapLocation.getLatitude());
		
		}else if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 23) {
			// Error code 23 still posts the location message so that a list is loaded. On the
			// first failure only, lon, lat and the application's location fields get fixed
			// fallback coordinates; later failures keep the last values.
			Message m  = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
			if (isInit) {
				lat = 22.927727;
				lon = 113.886657;
				application.myLocationLat = 22.927727;
				application.myLocationLon = 113.886657;
				isInit = false;
			}
			
		} else {
			// Every other failure, including a null result, takes the same fallback-once path and
			// still requests a list.
			if (isInit) {
				lat = 22.927727;
				lon = 113.886657;
				application.myLocationLat = 22.927727;
				application.myLocationLon = 113.886657;
				isInit = false;
			}
			
			Message m  = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
		}
		if (amapLocation != null) {
			Log.e("AmapErrorCode", "AmapErrorCode == " + amapLocation.getAMapException().getErrorCode());
		}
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
	public void onDestroy() {
		super.onDestroy();
		// The manager exists only if startLocation ran, hence the null check before turning GPS
		// off and releasing it.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.setGpsEnable(false);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			
			// Any progress dialog is closed for every message, before the code is checked.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {

			// shop list result
			case 1996619781:
				// Code 1 is success; code 0 shows the no-network text, and any other code shows
				// the message sent back in the bundle.
				if (b.getInt("code") == 1) {
					if (currentPage == 1) {
						shopInfoList.clear();
						shopInfoList.addAll((List<ShopInfo>) b.getSerializable("shopInfo"));
						shopListAdapter.notifyDataSetChanged();
						// An empty first page leaves currentPage at 1, so load-more asks for page
						// 1 again.
						if(shopInfoList.size() != 0) {
							currentPage++;
						}
					} else {
						List<ShopInfo> list = (List<ShopInfo>) b.getSerializable("shopInfo");
						// An empty later page is ignored without advancing the page.
						if (list.size() > 0) {
							shopInfoList.addAll(list);
							shopListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else {
					if (b.getInt("code") == 0) {
						toast(getResources().getString(R.string.has_no_net));

					} else {
						Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
					}
				}
				// Both indicators are closed for every outcome of the shop request.
				shop_list_lv.onRefreshComplete();
				shop_list_lv.onLoadMoreComplete();
				break;
				
				// location resolved
				case 1996619782:
					// Location is settled, so the hint is hidden and the page in currentPage is
					// fetched at the stored coordinates; after a refresh that is page 1.
					location_hint_lay.setVisibility(View.GONE);
					getShopList(String.valueOf(lon),String.valueOf(lat),Constants.PASG_SIZE,String.valueOf(currentPage));
					break;
			}
		}
	}

}
