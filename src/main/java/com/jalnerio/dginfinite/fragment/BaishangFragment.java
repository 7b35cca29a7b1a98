/*
 * Hosts either BaishangConFragment or BaishangNavFragment in one container and chooses between
 * them from the current network. On start, and when shown while hasInitialized is false, checkView
 * reads the connection. Off the fixed SSID it shows the nav page, with no network the con page,
 * and on that SSID it starts AutoConnectThread. The thread stores the probe result in status and
 * posts 1006 to mHandler, which shows the con page for the offline result and the nav page for any
 * other. switchContent hides the current page and adds or shows the target, tracking it in
 * mContent.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.utils.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 百上页面
 */
public class BaishangFragment extends BaseFragment implements
		View.OnClickListener {

	public static final int NETWORK_STATUS_UNKNOWN = 1000;
	public static final int NETWORK_STATUS_OFFLINE = 1001;
	public static final int NETWORK_STATUS_ROUTEERROR = 1002;
	public static final int NETWORK_STATUS_ONLINE_HASLOGON = 1003;
	public static final int NETWORK_STATUS_START = 1004;

	/**
	 * Fragment currently shown in baishang_main_lay; switchContent compares against it and updates
	 * it.
	 */
	private Fragment mContent;
	private Fragment bsConFragment, bsNavFragment;
	private Lock lock = new ReentrantLock();
	private Map<String, String> lstACPairMap = new HashMap<String, String>();
	/**
	 * Result of the latest probe, written by the worker thread just before it posts 1006 and read
	 * by mHandler.
	 */
	private int status = -1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1006:
				// Skips the switch when the probe finishes after this fragment is no longer
				// attached to its activity.
				if (!isAdded()) {
					break;
				}
				if (status == NETWORK_STATUS_OFFLINE) {
					if (bsConFragment == null) {
						bsConFragment = new BaishangConFragment();
					}
					switchContent(bsConFragment);
				} else {
					if (bsNavFragment == null) {
						bsNavFragment = new BaishangNavFragment();
					}
					switchContent(bsNavFragment);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baishang_main, container,
				false);
		initView(view);
		return view;
	}

	/**
	 * Adds the con page as the first child and records it in mContent so the first switch hides
	 * it; commitAllowingStateLoss lets the commit go through even after state has been saved.
	 */
	private void initView(View view) {
		FragmentTransaction mFragementTransaction = getFragmentManager()
				.beginTransaction();
		bsConFragment = new BaishangConFragment();
		mContent = bsConFragment;
		mFragementTransaction.add(R.id.baishang_main_lay, bsConFragment);
		mFragementTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onStart() {
		super.onStart();
		checkView();
		Log.e("111", "BaishangFragment -- onStart");
	}

	// 检测WiFi是否需要登陆
	private void checkView() {
		if (NetUtil.isNetworkAvailable(getActivity())) {
			String SSID = NetUtil.getWifiSSID(getActivity());
			// Only Wi-Fi on the fixed SSID needs the probe; mobile data or any other Wi-Fi goes
			// straight to the nav page.
			if (NetUtil.isWifi(getActivity()) && SSID.equals("无线东莞DG-FREE")) {
				checkNet();
			} else {
				if (bsNavFragment == null) {
					bsNavFragment = new BaishangNavFragment();
				}
				switchContent(bsNavFragment);
			}
		} else {
			switchContent(bsConFragment);
			if (bsConFragment == null) {
				bsConFragment = new BaishangConFragment();
			}
		}
	}

	/**
	 * Does nothing when to is already current. A target not yet added is added to the container
	 * and an added one is only shown, so each page is added once and keeps its state while hidden.
	 * For example, with con shown, switchContent(nav) hides con and adds nav; a later
	 * switchContent(con) hides nav and shows con.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(mContent)
						.add(R.id.baishang_main_lay, to).commitAllowingStateLoss();
			} else {
				transaction.hide(mContent).show(to).commitAllowingStateLoss();
			}
			mContent = to;
		}
	}

	@Override
	public void onClick(View view) {

	}

	private void checkNet() {
		AutoConnectThread act = new AutoConnectThread();
		act.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtils.e("setUserVisibleHint:" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		// Re-runs the network check each time the page becomes visible while hasInitialized is
		// false.
		if (isVisibleToUser && !hasInitialized) {
			checkView();
		}
	}

	private boolean hasInitialized = false;

	/** 一键上网线程 **/
	public class AutoConnectThread extends Thread {

		public String getTestWebSite(int num) {
			if (num % 2 == 0)
				return "http://www.haosou.com?time" + new Date().getTime();
			else
				return "http://www.haosou.com?time" + new Date().getTime();
		}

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
									result.indexOf("></HEAD><BODY>") - 1);
							String strParameters = strLocation
									.substring(strLocation.indexOf("?") + 1);

							String[] arrParameterPairs = strParameters
									.split("&");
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
			// A thread started while another probe holds the lock returns without posting, so
			// mHandler switches once per finished probe.
			if (lock.tryLock()) {
				status = testCanConnectInternet();
				mHandler.sendEmptyMessage(1006);
				lock.unlock();
			}
		}
	}
}
