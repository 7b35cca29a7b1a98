/*
 * Fetches the list of advertisements to show through BaseHttpCallback.requestWithAutoLogin and
 * reports to a Handler with a Bundle whose "code" is the server result, or 0 on any failure.
 * getAdInfo_noConn also replaces every AdvertisementInfo row in the ads database and sends the
 * list as "adInfo1" with what 1996619783. getAdInfo_isConn only sends it, as "adInfo2" with what
 * 1996619784. Both rely on decodeAdvertisementInfo to turn the "list" array inside "data" into
 * AdvertisementInfo objects.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementInfoCallback {
	private Context mContext;
	private String TAG = "AdvertisementInfoCallback";

	public AdvertisementInfoCallback(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * 获取广告栏数据，并缓存到本地数据库
	 * 
	 * @param params
	 * @param handler
	 */
	public void getAdInfo_noConn(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "/businessUser/queryAllShowAds";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body that JsonUtil rejects is reported the same way as a network
						// failure, as code 0.
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619783;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								// code carries the server result unchanged, so any result other
								// than 1 arrives with no list.
								bundle.putInt("code", json.getInt("result"));
								if (json.getInt("result") == 1) {
									// The database is opened from the application context, not
									// from mContext.
									Context context = MyApplication
											.getInstance()
											.getApplicationContext();
									DbUtils db = SqliteCache.getDBUtils(
											context, SqliteCache.ADSCACHE);
									// getString also returns a nested object as text, so data
									// parses whether the server sends it as an object or as a
									// string holding JSON.
									JSONObject data = new JSONObject(
											json.getString("data"));
									List<AdvertisementInfo> adtInfos = decodeAdvertisementInfo(data);

									try {
										// deleteAll and then saveAll swap out the whole cached
										// list; a DbException is only printed, and the list is
										// still sent, so the cache can be empty or partial while
										// the screen shows fresh data.
										db.deleteAll(AdvertisementInfo.class);
										db.saveAll(adtInfos);
									} catch (DbException e) {
										e.printStackTrace();
									}
									// The cast works because decodeAdvertisementInfo returns an
									// ArrayList.
									bundle.putSerializable("adInfo1",
											(Serializable) adtInfos);
								}
								Message m = new Message();
								m.what = 1996619783;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (JSONException e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619783;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619783;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 解析广告栏数据
	 * 
	 * @param json
	 * @return
	 */
	public List<AdvertisementInfo> decodeAdvertisementInfo(JSONObject json) {
		// Entries parsed before a JSONException stay in the list: if the third entry has no name,
		// the first two are returned and the error is only logged.
		List<AdvertisementInfo> adtInfos = new ArrayList<AdvertisementInfo>();
		try {
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				AdvertisementInfo adtInfo = new AdvertisementInfo();
				adtInfo.setCreatetime(obj.getString("createtime"));
				adtInfo.setId(obj.getString("id"));
				// The server's imageurl is prefixed with HOST_IMAGES_URL to form the full image
				// address.
				adtInfo.setImageurl(Constants.HOST_IMAGES_URL
						+ obj.getString("imageurl"));
				adtInfo.setJumpurl(obj.getString("jumpurl"));
				adtInfo.setName(obj.getString("name"));
				adtInfos.add(adtInfo);
			}
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return adtInfos;
	}

	/**
	 * 获取广告栏数据，不写入本地缓存
	 * 
	 * @param params
	 * @param handler
	 */
	public void getAdInfo_isConn(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "/businessUser/queryAllShowAds";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619784;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								// Parses the same way as getAdInfo_noConn, but nothing here
								// touches the database.
								if (json.getInt("result") == 1) {
									JSONObject data = new JSONObject(
											json.getString("data"));
									bundle.putSerializable("adInfo2",
											(Serializable) decodeAdvertisementInfo(data));
								}
								Message m = new Message();
								m.what = 1996619784;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (JSONException e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619784;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619784;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
}
