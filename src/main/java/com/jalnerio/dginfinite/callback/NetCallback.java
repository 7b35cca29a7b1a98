/*
 * Sends two requests through BaseHttpCallbackNew, each with its own what value for the caller's
 * handler.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Handler;

import com.jalnerio.dginfinite.base.BaseHttpCallbackNew;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalnerio.dginfinite.db.Constants;

public class NetCallback {
	private Context context;
	public NetCallback(Context context) {
		this.context = context;
	}

	/*** 发送网络登录请求 */
	public void signForWifi(RequestParams params, final Handler handler) {
		// The address is fixed rather than built from Constants, so it does not follow HOST_URL or
		// PAY_URL.
		String url = "http://login.hotspot.example:8081/wifiportal/signinforapp";
		BaseHttpCallbackNew baseHttpCallback = new BaseHttpCallbackNew();
		baseHttpCallback.request(HttpRequest.HttpMethod.POST, url, params, 1996619865, handler, true);
	}
	
	public void daySign(RequestParams params, final Handler handler) {
		String url = Constants.HOST_URL + "//appNavigation/queryAllNavigation";
		BaseHttpCallbackNew baseHttpCallback = new BaseHttpCallbackNew();
		// Unlike signForWifi, this goes through requestWithAutoLogin and needs the stored context.
		baseHttpCallback.requestWithAutoLogin(HttpRequest.HttpMethod.GET, url, params, 11111, handler, context);
	}
}
