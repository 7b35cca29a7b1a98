/*
 * Wallet settings screen that logs into the payment server when opened and shows a success or
 * failure panel depending on the reply. Init copies the user's phone and password from the "user"
 * preferences into "userPay", and loginPayServer reads them back from "userPay" along with the
 * device id and type from SimUtil, so Init must run before the first login. Replies reach
 * MyHandler, which dismisses the loading dialog and switches the two panels; tapping the failure
 * text retries the login. onStart refreshes the ID-card fields each time the screen becomes
 * visible.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.PayServerCallback;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.SimUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

/**
 * @className：WalletSetActivity
 *
 * @description：钱包设置
 */
public class WalletSetActivity extends BaseActivity implements View.OnClickListener{
	
	private static String TAG = "WalletSetActivity";

	private LinearLayout idset_llayout, phoneset_llayout, walletset_llayout, deviceset_llayout;
	private LinearLayout login_pay_server_success_lay, login_pay_server_failed_lay;
	private Button bar_back;
	private TextView bar_title, phone_textV, id_textV, login_pay_server_failed;
	private ImageView bind_imageV;
	private Intent intent;
	/**
	 * userPaySP receives the copied credentials; userSP is where they are copied from.
	 */
	private SharedPreferences userPaySP, userSP;
	private MyHandler mHandler = new MyHandler();
	private Dialog progressDialog;
	private SimUtil simUtil;
	/**
	 * Set in onStart; onClick also tests idcardgrant, so it relies on onStart having run first.
	 */
	private String idcardflag,idcardgrant;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.wallet_set);
		findViews();
		BindListener();
		Init();
		// Runs after Init so that userPaySP and simUtil are ready.
		loginPayServer();	//登录支付服务器
	}
	
	private void findViews(){
		idset_llayout = (LinearLayout) findViewById(R.id.idset_llayout);
		phoneset_llayout = (LinearLayout) findViewById(R.id.phoneset_llayout);
		walletset_llayout = (LinearLayout) findViewById(R.id.walletset_llayout);
		deviceset_llayout = (LinearLayout) findViewById(R.id.deviceset_llayout);
		login_pay_server_success_lay = (LinearLayout) findViewById(R.id.login_pay_server_success_lay);
		login_pay_server_failed_lay = (LinearLayout) findViewById(R.id.login_pay_server_failed_lay);
		bar_back = (Button) findViewById(R.id.bar_back);
		bar_title = (TextView) findViewById(R.id.bar_title);
		phone_textV = (TextView) findViewById(R.id.phone_textV);
		id_textV = (TextView) findViewById(R.id.id_textV);
		bind_imageV = (ImageView) findViewById(R.id.bind_imageV);
		login_pay_server_failed = (TextView) findViewById(R.id.login_pay_server_failed);
	}
	
	private void BindListener(){
		idset_llayout.setOnClickListener(this);
		phoneset_llayout.setOnClickListener(this);
		walletset_llayout.setOnClickListener(this);
		deviceset_llayout.setOnClickListener(this);
		bar_back.setOnClickListener(this);
		login_pay_server_failed.setOnClickListener(this);
	}
	
	private void Init(){
		bar_title.setText("钱包设置");
		//设置手机号
		phone_textV.setText(new UserSharedPrefs(mContext).getUserPhone());
		userPaySP = getSharedPreferences("userPay", MODE_PRIVATE);
		userSP = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = userPaySP.edit();
		// A missing key is copied as an empty string.
		editor.putString("phone", userSP.getString("phone", ""));
		editor.putString("password", userSP.getString("password", ""));
		// commit writes synchronously, so the values are in place before loginPayServer reads
		// them.
		editor.commit();
		simUtil = new SimUtil(mContext);
	}

	@Override
	public void onStart(){
		super.onStart();
		// true代表已绑定
		idcardflag = new UserSharedPrefs(this).getIdcardflag();
		idcardgrant = new UserSharedPrefs(this).getIdcardgrant();
		// The label shows idcardgrant whether or not the flag is "true".
		if (idcardflag.equals("true")) {
			id_textV.setText(idcardgrant);
		}else{
			id_textV.setText(idcardgrant);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.idset_llayout) {
			// 未绑定或审核不通过时才进入绑定身份证页面
			if(!new UserSharedPrefs(this).getIdcardflag().equals("true")
					|| idcardgrant.equals("审核不通过")){
				intent = new Intent(this, BindId_Info_Activity.class);
				startActivity(intent);
			}
		} else if (id == R.id.walletset_llayout) {
			intent = new Intent(this, WalletCodeActivity.class);
			startActivity(intent);
		} else if (id == R.id.deviceset_llayout) {
			intent = new Intent(this, DeviceManageActivity.class);
			startActivity(intent);
		} else if (id == R.id.bar_back) {
			finish();
		} else if (id == R.id.login_pay_server_failed) {
			loginPayServer();
		}
	}
	
	private void loginPayServer(){
		// Without a network only a toast is shown: no dialog, no request, and the panels keep
		// their current state.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在登录支付服务器...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			// The credentials come from userPaySP, which Init filled.
			params.addBodyParameter("username", userPaySP.getString("phone", ""));
			params.addBodyParameter("password", userPaySP.getString("password", ""));
			params.addBodyParameter("deviceid", simUtil.getDeviceid());
			params.addBodyParameter("mactype", simUtil.getMactype());
			// "r" is always "android" and "s" is the current time in milliseconds.
			params.addBodyParameter("r", "android");
			params.addBodyParameter("s", new Date().getTime()+"");
			// The reply comes back to mHandler under case 1996619799.
			new PayServerCallback(mContext).payServerLogin(params, mHandler);
		}
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		public MyHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch(msg.what){
			case 1996619799://支付服务器登录
				// Code 1 shows the success panel; code 0 shows the failure panel with a no-network
				// toast; any other code shows the failure panel and only logs. The failure panel
				// contains the retry text.
				if(b.getInt("code") == 1) {
					Log.e(TAG, "支付服务器登录成功！");
					login_pay_server_failed_lay.setVisibility(View.GONE);
					login_pay_server_success_lay.setVisibility(View.VISIBLE);
				} else if(b.getInt("code") == 0) {
					login_pay_server_failed_lay.setVisibility(View.VISIBLE);
					login_pay_server_success_lay.setVisibility(View.GONE);
					toast(getResources().getString(R.string.has_no_net));
				} else {
					Log.e(TAG, "支付服务器登录失败！");
					login_pay_server_failed_lay.setVisibility(View.VISIBLE);
					login_pay_server_success_lay.setVisibility(View.GONE);
				}
				break;
			
			default:
				break;
			}	
		} 
	}
}
