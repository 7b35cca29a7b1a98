/*
 * Shows a paged list of shops near the device's position. Creating the view starts AMap location
 * updates, whose listener writes coordinates into MyApplication, and starts GetPositionThread,
 * which polls those fields and then posts a message to mHandler and stops location. The handler
 * then requests page 1 from ShopInfoCallBack, which replies to the same handler with code, ismore
 * and shopInfo in the message bundle, so the list is either replaced or extended. The static
 * shopInfoList is shared by the adapter, item clicks and the map screen. Clicking a row toggles
 * its detail panel through the per-shop isMore flag.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.model.XListView;
import com.jalnerio.dginfinite.activity.SearchTypeActivity;
import com.jalnerio.dginfinite.activity.ShopOnMapActivity;
import com.jalnerio.dginfinite.adapter.ShopListAdapter;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Hot_Shop extends Fragment implements View.OnClickListener {
	private String TAG = "HotWifi_fragment";
	private ListView shop_list_lv;
	private Context mContext;
	private Button hot_wifi_map_btn;
	private EditText hot_wifi_search_et;
	private Intent intent;
	private ShopListAdapter shopListAdapter;
	/**
	 * Page size sent with every shop request.
	 */
	private static int paseSize = 10;
	/**
	 * Next page to ask for on load-more; a replacing response sets it to 2 and each appended page
	 * adds one.
	 */
	private int currentPage = 1;
	private MyHandler mHandler = new MyHandler();
	private Dialog progressDialog;
	private MyApplication application;
	/**
	 * Static, so it outlives this fragment; the handler clears and refills this same list rather
	 * than assigning a new one.
	 */
	public static List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
	private RelativeLayout hot_shop_detail_lay_old;
	private TextView hot_shop_introduce_down_tv_old;
	private TextView hot_shop_introduce_iv_old;
	// 上次点击的位置
	private int oldPosition = -1;
	private TextView hot_shop_introduce_detail_iv_old;
	// 当前被点击过的元素
	private ShopListAdapter.ViewHolder mLastTouchTag = null;
	private ImageView imageView;
	private TextView hot_shop_position_iv;
	/**
	 * Counts getShopList calls; only the first call shows the loading dialog.
	 */
	private int index = 0;
	/**
	 * Both callbacks run after a 2000 ms delay through mHandler: refresh reloads page 1 and
	 * load-more asks for currentPage.
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListview();
					onLoad();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getShopList(String.valueOf(lon), String.valueOf(lat),
							paseSize, String.valueOf(currentPage), true);
				}
			}, 2000);
		}

	};
	/**
	 * Zero means no fix yet; GetPositionThread copies these from MyApplication on a background
	 * thread, and the main thread reads them when it builds requests.
	 */
	private double lon = 0;
	private double lat = 0;
	private RelativeLayout hot_shop_detail_lay;
	private TextView hot_shop_introduce_iv;
	private TextView hot_shop_introduce_detail_iv;
	private TextView hot_shop_introduce_down_tv;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_hot_wifi, null);
		initViews(view);
		// mContext and application must be set before startLocation and the thread, since both use
		// them.
		mContext = getActivity();
		application = (MyApplication) getActivity().getApplication();
		startLocation();
		bindListener();
		new GetPositionThread().start(); // 获取具体位置
		// This dialog is dismissed by the first message mHandler handles.
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在进行定位");
		progressDialog.show();
		return view;
	}

	private void initViews(View view) {
		hot_wifi_search_et = (EditText) view
				.findViewById(R.id.hot_wifi_search_et);
		shop_list_lv = (ListView) view.findViewById(R.id.shop_list_lv);
		hot_wifi_map_btn = (Button) view.findViewById(R.id.hot_wifi_map_btn);
		hot_wifi_search_et.setOnClickListener(this);
		hot_wifi_map_btn.setOnClickListener(this);
	}

	private void startLocation() {
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		// 每隔1000ms、位移15米发起一次网络定位请求
		mAMapLocationManager.requestLocationData("lbs",
						1000, 15, new AMapLocationListener() {
							@Override
							public void onStatusChanged(String provider,
									int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {
							}

							@Override
							public void onLocationChanged(Location location) {
							}

							@Override
							public void onLocationChanged(AMapLocation amapLocation) {
								// Only error code 0 stores coordinates, so MyApplication keeps its
								// earlier values after a failed fix.
								if (amapLocation != null
										&& amapLocation.getAMapException()
												.getErrorCode() == 0) {
									application.myLocationLon = amapLocation
											.getLongitude();// 获取经度
									application.myLocationLat = amapLocation
											.getLatitude();// 获取纬度
									Log.e("AmapErr", "Longitude经度:"
											+ amapLocation.getLongitude()
											+ "Longitude纬度:"
											+ amapLocation.getLatitude());
								} else if (amapLocation != null
										&& amapLocation.getAMapException()
												.getErrorCode() != 23) {
									// 错误码23（定位权限被禁止）不记录
									Log.e("AmapErr", "Location ERR:"
											+ amapLocation.getAMapException()
													.getErrorCode());
								}

							}
						});
		
		mAMapLocationManager.setGpsEnable(true); 
		
		
	}

	/**
	 * Loops while either coordinate is zero, sleeping 1 s per pass. It gives up after 15 counted
	 * sleeps, so lon and lat can still be 0 and the request then sends "0.0". An interrupted sleep
	 * skips the i-- and is not counted. Because the check comes after the sleep, a fix read on the
	 * third pass still waits one more second before the loop exits.
	 */
	class GetPositionThread extends Thread {
		@Override
		public void run() {
			super.run();
			int i = 15;
			// 最多等待约15秒取得定位结果
			while (lon == 0 || lat == 0) {
				lon = application.myLocationLon;
				lat = application.myLocationLat;
				try {
					Thread.sleep(1000);
					i--;
					if (i == 0) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posted from this background thread; mHandler is created in a field initializer, so
			// it handles the message on the thread that built the fragment.
			Message m = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
			// Stops updates once the wait ends, whether or not a fix was found.
			stopLocation();
		}
	}

	/**
	 * Dismisses whatever dialog is current before it handles any message, so both the location
	 * dialog and the loading dialog close here.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996619782:// 定位完成
				getShopList(String.valueOf(lon), String.valueOf(lat), paseSize,
						"1", false);
				break;
			case 1996619781:// 获取商户信息
				// Any code other than 1 leaves the list and adapter untouched.
				if (b.getInt("code") == 1) {
					onLoad();
					// Appending notifies the existing adapter, so an earlier replacing response
					// must already have created it.
					if (b.getBoolean("ismore")) { // 是否显示更多
						currentPage++;
						shopInfoList.addAll((List<ShopInfo>) b
								.getSerializable("shopInfo"));
						shopListAdapter.notifyDataSetChanged();
					} else {
						// Replacing: the list is refilled, currentPage ends at 2 (1 then ++), and
						// a new adapter is attached each time.
						shopInfoList.clear();
						currentPage = 1;
						currentPage++;
						shopInfoList.addAll((List<ShopInfo>) b
								.getSerializable("shopInfo"));
						shopListAdapter = new ShopListAdapter(mContext,
								shopInfoList,"Fragment_Hot_Shop");
						shop_list_lv.setAdapter(shopListAdapter);
					}
				} else {
					onLoad();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the query from lon, lat, pageSize and currPage. ShopInfoCallBack posts its result to
	 * mHandler, which decides whether to append or replace from the reply's own ismore value.
	 */
	private void getShopList(String lon, String lat, int pageSize,
			String currPage, final boolean isMore) {
		index++;
		if (index == 1) {
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在进行加载");
			progressDialog.show();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lon", lon);
		params.addQueryStringParameter("lat", lat);
		params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
		params.addQueryStringParameter("currPage", currPage);
		new ShopInfoCallBack(mContext).getShopsInfo(params, mHandler);
	}

	private void onLoad() {
		Log.i("======", "onLoad");
	}

	private void refreshListview() {
		refreshList();
	}

	/**
	 * Always page 1, so the reply replaces the list.
	 */
	private void refreshList() {
		getShopList(String.valueOf(lon), String.valueOf(lat), paseSize, "1",
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_wifi_map_btn:
			intent = new Intent(mContext, ShopOnMapActivity.class);
			Bundle bundle = new Bundle();
			// The cast works because shopInfoList is an ArrayList, which is Serializable.
			bundle.putSerializable("shopInfoList", (Serializable) shopInfoList);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.hot_wifi_search_et:
			intent = new Intent(mContext, SearchTypeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		LocationManagerProxy manager = mAMapLocationManager;
		mAMapLocationManager = null;
		if (manager != null) {
			manager.setGpsEnable(false);
			manager.destory();
		}
	}

	/**
	 * Views are looked up inside the clicked row each time, and the expanded state lives on the
	 * ShopInfo, so it follows the data rather than the recycled row.
	 */
	private void bindListener() {
		shop_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				hot_shop_detail_lay = (RelativeLayout) view.findViewById(R.id.hot_shop_detail_lay);
				hot_shop_introduce_down_tv = (TextView) view.findViewById(R.id.hot_shop_introduce_down_tv);
				hot_shop_position_iv = (TextView) view.findViewById(R.id.hot_shop_position_iv);
				hot_shop_introduce_iv = (TextView) view.findViewById(R.id.hot_shop_introduce_iv);
				hot_shop_introduce_detail_iv = (TextView) view.findViewById(R.id.hot_shop_introduce_detail_iv);
				
				String info = shopInfoList.get(position).getPromotionInfo();
				// A shop not yet expanded opens its detail panel; one already expanded collapses.
				if (shopInfoList.get(position).isMore != true) {
					hot_shop_detail_lay.setVisibility(View.VISIBLE);
					shopInfoList.get(position).isMore = true;
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_down));
					// Promotion text counts as absent when it is null, empty or the literal
					// "null"; the intro line is then blanked and only the detail text is shown.
					if (info != null && !info.equals("") && !info.equals("null")) {
						hot_shop_introduce_iv.setText(
								shopInfoList.get(position).getPromotionInfo());
						hot_shop_introduce_detail_iv.setText(shopInfoList
								.get(position).getPromotionDetailInfo());
					}else{
						hot_shop_introduce_iv.setText("");
						hot_shop_introduce_detail_iv.setText(shopInfoList
								.get(position).getPromotionDetailInfo());
					}
				} else {
					hot_shop_detail_lay
.setVisibility(View.GONE);
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_up));
					shopInfoList.get(position).isMore = false;
					// On collapse with no promotion text, the intro line shows the detail text in
					// its place.
					if (info == null || info.equals("") || info.equals("null")) {
						hot_shop_introduce_iv.setText(shopInfoList
								.get(position).getPromotionDetailInfo());
					}
					
				}
				mLastTouchTag = (ShopListAdapter.ViewHolder) view.getTag();
				oldPosition = position;
				Log.e(TAG, "oldPosition22==" + oldPosition);
				imageView = (ImageView) view.findViewById(R.id.hot_shop_image_iv);
				// These listeners are attached on each row click and capture this position, so the
				// row's image and position views respond only after the row has been clicked once.
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						intent = new Intent(mContext, SearchTypeActivity.class);
						startActivity(intent);
					}
				});
				hot_shop_position_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the tapped shop, the whole list and its index to the map screen.
						intent = new Intent(mContext,ShopOnMapActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shopInfo", shopInfoList
								.get(position));
						bundle.putSerializable("shopInfoList",
								(Serializable) shopInfoList);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			
			
			
			
		});
	}

}
