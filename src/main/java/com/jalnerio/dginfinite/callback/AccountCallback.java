/*
 * Wraps the app's account and message endpoints. Each public method sends a GET to
 * Constants.HOST_URL plus a fixed path, with the caller's RequestParams. It then turns the reply
 * into an android.os.Message posted to the caller's Handler. The message's what value identifies
 * the request. Its Bundle always carries an int under "code": the server's "result" when the reply
 * parses, otherwise 0, or 901 in one setNewPwd failure case. Replies with result 1 add
 * request-specific extras, built by the decode helpers for the user, the phone list and the
 * message lists. Login, registration, password reset, update and advice requests go straight
 * through HttpUtil; the others go through BaseHttpCallback.requestWithAutoLogin with the stored
 * Context.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.jalnerio.dginfinite.entity.BMPhoneEntity;
import com.jalnerio.dginfinite.entity.CommonUserEntity;
import com.jalnerio.dginfinite.entity.PushCommonuserPrivateMsgEntity;
import com.jalnerio.dginfinite.entity.TopMsgEntity;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//登录，修改密码，版本更新等
public class AccountCallback {
	/**
	 * Log tag for every Log call in this class. It is an instance field, so each AccountCallback
	 * carries its own copy of the same text.
	 */
	private String TAG = "AccountCallback";
	/**
	 * Context given at construction. Every callback passes it to JsonUtil.isJson, and the
	 * auto-login requests also hand it to BaseHttpCallback. The anonymous callbacks reach it
	 * through this instance, so it stays reachable while a request is pending.
	 */
	private Context mContext;

	/**
	 * Only stores the context. No request is sent until one of the methods below is called, and
	 * one instance can issue any number of requests.
	 */
	public AccountCallback(Context ctx) {
		mContext = ctx;
	}

	//注册时发送验证码到手机
	public void registSendPhone(RequestParams params, final Handler handler) {
		// Replies come back as what 1996619777. On result 1 the session id from data.sessionId is
		// stored under the key session_id, while registSubmit and doLogin write it under
		// sessionId, so the handler must read the key this method writes.
		String url = Constants.HOST_URL + "/commonUser/registerSendMsg?";

		// send queues the GET and returns at once. The caller learns the outcome only through the
		// Handler, never through a return value, and the params supply the query after the
		// trailing question mark.
		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply that JsonUtil.isJson rejects is reported as code 0 with no
						// message key, exactly like a transport failure, so the handler cannot
						// tell these two cases apart.
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619777;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								// responseInfo.result holds the body as text. A missing result or
								// message field throws here and lands in the catch below.
								json = new JSONObject(responseInfo.result);
								Bundle bundle = new Bundle();
								// The server's result is copied as-is, so a refusal with result 0
								// gives the same code as a local failure. Only the presence of the
								// message key tells the two apart.
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// Extras are read only for result 1. The data field is fetched as
								// text and reparsed, which accepts both a nested object and a
								// string holding one. A missing data or sessionId throws before
								// anything is sent, so the handler still gets one message, with
								// code 0.
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									bundle.putString("session_id",
											json1.getString("sessionId"));
								}

								// Sent only after every field has been read, so a parse failure
								// never leads to a second message for the same reply. The log call
								// after it reads a message already read above.
								Message msg = new Message();
								msg.what = 1996619777;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								// On a parse error the partly filled bundle is dropped, and a
								// fresh one with only code 0 is sent.
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619777;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures pass no details to the handler: error and msg are
						// ignored and only code 0 is sent.
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619777;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				});
	}

	//注册并按钮
	public void registSubmit(RequestParams params, final Handler handler) {
		// Same flow as registSendPhone, but reported as what 1996619778, with the session id
		// stored under sessionId.
		String url = Constants.HOST_URL + "/commonUser/register?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619778;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// For example,
								// {"result":1,"message":"ok","data":{"sessionId":"abc"}} yields
								// code 1, message ok and sessionId abc. A reply with result 2
								// yields code 2 and its message, with no sessionId.
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									bundle.putString("sessionId",
											json1.getString("sessionId"));
								}

								Message msg = new Message();
								msg.what = 1996619778;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619778;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Unlike registSendPhone, this failure path also logs, but the handler
						// still receives only code 0.
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619778;
						m.setData(bundle);
						handler.sendMessage(m);

						Log.e(TAG, "注册失败,通信错误");
					}
				});
	}

	//登录按钮
	public void doLogin(RequestParams params, final Handler handler) {
		// Sent directly through HttpUtil, without auto-login. Replies arrive as what 1996619776,
		// and result 1 adds sessionId, ssid and a CommonUserEntity under user.
		String url = Constants.HOST_URL + "/commonUser/login?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619776;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								// For example, data
								// {"sessionId":"s1","ssid":"w1","userInfo":{"username":"u1","pushswitch":1}}
								// adds sessionId s1, ssid w1 and a user with username u1 and
								// pushswitch 1. If ssid or userInfo is missing, the getter throws
								// and the handler gets only code 0.
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									bundle.putString("sessionId",
											json1.getString("sessionId"));
									bundle.putString("ssid",
											json1.getString("ssid"));
									// putSerializable compiles only because CommonUserEntity is
									// Serializable. getSerializable("user") returns null whenever
									// code is not 1, since the key is put only here.
									bundle.putSerializable(
											"user",
											decodeCommonUserEntity(json1
													.getJSONObject("userInfo")));
								}

								Message msg = new Message();
								msg.what = 1996619776;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619776;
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
						m.what = 1996619776;
						m.setData(bundle);
						handler.sendMessage(m);

						Log.e(TAG, "登录失败,通信错误");
					}
				});
	}

	/**
	 * Builds a user from the userInfo object. It never returns null and never throws. A missing
	 * username stops parsing before pushswitch is read, leaving both unset, and the error is only
	 * logged, so a login can still report code 1 with an empty user.
	 */
	public CommonUserEntity decodeCommonUserEntity(JSONObject obj) {
		CommonUserEntity user = new CommonUserEntity();
		try {
			user.setUsername(obj.getString("username"));
			user.setPushswitch(obj.getInt("pushswitch"));
		} catch (JSONException e) {
			Log.e(TAG, "解析异常" + e.getMessage());
		}
		return user;
	}

	// 找回密码发送验证码到手机
	public void forgotPsdSendPhone(RequestParams params, final Handler handler) {
		// Sends the password-reset code. It follows registSendPhone step for step, including the
		// session_id key, but replies as what 1996619779.
		String url = Constants.HOST_URL + "/commonUser/forgetPasswordSendMsg?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619779;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									bundle.putString("session_id",
											json1.getString("sessionId"));
								}

								Message msg = new Message();
								msg.what = 1996619779;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619779;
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
						m.what = 1996619779;
						m.setData(bundle);
						handler.sendMessage(m);

						Log.e(TAG, "验证码发送失败,通信错误");
					}
				});
	}

	// 重置密码
	public void forgotPwdSetNewPwd(RequestParams params, final Handler handler) {
		// Sets the new password after a reset, replying as what 1996619780. Only code and message
		// are forwarded, and no data field is read, so a result 1 reply without data still reaches
		// the handler as code 1.
		String url = Constants.HOST_URL
				+ "/commonUser/forgetPasswordSetPassword?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619780;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								Message msg = new Message();
								msg.what = 1996619780;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619780;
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
						m.what = 1996619780;
						m.setData(bundle);
						handler.sendMessage(m);
						Log.e(TAG, "密码设置失败,通信错误");
					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * @param params
	 * @param handler
	 */
	public void setNewPwd(RequestParams params, final Handler handler) {
		// Changes the password of a logged-in user and replies as what 1996750886. It goes through
		// requestWithAutoLogin rather than HttpUtil directly, passing mContext as the last
		// argument.
		String url = Constants.HOST_URL
				+ "/commonUser/changeCommonUserLoginPassword?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		// The callback has the same shape as the HttpUtil ones, so reply handling is identical;
		// only the way the request is sent differs.
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750886;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								Message msg = new Message();
								msg.what = 1996750886;
								msg.setData(bundle);
								handler.sendMessage(msg);

								Log.e(TAG, json.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996750886;
								m.setData(bundle);
								handler.sendMessage(m);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						// 判断是否为901的异常
						if (error.getExceptionCode() == 901) {
							// 901 is passed through as the code, so the handler can tell this
							// failure from every other one. This is the only failure path in the
							// class that sends a code other than 0.
							bundle.putInt("code", 901);
							Log.e(TAG, "901错误");
						} else {
							bundle.putInt("code", 0);
							Log.e(TAG, "通信错误");
						}
						Message m = new Message();
						m.what = 1996750886;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	// 监测APP更新
	public void update(RequestParams params, final Handler handler) {
		// Checks for a new app version and replies as what 1996619785. On result 1 it adds an
		// AppUpdateEntity under update.
		String url = Constants.HOST_URL + "/appUpdate/queryTheNewVersion?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619785;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));

									// Each field read below is required. If any one is missing,
									// the handler gets only code 0, not a partly filled entity.
									AppUpdateEntity updateEntity = new AppUpdateEntity();
									updateEntity.setContent(json1
											.getString("content"));
									updateEntity.setCreatetime(json1
											.getString("createtime"));
									// The server value is prefixed with Constants.HOST_IMAGES_URL
									// and nothing else, so downloadurl a.apk becomes
									// HOST_IMAGES_URL followed directly by a.apk, with no
									// separator added.
									updateEntity.setDownloadurl(Constants.HOST_IMAGES_URL
											+ json1.getString("downloadurl"));
									updateEntity.setId(json1.getString("id"));
									// getBoolean fails if mustupdate is absent. In that case the
									// catch below drops the whole reply and the handler gets only
									// code 0.
									updateEntity.setMustupdate(json1
											.getBoolean("mustupdate"));
									updateEntity.setType(json1
											.getString("type"));
									updateEntity.setVersion(json1
											.getString("version"));

									// getSerializable("update") returns null whenever code is not
									// 1, because the key is put only here.
									bundle.putSerializable("update",
											updateEntity);
								}

								// Unlike the login and registration calls, this success path does
								// not log the server message.
								Message msg = new Message();
								msg.what = 1996619785;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619785;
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
						m.what = 1996619785;
						m.setData(bundle);
						handler.sendMessage(m);

						Log.e(TAG, "检测APP升级失败,通信错误");
					}
				});
	}

	//建议提交
	public void adviceCommit(RequestParams params, final Handler handler) {
		// Submits a suggestion. Only code and message come back, as what 1996750887.
		String url = Constants.HOST_URL + "/advices/add?";

		HttpUtil.getHttpUtils().send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750887;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));

								Message msg = new Message();
								msg.what = 1996750887;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996750887;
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
						m.what = 1996750887;
						m.setData(bundle);
						handler.sendMessage(m);

						Log.e(TAG, "建议提交失败,通信错误");
					}
				});
	}

	// 获取专员列表
	public void getBMPhones(RequestParams params, final Handler handler) {
		// Fetches the phone list through requestWithAutoLogin and replies as what 1996619781. The
		// success bundle has no message key, unlike most other calls.
		String url = Constants.HOST_URL + "/bmService/querAllPhones?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619781;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// The Serializable cast succeeds because decodeBMPhoneList
									// returns an ArrayList. The decoder handles its own JSON
									// errors, so only a missing or bad data field fails here.
									bundle.putSerializable("bmps",
											(Serializable) decodeBMPhoneList(json1));
								}
								Message m = new Message();
								m.what = 1996619781;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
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
	 * Turns data.list into phone entries in server order, and never returns null. A missing list
	 * gives an empty list. An entry missing name, oid or phone stops the loop, keeping only
	 * earlier entries: with three entries where the second lacks phone, only the first is
	 * returned.
	 */
	public List<BMPhoneEntity> decodeBMPhoneList(JSONObject json) {
		List<BMPhoneEntity> aps = new ArrayList<BMPhoneEntity>();
		try {
			JSONArray list = json.getJSONArray("list");
			// getJSONObject(i) throws if an element is not an object, which ends the loop just
			// like a missing field.
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				BMPhoneEntity ap = new BMPhoneEntity();
				ap.setName(obj.getString("name"));

				ap.setOid(obj.getInt("oid"));
				ap.setPhone(obj.getString("phone"));

				aps.add(ap);
			}

		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return aps;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param params
	 * @param handler
	 */
	public void getTopMsgList(RequestParams params, final Handler handler) {
		// Fetches the top-level message list and replies as what 1996619861. On result 1 the list
		// goes under topMsgList.
		String url = Constants.HOST_URL + "/pushMsg/queryTopMsgList?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619861;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// The cast succeeds because decodeTopMsgList returns an
									// ArrayList. That decoder keeps its own JSON errors, so a bad
									// entry shortens the list rather than failing the reply.
									bundle.putSerializable("topMsgList",
											(Serializable) decodeTopMsgList(json1));
								}
								Message m = new Message();
								m.what = 1996619861;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619861;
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
						m.what = 1996619861;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * The first entry missing name, time, newMsgTitle, msgType, orderno or noReadNum ends the
	 * loop, so only the entries before it are returned.
	 */
	public List<TopMsgEntity> decodeTopMsgList(JSONObject json) {
		List<TopMsgEntity> topMsgList = new ArrayList<TopMsgEntity>();
		try {
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				TopMsgEntity to = new TopMsgEntity();
				to.setName(obj.getString("name"));
				to.setTime(obj.getString("time"));
				to.setNewMsgTitle(obj.getString("newMsgTitle"));
				to.setMsgType(obj.getInt("msgType"));
				to.setOrderno(obj.getInt("orderno"));
				to.setNoReadNum(obj.getInt("noReadNum"));
				// The entry is added before newMsgTime is read. A missing or non-numeric time
				// therefore leaves only that field unset, and the inner catch keeps the loop
				// going.
				topMsgList.add(to);

				try {
					// The number is taken as milliseconds since the epoch, as Date(long) expects.
					to.setNewMsgTime(new Date(obj.getLong("newMsgTime")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return topMsgList;
	}

	/**
	 * 获取专员或者活动列表
	 * 
	 * @param params
	 * @param handler
	 */
	public void getChildMsgList(RequestParams params, final Handler handler) {
		// Fetches the messages of one type and replies as what 1996619862. On result 1 the list
		// goes under childMsgList.
		String url = Constants.HOST_URL + "/pushMsg/queryEachMsgTypeList?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619862;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;

							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								if (json.getInt("result") == 1) {
									JSONObject json1 = new JSONObject(
											json.getString("data"));
									// Unlike getBMPhones, this success bundle also carries the
									// server message.
									bundle.putSerializable("childMsgList",
											(Serializable) decodeChildMsgList(json1));
								}
								Message m = new Message();
								m.what = 1996619862;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619862;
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
						m.what = 1996619862;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * Builds the detailed message entries. Unlike decodeTopMsgList, an entry is added only after
	 * all its fields are read. An entry missing any required string or int field is dropped,
	 * together with every entry after it.
	 */
	public List<PushCommonuserPrivateMsgEntity> decodeChildMsgList(
			JSONObject json) {
		List<PushCommonuserPrivateMsgEntity> topMsgList = new ArrayList<PushCommonuserPrivateMsgEntity>();
		try {
			JSONArray list = json.getJSONArray("list");
			// A non-object element throws here and ends the loop like a missing field.
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				PushCommonuserPrivateMsgEntity to = new PushCommonuserPrivateMsgEntity();
				to.setOid(obj.getInt("oid"));
				try {
					// A missing or bad createtime falls back to the current time instead of
					// dropping the entry. starttime and endtime below use the same fallback, so
					// the three fallback dates need not be equal.
					to.setCreatetime(new Date(obj.getLong("createtime")));
				} catch (Exception e) {
					to.setCreatetime(new Date());
					e.printStackTrace();
				}
				to.setMsg_title(obj.getString("msg_title"));
				to.setMsg_intro(obj.getString("msg_intro"));
				to.setMsg_html(obj.getString("msg_html"));
				to.setMsg_logo(obj.getString("msg_logo"));
				to.setMsg_type(obj.getInt("msg_type"));
				to.setPublic_oid(obj.getInt("public_oid"));
				to.setStatus(obj.getInt("status"));
				try {
					to.setStarttime(new Date(obj.getLong("starttime")));
				} catch (Exception e) {
					to.setStarttime(new Date());
					e.printStackTrace();
				}
				try {
					to.setEndtime(new Date(obj.getLong("endtime")));
				} catch (Exception e) {
					to.setEndtime(new Date());
					e.printStackTrace();
				}
				to.setUsername(obj.getString("username"));
				to.setNeedpush(obj.getInt("needpush"));
				to.setOrdercode(obj.getString("ordercode"));

				topMsgList.add(to);
			}
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return topMsgList;
	}

	/**
	 * 按消息类型更新消息状态
	 * 
	 * @param params
	 * @param handler
	 */
	public void updateOrDeletePushMsgByMsgType(RequestParams params,
			final Handler handler) {
		// Updates or deletes all messages of one type, replying as what 1996619863.
		// updateOrDeletePushMsgByMsgOid and queryCommonuserNoRedMsgNum reply with the same what
		// value, so a handler shared between them must tell them apart by bundle keys.
		String url = Constants.HOST_URL
				+ "/pushMsg/updateOrDeletePushMsgByMsgType?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619863;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								Message m = new Message();
								m.what = 1996619863;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619863;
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
						m.what = 1996619863;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 更新子消息状态
	 * 
	 * @param params
	 * @param handler
	 * @param position
	 *            位置，返回给handler用
	 * @param status
	 *            状态
	 */
	public void updateOrDeletePushMsgByMsgOid(RequestParams params,
			final Handler handler, final int position, final int status) {
		// Same pattern for a single message, also replying as what 1996619863. The bundle carries
		// position and status only on a parsed reply; non-JSON, parse and transport failures send
		// code 0 without them.
		String url = Constants.HOST_URL
				+ "/pushMsg/updateOrDeletePushMsgByMsgOid?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619863;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								// Both values come from the method arguments, not from the reply,
								// and are echoed back unchanged.
								bundle.putInt("position", position);
								bundle.putInt("status", status);
								Message m = new Message();
								m.what = 1996619863;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619863;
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
						m.what = 1996619863;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 查询未读消息数量
	 * 
	 * @param params
	 * @param handler
	 */
	public void queryCommonuserNoRedMsgNum(RequestParams params,
			final Handler handler) {
		// Reads the unread count and replies as what 1996619863, with the count under num.
		String url = Constants.HOST_URL
				+ "/pushMsg/queryCommonuserNoRedMsgNum?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619863;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								// Here "data" is read as an int, not as a nested object. If it is
								// missing or not a number, the catch below reports code 0 to the
								// handler.
								bundle.putInt("num", json.getInt("data"));
								Message m = new Message();
								m.what = 1996619863;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619863;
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
						m.what = 1996619863;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}

	/**
	 * 更新登录用户推送信息开关
	 * 
	 * @param params
	 * @param handler
	 */
	public void updatePushswitch(RequestParams params, final Handler handler) {
		// Changes the push switch of the logged-in user. It replies as what 1996619864 with only
		// code and message.
		String url = Constants.HOST_URL + "/commonUser/updatePushswitch?";
		BaseHttpCallback http = new BaseHttpCallback();// 增加自动登录功能
		http.requestWithAutoLogin(url, HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (JsonUtil.isJson(responseInfo, mContext) != true) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619864;
							m.setData(bundle);
							handler.sendMessage(m);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result);

								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								// As in the other calls, a server refusal arrives with a message
								// key, while the local failures below arrive without one.
								Message m = new Message();
								m.what = 1996619864;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (Exception e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619864;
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
						m.what = 1996619864;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
}
