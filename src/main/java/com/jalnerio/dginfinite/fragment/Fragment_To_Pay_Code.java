/*
 * Loads and lists the user's orders whose status is Constants.ORDER_STATUS_JUST_ORDER. Each view
 * creation registers UserLoginReceiver, reads sessionId from the "user" preferences and requests
 * page currentPage of the orders. It then binds JustOrderListAdapter to justOrderList. MyHandler
 * closes the loading dialog and, on code 1, replaces the list contents and refreshes the adapter.
 * A 901 reply first starts the login service and then, if that already happened, opens
 * LoginActivity. A login-success broadcast requests the orders again.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.adapter.JustOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Fragment_To_Pay_Code extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView order_just_order_lv;
	private Context mContext;
	private UserLoginReceiver userLoginReceiver;
	private MyHandler mHandler = new MyHandler();
	private SharedPreferences userPreferences;
	/**
	 * Sent as currPage; nothing shown changes it, so every request asks for page 1.
	 */
	private int currentPage = 1;
	/**
	 * 0 lets a 901 reply start the login service; it becomes 1 after that attempt and returns to 0
	 * on a code 1 reply.
	 */
	private int loginCount = 0;// 重新登录标示
	private JustOrderListAdapter orderListAdapter;
	/**
	 * The adapter holds this same list object, so MyHandler changes its contents in place rather
	 * than assigning a new list.
	 */
	private List<OrderEntity> justOrderList = new ArrayList<OrderEntity>();
	private Dialog progressDialog;
	private static String TAG = "Fragment_Just_Order";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_just_order, null);
		mContext = getActivity();
		initViews(view);
		initDate();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (userLoginReceiver != null) {
			mContext.unregisterReceiver(userLoginReceiver);
			userLoginReceiver = null;
		}
	}

	private void initDate() {
		// The receiver is registered on each view creation and unregistered in onDestroyView.
		initReceiver();
		userPreferences = mContext.getSharedPreferences("user",
				mContext.MODE_PRIVATE);
		// The request is sent before the adapter exists, but MyHandler was created on this main
		// thread and handles its messages there. So the reply cannot run notifyDataSetChanged
		// until onCreateView has returned with the adapter set.
		getUserJustOrder();
		orderListAdapter=new JustOrderListAdapter(mContext, justOrderList);
		order_just_order_lv.setAdapter(orderListAdapter);
	}

	private void initViews(View view) {
		order_just_order_lv = (ListView) view
				.findViewById(R.id.order_just_order_lv);
		order_just_order_lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void getUserJustOrder() {
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在获取您的订单");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		params.addHeader("Cookie",
				"JSESSIONID=" + userPreferences.getString("sessionId", ""));
		params.addQueryStringParameter("currPage", currentPage + "");
		params.addQueryStringParameter("someOrderStatus",
				Constants.ORDER_STATUS_JUST_ORDER);
		params.addQueryStringParameter("pageSize", Constants.PASG_SIZE + "");
		new OrderCallback(mContext).queryOrders(params, mHandler);
	}

	private void initReceiver() {
		userLoginReceiver = new UserLoginReceiver();
		IntentFilter mFilter = new IntentFilter();
		// 用户登录成功
		mFilter.addAction("user_login_success");
		// 用户登录失败
		mFilter.addAction("user_login_fail");
		mFilter.addAction("user_login_time_out");
		mContext.registerReceiver(userLoginReceiver, mFilter);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (progressDialog != null) {// 关闭加载进度框
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996619797:
				if (b.getInt("code") == 1) {
					// Clearing before addAll replaces the rows instead of appending, which fits
					// requesting page 1 each time.
					justOrderList.clear();
					loginCount = 0;
					// Code 1 requires "orderList" in the Bundle; addAll throws
					// NullPointerException if it is missing.
					justOrderList.addAll((Collection<? extends OrderEntity>) b
							.getSerializable("orderList"));
					// The adapter is refreshed in both branches so an empty reply also clears rows
					// shown earlier.
					if (justOrderList.size() == 0) {// 暂无数据
						orderListAdapter.notifyDataSetChanged();
						Toast.makeText(mContext, "您暂未有正在派送的订单",
								Toast.LENGTH_LONG).show();
					} else {
						orderListAdapter.notifyDataSetChanged();
						Log.e(TAG, "orderList.size()==" + justOrderList.size());
					}
				} else {
					if (b.getInt("code") == 0) {// 通信错误
						Toast.makeText(mContext, "通信错误", Toast.LENGTH_LONG)
								.show();
					} else if (b.getInt("code") == 901) {// 未登录
						// The first 901 starts the login service, whose broadcast reaches
						// UserLoginReceiver; a second 901 before any code 1 reply opens
						// LoginActivity.
						if (loginCount == 0) {
							loginCount = 1;
							Intent service = new Intent(
									"com.jalnerio.dginfinite.service.LoginService").setPackage(mContext.getPackageName());
							mContext.startService(service);
						} else {// 已发过广播，但登录失败，需要登录一次
							Intent login = new Intent(mContext,
									LoginActivity.class);
							startActivity(login);
						}
					} else {// 其他情况
						// For any code other than 0, 1 and 901, the server's "message" string is
						// shown as given.
						Toast.makeText(mContext, b.getString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Failure and timeout broadcasts both open LoginActivity; loginCount is not reset here, only
	 * by a code 1 reply.
	 */
	public class UserLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("user_login_success")) {
				// Login success reloads the orders.
				Log.e(TAG, "登录成功");
				getUserJustOrder();
			} else if (intent.getAction().equals("user_login_fail")) {
				Log.e(TAG, "登录失败");
				Intent login = new Intent(mContext, LoginActivity.class);
				startActivity(login);
			} else if (intent.getAction().equals("user_login_time_out")) {
				Log.e(TAG, "登录超时");
				Intent login = new Intent(mContext, LoginActivity.class);
				startActivity(login);
			}
		}
	}

}
