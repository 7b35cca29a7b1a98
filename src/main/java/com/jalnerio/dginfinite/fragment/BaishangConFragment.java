/*
 * Runs a captive-portal login flow for one fixed Wi-Fi network. Tapping the one-key text either
 * opens BaiConnectWifiActivity when the current SSID matches or offers the system Wi-Fi settings.
 * When doLogin_click starts AutoConnectThread, the thread probes a test URL off the main thread,
 * parses the portal redirect's query pairs into lstACPairMap and posts status codes to handler.
 * The handler shows or dismisses mProgressHUD on its own thread; on the offline code it calls
 * signInForWifi, which posts those pairs through NetCallback and gets the reply back through the
 * same handler.
 */
package com.jalnerio.dginfinite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.ProgressHUD;
import com.jalnerio.dginfinite.activity.BaiConnectWifiActivity;
import com.jalnerio.dginfinite.callback.NetCallback;
import com.jalnerio.dginfinite.entity.SimpleJsonData;
import com.jalnerio.dginfinite.utils.DialogUtil;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaishangConFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Status codes sent as Message.what from AutoConnectThread to handler; BaishangFragment
	 * declares the same values.
	 */
	public static final int NETWORK_STATUS_UNKNOWN = 1000;
	public static final int NETWORK_STATUS_OFFLINE = 1001;
	public static final int NETWORK_STATUS_ROUTEERROR = 1002;
	public static final int NETWORK_STATUS_ONLINE_HASLOGON = 1003;
	public static final int NETWORK_STATUS_START = 1004;

	private RelativeLayout rlOneKeyMap;
	private RelativeLayout rlQieHuan;
	private TextView tvWifiName;
	private TextView tvOneKeyHelp;
	private TextView tvOneKeyToNet;

	private ProgressHUD mProgressHUD;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the HUD and toasts are
	 * handled there. The dismissing branches rely on NETWORK_STATUS_START having arrived first to
	 * create mProgressHUD.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case NETWORK_STATUS_ROUTEERROR:
				mProgressHUD.dismiss();
				toast("参数获取异常");
				break;
			case NETWORK_STATUS_ONLINE_HASLOGON:
				mProgressHUD.dismiss();
				toast("您已在线");
				break;
			case NETWORK_STATUS_START:
				mProgressHUD = ProgressHUD
						.show(BaishangConFragment.this.getActivity(), "正在检测网络");
				break;
			// By the time this message arrives, testCanConnectInternet has already filled
			// lstACPairMap on the worker thread, so the login can read those pairs.
			case NETWORK_STATUS_OFFLINE:
				signInForWifi();
				break;
			case NETWORK_STATUS_UNKNOWN:
				mProgressHUD.dismiss();
				toast("网络检测异常");
				break;
			// Carries a SimpleJsonData under the key resultData in the message bundle; its message
			// text is toasted and the HUD is closed.
			case 1996619865:
				SimpleJsonData result = (SimpleJsonData) bundle
						.getSerializable("resultData");
				toast(result.getMessage());
				mProgressHUD.dismiss();
				break;
			}
		}
	};

	/**
	 * Shared by every AutoConnectThread of this fragment; run uses tryLock, so a thread started
	 * while another probe holds the lock exits without probing.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Query parameters of the portal redirect, written by the worker thread and read by
	 * signInForWifi; a later probe overwrites matching keys but keeps keys it does not send.
	 */
	private Map<String, String> lstACPairMap = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baishang_con, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initView(View view) {
		rlOneKeyMap = (RelativeLayout) view.findViewById(R.id.rlOneKeyMap);
		rlQieHuan = (RelativeLayout) view.findViewById(R.id.rlQieHuan);
		tvWifiName = (TextView) view.findViewById(R.id.tvWifiName);
		tvOneKeyHelp = (TextView) view.findViewById(R.id.tvOneKeyHelp);
		tvOneKeyToNet = (TextView) view.findViewById(R.id.tvOneKeyToNet);

		rlOneKeyMap.setOnClickListener(this);
		rlQieHuan.setOnClickListener(this);
		tvOneKeyHelp.setOnClickListener(this);
		tvOneKeyToNet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the one-key text triggers an action; the other registered views fall to default and
		// do nothing.
		case R.id.tvOneKeyToNet:
			oneKeyToNet();
			break;

		default:
			break;
		}
	}

	private void oneKeyToNet() {
		// Compares the current SSID exactly with the fixed network name; on a match the connect
		// activity takes over, otherwise a dialog offers the system Wi-Fi settings.
		if (NetUtil.getWifiSSID(getActivity()).equals("无线东莞DG-FREE")) {
			startActivity(new Intent(getActivity(), BaiConnectWifiActivity.class));
		} else {
			DialogUtil.showTipsDialog(getActivity(),
					"温馨提示",
					"亲，请先连接 无线东莞DG-FREE 再一键上网哦！", "去连接", "取消",
					new DialogUtil.OnConfirmListener() {

						@Override
						public void clickConfirm() {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
						}

						@Override
						public void clickCancel() {

						}
					});
		}
	}

	private void doLogin_click() {
		AutoConnectThread act = new AutoConnectThread();
		act.start();
	}

	private void signInForWifi() {
		// Without a usable network the toast is shown and no request is posted.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			return;
		} else {
			// Replaces the detecting HUD with a new one kept in mProgressHUD, so the dismiss
			// calls in the handler act on this dialog.
			mProgressHUD.dismiss();
			mProgressHUD = ProgressHUD.show(getActivity(), "正在登录WIFI");
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("username", "10000000000");
			params.addBodyParameter("password", "YOUR_PASSWORD");
			// String.valueOf turns a missing key into the text "null" instead of failing, so every
			// field is sent even when the redirect lacked it.
			params.addBodyParameter("wlanacname",
					String.valueOf(lstACPairMap.get("wlanacname")));
			params.addBodyParameter("wlanuserip",
					String.valueOf(lstACPairMap.get("wlanuserip")));
			params.addBodyParameter("ssid",
					String.valueOf(lstACPairMap.get("ssid"))); // 需要登录的wifi名称
			params.addBodyParameter("wlanacip",
					String.valueOf(lstACPairMap.get("wlanacip")));
			params.addBodyParameter("wlanapmac",
					String.valueOf(lstACPairMap.get("wlanapmac")));
			params.addBodyParameter("wlanuserfirsturl",
					String.valueOf(lstACPairMap.get("wlanuserfirsturl")));
			params.addBodyParameter("wlanparameter",
					String.valueOf(lstACPairMap.get("wlanparameter")));
			// The handler is passed along so the result of the request can come back as a message.
			new NetCallback(getActivity()).signForWifi(params, handler);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("111", "BaishangConFragment -- onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("111", "BaishangConFragment -- onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("111", "BaishangConFragment -- onStop");
	}

	/** 一键上网线程 **/
	public class AutoConnectThread extends Thread {

		/**
		 * Both branches build the same URL; appending the current time in milliseconds makes each
		 * request URL differ, e.g. time 1500 gives a query ending in time1500.
		 */
		public String getTestWebSite(int num) {
			if (num % 2 == 0)
				return "http://www.haosou.com?time" + new Date().getTime();
			else
				return "http://www.haosou.com?time" + new Date().getTime();
		}

		/**
		 * Sends one synchronous GET (the loop runs only for i = 0) and classifies the reply. A
		 * page with the meta-refresh marker means offline behind the portal, any other reply means
		 * already online, and a null stream or any exception leaves the starting ROUTEERROR value.
		 */
		public int testCanConnectInternet() {
			int checkNetFlag = NETWORK_STATUS_ROUTEERROR;
			try {
				String testWebUrl = "";
				HttpUtils http = new HttpUtils();
				for (int i = 0; i < 1; i++) {
					// 取得测试地址
					testWebUrl = getTestWebSite(i);
					ResponseStream responseStream = http.sendSync(
							HttpRequest.HttpMethod.GET, testWebUrl);
					if (responseStream != null) {
						String result = responseStream.readString();
						if (result
								.contains("</TITLE><META http-equiv=refresh content=")) {
							String strLocation = result.substring(
									result.indexOf(";URL=") + 5,
									result.indexOf("></HEAD><BODY>Success<A HREF=") - 1);
							// Everything after the first ? is the query string; with no ? indexOf
							// gives -1 and the whole location is kept.
							String strParameters = strLocation
									.substring(strLocation.indexOf("?") + 1);

							String[] arrParameterPairs = strParameters
									.split("&");
							// Each a=b pair is stored. A pair without = makes paraPair[1] throw,
							// which the outer catch turns into ROUTEERROR, and a value containing
							// = keeps only the part before its second =.
							for (int j = 0; j < arrParameterPairs.length; j++) {
								String[] paraPair = arrParameterPairs[j]
										.split("=");
								// 添加url参数
								lstACPairMap.put(paraPair[0], paraPair[1]);
							}
							checkNetFlag = NETWORK_STATUS_OFFLINE;
						} else {
							checkNetFlag = NETWORK_STATUS_ONLINE_HASLOGON;
						}
						break;
					}
				}
			} catch (Exception e) {
			}
			return checkNetFlag;
		}

		@Override
		public void run() {
			// A thread that fails to get the lock sends no message. START is posted before the
			// result code so the HUD exists when the result dismisses it.
			if (lock.tryLock()) {
				int status = NETWORK_STATUS_START;
				handler.sendEmptyMessage(status);
				status = testCanConnectInternet();
				handler.sendEmptyMessage(status);
				lock.unlock();
			}
		}
	}
}
