/*
 * Sends form-encoded HTTP requests through xUtils and turns each JSON reply into a SimpleJsonData
 * that is posted to the caller's Handler under the key "resultData", with the caller's what code.
 * request() is the plain path and can save the JSESSIONID cookie from the response.
 * requestWithAutoLogin() sends the stored session as a cookie; when a reply signals code 901,
 * doLogin() posts the saved username and password. LoginRequestCallBack then stores the new
 * session id and resends the original request through requestWithAutoLogin(). If login fails,
 * LoginActivity is started instead and the handler gets no message.
 */
package com.jalnerio.dginfinite.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.SimpleJsonData;
import com.jalnerio.dginfinite.entity.UserInfoData;
import com.jalnerio.dginfinite.utils.SharePreUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseHttpCallbackNew {

	public BaseHttpCallbackNew() {

	}

	/**
	 * 初始化http请求参数。 此方法会自动让URL地址添加公共参数 default timeout is 10s if you need to
	 * change, use configTimeout(int timeout)
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param what
	 * @param handler
	 * @param needSessionBack
	 *            是否从响应的cookie中保存JSESSIONID
	 * */
	@SuppressWarnings("unchecked")
	public void request(HttpMethod method, String url, RequestParams params,
			int what, Handler handler, boolean needSessionBack) {
		// A new HttpUtils is made for each call, with a 10 000 ms timeout set in both places. The
		// same instance is handed to CommonRequestCallBack, so the cookie store it reads holds
		// this request's cookies.
		HttpUtils http = new HttpUtils(10 * 1000);
		http.configTimeout(10 * 1000);// 默认连接时间
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		// The current time in milliseconds goes in as "s", so each GET URL differs and the reply
		// is not served from a cache.
		if (method == HttpMethod.GET)
			params.addQueryStringParameter("s",
					new Date().getTime() + "");// 防止接口进行缓存
		if (method == HttpMethod.GET) {
			params.addQueryStringParameter("devicetype", "ANDROID");
		} else if (method == HttpMethod.POST) {
			params.addBodyParameter("s", new Date().getTime() + "");// 防止接口进行缓存
			params.addBodyParameter("devicetype", "ANDROID");
		}
		// The callback keeps what and handler, so the reply comes back to the caller as a Message.
		http.send(method, url, params, new CommonRequestCallBack(what, handler,
				http, needSessionBack));

	}

	/**
	 * Returns true if any query-string parameter is named "devicetype". A null or empty list gives
	 * false. Body parameters are not looked at.
	 */
	private boolean isAdded(RequestParams params) {
		// 检测是否重复了
		List<NameValuePair> addedParams = params.getQueryStringParams();
		if (addedParams != null && addedParams.size() > 0) {
			for (int i = 0; i < addedParams.size(); i++) {
				if (addedParams.get(i).getName().equals("devicetype")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * do request with auto login
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param what
	 * @param handler
	 * */
	public void requestWithAutoLogin(HttpMethod method, String url,
			RequestParams params, int what, Handler handler, Context context) {
		// When a request is resent after login, the same params object comes back here. For GET,
		// the check stops "devicetype" and "s" from being added a second time.
		if (!isAdded(params)) {
			if (method == HttpMethod.GET) {
				params.addQueryStringParameter("devicetype", "ANDROID");
				params.addQueryStringParameter("s",
						new Date().getTime() + "");// 防止接口进行缓存
			} else if (method == HttpMethod.POST) {
				params.addBodyParameter("devicetype", "ANDROID");
				params.addBodyParameter("s", new Date().getTime() + "");// 防止接口进行缓存
			}
		}
		// 每次请求都带上本地保存的session
		params.setHeader("Cookie",
				"JSESSIONID=" + SharePreUtil.getInstance().getSession());
		// The Cookie header above is set on every call, even on a resend. It is read from
		// SharePreUtil, so it carries whatever session id the login callback stored just before.
		HttpUtils http = new HttpUtils(10 * 1000);
		http.configTimeout(10 * 1000);// 默认连接时间
		http.send(method, url, params, new AutRequestCallBack(method, url,
				params, what, handler, context));
	}

	/**
	 * do login
	 * 
	 * @param method
	 * @param orgUrl
	 * @param params
	 * @param what
	 * @param handler
	 * @param context
	 */
	public void doLogin(HttpMethod method, String orgUrl, RequestParams params,
			int what, Handler handler, Context context) {
		// The login call ignores the method passed in and always posts to this URL. The
		// credentials come from SharePreUtil.
		String url = Constants.TEST_URL + "/commonUser/login";
		final RequestParams loginParams = new RequestParams();
		loginParams.addBodyParameter("username", SharePreUtil
				.getInstance().getUserName());
		loginParams.addBodyParameter("password", SharePreUtil
				.getInstance().getPassword());
		loginParams.addQueryStringParameter("mac", "14-75-90-4E-CE-C0");
		HttpUtils http = new HttpUtils(10 * 1000);
		http.configTimeout(10 * 1000);// 默认连接时间
		// The original method, URL, params, what, handler and context ride along in the callback,
		// so the first request can be resent once login succeeds.
		http.send(HttpMethod.POST, url, loginParams, new LoginRequestCallBack(
				http, method, orgUrl, params, what, handler, context));
	}

	/**
	 * Callback for request(): parses the reply, saves the session if asked, and posts the result
	 * to the handler.
	 */
	public class CommonRequestCallBack extends RequestCallBack<String> {
		private int what;
		private Handler handler;
		private Bundle bundle;
		private HttpUtils http;
		private boolean needSessionBack;

		public CommonRequestCallBack() {
			super();
		}

		public CommonRequestCallBack(int what, Handler handler,
				HttpUtils http, boolean needSessionBack) {
			this.what = what;
			this.handler = handler;
			// One Bundle per callback instance, and request() makes a new callback for each send.
			this.bundle = new Bundle();
			this.http = http;
			this.needSessionBack = needSessionBack;
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			Log.e(what + "", "response = " + response.result);
			// Scans this request's cookies for JSESSIONID. If there is none, session stays null
			// and null is stored.
			if (needSessionBack) {
				DefaultHttpClient dh = (DefaultHttpClient) http
						.getHttpClient();
				CookieStore cs = dh.getCookieStore();
				List<Cookie> cookies = cs.getCookies();
				String session = null;
				for (int i = 0; i < cookies.size(); i++) {
					if ("JSESSIONID".equals(cookies.get(i).getName())) {
						session = cookies.get(i).getValue();
						break;
					}
				}
				SharePreUtil.getInstance().setSession(session);
			}
			// The raw reply is parsed as SimpleJsonData and sent as message what, with the bundle
			// key "resultData".
			SimpleJsonData resultDate = JSON.parseObject(response.result,
					SimpleJsonData.class);
			bundle.putSerializable("resultData", resultDate);
			Message msg = new Message();
			msg.what = what;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On a transport failure, a SimpleJsonData with result 999 and a fixed message is
			// built. The handler gets the same bundle shape as on success.
			SimpleJsonData resultDate = new SimpleJsonData();
			resultDate.setMessage("请求失败！");
			resultDate.setResult(999);
			bundle.putSerializable("resultData", resultDate);
			Message m = new Message();
			m.what = what;
			m.setData(bundle);
			handler.sendMessage(m);
		}

	}

	/**
	 * Callback for requestWithAutoLogin(): passes the result on to the handler, or hands over to
	 * doLogin() when code 901 appears.
	 */
	public class AutRequestCallBack extends RequestCallBack<String> {
		private String orgUrl;
		private HttpMethod method;
		private RequestParams params;
		private int what;
		private Handler handler;
		private Context context;

		public AutRequestCallBack() {
			super();
		}

		public AutRequestCallBack(HttpMethod method, String orgUrl,
				RequestParams params, int what, Handler handler, Context context) {
			this.orgUrl = orgUrl;
			this.method = method;
			this.params = params;
			this.what = what;
			this.handler = handler;
			this.context = context;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// An HttpException code of 901 leads to login and a resend instead of an error
			// message. Any other code posts a result-999 message.
			if (error.getExceptionCode() == 901) {// session过期
				doLogin(method, orgUrl, params, what, handler, context);
			} else {
				Bundle bundle = new Bundle();
				SimpleJsonData resultDate = new SimpleJsonData();
				resultDate.setMessage("请求失败！");
				resultDate.setResult(999);
				bundle.putSerializable("resultData", resultDate);
				Message m = new Message();
				m.what = what;
				m.setData(bundle);
				handler.sendMessage(m);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			Log.e(what + "", "response = " + response.result);
			SimpleJsonData resultDate = JSON.parseObject(response.result,
					SimpleJsonData.class);
			// The body's result field is checked too: 901 in an otherwise successful reply also
			// triggers login. Any other result is passed on unchanged.
			if (resultDate.getResult() == 901) {
				doLogin(method, orgUrl, params, what, handler, context);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("resultData", resultDate);
				Message msg = new Message();
				msg.what = what;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 登陆
	 * 
	 */
	public class LoginRequestCallBack extends RequestCallBack<String> {
		/**
		 * These fields hold the original request, not the login request, so onSuccess can resend
		 * it.
		 */
		private Context context;
		private String orgUrl;
		private HttpMethod method;
		private RequestParams params;
		private int what;
		private Handler handler;
		private HttpUtils http;

		public LoginRequestCallBack() {
			super();
		}

		public LoginRequestCallBack(HttpUtils http, HttpMethod method,
				String orgUrl, RequestParams params, int what, Handler handler,
				Context context) {
			this.context = context;
			this.orgUrl = orgUrl;
			this.method = method;
			this.params = params;
			this.what = what;
			this.handler = handler;
			this.http = http;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed login request opens LoginActivity with the stored context. The original
			// handler never receives a message for this request.
			Log.e("登录", "登录失败");
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			SimpleJsonData resultDate = JSON.parseObject(response.result,
					SimpleJsonData.class);
			// Result 1 counts as a successful login. The data field is parsed again as
			// UserInfoData to get the session id.
			if (resultDate.getResult() == 1) {
				// 将sessionId存入本地存储，然后重发原请求
				UserInfoData data = JSON.parseObject(resultDate.getData(),
						UserInfoData.class);
				// The session has to be stored before the resend, because requestWithAutoLogin
				// reads it into the Cookie header.
				SharePreUtil.getInstance().setSession(data.getSessionId());
				requestWithAutoLogin(method, orgUrl, params, what, handler,
						context);
			} else {
				// Any result other than 1 sends the user to LoginActivity. Here too, the waiting
				// handler gets no reply.
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		}
	}

}
