/*
 * Lists the user's orders that have the just-ordered status, with pull-to-refresh and load-more.
 * Each onStart resets to page 1 and asks OrderCallback for orders; OrderCallback answers MyHandler
 * with code, message and orderList in the bundle. A page-1 reply replaces justOrderList and later
 * pages extend it, with currentPage advancing only when a page brings orders. isInit makes the
 * first request that goes out show a loading dialog.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.OrderDetailActivity;
import com.jalnerio.dginfinite.adapter.JustOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Just_Order extends Fragment implements AdapterView.OnItemClickListener {

	private static String TAG = "Fragment_Just_Order";
	private CustomListView order_just_order_lv;
	private JustOrderListAdapter orderListAdapter;
	private Context mContext;
	private Dialog progressDialog;
	private MyHandler mHandler = new MyHandler();
	private int currentPage = 1;
	/**
	 * Shared with the adapter created once in initDate; the handler changes it in place and then
	 * notifies.
	 */
	private List<OrderEntity> justOrderList = new ArrayList<OrderEntity>();// 订单列表
	private SharedPreferences userPreferences;
	private boolean isInit = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_just_order, null);
		mContext = getActivity();
		initViews(view);
		// Must run after initViews, because it sets the adapter on the list view found there.
		initDate();
		return view;
	}

	private void initDate() {
		userPreferences = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		orderListAdapter = new JustOrderListAdapter(mContext, justOrderList);
		order_just_order_lv.setAdapter(orderListAdapter);
	}

	private void initViews(View view) {
		order_just_order_lv = (CustomListView) view.findViewById(R.id.order_just_order_lv);
		order_just_order_lv.setOnItemClickListener(this);
		order_just_order_lv.setMoveToFirstItemAfterRefresh(false);
		order_just_order_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Resetting to page 1 makes the reply replace the list.
				currentPage = 1;
				getUserJustOrder();
			}
		});
		
		order_just_order_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// currentPage already points at the next page not yet loaded.
				getUserJustOrder();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996619797:// 获取订单
				if (b.getInt("code") == 1) {
					// An empty first page shows a toast and leaves currentPage at 1. Example: page
					// 1 returns 10 orders, so currentPage becomes 2; a load-more that returns none
					// leaves it at 2, so the next load-more asks for page 2 again.
					if (currentPage == 1) {
						justOrderList.clear();
						justOrderList.addAll((List<OrderEntity>) b
								.getSerializable("orderList"));
						if (justOrderList.size() == 0) {
							orderListAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "您还没有新的订单",
									Toast.LENGTH_LONG).show();
						} else {
							orderListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					} else {
						List<OrderEntity> orderList = (List<OrderEntity>) b
								.getSerializable("orderList");
						if (orderList.size() > 0) {
							justOrderList.addAll(orderList);
							orderListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.request_failure),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, b.getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// isInit is cleared before a request is sent, so replies to requests made here
				// reach this. Both indicators are stopped because the reply does not say whether a
				// refresh or a load-more started it.
				if (!isInit) {
					order_just_order_lv.onRefreshComplete();
					order_just_order_lv.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted from the click position, so position 1 maps to the first order. Orders
		// whose item list is null or empty are only logged.
		if (IsEmptyOrNull.isNullOrEmpty(justOrderList.get(position - 1)
				.getOrderItemEntitys())) {
			Log.e(TAG, " position == " + position + "，没有订单。。。。");
		} else {
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "just_order");
			bundle.putSerializable("orderEntity", justOrderList.get(position-1));
			bundle.putSerializable("orderItemList",
					(Serializable) justOrderList.get(position - 1)
							.getOrderItemEntitys());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void getUserJustOrder() {
		// With no network both indicators are stopped so the list does not keep spinning, and
		// currentPage is left unchanged.
		if (!hasNetBeforeCall()) { // 判断是否有网络 如果没有网络则不调用网络获取数据
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.has_no_net),
					Toast.LENGTH_LONG).show();
			order_just_order_lv.onRefreshComplete();
			order_just_order_lv.onLoadMoreComplete();
		} else {
			if (isInit) {
				progressDialog = PublishProgressDialog
						.createLoadingDialog(mContext, "正在获取订单...");
				progressDialog.show();
			}
			// Cleared before the request, so later calls skip the dialog.
			isInit = false;
			RequestParams params = new RequestParams(); // 封装请求参数
			params.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("currPage", currentPage + "");
			params.addQueryStringParameter("someOrderStatus",
					Constants.ORDER_STATUS_JUST_ORDER);
			params.addQueryStringParameter("pageSize", Constants.PASG_SIZE + "");
			OrderCallback orderCallback = new OrderCallback(mContext);
			orderCallback.queryOrders(params, mHandler);
		}
	}
	
	protected Boolean hasNetBeforeCall() {
		if (!NetStatusUtil.getInstance(mContext).checkNetworkInfo()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
		getUserJustOrder();
	}

}
