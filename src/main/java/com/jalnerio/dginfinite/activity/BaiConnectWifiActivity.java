/*
 * Runs a one-tap sign-in to the captive portal of one named Wi-Fi network and shows the progress
 * as three steps: network check, sign-in and result. oneKeyToNet checks the current SSID and, on a
 * match, starts an AutoConnectThread. That thread probes a test site off the main thread, stores
 * the portal's redirect parameters in lstACPairMap and posts a status code to mHandler. mHandler
 * updates the views; on the offline status it calls signInForWifi, which sends those parameters
 * through NetCallback with mHandler as the receiver of the reply. The label on btnBaiToDo picks
 * the next action, so the handler and onClick must use the same strings.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.NetCallback;
import com.jalnerio.dginfinite.entity.SimpleJsonData;
import com.jalnerio.dginfinite.utils.DialogUtil;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.fb.FeedbackAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaiConnectWifiActivity extends BaseActivity implements View.OnClickListener {

	private BaiConnectWifiActivity instance;
	/**
	 * Held by AutoConnectThread.run through tryLock, so a probe started while another is still
	 * running does nothing at all.
	 */
	private Lock lock = new ReentrantLock();
	private Button btnBaiToDo, btnBaiToFeedBack;
	private LinearLayout llTestNet, llSignOrNo, llConnectResult;
	private TextView tvTestNet, tvSignOrNo, tvConnectResult1, tvConnectResult2;
	private ImageView ivTestNet, ivSignOrNo, ivConnectResult, ivStepOne, ivStepTwo, ivStepThree;
	/**
	 * Filled by the background probe before it posts NETWORK_STATUS_OFFLINE. It is then read on
	 * the main thread by signInForWifi. Entries are overwritten, never cleared, so keys from an
	 * earlier retry stay unless the portal sends them again.
	 */
	private Map<String, String> lstACPairMap = new HashMap<String, String>();

	/**
	 * Status codes are posted to mHandler as Message.what. The probe starts from ROUTEERROR, which
	 * stays the result when the request throws or returns null.
	 */
	public static final int NETWORK_STATUS_UNKNOWN = 1000;

	public static final int NETWORK_STATUS_OFFLINE = 1001;

	public static final int NETWORK_STATUS_ROUTEERROR = 1002;

	public static final int NETWORK_STATUS_ONLINE_HASLOGON = 1003;

	public static final int NETWORK_STATUS_START = 1004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bai_connect_wifi_activity);
		instance = this;
		setTitle("连网状态");
		initViews();
	}

	private void initViews() {
		btnBaiToDo = (Button) findViewById(R.id.btnBaiToDo);
		btnBaiToFeedBack = (Button) findViewById(R.id.btnBaiToFeedBack);
		llTestNet = (LinearLayout) findViewById(R.id.llTestNet);
		llSignOrNo = (LinearLayout) findViewById(R.id.llSignOrNo);
		llConnectResult = (LinearLayout) findViewById(R.id.llConnectResult);
		tvTestNet = (TextView) findViewById(R.id.tvTestNet);
		tvSignOrNo = (TextView) findViewById(R.id.tvSignOrNo);
		tvConnectResult1 = (TextView) findViewById(R.id.tvConnectResult1);
		tvConnectResult2 = (TextView) findViewById(R.id.tvConnectResult2);
		ivTestNet = (ImageView) findViewById(R.id.ivTestNet);
		ivSignOrNo = (ImageView) findViewById(R.id.ivSignOrNo);
		ivConnectResult = (ImageView) findViewById(R.id.ivConnectResult);
		ivStepOne = (ImageView) findViewById(R.id.ivStepOne);
		ivStepTwo = (ImageView) findViewById(R.id.ivStepTwo);
		ivStepThree = (ImageView) findViewById(R.id.ivStepThree);

		btnBaiToDo.setOnClickListener(this);
		btnBaiToFeedBack.setOnClickListener(this);
		// Starts the first check as soon as the views are bound, so every field used by the
		// handler is already set.
		oneKeyToNet();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBaiToFeedBack:
			FeedbackAgent agent = new FeedbackAgent(mContext);
			agent.startFeedbackActivity();
			break;
		case R.id.btnBaiToDo:
			// Matched against labels set in oneKeyToNet and mHandler. A label not listed here
			// makes the button do nothing.
			String todo = btnBaiToDo.getText().toString();// 根据按钮文字执行不同的操作
			if (todo.equals("去上网")) {
				finish();
			} else if (todo.equals("去连接")) {
				DialogUtil.showTipsDialog(this, "温馨提示", "亲，请先连接 无线东莞DG-FREE 再一键上网哦！", "去连接", "取消", new DialogUtil.OnConfirmListener() {
					@Override
					public void clickConfirm() {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						finish();
					}

					@Override
					public void clickCancel() {
					}
				});
			} else if (todo.equals("重试")) {
				// Resets the three step icons and hides the later rows, so the retry starts again
				// from the first step.
				ivStepOne.setImageResource(R.drawable.start_to_net);
				ivStepTwo.setImageResource(R.drawable.dark_round);
				ivStepThree.setImageResource(R.drawable.dark_round);
				llTestNet.setVisibility(View.VISIBLE);
				llSignOrNo.setVisibility(View.INVISIBLE);
				llConnectResult.setVisibility(View.INVISIBLE);
				ivTestNet.setVisibility(View.INVISIBLE);
				ivSignOrNo.setVisibility(View.INVISIBLE);
				ivConnectResult.setVisibility(View.INVISIBLE);
				oneKeyToNet();
			}
			break;
		}
	}

	/**
	 * Only when the device is on Wi-Fi and the SSID equals the expected name exactly does it start
	 * the probe. Otherwise the button becomes the "go connect" action.
	 */
	private void oneKeyToNet() {
		llTestNet.setVisibility(View.VISIBLE);
		if (NetUtil.isWifi(mContext)) {
			if (NetUtil.getWifiSSID(mContext).equals("无线东莞DG-FREE")) {
				Log.e("111", "WIFI_SSID == " + NetUtil.getWifiSSID(mContext));
				doLogin_click();
			} else {
				tvTestNet.setText("请先连接无线东莞DG-FREE再一键上网！");
				btnBaiToDo.setText("去连接");
			}
		} else {
			tvTestNet.setText("请先连接无线东莞DG-FREE再一键上网！");
			btnBaiToDo.setText("去连接");
		}
	}

	private void doLogin_click() {
		AutoConnectThread at = new AutoConnectThread();
		at.start();
	}

	/**
	 * Called from mHandler on the main thread once the probe has reported the offline state.
	 */
	private void signInForWifi() {
		tvSignOrNo.setText("正在登陆无限东莞");
		if (hasNetBeforeCall()) {
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("username", "YOUR_USERNAME");
			params.addBodyParameter("password", "YOUR_PASSWORD");
			// A parameter missing from lstACPairMap is sent as the text "null", because
			// String.valueOf of a null Object returns that string.
			params.addBodyParameter("wlanacname", String.valueOf(lstACPairMap.get("wlanacname")));
			params.addBodyParameter("wlanuserip", String.valueOf(lstACPairMap.get("wlanuserip")));
			params.addBodyParameter("ssid", String.valueOf(lstACPairMap.get("ssid")));
			params.addBodyParameter("wlanacip", String.valueOf(lstACPairMap.get("wlanacip")));
			params.addBodyParameter("wlanapmac", String.valueOf(lstACPairMap.get("wlanapmac")));
			params.addBodyParameter("wlanuserfirsturl", String.valueOf(lstACPairMap.get("wlanuserfirsturl")));
			params.addBodyParameter("wlanparameter", String.valueOf(lstACPairMap.get("wlanparameter")));
			// The reply reaches mHandler, where the resultData case handles it.
			new NetCallback(mContext).signForWifi(params, mHandler);
		} else {
			Log.e("111", "hasNetBeforeCall = " + hasNetBeforeCall());
			toast(getResources().getString(R.string.has_no_net));
		}

	}

	/**
	 * Created while the activity is built, so it is bound to the main looper and every view change
	 * from the background thread goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Bundle b = msg.getData();
			switch (msg.what) {
			case NETWORK_STATUS_UNKNOWN:
				tvTestNet.setText("已连上无线东莞DG-WIFI，网络检测异常");
				ivTestNet.setVisibility(View.INVISIBLE);
				llSignOrNo.setVisibility(View.INVISIBLE);
				llConnectResult.setVisibility(View.INVISIBLE);
				btnBaiToDo.setText("重试");
				btnBaiToFeedBack.setVisibility(View.GONE);
				break;
			// Offline means the probe found the portal redirect, so lstACPairMap is filled and the
			// login can be sent right away.
			case NETWORK_STATUS_OFFLINE:
				tvTestNet.setText("已连上无线东莞DG-WIFI，尚未登录");
				ivTestNet.setVisibility(View.VISIBLE);
				llSignOrNo.setVisibility(View.VISIBLE);
				tvSignOrNo.setText("需要登陆无线东莞DG-WIFI");
				ivSignOrNo.setVisibility(View.INVISIBLE);
				llConnectResult.setVisibility(View.INVISIBLE);
				ivStepOne.setImageResource(R.drawable.dark_round);
				ivStepTwo.setImageResource(R.drawable.start_to_net);
				ivStepThree.setImageResource(R.drawable.dark_round);
				signInForWifi();
				break;
			case NETWORK_STATUS_ROUTEERROR:
				tvTestNet.setText("已连上无线东莞DG-WIFI，参数获取异常");
				ivTestNet.setVisibility(View.INVISIBLE);
				llSignOrNo.setVisibility(View.INVISIBLE);
				llConnectResult.setVisibility(View.INVISIBLE);
				btnBaiToFeedBack.setVisibility(View.GONE);
				btnBaiToDo.setText("重试");
				break;
			// Reached when the test page had no refresh redirect, which means traffic already
			// passes without a portal.
			case NETWORK_STATUS_ONLINE_HASLOGON:
				tvTestNet.setText("已连上无线东莞DG-WIFI，尚未登录");
				ivTestNet.setVisibility(View.VISIBLE);
				llSignOrNo.setVisibility(View.VISIBLE);
				tvSignOrNo.setText("已登陆无线东莞DG-WIFI");
				ivSignOrNo.setVisibility(View.VISIBLE);
				llConnectResult.setVisibility(View.VISIBLE);
				tvConnectResult1.setText("【上网成功】");
				tvConnectResult2.setText("已成功连接无线东莞DG-WIFI");
				ivConnectResult.setVisibility(View.VISIBLE);
				ivStepOne.setImageResource(R.drawable.dark_round);
				ivStepTwo.setImageResource(R.drawable.dark_round);
				ivStepThree.setImageResource(R.drawable.start_to_net);
				btnBaiToDo.setText("去上网");
				btnBaiToFeedBack.setVisibility(View.GONE);
				break;
			case NETWORK_STATUS_START:
				tvTestNet.setText("已连上无线东莞DG-WIFI");
				break;
			case 1996619865:
				// 登录请求的返回结果
				final SimpleJsonData data1 = (SimpleJsonData) b.getSerializable("resultData");
				if (data1.getResult() == 1) {
					tvSignOrNo.setText("已登陆无线东莞DG-WIFI");
					ivSignOrNo.setVisibility(View.VISIBLE);
					llConnectResult.setVisibility(View.VISIBLE);
					tvConnectResult1.setText("【上网成功】");
					tvConnectResult2.setText("已成功连接无线东莞DG-WIFI");
					ivConnectResult.setVisibility(View.VISIBLE);
					btnBaiToDo.setText("去上网");
				} else {
					tvSignOrNo.setText("未登陆无线东莞DG-WIFI");
					ivSignOrNo.setVisibility(View.VISIBLE);
					llConnectResult.setVisibility(View.VISIBLE);
					tvConnectResult1.setText("【上网失败】");
					tvConnectResult2.setText(data1.getData());
					ivConnectResult.setVisibility(View.INVISIBLE);
					btnBaiToFeedBack.setVisibility(View.VISIBLE);
					btnBaiToDo.setText("重试");
				}
				// Both outcomes end on the third step, so the icons are set after the branch.
				ivStepOne.setImageResource(R.drawable.dark_round);
				ivStepTwo.setImageResource(R.drawable.dark_round);
				ivStepThree.setImageResource(R.drawable.start_to_net);
				break;
			}
		}
	};

	/**
	 * 定义两个测试的网站用于判断是否已经连接上了无线局域网和是否需要重新登陆
	 * 
	 */
	public class AutoConnectThread extends Thread {

		/**
		 * Both branches build the same address with the current time in milliseconds appended, so
		 * each probe URL differs from the one before.
		 */
		public String getTestWebSite(int index) {
			if (index % 2 == 0) {
				return "http://www.haosou.com?time" + new Date().getTime();
			} else {
				return "http://www.haosou.com?time" + new Date().getTime();
			}
		}

		/**
		 * Makes a blocking GET, so it must run off the main thread; run calls it from the worker
		 * thread.
		 */
		public int testCanConnectInternet() {
			int networkStatus = NETWORK_STATUS_ROUTEERROR;
			try {
				HttpUtils http = new HttpUtils();
				ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, getTestWebSite(0));
				if (responseStream != null) {
					String result = responseStream.readString();
					// The meta-refresh marker is how a portal redirect is told apart from a normal
					// page.
					if (result.contains("</TITLE><META http-equiv=refresh content=")) {
						// Takes the text between ";URL=" (5 characters skipped) and the BODY
						// marker, less one character before that marker. If either marker is
						// missing, substring throws and the catch keeps ROUTEERROR.
						String strLocation = result.substring(result.indexOf(";URL=") + 5, result.indexOf("></HEAD><BODY>Success<A HREF=") - 1);
						String strParameter = strLocation.substring(strLocation.indexOf("?") + 1);
						// For example, "a=1&b=2" gives a→1 and b→2. A pair with no "=" throws on
						// paraPair[1] and ends as ROUTEERROR. A value that itself holds "=" keeps
						// only the part before the second "=".
						String[] arrParameterPairs = strParameter.split("&");
						for (int i = 0; i < arrParameterPairs.length; i++) {
							String[] paraPair = arrParameterPairs[i].split("=");
							lstACPairMap.put(paraPair[0], paraPair[1]);
						}
						networkStatus = NETWORK_STATUS_OFFLINE;
					} else {
						networkStatus = NETWORK_STATUS_ONLINE_HASLOGON;
					}
				}
			} catch (Exception ex) {

			}
			return networkStatus;
		}

		/**
		 * Posts START first so the screen shows the connected line, then posts the probe result. A
		 * thread that fails tryLock posts nothing.
		 */
		public void run() {
			int status = 0;
			if (lock.tryLock()) {// 如果是未锁定状态
				status = NETWORK_STATUS_START;
				mHandler.sendEmptyMessage(status);
				status = testCanConnectInternet();
				mHandler.sendEmptyMessage(status);
				lock.unlock();// 解锁
			}
		}
	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}
}
