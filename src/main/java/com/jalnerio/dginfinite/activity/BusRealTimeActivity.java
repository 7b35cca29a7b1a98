/*
 * Lists bus lines near the user's current position and opens a detail screen for the line that is
 * tapped. A location fix is requested on create, on resume while the list is empty, and on
 * pull-to-refresh. A successful fix saves the coordinates to shared preferences and asks
 * BuslineCallback to fill the adapter with the nearest lines. Results and adapter events come back
 * as handler messages that dismiss the progress dialog, show errors or open LiftActivity.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.adapter.BuslineDataAdapter;
import com.jalnerio.dginfinite.cache.SharePreferencesCache;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.utils.ProgressDialogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * 实时公交
 * 
 */
public class BusRealTimeActivity extends BaseActivity implements
		AMapLocationListener {

	@ViewInject(R.id.lvBusline)
	private CustomListView lvBusline;

	/**
	 * Bus cache database; the BusLine table is created at startup if missing, and a failure there
	 * is only logged.
	 */
	private DbUtils db;

	private BuslineDataAdapter buslineDataAdapter;
	// 定位接口
	private LocationManagerProxy mAMapLocationManager;

	public BusRealTimeActivity() {
	}

	public void openLiftActivity(long lineid) {
		Intent intent = new Intent(this, LiftActivity.class);
		intent.putExtra("lineid", lineid);
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busrealtime);
		ViewUtils.inject(this);// 注解注入
		db = SqliteCache.getDBUtils(this, SqliteCache.BUSCACHE);
		try {
			db.createTableIfNotExist(BusLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The adapter gets the handler so that its own button can post the lineid message that
		// opens LiftActivity.
		buslineDataAdapter = new BuslineDataAdapter(this, handler);
		lvBusline.setAdapter(buslineDataAdapter);
		startLocation();
		lvBusline.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startLocation();
			}
		});
	}

	// 定位
	private void startLocation() {
		// A new manager is fetched on every call, including each refresh, and asked for a single
		// fix.
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// 间隔时间为-1，则定位只定一次
		mAMapLocationManager.requestLocationData("lbs", -1, 15f, this);

		mAMapLocationManager.setGpsEnable(true);
		// 显示进度框
		ProgressDialogUtil.showProgress(BusRealTimeActivity.this, "定位查询您附近的公交线路");

	}

	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();

			// Each code comes either from BuslineCallback or from the adapter.
			switch (msg.what) {
			case 1796:// 加载错误

				toast("请检查您的网络连接");
				break;
			case 1809:// 加载错误

				toast("未找到该线路或者站点");
				break;
			case 1798:
				ProgressDialogUtil.dismiss();
				break;
			case 1797:// 点击提升按钮

				long lineid = msg.getData().getLong("lineid");
				openLiftActivity(lineid);
				break;

			default:
				break;
			}

		}
	};

	@OnItemClick(R.id.lvBusline)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indexes, so position 1 maps to index 0.
		BusLine busline = buslineDataAdapter.getLines().get(position - 1);// 获取点击的是第几条数据
		// The data source picks the detail screen; a line whose source is neither "ssl" nor "tt"
		// does nothing when tapped.
		if ("ssl".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline",
					buslineDataAdapter.getLines().get(position - 1));
			intent.putExtras(data);
			startActivity(intent);
		} else if ("tt".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailTTActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline",
					buslineDataAdapter.getLines().get(position - 1));
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@OnClick(R.id.etBusSearch)
	public void etBusSearch_onclick(View view) {
		Intent intent = new Intent(this, BusSearchActivity.class);
		startActivity(intent);

	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}

	@Override
	protected void onResume() {
		// Searches again only while the list has no lines, so returning from a detail screen keeps
		// the current results.
		if (buslineDataAdapter.getCount() == 0)
			startLocation();

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		// The back key starts the home screen, and the default key handling below still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// Stops the pull-to-refresh indicator whether or not the fix succeeded.
		lvBusline.onRefreshComplete();
		// 定位成功
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// The fix counts as a success only when the location is present and its error code is
			// 0.
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			// Stored as text so other screens can read the user's last position from shared
			// preferences.
			SharePreferencesCache.setCacheValue(this,
					SharePreferencesCache.SP_USER_LON, geoLng + "");
			SharePreferencesCache.setCacheValue(this,
					SharePreferencesCache.SP_USER_LAT, geoLat + "");
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				String desc = locBundle.getString("desc");
			}
			// 获得离当前位置最近的路线
			new BuslineCallback(this).locatenearestBusline(geoLng, geoLat,
					buslineDataAdapter, handler);
		} else {
			// 取消进度框
			ProgressDialogUtil.dismiss();
			toast("定位失败，请输入您想要查找的路线");
		}
	}

}
