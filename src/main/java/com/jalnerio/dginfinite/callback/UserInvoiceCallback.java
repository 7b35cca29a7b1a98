/*
 * Wraps three invoice endpoints on the main host (list, add and delete), each sent as a GET
 * through BaseHttpCallback.requestWithAutoLogin. Each response becomes a Message for the caller's
 * Handler, and each operation has its own what value. The Bundle's "code" is the server's "result"
 * when the reply parses, 901 when the transport error carries exception code 901, and 0 for any
 * other failure or an unparseable body. Only the list call reads "data": it runs decodeInvoiceInfo
 * and attaches the entries as "userInvoices" when result is 1. Add and delete forward only code
 * and message.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.UserInvoiceEntity;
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
 * 用户发票回调处理文件
 * 
 */
public class UserInvoiceCallback {

	/**
	 * Passed to JsonUtil.isJson and to requestWithAutoLogin; it is the only state the three
	 * request callbacks share.
	 */
	private Context mContext;
	private String TAG = "UserInvoiceCallback";
	
	public UserInvoiceCallback(Context ctx){
		mContext = ctx;
	}
	
	/**
	 * 获取用户发票列表
	 * @param params
	 * @param handler
	 */
	public void getUserInvoices(RequestParams params,final Handler handler){
		String url = Constants.HOST_URL + "/userInvoice/selectAllUserInvoice";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if(!JsonUtil.isJson(responseInfo, mContext)){
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							// Every outcome of the list request, failures included, is posted with
							// this what value; only the bundle's code separates them.
							m.what = 1996619793;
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
								if (json.getInt("result") == 1) {
									JSONObject data = new JSONObject(
											json.getString("data"));
									// decodeInvoiceInfo catches its own JSONException, so a
									// malformed list yields a partial or empty list instead of
									// reaching the catch below. Only a bad "data" string or
									// top-level field gets there.
									List<UserInvoiceEntity> userInvoices = decodeInvoiceInfo(data);
									
									// The cast works because decodeInvoiceInfo returns an
									// ArrayList, which is Serializable; the receiver reads it back
									// with getSerializable("userInvoices").
									bundle.putSerializable("userInvoices",
											(Serializable) userInvoices);
								}
								Message m = new Message();
								m.what = 1996619793;
								m.setData(bundle);
								handler.sendMessage(m);
								Log.e(TAG, json.getString("message"));

							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619793;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}

					}

					@Override
					  public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
						// Exception code 901 is kept apart from 0 so the handler can treat it
						// separately; every other transport error collapses to code 0.
						if( error.getExceptionCode() == 901 ){
							bundle.putInt("code",901);
							Log.e(TAG, "901错误");
						}else{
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
	
	// 解析发票信息
	public List<UserInvoiceEntity> decodeInvoiceInfo(JSONObject json){
		// Builds one entity per element of json.list, copying oid, invoice_title, isdefault,
		// status and username. If an element lacks a field or has the wrong type, parsing stops
		// there and the entries read so far are returned with none of them checked, because
		// setCheck runs only after the whole loop finishes.
		List<UserInvoiceEntity> invoices = new ArrayList<UserInvoiceEntity>();
		try {
			JSONArray list = json.getJSONArray("list");
			// With an empty array both the loop and get(0) are skipped and an empty list is
			// returned; a missing "list" key also ends in an empty list through the catch.
			if(list.length() != 0){
				for(int i = 0; i < list.length(); i++){
					JSONObject obj = list.getJSONObject(i);
					UserInvoiceEntity info = new UserInvoiceEntity();
					info.setOid(obj.getInt("oid"));
					info.setInvoice_title(obj.getString("invoice_title"));
					info.setIsdefault(obj.getBoolean("isdefault"));
					info.setStatus(obj.getInt("status"));
					info.setUsername(obj.getString("username"));
					invoices.add(info);
				}
				
				// Marks the first entry as the preselected one. For a list of three invoices, only
				// index 0 is set to true here, whatever their isdefault values are.
				invoices.get(0).setCheck(true);
			}
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		
		return invoices;
	}
	
	/**
	 * 增加一个用户发票信息
	 * @param params
	 * @param handler
	 */
	public void addUserInvoice(RequestParams params,final  Handler handler){
		String url = Constants.HOST_URL + "/userInvoice/add?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if(!JsonUtil.isJson(responseInfo, mContext)){
							
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619794;
							m.setData(bundle);
							handler.sendMessage(m);
						}else{
							try {

								JSONObject json = new JSONObject(
										responseInfo.result);
								Bundle bundle = new Bundle();
								// Only code and message are forwarded; any data in the reply is
								// not read.
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message",
										json.getString("message"));
								Message m = new Message();
								m.what = 1996619794;
								m.setData(bundle);
								handler.sendMessage(m);
								Log.e(TAG, json.getString("message"));

							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619794;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}

					}

					@Override
					  public void onFailure(HttpException error, String msg) {
						Bundle bundle = new Bundle();
							// Same 901-versus-0 split as the list request, posted under this
							// operation's own what value.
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
	 * 根据ID删除一个用户发票
	 * @param params
	 * @param handler
	 */
	public void deleteUserInvoice(RequestParams params, final Handler handler)
	{

		// Request and message shape match addUserInvoice, differing only in endpoint and what
		// value. The invoice to remove is identified only by what the caller put in params.
		String url = Constants.HOST_URL + "/userInvoice/delete?";
		BaseHttpCallback http = new BaseHttpCallback();
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if(!JsonUtil.isJson(responseInfo, mContext)){
							
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619795;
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
								Message m = new Message();
								m.what = 1996619795;
								m.setData(bundle);
								handler.sendMessage(m);
								Log.e(TAG, json.getString("message"));

							} catch (JSONException e) {
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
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
}
