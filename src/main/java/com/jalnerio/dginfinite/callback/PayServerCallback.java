/*
 * Logs in to the pay platform with an HTTP POST and reports the outcome to the caller's Handler as
 * a Message whose Bundle carries an int "code". The code is 0 for any transport, format or parse
 * failure, and otherwise the server's "result". On result 1 the response's Set-Cookie headers go
 * into the private "userPay" preferences, and a JSESSIONID value is cut from them so the session
 * persists on disk. Every outcome is posted with the same what value, so the receiving Handler
 * tells success from failure only by the bundle contents.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付平台回调函数
 */
public class PayServerCallback {

	private Context mContext;
	/**
	 * Backing store for the pay session; addHeader writes the "set_Cookie" and "JSESSIONID" keys
	 * here.
	 */
	private SharedPreferences userPaySP;
	private String TAG = "PayServerCallback";

	public PayServerCallback(Context ctx) {
		mContext = ctx;
		userPaySP = ctx.getSharedPreferences("userPay", Context.MODE_PRIVATE);
	}

	// 支付平台登录

	public void payServerLogin(RequestParams params, final Handler handler) {
		String url = Constants.PAY_URL + "/login/do?";
		// The request runs asynchronously, so the handler may get its message after this method
		// has returned; each branch below ends by sending one message.
		HttpUtil.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e(TAG, responseInfo.result);

						// A non-JSON body is reported as code 0 with no message, the same shape
						// that onFailure sends for a network error.
						if(!JsonUtil.isJson(responseInfo, mContext)){
							
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619799;
							m.setData(bundle);
							handler.sendMessage(m);
						}else{

							try {

								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								// Cookies are stored before the message is sent, so a handler
								// reacting to code 1 can already read JSESSIONID. If reading
								// "data" then throws, the cookie stays stored but the handler
								// receives code 0 from the catch block.
								if (json.getInt("result") == 1) {
									// 获取支付平台登陆后的session
									addHeader(responseInfo
											.getHeaders("Set-Cookie"));

									// 读取支付密码和设备绑定是否已设置
									JSONObject json2 = new JSONObject(
											json.getString("data"));
									bundle.putBoolean("paypwd",
											json2.getBoolean("paypwdconfig"));
									bundle.putBoolean("devicebind",
											json2.getBoolean("devicebind"));
								}
								Message msg = new Message();
								msg.what = 1996619799;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.e(TAG, json.getString("message"));

							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619799;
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
						m.what = 1996619799;
						m.setData(bundle);
						handler.sendMessage(m);
						Log.e(TAG, "支付服务器登录失败,通信错误");
					}
				});

	}

	// set_cookie包装
	private void addHeader(Header[] headers) {

		SharedPreferences.Editor editor = userPaySP.edit();
		// Every header writes the same key, so only the last Set-Cookie value survives the commit.
		// For example, with two headers only the second one's value is kept.
		for (int i = 0; i < headers.length; i++) {
			String cookie = headers[i].getValue();
			editor.putString("set_Cookie", cookie);
		}
		editor.commit();
		// The preference is read again only after the first commit, so the substring below works
		// on the value just persisted.
		SharedPreferences.Editor editor2 = userPaySP.edit();
		String str = userPaySP.getString("set_Cookie", "");
		// The session id is taken from the last stored Set-Cookie value: characters from index 11
		// up to the first ";". A value with no ";" is read to its end; a shorter value stores nothing.
		int end = str.indexOf(";");
		if (end < 0) {
			end = str.length();
		}
		if (end >= 11) {
			editor2.putString("JSESSIONID",
					str.substring(11, end));
		}
		editor2.commit();

	}

}
