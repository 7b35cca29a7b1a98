/*
 * Wraps a set of bus-line HTTP endpoints for Android screens. Each method builds query parameters,
 * sends the request through BaseHttpCallback, and parses the body with Gson in the callback.
 * Results reach the UI in two ways: they are pushed into an adapter, either one stored by a
 * constructor or one passed in, and they are announced to the caller's Handler by message code,
 * often with a Bundle payload. A caller must build the object with the constructor that stores the
 * adapter the chosen method reads. Line lists and geo routes are also cached in a local database
 * through xUtils DbUtils, and the line-list cache has a shared-preferences timestamp beside it.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.adapter.BusLineAdapter;
import com.jalnerio.dginfinite.adapter.BusLinestationAdapter;
import com.jalnerio.dginfinite.adapter.SimpleBusStationDataAdapter;
import com.jalnerio.dginfinite.adapter.SimpleLiftTimeDataAdapter;
import com.jalnerio.dginfinite.adapter.TTBusLinestationAdapter;
import com.jalnerio.dginfinite.cache.SharePreferencesCache;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.Buslinepostion;
import com.jalnerio.dginfinite.entity.Reservationtime;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.BusLinestation;
import com.jalnerio.dginfinite.model.BusRouteWithStation;
import com.jalnerio.dginfinite.model.BusStation;
import com.jalnerio.dginfinite.model.BusStationWithGeom;
import com.jalnerio.dginfinite.model.SimpleListObject;
import com.jalnerio.dginfinite.model.SimpleNetObject;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.selladex.bus.domain.tt.TTRealtimeLineDetail;
import com.selladex.bus.domain.tt.TTRealtimeLineInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BuslineCallback {
	/**
	 * Every method reads this: requests receive it, and it is also used for JSON validation, cache
	 * timestamps and opening the database.
	 */
	private Context context;


	/**
	 * Read only by getStations; set only by the SimpleBusStationDataAdapter constructor.
	 */
	private SimpleBusStationDataAdapter busstationAdapter;

	/**
	 * Read only by getBuslineData. locatenearestBusline and getbuslistByName take their own
	 * adapter argument instead.
	 */
	private BusLineAdapter adapter;


	/**
	 * Filled by both getBuslineDetail overloads and by getBuslineDetailByWaitIndex.
	 */
	private BusLinestationAdapter buslinestationAdapter;


	/**
	 * Read only by getTimes.
	 */
	private SimpleLiftTimeDataAdapter timeDataAdapter;

	public BuslineCallback() {

	}

	public BuslineCallback(Context context) {
	}

	/**
	 * These two-argument constructors differ only in adapter type, so overload resolution picks
	 * which field is filled.
	 */
	public BuslineCallback(Context context, BusLineAdapter adapter) {
		super();
		this.context = context;
		this.adapter = adapter;
	}

	public BuslineCallback(Context context,
			SimpleBusStationDataAdapter busstationAdapter) {
		super();
		this.context = context;
		this.busstationAdapter = busstationAdapter;
	}

	public BuslineCallback(Context context,
			BusLinestationAdapter buslinestationAdapter) {
		super();
		this.context = context;
		this.buslinestationAdapter = buslinestationAdapter;
	}

	public BuslineCallback(Context context,
			SimpleLiftTimeDataAdapter timeDataAdapter) {
		super();
		this.context = context;
		this.timeDataAdapter = timeDataAdapter;
	}

	/**
	 * Loads the full line list. On a non-empty result it shows the lines, replaces the cached
	 * BusLine rows, stores a new timestamp and sends 1798. A null or empty list sends nothing and
	 * leaves the adapter, cache and timestamp unchanged. Parse or save errors are swallowed with
	 * no message, and a network failure sends 1796.
	 */
	public void getBuslineData(RequestParams params, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/listformobile").toString();
		// This is the value written at the end of the previous successful load, so the server
		// receives the time of the last cache refresh.
		String time = SharePreferencesCache.getCacheValue(context,
				SqliteCache.BUSCACHE);
		params.addQueryStringParameter("time", time);

		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						if (JsonUtil.isJson(info, context)) {
							try {
								List<BusLine> busLine = gson.fromJson(
										info.result,
										new TypeToken<List<BusLine>>() {
										}.getType());
								if (busLine != null && busLine.size() > 0) {
									// The adapter is updated before any database work, so the
									// lines stay visible even if a later save throws. Such a throw
									// ends the loop and skips the timestamp and the 1798 message.
									adapter.setLines(busLine);
									DbUtils db = SqliteCache.getDBUtils(
											context, SqliteCache.BUSCACHE);
									// Rows are cleared before saving, so the cached table holds
									// only lines from this response and no leftovers from earlier
									// lists.
									db.deleteAll(BusLine.class);
									for (int i = 0; i < busLine.size(); i++) {
										BusLine line = busLine.get(i);
										db.save(line);
									}
									// The timestamp is written only after every row has been
									// saved, so a failed save leaves the old time to be sent again
									// next call.
									SharePreferencesCache.setCacheValue(
											context, SqliteCache.BUSCACHE,
											DateUtil.getCurrentDate());
									handler.sendEmptyMessage(1798);
								}
							} catch (Exception e) {

							}
						}
					}

				}, context);
	}

	/**
	 * Fetches the stations of one line into the line-station adapter. On success it sends no
	 * Handler message; the handler is used only for the 1796 failure code. Compare the overload
	 * that also takes a station id.
	 */
	public void getBuslineDetail(int lineid, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		// The current millisecond time gives each request a different query string, even for the
		// same line.
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/busdetailinfoformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						if (JsonUtil.isJson(info, context)) {
							try {
								SimpleListObject<BusLinestation> buslinestation = gson
										.fromJson(
												info.result,
												new TypeToken<SimpleListObject<BusLinestation>>() {
												}.getType());
								// The response is a wrapper object; only its rows reach the
								// adapter.
								buslinestationAdapter
										.setBuslinestations(buslinestation
												.getRows());
								buslinestationAdapter.notifyDataSetChanged();
							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/**
	 * Works cache first. If the database already holds a route for this line, the route gets its
	 * stations and 1813 is sent right away on the calling thread, with no network call. Otherwise
	 * the route is downloaded, stored, and sent with the same 1813 code under "busroute".
	 */
	public void getGeobusline(final int lineid, final Handler handler) {

		final DbUtils db = SqliteCache.getDBUtils(context, SqliteCache.BUSCACHE);
		//去检查表是否创建，没有的话则创建表
		try {
			db.createTableIfNotExist(BusLine.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		try {
			// A DbException in this lookup is only printed, so a failing cache falls through to
			// the network request below.
			BusRouteWithStation bsr = db
					.findById(BusRouteWithStation.class, lineid);

			if (bsr != null) {
				List<BusStationWithGeom> lstStations = db
						.findAll(Selector.from(BusStationWithGeom.class)
								.where("lineid", "=", lineid)
								.orderBy("orderid", false));
				bsr.setStations(lstStations);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("busroute", bsr);
				msg.setData(bundle);
				msg.what = 1813;
				handler.sendMessage(msg);
				// Returning here keeps the network request from also running and sending a second
				// 1813.
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/getgeobusline").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						if (JsonUtil.isJson(info, context)) {
							try {
								BusRouteWithStation busroute = gson.fromJson(
										info.result,
										BusRouteWithStation.class);
								// Stamping lineid on the route and on every station is what lets
								// the cache branch above find them with its lineid filter.
								busroute.setLineid(lineid);
								for (int i = 0; i < busroute.getStations()
										.size(); i++) {

									busroute.getStations().get(i)
											.setLineid(lineid);
									// The orderid is the position in the server list; for example,
									// the third station gets 2. This makes the cached ordering
									// reproduce the server order.
									busroute.getStations().get(i).setOrderid(i);
									// The display name is copied from the nested station's oname.
									// A station without a nested station object throws here, the
									// exception is swallowed, and no 1813 is sent.
									busroute.getStations()
											.get(i)
											.setStationname(
													busroute.getStations()
															.get(i)
															.getStation()
															.getOname());
								}
								// Both the route and its stations are stored before the message
								// goes out, so the next call for this line is served from the
								// cache branch.
								db.saveOrUpdate(busroute);

								db.saveOrUpdateAll(busroute.getStations());

								Message msg = new Message();
								Bundle bundle = new Bundle();

								bundle.putSerializable("busroute", busroute);
								msg.setData(bundle);
								msg.what = 1813;
								handler.sendMessage(msg);

							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/**
	 * Downloads positions for a line with no caching. The whole parsed wrapper, not just its rows,
	 * is sent under "businfo" with code 1814.
	 */
	public void getGeoBusInfo(int lineid, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/getbusgeoinfo").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						if (JsonUtil.isJson(info, context)) {
							try {
								SimpleListObject<Buslinepostion> lstBuslinePosition = gson
										.fromJson(
												info.result,
												new TypeToken<SimpleListObject<Buslinepostion>>() {
												}.getType());
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putSerializable("businfo",
										lstBuslinePosition);
								msg.setData(bundle);
								msg.what = 1814;
								handler.sendMessage(msg);
							} catch (Exception ex) {
								LogUtils.e(ex.getMessage());
							}
						}
					}
				}, context);
	}

	/**
	 * Queries an external realtime service for one line id and shows the first detail entry in the
	 * given adapter. Unlike the bus-server calls, these two methods skip JsonUtil.isJson and pass
	 * the extra "GBK" argument to request. Parse errors, and an empty detail list, are logged
	 * only; the handler is used only for the 1796 failure code.
	 */
	public void getBuslineDetailFromTT(String uid, final Handler handler,
			final TTBusLinestationAdapter ttAdapter) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lines", uid);
		params.addQueryStringParameter("now", new Date().getTime() + "");
		// The fixed format and callback options are part of the URL itself; only lines and now are
		// added as parameters.
		String url = "http://wk.map.qq.com/rtbus?&format=json&qt=queryLineById&reverse=0&version=2&os=4&callback=loadrealtimebus";
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						try {
							String strResult = info.result;
							TTRealtimeLineInfo ttbusRealtimeInfo = gson
									.fromJson(strResult,
											TTRealtimeLineInfo.class);

							if (ttbusRealtimeInfo != null
									&& ttbusRealtimeInfo.getDetail() != null) {
								TTRealtimeLineDetail ttRealtimeLineDetail = ttbusRealtimeInfo
										.getDetail().get(0);
								ttAdapter
										.setTtrealtimelineDetail(ttRealtimeLineDetail);
								ttAdapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
							LogUtils.e(ex.getMessage());
						}

					}
				}, "GBK", context);
	}

	/**
	 * Makes the same request as getBuslineDetailFromTT, but sends the whole parsed object to the
	 * handler. It uses code 1814 and key "businfo", the same as getGeoBusInfo, while the payload
	 * type differs (TTRealtimeLineInfo rather than a SimpleListObject), so the receiver must check
	 * the type.
	 */
	public void getBuslineDetailForMapFromTT(String uid, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lines", uid);
		params.addQueryStringParameter("now", new Date().getTime() + "");
		String url = "http://wk.map.qq.com/rtbus?&format=json&qt=queryLineById&reverse=0&version=2&os=4&callback=loadrealtimebus";
		LogUtils.e(url);
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(1796);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						try {
							String strResult = info.result;
							TTRealtimeLineInfo ttbusRealtimeInfo = gson
									.fromJson(strResult,
											TTRealtimeLineInfo.class);
							// This log line reads the first detail entry before the message is
							// built, so a null or empty detail list throws here and no 1814 is
							// sent.
							LogUtils.e(ttbusRealtimeInfo.getDetail().get(0)
									.getBusCount()
									+ "");
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("businfo",
									ttbusRealtimeInfo);
							msg.setData(bundle);
							msg.what = 1814;
							handler.sendMessage(msg);

						} catch (Exception ex) {
							LogUtils.e(ex.getMessage());
						}

					}
				}, "GBK", context);
	}

	/**
	 * Uses the same endpoint as the single-argument overload plus a station parameter. After
	 * refreshing the adapter it sends 1793 with the response message under "tip". A network
	 * failure sends no message at all.
	 */
	public void getBuslineDetail(int lineid, int stationid,
			final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("station", stationid + "");
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/busdetailinfoformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							Gson gson = new Gson();
							try {
								SimpleListObject<BusLinestation> buslinestation = gson
										.fromJson(
												info.result,
												new TypeToken<SimpleListObject<BusLinestation>>() {
												}.getType());
								buslinestationAdapter
										.setBuslinestations(buslinestation
												.getRows());
								buslinestationAdapter.notifyDataSetChanged();

								Message msg = new Message();
								msg.what = 1793;
								Bundle bundle = new Bundle();
								bundle.putString("tip",
										buslinestation.getMessage());
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/**
	 * Like the station overload, but it asks another endpoint by wait index and replies with code
	 * 1812. Network failure is silent, and parse errors are logged.
	 */
	public void getBuslineDetailByWaitIndex(int lineid, int waitindex,
			final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("waitindex", waitindex + "");
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/busdetailinfowithstationindexformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							Gson gson = new Gson();
							try {
								SimpleListObject<BusLinestation> buslinestation = gson
										.fromJson(
												info.result,
												new TypeToken<SimpleListObject<BusLinestation>>() {
												}.getType());
								buslinestationAdapter
										.setBuslinestations(buslinestation
												.getRows());
								buslinestationAdapter.notifyDataSetChanged();

								Message msg = new Message();
								msg.what = 1812;
								Bundle bundle = new Bundle();
								LogUtils.e("根据侯站索引获取相关信息:"+msg.what);
								bundle.putString("tip",
										buslinestation.getMessage());
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (Exception ex) {
								LogUtils.e(ex.getMessage());
							}
						}
					}
				}, context);
	}

	/**
	 * 获取线路相关信息
	 */
	public void getBuslineInfo(int lineid, final Handler handler) {
		// Reports every outcome: 1796 on network failure, 1809 when the body fails JsonUtil.isJson
		// or fails to parse, and 1795 with the parsed line under "busline" otherwise.
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/buslineinfoformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Gson gson = new Gson();
						if (!JsonUtil.isJson(info, context)) {
							handler.sendEmptyMessage(1809);
						} else {
							try {
								BusLine busline = gson.fromJson(info.result,
										BusLine.class);
								Message msg = new Message();
								msg.what = 1795;
								Bundle bundle = new Bundle();
								bundle.putSerializable("busline", busline);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (Exception e) {
								handler.sendEmptyMessage(1809);
							}

						}
					}
				}, context);
	}

	/**
	 * The body is read as a bare integer, not through Gson; for example, "42" becomes station id
	 * 42 under "stationid" with code 1794. The body must also pass JsonUtil.isJson. A body that is
	 * not an integer is dropped with no message.
	 */
	public void locatenearestStation(int lineid, double lng, double lat,
			final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/locationneareaststationformars").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							try {
								int stationid = Integer.parseInt(info.result);
								Message msg = new Message();
								msg.what = 1794;
								Bundle bundle = new Bundle();
								bundle.putInt("stationid", stationid);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/*
	 * 根据gps定位所处车站索引
	 */
	public void locatenearestStationIndex(int lineid, double lng, double lat,
			final Handler handler) {
		// Skips JsonUtil.isJson, so any body that Integer.parseInt accepts succeeds. A parse
		// failure sends 1811, the same code as a network failure. Success reuses 1794 but stores
		// the value under "stationindex". A receiver that reads "stationid" would get
		// Bundle.getInt's default of 0.
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/locationneareaststationindexwithmars").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1811;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							int stationindex = Integer.parseInt(info.result);
							Message msg = new Message();
							msg.what = 1794;
							Bundle bundle = new Bundle();
							bundle.putInt("stationindex", stationindex);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 1811;
							handler.sendMessage(msg);
						}
					}
				}, context);
	}

	/**
	 * Fills the adapter given as an argument rather than a field, and does no caching. 1798 is
	 * sent whenever parsing succeeds, even for an empty list.
	 */
	public void locatenearestBusline(double lng, double lat,
			final BusLineAdapter buslineAdapter, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/listfornearbuslinewithmars").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							try {
								Gson gson = new Gson();
								List<BusLine> lstBusline = gson
										.fromJson(
												info.result,
												new TypeToken<ArrayList<BusLine>>() {
												}.getType());
								buslineAdapter.setLines(lstBusline);
								handler.sendEmptyMessage(1798);

							} catch (Exception ex) {
								LogUtils.e(ex.getMessage());
							}
						}

					}
				}, context);
	}

	/**
	 * The coordinates are boxed, so String.valueOf takes the Object overload. A null lng therefore
	 * becomes the text "null" rather than throwing.
	 */
	public void getbuslistByName(String name, Double lng, Double lat,
			final BusLineAdapter buslineAdapter, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("lng", String.valueOf(lng));
		params.addQueryStringParameter("lat", String.valueOf(lat));
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/listbuslineformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						if (!JsonUtil.isJson(info, context)) {
							handler.sendEmptyMessage(1809);
						} else {
							try {
								Gson gson = new Gson();
								List<BusLine> lstBusline = gson
										.fromJson(
												info.result,
												new TypeToken<ArrayList<BusLine>>() {
												}.getType());
								// The adapter receives the result before the size check, so an
								// empty or null list still replaces what was shown, while the
								// handler gets 1809 instead of 1798.
								buslineAdapter.setLines(lstBusline);

								if (lstBusline == null
										|| lstBusline.size() == 0) {
									handler.sendEmptyMessage(1809);
								} else {
									handler.sendEmptyMessage(1798);
								}

							} catch (Exception ex) {
								handler.sendEmptyMessage(1809);
								LogUtils.e(ex.getMessage());
							}
						}
					}
				}, context);
	}

	/* 
	 * 根据线路id获取当前线路站点
	 */
	public void getStations(long lineid, final Handler handler) {
		// Requires the SimpleBusStationDataAdapter constructor. After refreshing that adapter it
		// sends 1799 with no payload.
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/getstations").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							try {
								Gson gson = new Gson();
								List<BusStation> stations = gson.fromJson(
										info.result,
										new TypeToken<ArrayList<BusStation>>() {
										}.getType());
								Message msg = new Message();
								msg.what = 1799;
								busstationAdapter.setStations(stations);
								busstationAdapter.notifyDataSetChanged();
								Log.e("BuslineCallback", "站点数据加载");
								handler.sendMessage(msg);
							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/**
	 * 获取时间段
	 */
	public void getTimes(final Handler handler) {
		// Requires the SimpleLiftTimeDataAdapter constructor. It fills that adapter with the
		// parsed time entries and then sends 1800.
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("r", new Date().getTime() + "");
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/getlifttime").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (JsonUtil.isJson(info, context)) {
							try {
								Gson gson = new Gson();
								List<Reservationtime> items = gson.fromJson(
										info.result,
										new TypeToken<ArrayList<Reservationtime>>() {
										}.getType());
								Message msg = new Message();
								msg.what = 1800;
								timeDataAdapter.setItems(items);
								timeDataAdapter.notifyDataSetChanged();
								handler.sendMessage(msg);
							} catch (Exception e) {

							}
						}
					}
				}, context);
	}

	/**
	 * Although the method is POST, every value is added as a query string parameter. timespan is
	 * sent under the name "timeid".
	 */
	public void submitLiftData(long lineid, long stationid, long timespan,
			String username, final Handler handler) {
		BaseHttpCallback baseCallback = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lineid", lineid + "");
		params.addQueryStringParameter("stationid", stationid + "");
		params.addQueryStringParameter("timeid", timespan + "");
		params.addQueryStringParameter("username", username);
		String url = new StringBuilder().append(Constants.HOST_URL_BUS)
				.append("/busline/submitreserveformobile").toString();
		baseCallback.request(url, HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1796;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The JsonUtil.isJson check sits inside the try. A body that is not JSON
						// sends no message, while a parsed reply goes out as a SimpleNetObject
						// under "data" with code 1801.
						try {
							if (JsonUtil.isJson(info, context)) {
								SimpleNetObject sno;
								Gson gson = new Gson();
								sno = gson.fromJson(info.result,
										SimpleNetObject.class);
								Message msg = new Message();
								msg.what = 1801;
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", sno);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} catch (Exception e) {

						}
					}
				}, context);
	}

}
