/*
 * Fetches shop lists, single shop details, shop comments and a user's collected shops from the
 * server, and passes each result to the caller's Handler as a Message, with separate methods to
 * display shop images. Each request method builds a URL from Constants.HOST_URL and sends a GET
 * through BaseHttpCallback.requestWithAutoLogin. Its callback parses the JSON reply with one of
 * the decode methods and sends a Bundle whose "code" is the server's "result" value, or 0 on any
 * failure, tagged with that method's own fixed Message.what value. getShopsInfo also replaces the
 * SQLite shop cache with the parsed list. The three download methods load a bitmap with xUtils
 * BitmapUtils, put it on an ImageView and add it to the ImageLoader memory cache under the
 * requested URL.
 */
package com.jalnerio.dginfinite.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.BusinessComment;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.ImageLoader;
import com.jalnerio.dginfinite.utils.ImageUtils;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.jalnerio.dginfinite.utils.SDCardUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoCallBack {

	/**
	 * Log tag for the parse-failure messages written by the callbacks and decoders.
	 */
	private String TAG = "ShopInfoCallBack";
	private Context mContext;
	/**
	 * Taken from ImageLoader.getInstance() when the object is built; every download method adds
	 * each successfully loaded bitmap to it, keyed by the imageUrl argument rather than the uri
	 * the callback reports.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The context is reused by JsonUtil.isJson, SqliteCache, requestWithAutoLogin and every
	 * BitmapUtils created here, so it must stay valid for as long as replies or image loads can
	 * still arrive.
	 */
	public ShopInfoCallBack(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * 获取店铺信息
	 * 
	 * @param params
	 * @param handler
	 */
	public void getShopsInfo(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "/businessUser/queryBusinessUsers?";
		BaseHttpCallback http = new BaseHttpCallback();
		// The call returns at once and the reply arrives in the callback. Each branch below sends
		// one message, so the handler gets exactly one message for each time the callback runs.
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply that JsonUtil.isJson rejects is reported as code 0 without any
						// parsing.
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619781;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								// Any server result is passed through as "code", but only a result
								// of 1 adds "shopInfo" and touches the cache. A receiver must
								// check code before reading the list.
								bundle.putInt("code",
										json.getInt("result"));
								if (json.getInt("result") == 1) {
									// "data" is read with getString and parsed again. org.json
									// turns a nested object into its JSON text, so this works
									// whether the server sends an object or a JSON string.
									JSONObject data = new JSONObject(
											json.getString("data"));
									// decodeShopList catches JSONException and returns the shops
									// parsed before a bad entry. That shorter list is still sent
									// and still replaces the whole cache.
									List<ShopInfo> shopInfos = decodeShopList(data);
									// The cast holds because decodeShopList always returns an
									// ArrayList, which is Serializable.
									bundle.putSerializable("shopInfo",
											(Serializable) shopInfos);
									DbUtils dbUtils = SqliteCache.getDBUtils(
											mContext, SqliteCache.SHOPCACHE);
									// The cache is cleared before saving, so it holds only the
									// shops from the latest successful response. If either call
									// throws, the catch below reports code 0 to the handler.
									dbUtils.deleteAll(ShopInfo.class);
									dbUtils.saveAll(shopInfos);
								}

								Message m = new Message();
								m.what = 1996619781;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619781;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}

					}

					// A network or HTTP failure is reported the same way as a bad reply: code 0
					// and nothing else. The error details are not passed on.
					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619781;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 获取单个店铺信息
	 * 
	 * @param params
	 * @param handler
	 */
	public void getShopInfo(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "/businessUser/getBusinessUserInfo?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750916;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code",
										json.getInt("result"));
								// getString throws if "message" is absent, so such a reply ends in
								// the catch below as code 0, even when result is 1.
								bundle.putString("message",
										json.getString("message"));
								if (json.getInt("result") == 1) {
									JSONObject data = new JSONObject(
											json.getString("data"));
									// The shop object sits under data.userInfo, one level deeper
									// than the list replies.
									JSONObject info = new JSONObject(
											data.getString("userInfo"));
									// decodeShopInfo swallows JSONException and returns a partly
									// filled ShopInfo, but number parse errors escape it and reach
									// the catch below.
									ShopInfo shopInfo = decodeShopInfo(info);
									bundle.putSerializable("shopDetail",
											shopInfo);
								}

								Message m = new Message();
								m.what = 1996750916;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996750916;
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
						m.what = 1996750916;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 获取业务评论
	 * 
	 * @param params
	 * @param handler
	 */
	public void getShopComments(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "/order/queryBusinessUserComments?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750915;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code",
										json.getInt("result"));
								// Unlike the list requests, this bundle also carries the server's
								// "message" text.
								bundle.putString("message",
										json.getString("message"));

								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));// 取出返回data数据
									// The comments come from data.list and the count from
									// data.total. If "total" is missing, the JSONException
									// discards the comments already added, and the handler gets
									// code 0.
									bundle.putSerializable("businessComments",
											(Serializable) decodeComments(json1));
									bundle.putInt("totalCommentsNum",
											json1.getInt("total"));
								}
								Message m = new Message();
								m.what = 1996750915;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996750915;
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
						m.what = 1996750915;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 获取个人所有收藏店铺
	 * 
	 * @param params
	 * @param handler
	 */
	public void getMyColletion(RequestParams params, final Handler handler,
			final Boolean isMore) {
		// The isMore flag is not sent to the server. It is copied into the success bundle so the
		// handler receives it back with the page.
		String url = Constants.HOST_URL
				+ "/userCollectBusiness/queryUserCollectBusiness?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750914;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code",
										json.getInt("result"));
								// Only the parsed-reply path sets "ismore". Error bundles lack it,
								// so Bundle.getBoolean on them returns the default false.
								bundle.putBoolean("ismore", isMore);// 判断是否加载更多
								if (json.getInt("result") == 1) {
									JSONObject data = new JSONObject(
											json.getString("data"));
									// Uses decodeCollectionList, which fills fewer ShopInfo fields
									// than decodeShopList.
									bundle.putSerializable("shopInfo",
											(Serializable) decodeCollectionList(data));
								}
								Message m = new Message();
								m.what = 1996750914;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996750914;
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
						m.what = 1996750914;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 一个店铺的解析
	 * 
	 * @param obj
	 * @return
	 */
	public ShopInfo decodeShopInfo(JSONObject obj) {
		// Fields are read in order. A missing key throws JSONException, which is caught here, so
		// every field from that point on keeps the ShopInfo default and the object is still
		// returned. Integer.parseInt and Double.parseDouble failures are not caught here and go to
		// the caller.
		ShopInfo shopInfo = new ShopInfo();
		try {
			shopInfo.setLogoUrl(obj.getString("logo"));
			// org.json returns the text "null" for a JSON null, so that value and "" are left as
			// is. Any other value, such as "a.png", becomes HOST_IMAGES_URL + "a.png".
			if (!shopInfo.getLogoUrl().equals("")
					&& shopInfo.getLogoUrl() != null
					&& !shopInfo.getLogoUrl().equals("null")) {
				shopInfo.setLogoUrl(Constants.HOST_IMAGES_URL
						+ shopInfo.getLogoUrl());
			}
			shopInfo.setMobile(obj.getString("mobile"));
			shopInfo.setBusinessname(obj.getString("businessname"));
			shopInfo.setAddress(obj.getString("oaddress"));
			shopInfo.setBusinessType(obj.getString("businesstype"));
			shopInfo.setCommentCount(obj.getString("commentcount"));
			// When the helper reports the value empty, isspread defaults to "0".
			if (IsEmptyOrNull.isNullOrEmpty(obj.getString("isspread"))) {
				shopInfo.setIsSpread("0");
			} else {
				shopInfo.setIsSpread(obj.getString("isspread"));
			}
			shopInfo.setLat(obj.getString("lat"));
			shopInfo.setLon(obj.getString("lon"));
			// getBoolean accepts a JSON boolean or the strings "true"/"false". Any other value
			// throws and ends parsing here.
			shopInfo.setHasTakeOut(obj.getBoolean("hastakeout"));
			// A non-numeric or empty average_send_time throws NumberFormatException, which this
			// method does not catch.
			shopInfo.setAverage_send_time(Integer.parseInt(obj
					.getString("average_send_time")));
			if (IsEmptyOrNull.isNullOrEmpty(obj
					.getString("promotiondetailinfo"))) {
				// When the helper reports either promotion field empty, a fixed placeholder text
				// is stored instead.
				shopInfo.setPromotionDetailInfo("暂无促销");
			} else {
				shopInfo.setPromotionDetailInfo(obj
						.getString("promotiondetailinfo"));
			}
			if (IsEmptyOrNull.isNullOrEmpty(obj
					.getString("promotioninfo"))) {
				shopInfo.setPromotionInfo("暂无信息");
			} else {
				shopInfo.setPromotionInfo(obj.getString("promotioninfo"));
			}
			shopInfo.setRate(obj.getString("rate"));
			shopInfo.setTruename(obj.getString("truename"));
			shopInfo.setCollectstatus(Integer.parseInt(obj
					.getString("collectstatus")));// 收藏状态
			// collect_oid becomes -1 when the helper reports it empty. Otherwise it must parse as
			// an int.
			if (IsEmptyOrNull.isNullOrEmpty(obj
					.getString("collect_oid"))) {
				shopInfo.setCollect_oid(-1);
			} else {
				shopInfo.setCollect_oid(Integer.parseInt(obj
						.getString("collect_oid")));// 收藏的ID
			}
			shopInfo.setSend_money(Double.parseDouble(obj
					.getString("send_money")));
			shopInfo.setFree_over_money(Double.parseDouble(obj
					.getString("free_over_money")));
			// An empty group-buy URL is stored as null, not as an empty string.
			if (IsEmptyOrNull.isNullOrEmpty(obj.getString("groupbuyurl"))) {
				shopInfo.setGroupbuyurl(null);
			} else {
				shopInfo.setGroupbuyurl(obj.getString("groupbuyurl"));
			}
			// Without gallery images, the raw, unprefixed logo value is used, so the split below
			// still yields a full URL for it.
			if (IsEmptyOrNull.isNullOrEmpty(obj
					.getString("businessimages"))) {
				shopInfo.setBusinessimages(obj.getString("logo"));
			} else {
				shopInfo.setBusinessimages(obj
						.getString("businessimages"));
			}
			if (!IsEmptyOrNull.isNullOrEmpty(shopInfo.getBusinessimages())) {
				// Entries are separated by the three-character sequence ",;,". For example,
				// "a.jpg,;,b.jpg" gives two URLs, each prefixed with HOST_IMAGES_URL.
				String[] images = shopInfo.getBusinessimages().split(",;,");
				for (int i = 0; i < images.length; i++) {
					images[i] = Constants.HOST_IMAGES_URL + images[i];
				}
				shopInfo.setBusinessImages(images);
			}
			// An empty hasinvoice means false. Otherwise the value must be a boolean or the string
			// "true"/"false".
			if (IsEmptyOrNull.isNullOrEmpty(obj.getString("hasinvoice")))
				shopInfo.setHasinvoice(false);
			else
				shopInfo.setHasinvoice(obj.getBoolean("hasinvoice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopInfo;
	}

	/**
	 * 全部店铺解析
	 * 
	 * @param json
	 * @return
	 */
	public List<ShopInfo> decodeShopList(JSONObject json) {
		// Parses every element of json.list with the same defaults as decodeShopInfo, with two
		// differences. It also reads "distance", and it keeps businessimages as the raw string
		// without splitting or prefixing. The first missing key or bad boolean stops the loop, and
		// the shops added so far are returned.
		List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
		try {
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				ShopInfo shopInfo = new ShopInfo();
				shopInfo.setLogoUrl(obj.getString("logo"));
				if (!shopInfo.getLogoUrl().equals("")
						&& shopInfo.getLogoUrl() != null
						&& !shopInfo.getLogoUrl().equals("null")) {
					shopInfo.setLogoUrl(Constants.HOST_IMAGES_URL
							+ shopInfo.getLogoUrl());
				}
				shopInfo.setMobile(obj.getString("mobile"));
				shopInfo.setBusinessname(obj.getString("businessname"));
				shopInfo.setAddress(obj.getString("oaddress"));
				shopInfo.setBusinessType(obj.getString("businesstype"));
				shopInfo.setCommentCount(obj.getString("commentcount"));
				// Distance is read only in list entries, not in decodeShopInfo.
				shopInfo.setDistance(obj.getString("distance"));
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("isspread"))) {
					shopInfo.setIsSpread("0");
				} else {
					shopInfo.setIsSpread(obj.getString("isspread"));
				}
				shopInfo.setLat(obj.getString("lat"));
				shopInfo.setLon(obj.getString("lon"));
				shopInfo.setHasTakeOut(obj.getBoolean("hastakeout"));
				// A NumberFormatException here or in the money fields is not caught in this
				// method. It escapes to getShopsInfo, which then reports code 0.
				shopInfo.setAverage_send_time(Integer.parseInt(obj
						.getString("average_send_time")));
				if (IsEmptyOrNull.isNullOrEmpty(obj
						.getString("promotiondetailinfo"))) {
					shopInfo.setPromotionDetailInfo("暂无促销");
				} else {
					shopInfo.setPromotionDetailInfo(obj
							.getString("promotiondetailinfo"));
				}
				if (IsEmptyOrNull.isNullOrEmpty(obj
						.getString("promotioninfo"))) {
					shopInfo.setPromotionInfo("暂无信息");
				} else {
					shopInfo.setPromotionInfo(obj
							.getString("promotioninfo"));
				}
				shopInfo.setRate(obj.getString("rate"));
				shopInfo.setTruename(obj.getString("truename"));
				shopInfo.setCollectstatus(Integer.parseInt(obj
						.getString("collectstatus")));// 收藏状态
				if (IsEmptyOrNull.isNullOrEmpty(obj
						.getString("collect_oid"))) {
					shopInfo.setCollect_oid(-1);
				} else {
					shopInfo.setCollect_oid(Integer.parseInt(obj
							.getString("collect_oid")));// 收藏的ID
				}
				shopInfo.setSend_money(Double.parseDouble(obj
						.getString("send_money")));
				shopInfo.setFree_over_money(Double.parseDouble(obj
						.getString("free_over_money")));
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("groupbuyurl"))) {
					shopInfo.setGroupbuyurl(null);
				} else {
					shopInfo.setGroupbuyurl(obj.getString("groupbuyurl"));
				}

				if (IsEmptyOrNull.isNullOrEmpty(obj
						.getString("businessimages"))) {
					// Empty gallery images become "", not the logo as in decodeShopInfo.
					shopInfo.setBusinessimages("");
				} else {
					shopInfo.setBusinessimages(obj
							.getString("businessimages"));
				}

				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("hasinvoice")))
					shopInfo.setHasinvoice(false);
				else
					shopInfo.setHasinvoice(obj.getBoolean("hasinvoice"));

				shopInfos.add(shopInfo);
			}
			return shopInfos;

		} catch (JSONException e) {
			Log.e(TAG, "解析异常");
			e.printStackTrace();
		}
		return shopInfos;
	}

	/**
	 * 收藏店铺解析
	 * 
	 * @param json
	 * @return
	 */
	public List<ShopInfo> decodeCollectionList(JSONObject json) {
		// Reads a smaller set of keys than the other shop decoders. Distance, collect state, money
		// and invoice fields are never set, and they keep the ShopInfo defaults. The first missing
		// key ends the loop, and the shops parsed so far are returned.
		List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
		try {
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				ShopInfo shopInfo = new ShopInfo();
				shopInfo.setLogoUrl(obj.getString("logo"));
				if (!shopInfo.getLogoUrl().equals("")
						&& shopInfo.getLogoUrl() != null
						&& !shopInfo.getLogoUrl().equals("null")) {
					shopInfo.setLogoUrl(Constants.HOST_IMAGES_URL
							+ shopInfo.getLogoUrl());
				}
				shopInfo.setMobile(obj.getString("mobile"));
				shopInfo.setBusinessname(obj.getString("businessname"));
				shopInfo.setLat(obj.getString("lat"));
				shopInfo.setLon(obj.getString("lon"));
				shopInfo.setAverage_send_time(Integer.parseInt(obj
						.getString("average_send_time")));
				shopInfo.setHasTakeOut(obj.getBoolean("hastakeout"));
				shopInfo.setCommentCount(obj.getString("commentcount"));
				// Promotion texts and isspread are stored exactly as sent, with no placeholder or
				// "0" default.
				shopInfo.setPromotionInfo(obj
						.getString("promotioninfo"));
				shopInfo.setPromotionDetailInfo(obj
						.getString("promotiondetailinfo"));
				shopInfo.setAddress(obj.getString("oaddress"));
				shopInfo.setBusinessType(obj.getString("businesstype"));
				shopInfo.setIsSpread(obj.getString("isspread"));
				shopInfo.setRate(obj.getString("rate"));
				shopInfo.setTruename(obj.getString("truename"));
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("groupbuyurl"))) {
					shopInfo.setGroupbuyurl(null);
				} else {
					shopInfo.setGroupbuyurl(obj.getString("groupbuyurl"));
				}
				shopInfos.add(shopInfo);
			}
			return shopInfos;

		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return shopInfos;
	}

	/**
	 * 业务评论解析
	 * 
	 * @param json
	 * @return
	 */
	public List<BusinessComment> decodeComments(JSONObject json) {
		// Builds one BusinessComment per element of json.list. Each field has a fallback: most
		// text fields get "" when the helper reports them empty, while the rating, date, money and
		// delete-flag fields get "0". Any missing key throws, ending the loop, and the comments
		// decoded before it are returned.
		List<BusinessComment> businessComments = new ArrayList<BusinessComment>();
		try {
			JSONArray list = json.getJSONArray("list");
			if (list.length() != 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					BusinessComment businessComment = new BusinessComment();
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"address").toString())) {
						businessComment.setAddress("");
					} else {
						businessComment.setAddress(obj
								.getString("address"));
					}
					// Concatenating with "" leaves the string unchanged. An empty value is stored
					// as "0", not "".
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("arrivecomment"))) {
						businessComment.setArrivecomment("0");
					} else {
						businessComment.setArrivecomment(obj
								.getString("arrivecomment"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("arrivedate"))) {
						businessComment.setArrivedate("0");
					} else {
						businessComment.setArrivedate(obj
								.getString("arrivedate"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("business_arrivedate"))) {
						businessComment.setBusiness_arrivedate("0");
					} else {
						businessComment
								.setBusiness_arrivedate(obj
										.getString("business_arrivedate"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"businessname").toString())) {
						businessComment.setBusinessname("");
					} else {
						businessComment.setBusinessname(obj
								.getString("businessname"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("bussinessusercomment"))) {
						businessComment.setBussinessusercomment("0");
					} else {
						businessComment
								.setBussinessusercomment(obj
										.getString("bussinessusercomment"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"comment").toString())) {
						businessComment.setComment("");
					} else {
						businessComment.setComment(obj
								.getString("comment"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("commonuser_delete"))) {
						businessComment.setCommonuser_delete("0");
					} else {
						businessComment.setCommonuser_delete(obj
								.getString("commonuser_delete"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"constractname").toString())) {
						businessComment.setConstractname("");
					} else {
						businessComment.setConstractname(obj
								.getString("constractname"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("foodcomment"))) {
						businessComment.setFoodcomment("0");
					} else {
						businessComment.setFoodcomment(obj
								.getString("foodcomment"));
					}
					// hascomment is read as a boolean. A value that is neither a boolean nor
					// "true"/"false" throws and ends decoding.
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getBoolean("hascomment"))) {
						businessComment.setHascomment(false);
					} else {
						businessComment.setHascomment(obj
								.getBoolean("hascomment"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"mobile").toString())) {
						businessComment.setMobile("");
					} else {
						businessComment.setMobile(obj
								.getString("mobile"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"ordercode").toString())) {
						businessComment.setOrdercode("");
					} else {
						businessComment.setOrdercode(obj
								.getString("ordercode"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"ordercomment").toString())) {
						businessComment.setOrdercomment("");
					} else {
						businessComment.setOrdercomment(obj
								.getString("ordercomment"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("orderdate"))) {
						businessComment.setOrderdate("0");
					} else {
						businessComment.setOrderdate(obj
								.getString("orderdate"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("ordername"))) {
						businessComment.setOrdername("");
					} else {
						businessComment.setOrdername(obj
								.getString("ordername"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"orderstatus").toString())) {
						businessComment.setOrderstatus("");
					} else {
						businessComment.setOrderstatus(obj
								.getString("orderstatus"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"statusmark").toString())) {
						businessComment.setStatusmark("");
					} else {
						businessComment.setStatusmark(obj
								.getString("statusmark"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(""
							+ obj.getString("totalmoney"))) {
						businessComment.setTotalmoney("0");
					} else {
						businessComment.setTotalmoney(obj
								.getString("totalmoney"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"username").toString())) {
						businessComment.setUsername("");
					} else {
						businessComment.setUsername(obj
								.getString("username"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"businesstruename").toString())) {
						businessComment.setBusinesstruename("");
					} else {
						businessComment.setBusinesstruename(obj
								.getString("businesstruename"));
					}
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString(
							"ordercommenttime").toString())) {
						businessComment.setOrdercommenttime("");
					} else {
						businessComment.setOrdercommenttime(obj
								.getString("ordercommenttime"));
					}

					businessComments.add(businessComment);
				}
			}
			return businessComments;

		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return businessComments;
	}

	/**
	 * 下载图片
	 * 
	 * @param imageUrl
	 * @param imageView
	 */
	public void downloadImage(final String imageUrl, final ImageView imageView) {
		// A new BitmapUtils is created on every call. The image loads asynchronously, and only a
		// non-null bitmap is shown as the view's image and cached.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, imageUrl,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);

							imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
						}
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {

					}
				});
	}

	/**
	 * 缩略图下载
	 * 
	 * @param imageUrl
	 * @param imageView
	 */
	public void downloadThumbnailImage(final String imageUrl,
			final ImageView imageView) {
		// Like downloadImage, except that the bitmap becomes the view's background rather than its
		// image content.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, imageUrl,
				new BitmapLoadCallBack<View>() {

					// The clearing call uses setBackgroundDrawable too, since setBackground needs
					// API 16. The deprecated setBackgroundDrawable that follows works on all
					// levels and sets the final background.
					@SuppressLint("NewApi")
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (bitmap != null) {
							// The old background is cleared before the new BitmapDrawable is set.
							imageView.setBackgroundDrawable(null);
							imageView.setBackgroundDrawable(new BitmapDrawable(
									bitmap));

							imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
						}
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {

					}
				});
	}

	/**
	 * 图片下载存到本地
	 */
	public void downloadImageToDisk(final String imageUrl,
			final ImageView imageView) {
		// This BitmapUtils is given SDCardUtil.IMAGE_PATH as its disk cache directory, so
		// downloaded files are kept there.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext, SDCardUtil.IMAGE_PATH);

		// 设置默认加载图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		// RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888. A 100x100 image
		// takes 20000 bytes instead of 40000.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(imageView, imageUrl,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (bitmap != null) {
							// toRoundCorner runs twice with radius 30. The view gets one rounded
							// copy, and the memory cache gets a second, separately created one.
							imageView.setImageBitmap(ImageUtils
									.toRoundCorner(bitmap, 30));
							imageLoader.addBitmapToMemoryCache(imageUrl,
									ImageUtils.toRoundCorner(bitmap, 30));
						}
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {

					}
				});


	}

}
