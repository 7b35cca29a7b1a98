/*
 * Lists shops near the user's location, page by page, and lets the user expand an entry to read
 * its promotion text. onCreate first fills the list with shops cached in SQLite and then starts
 * location. Every location callback stores coordinates, or falls back to fixed ones the first time
 * it fails, and then posts a location-ready message. MyHandler answers that message by requesting
 * page currentPage of shops. The shop reply either replaces the list (page 1) or appends to it,
 * and moves currentPage forward. A pull-to-refresh resets currentPage to 1 and locates again,
 * while load-more requests the next page with the coordinates already held. So lon, lat,
 * currentPage and shopInfoList are shared by the location callback, the list listeners and the
 * handler.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import java.util.Collection;
import java.util.List;

public class HotWifiActivity extends BaseActivity implements
		AMapLocationListener, View.OnClickListener {
	private Intent intent;
	private String TAG = "HotWifiActivity";
	private EditText hot_wifi_search_et;
	private CustomListView shop_list_lv;
	private Button hot_wifi_map_btn;
	private MyHandler mHandler = new MyHandler();
	// 当前经纬度
	private double lon = 0.0f;
	private double lat = 0.0f;
	private LocationManagerProxy mAMapLocationManager;
	private Dialog progressDialog;
	public List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
	private ShopListAdapter shopListAdapter;
	private DbUtils db;
	private RelativeLayout hot_shop_detail_lay, location_hint_lay;
	private TextView hot_shop_introduce_iv;
	private TextView hot_shop_introduce_detail_iv;
	private TextView hot_shop_introduce_down_tv;
	/**
	 * Stays true until the first failed location applies the fallback coordinates. While it is
	 * true, each call to startLocation shows the location hint again.
	 */
	private boolean isInit = true;
	/**
	 * The next page to request. It starts at 1 and advances only when a reply brings shops.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_wifi);
		// initViews must run before startLocation, which shows location_hint_lay.
		initViews();
		bindListener();
		startLocation();
		shopListAdapter = new ShopListAdapter(mContext, shopInfoList,
				"HotWifiActivity");
		shop_list_lv.setAdapter(shopListAdapter);
		db = SqliteCache.getDBUtils(this, SqliteCache.SHOPCACHE);
		try {
			db.createTableIfNotExist(ShopInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Cached shops are shown until the first successful server reply replaces them.
		loadOldShopData();
	}

	private void loadOldShopData() {
		try {
			List<ShopInfo> shopsInDb = db.findAll(ShopInfo.class);
			// A null or empty cache leaves the list untouched.
			if (shopsInDb != null && shopsInDb.size() > 0) {
				shopInfoList.clear();
				shopInfoList.addAll(shopsInDb);
				shopListAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void startLocation() {
		if (isInit) {
			location_hint_lay.setVisibility(View.VISIBLE);
		}
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData(
				"lbs", -1L, 8.0F, this);
		mAMapLocationManager.setGpsEnable(true);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1996619781:
				if (b.getInt("code") == 1) {
					// For page 1 the list is replaced wholesale. For example, a first reply of 10
					// shops gives currentPage 2, then a load-more appends page 2 and gives 3. An
					// empty first page leaves currentPage at 1, so the next request asks for page
					// 1 again.
					if (currentPage == 1) {
						shopInfoList.clear();
						shopInfoList.addAll((Collection<? extends ShopInfo>) b
								.getSerializable("shopInfo"));
						shopListAdapter.notifyDataSetChanged();
						if (shopInfoList.size() != 0) {
							currentPage++;
						}
					} else {
						List<ShopInfo> list = (List<ShopInfo>) b
								.getSerializable("shopInfo");
						// An empty later page appends nothing and keeps currentPage, so another
						// load-more asks for the same page.
						if (list.size() > 0) {
							shopInfoList.addAll(list);
							shopListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					// 处理网络问题
					toast(getResources().getString(R.string.has_no_net));
				} else {
					// 其他错误---服务器返回消息提示
					Toast.makeText(mContext, b.getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// Both indicators are stopped on every outcome, because this reply may answer
				// either a refresh or a load-more.
				shop_list_lv.onRefreshComplete();
				shop_list_lv.onLoadMoreComplete();
				break;
			// Posted by onLocationChanged once coordinates are set. After a pull-to-refresh,
			// currentPage is already 1 here, so the reply replaces the list.
			case 1996619782:
				location_hint_lay.setVisibility(View.GONE);
				getShopList(String.valueOf(lon), String.valueOf(lat),Constants.PASG_SIZE, String.valueOf(currentPage));
				break;
			default:
				break;
			}
		}
	}

	private void initViews() {
		hot_wifi_search_et = (EditText) findViewById(R.id.hot_wifi_search_et);
		shop_list_lv = (CustomListView) findViewById(R.id.shop_list_lv);
		hot_wifi_map_btn = (Button) findViewById(R.id.hot_wifi_map_btn);
		location_hint_lay = (RelativeLayout) findViewById(R.id.location_hint_lay);
		// 为设给按钮绑定事件
		hot_wifi_search_et.setOnClickListener(this);
		hot_wifi_map_btn.setOnClickListener(this);
		// 刷新后不移动到第一项
		shop_list_lv.setMoveToFirstItemAfterRefresh(false);
	}

	private void bindListener() {
		// 下拉刷新：重新定位后从第一页加载
		shop_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// The page is reset before relocating, so the location-ready message asks for page
				// 1.
				currentPage = 1;
				startLocation();
			}
		});

		// 上拉加载下一页
		shop_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// Reuses the last coordinates without relocating.
				getShopList(String.valueOf(lon), String.valueOf(lat),
						Constants.PASG_SIZE, String.valueOf(currentPage));
			}
		});

		shop_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hot_shop_detail_lay = (RelativeLayout) view
						.findViewById(R.id.hot_shop_detail_lay);
				hot_shop_introduce_down_tv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_down_tv);
				hot_shop_introduce_iv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_iv);
				hot_shop_introduce_detail_iv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_detail_iv);
				// The clicked position is shifted down by one before indexing shopInfoList, so the
				// first shop is expected at position 1.
				ShopInfo shop = shopInfoList.get(position - 1);
				String info = shop.getPromotionInfo();
				// isMore is kept on each ShopInfo and flips on every click, switching that entry
				// between expanded and collapsed.
				if (!shop.isMore) {
					hot_shop_detail_lay.setVisibility(View.VISIBLE);
					shop.isMore = true;
					hot_shop_introduce_down_tv
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.hot_search_shop_detail_down));
					// With no headline promotion text, the headline is cleared but the detail text
					// is still shown.
					if (IsEmptyOrNull.isNullOrEmpty(info)) {
						hot_shop_introduce_iv.setText("");
						hot_shop_introduce_detail_iv.setText(shop
								.getPromotionDetailInfo());
					} else {
						hot_shop_introduce_iv.setText(shop.getPromotionInfo());
						hot_shop_introduce_detail_iv.setText(shop
								.getPromotionDetailInfo());
					}
				} else {
					hot_shop_detail_lay.setVisibility(View.GONE);
					hot_shop_introduce_down_tv
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.hot_search_shop_detail_up));
					shop.isMore = false;
					// When collapsing, a headline that is null, empty or the literal text "null"
					// is replaced by the detail text. A real headline is left as it is.
					if (info != null && (!info.equals("")) && (!info.equals("null"))) {
					} else {
						hot_shop_introduce_iv.setText(shop
								.getPromotionDetailInfo());
					}
				}
			}

		});
	}

	private void getShopList(String longitude, String latitude, int pageSize,
			String currPage) {
		// When offline, both list indicators are stopped here, because no reply will arrive to
		// stop them.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			shop_list_lv.onRefreshComplete();
			shop_list_lv.onLoadMoreComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("lon", longitude);
			params.addQueryStringParameter("lat", latitude);
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("currPage", currPage);
			ShopInfoCallBack shopInfoCallBack = new ShopInfoCallBack(mContext);
			shopInfoCallBack.getShopsInfo(params, mHandler);
		}
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hot_wifi_search_et:
			// 跳转到选择种类的页面
			intent = new Intent(HotWifiActivity.this, SearchTypeActivity.class);
			startActivity(intent);
			break;
		case R.id.hot_wifi_map_btn:
			intent = new Intent(HotWifiActivity.this, ShopOnMapActivity.class);
			Bundle bundle = new Bundle();
			// Passes whatever shops are loaded at the moment, cached or fetched, to the map
			// screen.
			bundle.putSerializable("shopInfoList", (Serializable) shopInfoList);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen, and the key event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	protected void onDestroy() {
		super.onDestroy();
		mAMapLocationManager.setGpsEnable(false);
		if (mAMapLocationManager != null) {
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Every branch posts the location-ready message, so each callback leads to a shop request. A
	 * successful fix overwrites lon and lat but leaves isInit unchanged.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 定位结果回调；定位失败时首次使用默认经纬度，之后都会请求商铺列表
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			lon = amapLocation.getLongitude();
			lat = amapLocation.getLatitude();
			Message m = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
			Log.e("AmapErr", "Longitude经度:" + amapLocation.getLongitude() + "Longitude纬度:"
					+ amapLocation.getLatitude());
		} else if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 23) {
			Message m = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
			if (isInit) {
				this.lat = 22.927727;
				this.lon = 113.886657;
				// The fallback is also copied into application.myLocationLat and myLocationLon,
				// which this class does not update on a successful fix.
				application.myLocationLat = 22.927727;
				application.myLocationLon = 113.886657;
				isInit = false;
			}
		} else {
			// After the first failure, isInit is false, so later failures keep the last lon and
			// lat instead of resetting them.
			if (isInit) {
				this.lat = 22.927727;
				this.lon = 113.886657;
				application.myLocationLat = 22.927727;
				application.myLocationLon = 113.886657;
				isInit = false;
			}
			Message m = new Message();
			m.what = 1996619782;
			mHandler.sendMessage(m);
		}
		// The error code is logged for any non-null result, successful ones included.
		if (amapLocation != null) {
			Log.e("AmapErrorCode",
					"AmapErrorCode == " + amapLocation.getAMapException().getErrorCode());
		}
	}

}
