/*
 * Sends the address and order requests to the server as HTTP GET calls through
 * BaseHttpCallback.requestWithAutoLogin. Each call passes an anonymous RequestCallBack that turns
 * the reply into a Bundle and posts it as one Message to the caller's Handler. Every request
 * method follows the same three paths: a reply that JsonUtil rejects, a JSON reply read for
 * "result" and "message", and onFailure. For address and order listings, the "data" object goes to
 * decodeAddressInfo or decodeorderEntitys, and the lists they build go into the Bundle as
 * Serializable values. The Context given to the constructor is the only state the callbacks share.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.AddressInfo;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.entity.OrderItemEntity;
import com.jalnerio.dginfinite.entity.OrderStatusLogEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.JsonUtil;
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

/**
 * Wraps the address and order endpoints. Each request method answers by sending a Message to the
 * given handler. Its what value names the request, and its Bundle "code" is the server "result", 0
 * for a non-JSON reply, an incomplete reply, or a network error, or 901 for
 * exception code 901.
 */
public class OrderCallback {

	/**
	 * Log tag for every Log call in this class, including the two decoders.
	 */
	private String TAG = "OrderCallback";
	/**
	 * Used by every callback, both for JsonUtil.isJson and as the last argument to
	 * requestWithAutoLogin. Each request method creates its own BaseHttpCallback, so nothing else
	 * carries over between requests.
	 */
	private Context mContext;

	public OrderCallback(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 获取用户的常用地址
	 */
	public void getUserAddresses(final RequestParams params,
			final Handler handler) {
		// The caller's RequestParams supply the query values for this endpoint. The reply only
		// comes back through the callback below, never as a return value.
		String url = Constants.HOST_URL + "/userAddress/selectAllUserAddress";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The raw body is logged before any check, so replies that are later
						// rejected as non-JSON still appear in the log.
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						// Even when JsonUtil.isJson rejects the reply, the handler still gets a
						// message. It carries code 0 and no "message" key, so a handler must not
						// assume "message" exists.
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619793;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							// Every path in this try ends in exactly one sendMessage. The log call
							// after sending rereads "message", which already parsed once, so it
							// cannot throw and cause a second message from the catch.
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								// The "code" and "message" keys are put in first, so a reply
								// missing "message" throws, and the handler then gets only code
								// 0.
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Only result 1 leads to decoding. Any other result value reaches
								// the handler unchanged as its code, with the server message and
								// no "addressInfos" key.
								if (json.getInt("result") == 1) {
									// 获取收货地址信息，并解析。
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// A reply with result 1 but no "data", or a "data" value that
									// does not parse as a JSON object, throws here. The whole
									// reply then becomes code 0 through the catch.
									bundle.putSerializable("addressInfos",
											(Serializable) decodeAddressInfo(json1));
								}

								Message msg = new Message();
								msg.what = 1996619793;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								// The catch starts a fresh Bundle, so a code and message already
								// read are dropped. For example, {"result":1,"message":"ok"}
								// without "data" reaches the handler as code 0 with no message.
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619793;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						// Only exception code 901 passes through. Every other failure becomes 0,
						// the same value used for malformed replies, so a handler cannot tell a
						// network error from a bad body by code alone.
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619793;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 解析地址json.
	 */
	public List<AddressInfo> decodeAddressInfo(JSONObject json) {
		// Never returns null. The list is empty when "list" is missing, has no entries, or its
		// first entry fails to parse.
		List<AddressInfo> addressInfos = new ArrayList<>();
		try {
			JSONArray list = json.getJSONArray("list");

			if (list.length() != 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					AddressInfo addressInfo = new AddressInfo();
					// Each getter throws JSONException when its key is missing. The entry is then
					// abandoned before it is added.
					addressInfo.setAddress(obj.getString("address"));
					addressInfo.setIsdefault(obj.getBoolean("isdefault"));
					addressInfo.setName(obj.getString("oname"));
					addressInfo.setNumber(obj.getString("mobile"));
					addressInfo.setOid(obj.getInt("oid"));
					// The first address is always the preselected one, whatever "isdefault" says.
					// With three entries, only index 0 gets check set to true.
					if (i == 0) {
						addressInfo.setCheck(true);
					}
					addressInfos.add(addressInfo);
				}
			}

		} catch (JSONException e) {
			// Entries parsed before the failing one are kept. If the third entry lacks "mobile",
			// the first two are returned and the rest are dropped.
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}

		return addressInfos;
	}

	/**
	 * 添加用户收货地址
	 */
	public void addUserAddresses(RequestParams params, final Handler handler) {
		// Only "result" and "message" reach the handler for this endpoint; no part of "data" is
		// read.
		String url = Constants.HOST_URL + "/userAddress/add?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619794;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// This branch is empty, so on success the Bundle carries just code
								// and message, like every other reply from this method.
								if (json.getInt("result") == 1) {

								}

								Message msg = new Message();
								msg.what = 1996619794;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619794;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619794;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 删除用户地址信息
	 */
	public void deleteUserAddresses(RequestParams params,
			final Handler handler) {
		// Follows the same reply handling as addUserAddresses but tags its messages with a what
		// value of its own, so one handler can serve both requests.
		String url = Constants.HOST_URL + "/userAddress/delete?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619795;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Nothing is read from a successful delete beyond code and
								// message. A caller that needs the updated list has to call
								// getUserAddresses again.
								if (json.getInt("result") == 1) {

								}

								Message msg = new Message();
								msg.what = 1996619795;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619795;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619795;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 添加并提交订单
	 */
	public void commitOrders(RequestParams params, final Handler handler) {
		// Submits the order described by params. The handler learns only the server result and
		// message, not any created order data.
		String url = Constants.HOST_URL + "/order/submitOrder?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619796;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Empty branch: a successful submit adds nothing to the Bundle, so
								// code 1 with its message is the whole answer.
								if (json.getInt("result") == 1) {

								}

								Message msg = new Message();
								msg.what = 1996619796;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619796;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619796;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 查询用户的所有订单接口。
	 */
	public void queryOrders(RequestParams params, final Handler handler) {
		// The decoded orders go into the Bundle under "orderList" only when result is 1.
		String url = Constants.HOST_URL + "/order/selectAllUserOrders?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619797;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								if (json.getInt("result") == 1) {
									// 获取订单信息，并解析。
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// decodeorderEntitys expects a "list" array inside "data". If
									// "list" is missing, its JSONException is caught inside the
									// decoder, so this still sends code 1 with an empty list.
									bundle.putSerializable("orderList", (Serializable) decodeorderEntitys(json1));
								}

								Message msg = new Message();
								msg.what = 1996619797;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619797;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619797;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 查询一个订单明细接口
	 */
	public void queryOneOrderInfo(RequestParams params, final Handler handler) {
		// Uses the same what value as queryOrders and the same "orderList" key, so a handler
		// shared by both cannot tell the two replies apart by what.
		String url = Constants.HOST_URL + "/order/selectOneOrderInfo?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996619797;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								if (json.getInt("result") == 1) {
									// 解析数据
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// The single order is read with the list decoder, so its
									// "data" must also hold a "list" array. The handler receives a
									// List of OrderEntity, not one entity.
									bundle.putSerializable("orderList", (Serializable) decodeorderEntitys(json1));
								}

								Message msg = new Message();
								msg.what = 1996619797;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996619797;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996619797;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 解析订单json。
	 */
	public List<OrderEntity> decodeorderEntitys(JSONObject json) {
		// The result is never null. Orders are added one at a time, so a parse failure returns the
		// orders completed before it.
		List<OrderEntity> orderEntitys = new ArrayList<>();
		try {
			JSONArray list = json.getJSONArray("list");

			if (list.length() != 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					OrderEntity orderEntity = new OrderEntity();

					// Each getString throws when the key is missing, which ends the loop for this
					// and every later order. isNullOrEmpty only chooses the default once the key
					// exists. The .toString() and + "" forms below give the same string, so the
					// default is set per field: "" for text such as address, and "0" for counts,
					// dates and comments such as arrivecomment.
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("address").toString())) {
						orderEntity.setAddress("");
					}else {
						orderEntity.setAddress(obj.getString("address"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("arrivecomment") + "")) {
						orderEntity.setArrivecomment("0");
					}else {
						orderEntity.setArrivecomment(obj.getString("arrivecomment"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("arrivedate") + "")) {
						orderEntity.setArrivedate("0");
					}else {
						orderEntity.setArrivedate(obj.getString("arrivedate"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("business_arrivedate") + "")) {
						orderEntity.setBusiness_arrivedate("0");
					}else {
						orderEntity.setBusiness_arrivedate(obj.getString("business_arrivedate"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("businessname").toString())) {
						orderEntity.setBusinessname("");
					}else {
						orderEntity.setBusinessname(obj.getString("businessname"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("bussinessusercomment") + "")) {
						orderEntity.setBussinessusercomment("0");
					}else {
						orderEntity.setBussinessusercomment(obj.getString("bussinessusercomment"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("comment").toString())) {
						orderEntity.setComment("");
					}else {
						orderEntity.setComment(obj.getString("comment"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("commonuser_delete") + "")) {
						orderEntity.setCommonuser_delete("0");
					}else {
						orderEntity.setCommonuser_delete(obj.getString("commonuser_delete"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("constractname").toString())) {
						orderEntity.setConstractname("");
					}else {
						orderEntity.setConstractname(obj.getString("constractname"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("foodcomment") + "")) {
						orderEntity.setFoodcomment("0");
					}else {
						orderEntity.setFoodcomment(obj.getString("foodcomment"));
					}
					
					// getBoolean throws unless the value is a boolean or the text "true" or
					// "false". The string tested is therefore "true" or "false".
					if (IsEmptyOrNull.isNullOrEmpty(obj.getBoolean("hascomment") + "")) {
						orderEntity.setHascomment(false);
					}else {
						orderEntity.setHascomment(obj.getBoolean("hascomment"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("mobile").toString())) {
						orderEntity.setMobile("");
					}else {
						orderEntity.setMobile(obj.getString("mobile"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("ordercode").toString())) {
						orderEntity.setOrdercode("");
					}else {
						orderEntity.setOrdercode(obj.getString("ordercode"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("ordercomment").toString())) {
						orderEntity.setOrdercomment("");
					}else {
						orderEntity.setOrdercomment(obj.getString("ordercomment"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("orderdate") + "")) {
						orderEntity.setOrderdate("0");
					}else {
						orderEntity.setOrderdate(obj.getString("orderdate"));
					}
					
					// ordername uses the + "" form but falls back to "", unlike the other + ""
					// fields, which fall back to "0".
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("ordername") + "")) {
						orderEntity.setOrdername("");
					}else {
						orderEntity.setOrdername(obj.getString("ordername"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("orderstatus").toString())) {
						orderEntity.setOrderstatus("");
					}else {
						orderEntity.setOrderstatus(obj.getString("orderstatus"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("statusmark").toString())) {
						orderEntity.setStatusmark("");
					}else {
						orderEntity.setStatusmark(obj.getString("statusmark"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("totalmoney") + "")) {
						orderEntity.setTotalmoney("0");
					}else {
						orderEntity.setTotalmoney(obj.getString("totalmoney"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("username").toString())) {
						orderEntity.setUsername("");
					}else {
						orderEntity.setUsername(obj.getString("username"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("businesstruename").toString())) {
						orderEntity.setBusinesstruename("");
					}else {
						orderEntity.setBusinesstruename(obj.getString("businesstruename"));
					}
					
					if (IsEmptyOrNull.isNullOrEmpty(obj.getString("send_money").toString())) {
						orderEntity.setSend_money((double) 0);
					}else {
						// A send_money such as "5.5" becomes 5.5, and an empty one becomes 0.0.
						// Text that is not a number throws NumberFormatException, which the
						// JSONException catch below does not handle. It therefore leaves this
						// method, and leaves onSuccess, without any message being sent.
						orderEntity.setSend_money(Double.parseDouble(obj.getString("send_money")));
					}
					
					//订单状态信息数据集合
					List<OrderStatusLogEntity> marks = new ArrayList<>();
					// "orderStatusLogs" is required. If it is missing or not an array,
					// getJSONArray throws, and this order and all later ones are dropped.
					JSONArray list3 = obj.getJSONArray("orderStatusLogs");
					if (list3.length() != 0) {
						for (int k = 0; k < list3.length(); k++) {
							JSONObject item = list3.getJSONObject(k);
							OrderStatusLogEntity mark = new OrderStatusLogEntity();
							mark.setMark(item.getString("mark"));
							// createtime must be a whole-number string such as "1500000000000".
							// Other text throws NumberFormatException, which escapes the same way
							// send_money does.
							mark.setCreatetime(Long.parseLong(item.getString("createtime")));
							mark.setId(item.getString("id"));
							mark.setOrdercode(item.getString("ordercode"));
							mark.setOrderstatus(item.getString("orderstatus"));
							marks.add(mark);
						}
					}
					orderEntity.setOrderStatusLogEntitys(marks);

					List<OrderItemEntity> orderItemEntitys = new ArrayList<>();
					// getJSONArray throws before this test when "orderItems" is missing. An empty
					// array prints as "[]", so it is the length test below that skips it.
					if (!IsEmptyOrNull.isNullOrEmpty(obj.getJSONArray("orderItems")
							.toString())) {
						// 订单明细数据集合
						JSONArray list2 = obj.getJSONArray("orderItems");
						if (list2.length() != 0) {
							for (int j = 0; j < list2.length(); j++) {
								JSONObject item = list2.getJSONObject(j);
								OrderItemEntity itemEntity = new OrderItemEntity();

								// Item fields use the same defaults: "" for identifiers and text,
								// and "0" for price, totalprice, num, ordernum, ogroup and oprice.
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("oid").toString())) {
									itemEntity.setOid("");
								}else {
									itemEntity.setOid(item.getString("oid"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("ordercode").toString())) {
									itemEntity.setOrdercode("");
								}else {
									itemEntity.setOrdercode(item.getString("ordercode"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("price").toString())) {
									itemEntity.setPrice("0");
								}else {
									itemEntity.setPrice(item.getString("price"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("totalprice").toString())) {
									itemEntity.setTotalprice("0");
								}else {
									itemEntity.setTotalprice(item.getString("totalprice"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("num").toString())) {
									itemEntity.setNum("0");
								}else {
									itemEntity.setNum(item.getString("num"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("activityid").toString())) {
									itemEntity.setActivityid("");
								}else {
									itemEntity.setActivityid(item.getString("activityid"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("ordernum").toString())) {
									itemEntity.setOrdernum("0");
								}else {
									itemEntity.setOrdernum(item.getString("ordernum"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("ogroup").toString())) {
									itemEntity.setOgroup("0");
								}else {
									itemEntity.setOgroup(item.getString("ogroup"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("activitycode").toString())) {
									itemEntity.setActivitycode("");
								}else {
									itemEntity.setActivitycode(item.getString("activitycode"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("otype").toString())) {
									itemEntity.setOtype("");
								}else {
									itemEntity.setOtype(item.getString("otype"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("images").toString())) {
									itemEntity.setImages("");
								}else {
									// When the value contains ",;", only the text before the first
									// ";" is kept, minus the one character before it. For example,
									// "a.jpg,;b.jpg" has ";" at index 6, so substring(0, 5) gives
									// "a.jpg" before the host prefix is added.
									if (item.getString("images").contains(",;")) {
										itemEntity.setImages(Constants.HOST_IMAGES_URL+item.getString("images").substring(0, item.getString("images").indexOf(";")-1));
									}else {
										// Values without ",;" are used whole, so "a.jpg" becomes
										// Constants.HOST_IMAGES_URL followed by "a.jpg".
										itemEntity.setImages(Constants.HOST_IMAGES_URL+item.getString("images"));
									}
									
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("menuname").toString())) {
									itemEntity.setMenuname("");
								}else {
									itemEntity.setMenuname(item.getString("menuname"));
								}
								
								if (IsEmptyOrNull.isNullOrEmpty(item.getString("oprice").toString())) {
									itemEntity.setOprice("0");
								}else {
									itemEntity.setOprice(item.getString("oprice"));
								}
								
								
								orderItemEntitys.add(itemEntity);
							}
						}
					}
					
					// The item list and the status-log list are always set, as empty lists when
					// the arrays have no entries, so readers of OrderEntity never see them null.
					orderEntity.setOrderItemEntitys(orderItemEntitys);
					// An order is added only after all its fields and both nested arrays have
					// parsed. One that fails partway is left out entirely.
					orderEntitys.add(orderEntity);
				}
			}
		} catch (JSONException e) {
			// Orders completed before the exception are still returned, so a result of 1 can reach
			// the handler with fewer orders than the server sent.
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		
		Log.e(TAG, "orderEntitys.size()=="+orderEntitys.size());
		return orderEntitys;
	}

	/**
	 * 确认收货
	 */
	public void goodsReceipt(RequestParams params, final Handler handler) {
		// Confirms receipt of an order. Its messages use a what value separate from the address
		// and listing calls.
		String url = Constants.HOST_URL + "/order/confirmOrder?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996750900;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Empty branch: on success the handler gets only code and message,
								// and any order list it holds stays as it was until queryOrders is
								// called again.
								if (json.getInt("result") == 1) {

								}

								Message msg = new Message();
								msg.what = 1996750900;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996750900;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996750900;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

	/**
	 * 提交评价
	 */
	public void commit_evaluation(RequestParams params, final Handler handler) {
		// Sends an evaluation of an order from params. Replies, including 901 failures, come back
		// with this method's own what value.
		String url = Constants.HOST_URL + "/order/appraiseOrder?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);

						Bundle bundle;
						Message m;
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							bundle = new Bundle();
							bundle.putInt("code", 0);

							m = new Message();
							m.what = 1996750901;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Nothing is read from a successful evaluation reply beyond code
								// and message.
								if (json.getInt("result") == 1) {

								}

								Message msg = new Message();
								msg.what = 1996750901;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));
							} catch (JSONException e1) {
								e1.printStackTrace();
								bundle = new Bundle();
								bundle.putInt("code", 0);
								m = new Message();
								m.what = 1996750901;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						// As in every method here, only 901 keeps its value, and every other
						// HttpException code reaches the handler as 0.
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996750901;
						m.setData(bundle);
						handler.sendMessage(m);
					}

				}, mContext);
	}

}
