/*
 * Lets the user recommend a business by name, phone and address, tagged with the device's
 * location. onCreate injects the annotated views, starts an AMap location request and shows a
 * progress dialog. The location callback hides that dialog and, when the fix succeeds, fills lat,
 * lon and the address box. btnSubmit_onClick posts the form to the recommendBusinessuser/add
 * endpoint. SuggestWifiAddressCallback closes the screen on a result of 1, and otherwise hides the
 * dialog and shows a toast.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.BaseHttpCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.model.SimpleNetObject;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SuggestWifiAddressActivity extends BaseActivity implements AMapLocationListener {

	private LocationManagerProxy mAMapLocationManager;
	@ViewInject(R.id.etBusinessName)
	private EditText etBusinessName;
	@ViewInject(R.id.etPhone)
	private EditText etPhone;
	@ViewInject(R.id.etAddressInfo)
	private EditText etAddressInfo;
	/**
	 * Both stay 0.0 until a successful fix, so a submit before then sends "0.0" for each.
	 */
	private double lat;
	private double lon;
	private Dialog progressDialog;
	
	private void startLocation(){
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 15, this);
		mAMapLocationManager.setGpsEnable(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestionwifiaddress);
		// Fills the @ViewInject fields, which both the location callback and the submit handler
		// read.
		ViewUtils.inject(this);
		startLocation();
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在进行定位");
		progressDialog.show();
	}
	
	@OnClick(R.id.btnSubmit)
	public void btnSubmit_onClick(View view) {
		BaseHttpCallback http = new BaseHttpCallback();
		RequestParams params = new RequestParams();
		// Coordinates are sent as Java's default double text; e.g. 30.5 is sent as "30.5".
		params.addBodyParameter("lon", lon+"");
		params.addBodyParameter("lat", lat+"");
		params.addBodyParameter("businessname", etBusinessName.getText()
				.toString());
		params.addBodyParameter("address", etAddressInfo.getText()
				.toString());
		params.addBodyParameter("phone", etPhone.getText()
				.toString());
		
		http.request(Constants.HOST_URL + "/recommendBusinessuser/add",
				HttpRequest.HttpMethod.POST, params,
				new SuggestWifiAddressCallback(), this);
		// A new dialog replaces the location one; the callbacks hide whichever dialog is current.
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在提交数据");
		progressDialog.show();
		
	}
	
	public class SuggestWifiAddressCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException exception, String msg) {
			progressDialog.hide();
			toast("通信异常");
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// The body must be JSON that maps to SimpleNetObject; a result of 1 means the
			// recommendation was accepted.
			SimpleNetObject sno = new Gson().fromJson(response.result,
					SimpleNetObject.class);
			if (sno.getResult() == 1) {
				toast("推荐成功");
				finish();
			} else {
				progressDialog.hide();
				toast("提交数据出错，请重试");
			}
		}

	}

	@OnClick(R.id.btnBack)
	public void btnBack_onclick(View view) {
		finish();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			lat = amapLocation.getLatitude();
			lon = amapLocation.getLongitude();
			// The address text comes from the location extras under desc; without extras, the box
			// keeps whatever the user typed.
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				String desc = locBundle.getString("desc");
				etAddressInfo.setText(desc);
			}
			progressDialog.hide();
		} else {
			// On failure lat and lon keep their previous values, which are 0.0 if no fix has
			// arrived yet.
			toast("定位失败，请输入商家地址");
			progressDialog.hide();
		}
		
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
}
