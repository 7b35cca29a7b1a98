/*
 * Searches bus lines by typed text near the user's position, and keeps a SQLite history of lines
 * the user has opened. On creation the screen loads cached coordinates or starts an AMap location
 * request. It also fills the history list from the database and binds an empty results adapter. A
 * search click passes the text, the coordinates, the results adapter and the handler to
 * BuslineCallback. The handler's message codes then close the progress dialog, hide the history
 * panel, show toasts or open LiftActivity. Tapping a result stores it in history once per oid, and
 * tapping either list opens a detail screen chosen by the line's data source.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.util.LogUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.BusLineHistoryDataAdapter;
import com.jalnerio.dginfinite.adapter.BuslineDataAdapter;
import com.jalnerio.dginfinite.cache.SharePreferencesCache;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.utils.ProgressDialogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.Serializable;
import java.util.List;

public class BusSearchActivity extends BaseActivity implements AMapLocationListener {
	@ViewInject(R.id.lvHistory)
	private ListView lvHistory;
	@ViewInject(R.id.btnClearHistory)
	private TextView btnClearHistory;
	@ViewInject(R.id.rlHistory)
	private RelativeLayout rlHistory;
	@ViewInject(R.id.btnSearch)
	private TextView btnSearch;
	@ViewInject(R.id.txtBusSearchText)
	private EditText txtBusSearchText;
	@ViewInject(R.id.lvBusline)
	private ListView lvBusline;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	/**
	 * 数据适配器
	 */
	private BuslineDataAdapter buslineDataAdapter;
	/**
	 * 数据适配器
	 */
	private BusLineHistoryDataAdapter buslineHistoryDataAdapter;

	/**
	 * 高德地图SDK
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Coordinates sent with each search; a value of 0 means unknown and makes onCreate request a
	 * location fix.
	 */
	private double m_lng = 0;
	private double m_lat = 0;
	/**
	 * Set in onCreate on the bus history cache and used by onItemClick, so it must exist before
	 * any result is tapped.
	 */
	private DbUtils db;

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views; it is handed to both BuslineDataAdapter and BuslineCallback.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			// Codes 1796, 1798 and 1809 close the progress dialog that a search opens; 1797 leaves
			// it alone and reads a long lineid from the message bundle, which gives 0 when absent.
			switch (msg.what) {
			// 网络请求失败
			case 1796:
				ProgressDialogUtil.dismiss();
				toast("请检查您的网络连接");
				break;
			// 查询到线路
			case 1798:
				ProgressDialogUtil.dismiss();
				// Only a successful search hides the history panel; failures leave it visible.
				rlHistory.setVisibility(View.GONE);
				break;
			// 我要搭
			case 1797:
				startActivity(new Intent(BusSearchActivity.this, LiftActivity.class).putExtra("lineid",
						data.getLong("lineid")));
				break;
			// 未查询到线路
			case 1809:
				ProgressDialogUtil.dismiss();
				toast("未找到该线路或站点");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// 初始化定位
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// 设置定位监听
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 15, this);
		// 启用GPS定位
		mAMapLocationManager.setGpsEnable(true);
	}

	/**
	 * 当该页面创建时自动启用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search);
		// 注册绑定控件
		ViewUtils.inject(this);
		// 读取缓存的定位坐标，没有时启动定位
		try {
			// Both parses share one try, so if longitude fails, latitude is never read; a missing
			// or non-numeric value is logged and leaves the field at 0.
			m_lng = Double.parseDouble(SharePreferencesCache
					.getCacheValue(this, SharePreferencesCache.SP_USER_LON));
			m_lat = Double.parseDouble(SharePreferencesCache
					.getCacheValue(this, SharePreferencesCache.SP_USER_LAT));
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		// Example: a cached longitude "113.75" with no cached latitude leaves m_lat at 0, so a new
		// fix is requested.
		if (m_lng == 0 || m_lat == 0) {
			startLocation();
		}
		buslineHistoryDataAdapter = new BusLineHistoryDataAdapter(this);

		// 初始化db
		db = SqliteCache
				.getDBUtils(this, SqliteCache.BUSHISTORYCACHE);
		try {
			// Ensures the BusLine table exists before the findAll below and before any later save.
			db.createTableIfNotExist(BusLine.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			List<BusLine> lstBuslines = null;
			lstBuslines = db.findAll(BusLine.class);

			// The clear button is shown only when at least one row is stored; null or empty
			// results leave the adapter without lines.
			if (lstBuslines != null && lstBuslines.size() > 0) {
				buslineHistoryDataAdapter.setLines(lstBuslines);
				btnClearHistory.setVisibility(View.VISIBLE);
			} else {
				btnClearHistory.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		buslineDataAdapter = new BuslineDataAdapter(this, handler);
		// 绑定历史查询数据适配器
		lvHistory.setAdapter(buslineHistoryDataAdapter);
		// 绑定数据适配器
		lvBusline.setAdapter(buslineDataAdapter);
	}

	/**
	 * 搜索按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnSearch)
	public void etBusSearch_onclick(View view) {
		// 从txtBusSearchText中获取文本
		String str = txtBusSearchText.getText().toString();
		// 显示进度条
		ProgressDialogUtil.showProgress(this, "正在查询...");
		// Coordinates are read at click time, so a location fix that arrives later only affects
		// later searches.
		BuslineCallback bc = new BuslineCallback(this);
		bc.getbuslistByName(str, m_lng, m_lat, buslineDataAdapter, handler);
	}

	/**
	 * 响应按钮返回事件响应
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnBack)
	public void btnBack_onclick(View view) {
		finish();
	}

	/**
	 * 清空历史记录
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnClearHistory)
	public void btnClearHistory_onclick(View view) {
		// Uses its own handle on the same cache name rather than the db field; the adapter is
		// emptied with null and the whole history panel is hidden.
		DbUtils db = SqliteCache
				.getDBUtils(this, SqliteCache.BUSHISTORYCACHE);
		try {
			db.deleteAll(BusLine.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		buslineHistoryDataAdapter.setLines(null);
		rlHistory.setVisibility(View.GONE);
	}

	@OnItemClick(R.id.lvBusline)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes straight into the adapter's list, so the list must match the rows
		// shown.
		BusLine busline = buslineDataAdapter.getLines().get(position);

		// 保存查询数据到数据库
		int oid = busline.getOid();
		// History is keyed by oid: the line is saved and appended to the history list only when no
		// stored row has the same oid, so reopening a result adds no duplicate.
		Selector sel = Selector.from(BusLine.class);
		sel.where("oid", "=", oid);

		BusLine inDb;
		try {
			inDb = db.findFirst(sel);
			if (inDb == null) {
				db.save(busline);
				buslineHistoryDataAdapter.getLines().add(busline);
			}
		} catch (DbException e) {
			// If the lookup throws, the line is saved anyway; if that save also throws, the table
			// is dropped, and the next onCreate recreates it.
			try {
				db.save(busline);
				buslineHistoryDataAdapter.getLines().add(busline);
			} catch (DbException e1) {
				try {
					db.dropTable(BusLine.class);
				} catch (DbException e2) {
					e2.printStackTrace();
				}
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		// The data source picks the detail screen: "ssl" opens BusDetailActivity and "tt" opens
		// BusDetailTTActivity, each given the line under "busline"; any other value opens nothing,
		// though the line is still recorded above.
		if ("ssl".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineDataAdapter.getLines().get(
					position));
			intent.putExtras(data);
			startActivity(intent);
		} else if ("tt".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailTTActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineDataAdapter.getLines().get(
					position));
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@OnItemClick(R.id.lvHistory)
	public void lvHistory_onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		BusLine busline = buslineHistoryDataAdapter.getLines().get(position);

		// The same routing as a result tap, but nothing is written to the database.
		if ("ssl".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineHistoryDataAdapter
					.getLines().get(position));
			intent.putExtras(data);
			startActivity(intent);
		} else if ("tt".equals(busline.getDatasource())) {
			Intent intent = new Intent(this, BusDetailTTActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("busline", buslineHistoryDataAdapter
					.getLines().get(position));
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}

	/**
	 * These platform listener callbacks are left empty; only the AMapLocation overload below
	 * updates the coordinates.
	 */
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
		// An error code of 0 counts as a good fix. The coordinates are stored as strings, so
		// 113.75 becomes "113.75", the form that onCreate parses back.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			m_lat = amapLocation.getLatitude();
			m_lng = amapLocation.getLongitude();
			SharePreferencesCache.setCacheValue(this,
					SharePreferencesCache.SP_USER_LON, m_lng + "");
			SharePreferencesCache.setCacheValue(this,
					SharePreferencesCache.SP_USER_LAT, m_lat + "");
			// 获取定位信息
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				locBundle.getString("desc");
			}
		} else {
			toast("定位失败，请输入您想要查找的路线");
		}
	}
}
