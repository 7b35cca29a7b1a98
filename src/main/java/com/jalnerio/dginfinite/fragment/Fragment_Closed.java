/*
 * Shows closed orders in a CustomListView with pull-to-refresh and load-more, one page per
 * request. getUserClosedOrder sends the page number, closed status and page size through
 * OrderCallback.queryOrders. The reply comes back to MyHandler, which replaces the list for page 1
 * or appends later pages. currentPage advances only when rows arrive. The first page is requested
 * from onCreateView, and only that first request shows a loading dialog. Tapping a row with items
 * opens OrderDetailActivity with the order and its item list.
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
import com.jalnerio.dginfinite.adapter.ClosedOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Closed extends Fragment implements AdapterView.OnItemClickListener{
	private static String TAG = "Fragment_Closed";
	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
	 * where handleMessage then runs.
	 */
	private MyHandler mHandler = new MyHandler();
	private Dialog progressDialog;
	/**
	 * The next page to request, counting from 1. A pull-to-refresh sets it back to 1.
	 */
	private int currentPage = 1;
	private CustomListView order_closed_lv;
	private List<OrderEntity> closedOrderList = new ArrayList<OrderEntity>();
	private ClosedOrderListAdapter closedOrderListAdapter;
	/**
	 * True until the first request is sent, so the loading dialog appears only for that one
	 * request.
	 */
	private boolean isInit = true;
	private SharedPreferences userPreferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_closed, null);
		this.mContext = getActivity();
		this.initViews(view);
		// initDate needs order_closed_lv from initViews, so the order of these calls matters.
		this.initDate();
		return view;
	}
	
	private void initDate(){
		this.userPreferences = this.mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		closedOrderListAdapter = new ClosedOrderListAdapter(mContext, closedOrderList);
		order_closed_lv.setAdapter(closedOrderListAdapter);
		
		this.getUserClosedOrder();
	}
	
	private void initViews(View view) {
		order_closed_lv = (CustomListView) view.findViewById(R.id.order_closed_lv);
		order_closed_lv.setOnItemClickListener(this);
		
		order_closed_lv.setMoveToFirstItemAfterRefresh(false);
		order_closed_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Resetting to page 1 makes the handler replace the list instead of appending.
				currentPage = 1;
				getUserClosedOrder();
			}
		});
		order_closed_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// Requests whatever page currentPage holds after the last successful reply.
				getUserClosedOrder();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are offset by one from closedOrderList, so position 3 reads index 2.
		// Orders whose item list is null or empty are ignored.
		if (IsEmptyOrNull.isNullOrEmpty(closedOrderList.get(position-1).getOrderItemEntitys())) {
			Log.e(TAG, "没有订单。。。。");
			return ;
		}else {
			Intent intent = new Intent(mContext, OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "closed");
			bundle.putSerializable("orderEntity", closedOrderList.get(position-1));
			// The cast requires the item list's runtime class to be Serializable, or
			// putSerializable fails.
			bundle.putSerializable("orderItemList", (Serializable)closedOrderList.get(position-1).getOrderItemEntitys());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	private void getUserClosedOrder(){
		// With no network, both indicators are stopped so neither a refresh nor a load-more stays
		// pending.
		if (!hasNetBeforeCall()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.has_no_net), Toast.LENGTH_LONG).show();
			order_closed_lv.onRefreshComplete();
			order_closed_lv.onLoadMoreComplete();
			return;
		}
		if (isInit) {
			this.progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取订单...");
			this.progressDialog.show();
		}
		// Cleared even when no dialog was shown, so later refreshes and loads run without one.
		isInit = false;
		
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		params.addQueryStringParameter("currPage", currentPage + "");
		params.addQueryStringParameter("someOrderStatus", Constants.ORDER_STATUS_CLOSED);
		params.addQueryStringParameter("pageSize", Constants.PASG_SIZE+"");
		
		OrderCallback orderCallback = new OrderCallback(mContext);
		orderCallback.queryOrders(params, mHandler);
	}
	
	/**
	 * Reports the NetStatusUtil network check as a boxed Boolean. Callers unbox it in the if test.
	 */
	protected Boolean hasNetBeforeCall() {
		if (!NetStatusUtil.getInstance(mContext).checkNetworkInfo()) {
			return false;
		} else {
			return true;
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();

			// The dialog is dismissed on every message, whatever the result.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// result of the order query
			case 1996619797:
				// Code 1 carries rows in "orderList", code 0 shows a generic failure and any other
				// code shows the server's "message".
				if (b.getInt("code") == 1) {
					if (currentPage == 1) {
						closedOrderList.clear();
						closedOrderList.addAll((List<OrderEntity>)b.getSerializable("orderList"));
						closedOrderListAdapter.notifyDataSetChanged();
						// An empty first page leaves currentPage at 1, so the next load-more asks
						// for page 1 again. Example: page 1 returns 10 rows and currentPage
						// becomes 2; a load-more returning 0 rows keeps it at 2.
						if (closedOrderList.size() != 0) {
							currentPage++;
						}
					}else {
						List<OrderEntity> temp = (List<OrderEntity>) b.getSerializable("orderList");
						if (temp.size()>0) {
							closedOrderList.addAll(temp);
							closedOrderListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code")==0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failure), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
				}
				
				// isInit is cleared before any request is sent, so a reply completes both the
				// refresh and load-more indicators.
				if (!isInit) {
					order_closed_lv.onRefreshComplete();
					order_closed_lv.onLoadMoreComplete();
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
