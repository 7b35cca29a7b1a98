/*
 * Wraps ten wallet and payment endpoints on the pay server behind one pattern. Each public method
 * builds a URL from Constants.PAY_URL and passes it, with the caller's RequestParams, to a new
 * BasePayHttpCallback.requestWithAutoLogin. The outcome always comes back as exactly one Message
 * posted to the caller's Handler. Each method uses its own what value for its result, so a screen
 * tells calls apart by what and outcomes by the bundle's int "code". A parsed reply copies the
 * server's "result" into "code"; local failures use 0, and a request failure with exception code
 * 901 uses 901. The only shared state is the Context stored by the constructor and read inside the
 * callbacks.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的钱包回调方法
 */
public class MyWalletCallback {
	/**
	 * Log tag for every raw response body and failure line this class writes.
	 */
	private String TAG = "MyWalletCallback";
	/**
	 * Passed to JsonUtil.isJson and to every requestWithAutoLogin call, and captured by each
	 * anonymous callback for as long as its request is pending.
	 */
	private Context mContext;

	/**
	 * Only stores the context. Methods may be called repeatedly because no per-call state is kept
	 * in fields.
	 */
	public MyWalletCallback(Context context) {
		this.mContext = context;
	}

	/*** 1、生成用户的充值二维码 */
	public void getQRCode(RequestParams params, final Handler handler) {
		String url = Constants.PAY_URL + "/user/genpaycode?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		// The anonymous RequestCallBack turns the reply into a Bundle, and every path through it
		// ends in a single handler.sendMessage with what 1996619798.
		mBasePayHttpCallback.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The raw body is logged before any validation, so malformed replies still
						// appear in the log.
						Log.e(TAG, response.result);
						// 对返回结果的格式做一些校验
						if (!JsonUtil.isJson(response, mContext)) {
							// The body failed JsonUtil.isJson, so the handler gets code 0 and no
							// "message" key and must not assume "message" is present.
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message message = new Message();
							message.what = 1996619798;
							message.setData(bundle);
							handler.sendMessage(message);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								Bundle bundle = new Bundle();
								// "code" mirrors the server's "result" field. getInt also accepts
								// a numeric string such as "1", and throws JSONException if the
								// field is missing.
								bundle.putInt("code", jsonObject.getInt("result"));
								// If "message" is absent, the JSONException discards this partly
								// filled bundle, and the catch sends a fresh one carrying only
								// code 0.
								bundle.putString("message", jsonObject.getString("message"));
								
								if (jsonObject.getInt("result") == 1) {
									// Only a result of 1 adds QRCode, copied as a string from
									// "data". For example,
									// {"result":1,"message":"ok","data":"abc"} yields code 1,
									// message "ok" and QRCode "abc"; result 2 yields the same keys
									// minus QRCode.
									bundle.putString("QRCode", jsonObject.getString("data"));
								}
								Message message = new Message();
								message.what = 1996619798;
								message.setData(bundle);
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure is reported the same way as a body that is not
								// JSON: code 0 and no message.
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message message = new Message();
								message.what = 1996619798;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						// Exception code 901 from the request layer is kept as code 901 so the
						// handler can tell it apart; every other failure collapses to code 0.
						if (error.getExceptionCode() == 901) {
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误1");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message message = new Message();
						message.what = 1996619798;
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}, mContext);
	}

	/*** 2、获取用户余额信息 */
	public void getUserBalance(RequestParams params, final Handler handler) {
		// Same flow as getQRCode, but it replies under what 1996619800, and a successful reply
		// carries "balance" instead of "QRCode".
		String url = Constants.PAY_URL + "/business/getBalanceForCustomer?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url,HttpRequest.HttpMethod.GET, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "余额信息===" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996619800;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
										if (jsonObject.getInt("result") == 1) {
											// The balance is passed on as the raw string from
											// "data", not parsed as a number, so formatting and
											// arithmetic are left to the handler.
											bundle.putString("balance", jsonObject.getString("data"));
										}
										Message message = new Message();
										message.what = 1996619800;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996619800;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								// As in every method, 901 is the only failure code passed through
								// unchanged.
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误2");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996619800;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}

	/*** 3、充值活动查询 */
	public void queryAllRechargeActivity(RequestParams params, final Handler handler) {
		// A GET that replies under what 1996619801 and, on success, adds only an int "datasize".
		String url = Constants.PAY_URL + "/redbag/queryAllRechargeActivity?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url,HttpRequest.HttpMethod.GET, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG,"充值活动查询成功-->" + response.result);
									if (!JsonUtil.isJson(response, mContext)) {
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996619801;
										message.setData(bundle);
										handler.sendMessage(message);
									} else {
										try {
											JSONObject jsonObject = new JSONObject(
													response.result);
											Bundle bundle = new Bundle();
											bundle.putInt("code", jsonObject.getInt("result"));
											bundle.putString("message", jsonObject.getString("message"));
											if (jsonObject.getInt("result") == 1) {
												// "data" is read with getString and parsed again.
												// This works whether the server sends a nested
												// object or a JSON-encoded string, because getString
												// returns a nested object's JSON text.
												JSONObject datajson = new JSONObject(jsonObject.getString("data"));
												datajson.getInt("datasize");
												// getInt throws if "datasize" is missing or not
												// numeric, which sends code 0 from the catch even
												// though the server reported result 1. Data
												// {"datasize":3} gives datasize 3.
												bundle.putInt("datasize", datajson.getInt("datasize"));
											}
											Message message = new Message();
											message.what = 1996619801;
											message.setData(bundle);
											handler.sendMessage(message);
										} catch (JSONException e) {
											e.printStackTrace();
											Bundle bundle = new Bundle();
											bundle.putInt("code", 0);
											Message message = new Message();
											message.what = 1996619801;
											message.setData(bundle);
											handler.sendMessage(message);
										}
									}
								}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误3");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996619801;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
	/*** 4、生成充值订单 */
	public void createRechargeOrder(RequestParams params, final Handler handler) {
		// Sent as POST, unlike the three GET calls above. A successful reply carries the fields
		// needed to start a payment.
		String url = Constants.PAY_URL + "/recharge/createRechargeOrder?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url,HttpRequest.HttpMethod.POST, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "充值订单生成成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750882;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
										if (jsonObject.getInt("result") == 1) {
											JSONObject datajson = new JSONObject(jsonObject.getString("data"));
											// sign, info and flowid are all required when result
											// is 1. If any one is missing, the whole reply falls
											// to the catch and none of them is delivered.
											bundle.putString("sign", datajson.getString("sign"));
											bundle.putString("info", datajson.getString("info"));
											bundle.putString("flowid", datajson.getString("flowid"));
										}
										Message message = new Message();
										message.what = 1996750882;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										// Unlike every other method, a parse error here sends a
										// different what, 1996750883, with no data bundle. The
										// handler must match that value as well to learn that the
										// order failed.
										Message message = new Message();
										message.what = 1996750883;
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误4");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								// Request failures still use the normal what 1996750882, with code
								// 901 or 0.
								message.what = 1996750882;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}

	/*** 5、查询充值订单状态 */
	public void queryOrderStatus(RequestParams params, final Handler handler) {
		// A POST to queryRechargeResult that replies under what 1996750885 and, on success,
		// carries the updated "balance".
		String url = Constants.PAY_URL + "/recharge/queryRechargeResult?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url,HttpRequest.HttpMethod.POST, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "查询充值结果成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750885;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
											if (jsonObject.getInt("result") == 1) {
											// Here "balance" is a field inside "data", whereas
											// getUserBalance takes the whole "data" value as the
											// balance.
											JSONObject json = new JSONObject(jsonObject.getString("data"));
											bundle.putString("balance", json.getString("balance"));
										}
										Message message = new Message();
										message.what = 1996750885;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750885;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误5");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750885;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}

	/*** 6、支付密码保存 */
	public void savePayPwd(RequestParams params, final Handler handler) {
		// A POST whose reply holds only "code" and "message", with no extra fields even when
		// result is 1. The handler judges success from "code" alone.
		String url = Constants.PAY_URL + "/user/savepaypwd?";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url,HttpRequest.HttpMethod.POST, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "支付密码保存成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750888;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										// Any result value, not just 1, is copied as is, so the
										// handler sees the server's own failure code next to its
										// message.
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
										jsonObject.getInt("result");
										Message message = new Message();
										message.what = 1996750888;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750888;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误6");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750888;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
	
	/*** 7、绑定设备时发送验证码 */
	public void sendVerifiCode(RequestParams params, final Handler handler) {
		// A GET with no trailing "?" on the URL. Its reply under what 1996750896 never includes a
		// "message" key, even for a parsed server reply.
		String url = Constants.PAY_URL + "/user/receivemsgcode";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET,params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "绑定设备验证码发送成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750896;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										// Only the result is copied, so a missing or non-numeric
										// "result" is the only way this branch falls to the catch.
										bundle.putInt("code", jsonObject.getInt("result"));
										jsonObject.getInt("result");
										Message message = new Message();
										message.what = 1996750896;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750896;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误7");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750896;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
	/*** 8、设备绑定 */
	public void BindPhone(RequestParams params, final Handler handler) {
		// Same shape as sendVerifiCode, under what 1996750897: only "code" is delivered, and the
		// server's message text is dropped.
		String url = Constants.PAY_URL + "/user/binddevice";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET,params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "设备绑定成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750897;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										jsonObject.getInt("result");
										Message message = new Message();
										message.what = 1996750897;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750897;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误8");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750897;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
	
	/*** 9、充值记录查询 */
	public void queryRecharge(RequestParams params, final Handler handler) {
		// A POST that, on success, returns an existing order's flowid, info, sign and paysum under
		// what 1996750905. These are the same keys as createRechargeOrder, plus paysum.
		String url = Constants.PAY_URL + "/recharge/queryExistRechargeOrder";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST,params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "充值记录查询成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750905;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
										if (jsonObject.getInt("result") == 1) {
											// getJSONObject needs "data" to be a real nested
											// object. A JSON-encoded string here throws and yields
											// code 0, unlike the getString-and-reparse used in
											// createRechargeOrder.
											JSONObject json = jsonObject.getJSONObject("data");
											String flowid = json.getString("flowid");
											String info = json.getString("info");
											String sign = json.getString("sign");
											String paysum = json.getString("paysum");
											// All four values are read before any is stored, so
											// the bundle gets either all of them or, through the
											// catch, none.
											bundle.putString("flowid", flowid);
											bundle.putString("info", info);
											bundle.putString("sign", sign);
											bundle.putString("paysum", paysum);
										}
										Message message = new Message();
										message.what = 1996750905;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750905;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误8");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750905;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
	/*** 10、修改支付密码 */
	public void modefyPayPwd(RequestParams params, final Handler handler) {
		// A POST that replies under what 1996750917 with only "code" and "message", the same shape
		// as savePayPwd.
		String url = Constants.PAY_URL + "/user/modifypaypwd";
		BasePayHttpCallback mBasePayHttpCallback = new BasePayHttpCallback();
		mBasePayHttpCallback.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST,params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.e(TAG, "支付密码修改成功-->" + response.result);
								if (!JsonUtil.isJson(response, mContext)) {
									Bundle bundle = new Bundle();
									bundle.putInt("code", 0);
									Message message = new Message();
									message.what = 1996750917;
									message.setData(bundle);
									handler.sendMessage(message);
								} else {
									try {
										JSONObject jsonObject = new JSONObject(response.result);
										Bundle bundle = new Bundle();
										bundle.putInt("code", jsonObject.getInt("result"));
										bundle.putString("message", jsonObject.getString("message"));
										jsonObject.getInt("result");
										Message message = new Message();
										message.what = 1996750917;
										message.setData(bundle);
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										Bundle bundle = new Bundle();
										bundle.putInt("code", 0);
										Message message = new Message();
										message.what = 1996750917;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Bundle bundle = new Bundle();
								// 901 stays 901 here as well; any other request failure reaches
								// the handler as code 0.
								if (error.getExceptionCode() == 901) {
									bundle.putInt("code", 901);
									Log.e(TAG, "901错误8");
								} else {
									bundle.putInt("code", 0);
									Log.e(TAG, "通信错误");
								}
								Message message = new Message();
								message.what = 1996750917;
								message.setData(bundle);
								handler.sendMessage(message);
							}
						}, mContext);
	}
	
}
