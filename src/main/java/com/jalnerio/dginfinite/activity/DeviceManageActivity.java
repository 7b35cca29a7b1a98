/*
 * Shows the devices bound to the user's account. onCreate looks up the views, shows a loading view
 * and calls getData, which POSTs to the pay server through
 * BasePayHttpCallback.requestWithAutoLogin. The network callback does not touch the views. It
 * packs a result code, the message and any parsed DeviceInfo list into a Bundle and posts it to
 * mHandle. mHandle runs on the main thread, either binds the list to DeviceListAdapter or shows a
 * toast, and hides the loading view only on success.
 */
package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.DeviceListAdapter;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.DeviceInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManageActivity extends BaseActivity implements View.OnClickListener  {
	private static String TAG = DeviceManageActivity.class.getSimpleName();
	
	private DeviceListAdapter deviceAdapter;	
	
	private TextView bar_title;
	private ListView device_listV;
	private LinearLayout sms_llayout_load;
	private Button bar_back;
	private LinearLayout  headset_llayout;
	/**
	 * Starts empty in Init and is replaced by the list deserialized from the handler's Bundle on a
	 * successful reply.
	 */
	private List<DeviceInfo> devicelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage);
		
		// findViews must run first, because Init and BindListener use the fields it fills.
		findViews();
		Init();
		BindListener();
	}
	private void findViews() {
		bar_title = ((TextView)findViewById(R.id.bar_title));
		device_listV = (ListView) findViewById(R.id.device_listV);
		sms_llayout_load = (LinearLayout) findViewById(R.id.sms_llayout_load);
		
		bar_back = (Button) findViewById(R.id.bar_back);
		headset_llayout = (LinearLayout) findViewById(R.id.headset_llayout);
	}
	private void BindListener() {
		bar_back.setOnClickListener(this);
		
	}
	private void Init() {
		bar_title.setText("设备管理");
		// Stays visible until a reply with code 1 arrives; no other path hides it.
		sms_llayout_load.setVisibility(View.VISIBLE);
		devicelist = new ArrayList<DeviceInfo>();
		getData();
	}
	
	/**
	 * 请求网络
	 */
	protected void getData() {
		// Without a network only a toast is shown: no request is sent and the loading view stays
		// up.
		if(!hasNetBeforeCall()){
			toast(getResources().getString(R.string.has_no_net));
		}else{
			RequestParams params = new RequestParams();
			
			BasePayHttpCallback http = new BasePayHttpCallback();
			http.requestWithAutoLogin(Constants.PAY_URL + "/user/getbinddevices",
					HttpRequest.HttpMethod.POST, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							Log.e(TAG, responseInfo.result);//可得一个jsonarray，“rows”以及一个jsonobject

							try {
								JSONObject json = new JSONObject(responseInfo.result);
								
								Bundle bundle = new Bundle();
								// The handler reads "code" to choose its branch: 1 binds the list,
								// 0 means the request failed, and any other value shows the
								// server's message.
								bundle.putInt("code", json.getInt("result"));
								bundle.putString("message", json.getString("message"));
								if (json.getInt("result") == 1) {
									
									JSONArray jsonarray = new JSONArray();
									jsonarray = json.getJSONArray("rows");
									// Only a result of 1 adds "list" to the Bundle, so the handler
									// reads it only in that branch.
									ArrayList<DeviceInfo> list = DeviceInfolist(jsonarray);
									bundle.putSerializable("list", list);
									
								}
								Message m = new Message();
								// This tag must equal the case label in mHandle, or the reply is
								// silently ignored.
								m.what = 1996750930;
								m.setData(bundle);
								mHandle.sendMessage(m);
								Log.e(TAG, json.getString("message"));
								
							} catch (JSONException e) {
								
								e.printStackTrace();
							}

							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Bundle bundle = new Bundle();
							// Code 0 with no message makes the handler show the generic
							// request-failure string.
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750930;
							m.setData(bundle);
							mHandle.sendMessage(m);
						}
					}, mContext);
		}
	}
	protected void BindListView(ListView device_listV2,
			List devicelist2) {
		// An empty list hides headset_llayout and never sets an adapter, so the ListView shows
		// nothing.
		if(devicelist2.size()==0){
			headset_llayout.setVisibility(View.GONE);
		}else{
			deviceAdapter = new DeviceListAdapter(this, devicelist2);
			device_listV2.setAdapter(deviceAdapter);
		}
	}
	/**
	 * Wraps each row object in a DeviceInfo. If a row is not a JSON object, the rows parsed before
	 * it are returned, for example 1 device when the 2nd of 3 rows fails.
	 */
	public ArrayList<DeviceInfo> DeviceInfolist(JSONArray jsonarray) {
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		try {
			LogUtils.d("rows.length()" + jsonarray.length());
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);
				DeviceInfo obj2 = new DeviceInfo(obj);
				list.add(obj2);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/*处理相应结果*/
	
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle mBundle = msg.getData();
			switch (msg.what) {
			case 1996750930:
				if (mBundle.getInt("code") == 1) {
					sms_llayout_load.setVisibility(View.GONE);
					mBundle = msg.getData();
					String str = mBundle.getString("message");
					devicelist = (List<DeviceInfo>) mBundle
							.getSerializable("list");
					BindListView(device_listV, devicelist);
				}else{
					if (mBundle.getInt("code") == 0) {
						toast(getResources().getString(
								R.string.request_failure));

					} else {
						toast(mBundle.getString("message"));
					}

				}
			break;
			}
		}
	};
	@Override
	protected void clickTitleLeft() {
		
	}
	@Override
	protected void clickTitleRight() {
		
	}
	@Override
	public void onClick(View v) {
		// Back is the only click bound in BindListener; any other view id does nothing.
		if(v.getId() == R.id.bar_back) {
			finish();
		}
	}

	

}
