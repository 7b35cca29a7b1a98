/*
 * Lists bus lines near the user's location. onViewCreated injects views, opens the bus cache
 * database, ensures the BusLine table exists and attaches a BuslineDataAdapter that shares
 * handler. Location is requested when the page is visible at view creation, on pull-to-refresh, or
 * when it becomes visible with an empty list. onLocationChanged(AMapLocation) stores the
 * coordinates and asks BuslineCallback to fill the adapter with nearby lines, and results come
 * back to handler as codes. Tapping a row opens the detail activity chosen by the line's data
 * source.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.activity.BusDetailActivity;
import com.jalnerio.dginfinite.activity.BusDetailTTActivity;
import com.jalnerio.dginfinite.activity.BusSearchActivity;
import com.jalnerio.dginfinite.activity.LiftActivity;
import com.jalnerio.dginfinite.adapter.BuslineDataAdapter;
import com.jalnerio.dginfinite.cache.SharePreferencesCache;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.utils.ProgressDialogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class BusListFragment extends BaseFragment implements AMapLocationListener {

	private DbUtils db;
	private BuslineDataAdapter buslineDataAdapter;
	@ViewInject(R.id.lvBusline)
	private CustomListView lvBusline;
	// 定位相关
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Receives codes from the adapter and BuslineCallback, which are both given this handler. 1798
	 * closes the progress dialog and sets hasInitialized so becoming visible again does not
	 * re-locate; 1797 carries a line id in its bundle and opens LiftActivity for it.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1796:
				toast("请检查您的网络连接");
				break;
			case 1809:
				toast("未找到该线路或者站点");
				break;
			case 1798:
				hasInitialized = true;
				ProgressDialogUtil.dismiss();
				break;
			case 1797:
				long lineid = msg.getData().getLong("lineid");
				openLiftActivity(lineid);
				break;
			}
		}
	};

	private boolean hasInitialized = false;

	public void openLiftActivity(long lineid) {
		Intent intent = new Intent(mContext, LiftActivity.class);
		intent.putExtra("lineid", lineid);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_busrealtime, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run before lvBusline is used below, since the field is filled from its ViewInject
		// annotation.
		ViewUtils.inject(this);

		db = SqliteCache.getDBUtils(mContext, SqliteCache.BUSCACHE);

		try {
			// A failure to create the table is only printed; the adapter is set up either way.
			db.createTableIfNotExist(BusLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		buslineDataAdapter = new BuslineDataAdapter(mContext, handler);
		lvBusline.setAdapter(buslineDataAdapter);
		lvBusline.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				startLocation();
			}
		});

		// isVisible comes from BaseFragment's setUserVisibleHint; a page that is not yet visible
		// waits for setUserVisibleHint(true) to start locating.
		if (isVisible) {
			initAllData();
		}
	}

	private void initAllData() {
		startLocation();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// 初始化定位
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		// The fix is delivered to onLocationChanged(AMapLocation) on this fragment, which ends the
		// refresh and either closes the progress dialog shown below or hands the lookup on.
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 15, this);
		mAMapLocationManager.setGpsEnable(true);
		ProgressDialogUtil.showProgress(mContext, "定位查询您附近的公交线路");
	}

	@OnItemClick(R.id.lvBusline)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are shifted by one against getLines, so position 1 selects index 0.
		BusLine busline = buslineDataAdapter.getLines().get(position - 1);
		// A line whose data source is neither "ssl" nor "tt" opens nothing.
		if ("ssl".equals(busline.getDatasource())) {
			Intent intent = new Intent(mContext, BusDetailActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineDataAdapter.getLines()
					.get(position - 1));
			intent.putExtras(data);
			startActivity(intent);
		} else if ("tt".equals(busline.getDatasource())) {
			Intent intent = new Intent(mContext, BusDetailTTActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineDataAdapter.getLines()
					.get(position - 1));
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@OnClick(R.id.etBusSearch)
	public void etBusSearch_onclick(View view) {
		Intent intent = new Intent(mContext, BusSearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			if (!getUserVisibleHint()) {
				return;
			}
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
	public void onLocationChanged(AMapLocation amapLocation) {
		lvBusline.onRefreshComplete();
		// A null location or a nonzero error code closes the dialog and asks the user to search
		// instead.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();

			// Coordinates are stored as text, e.g. a longitude of 113.75 becomes "113.75".
			SharePreferencesCache.setCacheValue(mContext,
					SharePreferencesCache.SP_USER_LON, "" + geoLng);
			SharePreferencesCache.setCacheValue(mContext,
					SharePreferencesCache.SP_USER_LAT, "" + geoLat);

			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				String city = locBundle.getString("desc");
			}

			BuslineCallback buslineCallback = new BuslineCallback(mContext);
			// Longitude is passed before latitude, and the adapter and handler go along so the
			// callback can fill the list and report back.
			buslineCallback.locatenearestBusline(geoLng, geoLat,
					buslineDataAdapter, handler);
		} else {
			ProgressDialogUtil.dismiss();
			toast("定位失败，请输入您想要查找的路线");
		}
	}

	/**
	 * 页面可见且尚未加载数据时开始定位
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtils.e("setUserVisibleHint:" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		// Starts locating only when the adapter exists, meaning the view has been created, and it
		// still holds no lines, so a list that has already loaded is not fetched again.
		if (isVisibleToUser && !hasInitialized) {
			if (buslineDataAdapter != null
					&& buslineDataAdapter.getCount() == 0) {
				// 需要加载页面数据代码
				initAllData();
			}
		}
	}
}
