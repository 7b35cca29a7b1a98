/*
 * Sends four POST requests to the payment server through BasePayHttpCallback.requestWithAutoLogin.
 * Two send an ID-card code message, for users with and without a bound card, and two read or
 * update a reset-pay-password time. Each method has its own what value and reports through the
 * caller's Handler with one Bundle. That Bundle holds "code" from the server's "result", "message"
 * from the reply, and "data" as a raw string only when result is 1. Non-JSON replies, parse errors
 * and network failures all send code 0 alone, and failures are only logged, with no toast.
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
 * 忘记支付密码 CallBack 
 */
public class ForgetPayPWDCallBack {
	private String TAG = "ForgetPayPWDCallBack";
	/**
	 * Used only by JsonUtil.isJson and requestWithAutoLogin in this class.
	 */
	private Context mContext;
	
	public ForgetPayPWDCallBack(Context ctx) {
		super();
		mContext = ctx;
	}



	/**
	 * 发送身份证验证码,用户已绑定身份证
	 * 
	 * @param params
	 * @param handler
	 */
	public void sendIdcardMsgCodeHasBind(final RequestParams params, final Handler handler) {
		// Posted with params carrying the request values, to a path appended to PAY_URL.
		String url = Constants.PAY_URL + "/user/sendIdcardMsgCodeHasBind";
		BasePayHttpCallback http = new BasePayHttpCallback();

		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						// A non-JSON body yields code 0 without "message", so handlers cannot rely
						// on that key being present.
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750919;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						// The bundle is created before parsing, but it is only sent if parsing
						// succeeds. A JSONException logs and sends a new bundle with only code 0.
						Bundle bundle = new Bundle();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							bundle.putInt("code", json.getInt("result"));
							bundle.putString("message",
									json.getString("message"));
							// 获取到数据
							if (json.getInt("result") == 1) {
								// "data" is kept as the raw string for the handler to parse; a
								// result of 1 without "data" throws, and code 0 is sent instead.
								bundle.putString("data", json.getString("data"));
							}
							Message msg = new Message();
							msg.what = 1996750919;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750919;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only logged; unlike the success path, no "message" is put in the bundle.
						Log.e(TAG, "验证码发送失败,通信错误");
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750919;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 更新再次设置支付密码时间 请求类型 Post
	 */
	public void updateResetPaypasswordTime(final RequestParams params, final Handler handler) {
		// Same flow as sendIdcardMsgCodeHasBind against updateResetPaypasswordTime, with its own
		// what value for telling the replies apart.
		String url = Constants.PAY_URL + "/user/updateResetPaypasswordTime";
		BasePayHttpCallback http = new BasePayHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750921;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						Bundle bundle = new Bundle();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							bundle.putInt("code", json.getInt("result"));
							bundle.putString("message",
									json.getString("message"));
							// 获取到数据
							if (json.getInt("result") == 1) {
								bundle.putString("data", json.getString("data"));
							}
							Message msg = new Message();
							msg.what = 1996750921;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// Replacing the bundle drops keys already put: a reply with result 1
							// and no "message" reaches the handler with code 0, not 1.
							bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750921;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "查询失败,通信错误");
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750921;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
	
	/**
	 * 发送身份证验证码,用户没有绑定身份证
	 * 
	 * @param params
	 * @param handler
	 */
	public void sendIdcardMsgCodeNoBind(final RequestParams params, final Handler handler) {
		// Counterpart for a user without a bound ID card; only the endpoint and the what value
		// differ from sendIdcardMsgCodeHasBind.
		String url = Constants.PAY_URL + "/user/sendIdcardMsgCodeNoBind";
		BasePayHttpCallback http = new BasePayHttpCallback();

		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750920;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						Bundle bundle = new Bundle();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							bundle.putInt("code", json.getInt("result"));
							bundle.putString("message",
									json.getString("message"));
							// 获取到数据
							if (json.getInt("result") == 1) {
								// Same rule as the other methods: result 1 requires "data", or the
								// whole reply is reported as code 0.
								bundle.putString("data", json.getString("data"));
							}
							Message msg = new Message();
							msg.what = 1996750920;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750920;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "查询失败,通信错误");
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750920;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 查询再次设置支付密码更新时间 请求类型 Post
	 */
	public void queryResetPaypasswordTime(final RequestParams params, final Handler handler) {
		// Same flow again; on success the reply's "data" string is put under "data" as sent.
		String url = Constants.PAY_URL + "/user/queryResetPaypasswordTime";
		BasePayHttpCallback http = new BasePayHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.POST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750918;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						Bundle bundle = new Bundle();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							bundle.putInt("code", json.getInt("result"));
							// A reply without "message" throws here, so the handler gets only
							// code 0.
							bundle.putString("message",
									json.getString("message"));
							// 获取到数据
							if (json.getInt("result") == 1) {
								// Other result values send code and message without "data", so
								// getString("data") in the handler returns null for them.
								bundle.putString("data", json.getString("data"));
							}
							Message msg = new Message();
							msg.what = 1996750918;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750918;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Same code-0 report as the other failure paths; neither msg nor error is
						// passed on to the handler.
						Log.e(TAG, "查询失败,通信错误");
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750918;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

}
