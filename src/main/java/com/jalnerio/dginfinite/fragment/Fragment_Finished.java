/*
 * Shows finished orders in a CustomListView with pull-to-refresh and load-more, one page per
 * request. getUserFinished sends the page number, finished status and page size through
 * OrderCallback.queryOrders. The reply returns to MyHandler, which replaces the list for page 1 or
 * appends later pages and advances currentPage only when rows arrive. Loading starts in onStart,
 * which resets to page 1 and re-arms the loading dialog, so the list reloads every time the
 * fragment starts. Tapping a row with items opens ToEvaluationActivity with the order and its
 * items.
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
import com.jalnerio.dginfinite.activity.ToEvaluationActivity;
import com.jalnerio.dginfinite.adapter.FinishedOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Finished extends Fragment implements AdapterView.OnItemClickListener{
	private static String TAG = "Fragment_Finished";
	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, where handleMessage
	 * runs.
	 */
	private MyHandler mHandler = new MyHandler();
	private Dialog progressDialog;
	/**
	 * The next page to request, counting from 1. onStart and pull-to-refresh set it back to 1.
	 */
	private int currentPage = 1;
	private CustomListView order_finished_lv;
	private List<OrderEntity> finishedOrderList = new ArrayList<OrderEntity>();
	private FinishedOrderListAdapter finishedOrderListAdapter;
	/**
	 * Set to true again in each onStart, so every start shows the loading dialog for its first
	 * request.
	 */
	private boolean isInit = true;
	private SharedPreferences userPreferences;
	
	/**
	 * Index into finishedOrderList of the row last tapped, or -1 before any tap.
	 */
	private int thisPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_finished, null);
		mContext = getActivity();
		initViews(view);
		initDate();
		Log.e(TAG, "onCreateView");
		return view;
	}
	
	/**
	 * Only binds the adapter. The first request is made in onStart, which runs after onCreateView.
	 */
	private void initDate(){
		this.userPreferences = this.mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		
		finishedOrderListAdapter = new FinishedOrderListAdapter(mContext, finishedOrderList);
		order_finished_lv.setAdapter(finishedOrderListAdapter);
	}
	
	private void initViews(View view) {
		order_finished_lv = (CustomListView) view.findViewById(R.id.order_finished_lv);
		order_finished_lv.setOnItemClickListener(this);
		
		order_finished_lv.setMoveToFirstItemAfterRefresh(false);
		order_finished_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Page 1 makes the handler replace the list rather than append to it.
				currentPage = 1;
				getUserFinished();
			}
		});
		order_finished_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				getUserFinished();
			}
		});
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are offset by one from finishedOrderList, so position 1 maps to index 0.
		thisPosition = position-1;
		if (IsEmptyOrNull.isNullOrEmpty(finishedOrderList.get(thisPosition).getOrderItemEntitys())) {
			Log.e(TAG, "没有订单。。。。");
			return ;
		}else {
			Intent intent = new Intent(mContext, ToEvaluationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fragment", "finished");
			bundle.putSerializable("orderEntity", finishedOrderList.get(thisPosition));
			// The cast requires the item list's runtime class to be Serializable.
			bundle.putSerializable("orderItemList", (Serializable)finishedOrderList.get(thisPosition).getOrderItemEntitys());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
	
	private void getUserFinished(){
		// Without a network, both indicators are stopped so neither stays pending.
		if (!hasNetBeforeCall()) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.has_no_net), Toast.LENGTH_LONG).show();
			order_finished_lv.onRefreshComplete();
			order_finished_lv.onLoadMoreComplete();
			return;
		}
		// A new dialog is created for each onStart, because onStart sets isInit back to true.
		if (isInit) {
			this.progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取订单...");
			this.progressDialog.show();
		}
		isInit = false;
		
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		params.addQueryStringParameter("currPage", currentPage + "");
		params.addQueryStringParameter("someOrderStatus", Constants.ORDER_STATUS_FINISHED);
		params.addQueryStringParameter("pageSize", Constants.PASG_SIZE+"");
		
		OrderCallback orderCallback = new OrderCallback(mContext);
		orderCallback.queryOrders(params, mHandler);
	}
	
	/**
	 * Boxes the NetStatusUtil network check result as a Boolean.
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

			// Dismissed on every message, whatever the result.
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
						finishedOrderList.clear();
						finishedOrderList.addAll((List<OrderEntity>)b.getSerializable("orderList"));
						// An empty first page still refreshes the adapter so old rows disappear.
						// It tells the user there are no orders awaiting evaluation and leaves
						// currentPage at 1.
						if (finishedOrderList.size() == 0) {
							finishedOrderListAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "您暂未有待评价的订单", Toast.LENGTH_LONG).show();
						}else {
							finishedOrderListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}else {
						List<OrderEntity> temp = (List<OrderEntity>) b.getSerializable("orderList");
						// An empty later page leaves both the list and currentPage unchanged, so
						// the next load-more asks for the same page.
						if (temp.size()>0) {
							finishedOrderList.addAll(temp);
							finishedOrderListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code")==0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failure), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
				}
				
				// isInit is cleared before every request, so a reply completes both indicators.
				if (!isInit) {
					order_finished_lv.onRefreshComplete();
					order_finished_lv.onLoadMoreComplete();
				}
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");
		// Returning from ToEvaluationActivity restarts this fragment, so the reset here reloads
		// page 1 with a loading dialog. Example: after two pages currentPage is 3, and onStart
		// sets it back to 1 and replaces the list.
		isInit = true;
		currentPage = 1;
		getUserFinished();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

}
