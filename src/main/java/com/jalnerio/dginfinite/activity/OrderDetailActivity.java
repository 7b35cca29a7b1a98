/*
 * Shows one order's details: status, order time, total price with a delivery-fee note, shop,
 * contact, phone, address, the latest remark for its current status, and its items. The data comes
 * either as an OrderEntity plus item list passed in the intent or, when those are missing, from a
 * server query by the "ordercode" extra through OrderCallback, whose reply arrives on MyHandler.
 * Both paths end in initOrderData, which needs orderEntity and orderItemList set and the views
 * bound by initViews.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.OrderDetailListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.entity.OrderItemEntity;
import com.jalnerio.dginfinite.entity.OrderStatusLogEntity;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static String TAG = "OrderDetailActivity";
	private TextView detail_just_status_lv;
	private TextView detail_just_time_lv;
	private TextView detail_just_totalprice_lv;
	private TextView detail_just_shop_lv;
	private TextView detail_just_contact_lv;
	private TextView detail_just_phone_lv;
	private TextView detail_just_address_lv;
	private TextView order_mark_tv;

	private Button order_detail_back_btn;
	private ListView order_detail_lv;
	
	/**
	 * Items shown in order_detail_lv; replaced from the intent in initData, or from the fetched
	 * order in the handler.
	 */
	private List<OrderItemEntity> orderItemList = new ArrayList<OrderItemEntity>();
	private OrderEntity orderEntity = null;
	private OrderDetailListAdapter adapter;	
	/**
	 * Loading dialog for the server query; the handler dismisses it on any reply.
	 */
	private Dialog progressDialog;
	private String source_from;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on that thread and may
	 * update views.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Order code read from the intent; used only on the query path.
	 */
	private String ordercode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);
		// Views must be bound before initData, because it may render into them at once.
		initViews();
		initData();
	}

	private void initViews() {
		detail_just_status_lv = (TextView) findViewById(R.id.detail_just_status_lv);
		detail_just_time_lv = (TextView) findViewById(R.id.detail_just_time_lv);
		detail_just_totalprice_lv = (TextView) findViewById(R.id.detail_just_totalprice_lv);
		detail_just_shop_lv = (TextView) findViewById(R.id.detail_just_shop_lv);
		detail_just_contact_lv = (TextView) findViewById(R.id.detail_just_contact_lv);
		detail_just_phone_lv = (TextView) findViewById(R.id.detail_just_phone_lv);
		detail_just_address_lv = (TextView) findViewById(R.id.detail_just_address_lv);
		order_mark_tv = (TextView) findViewById(R.id.order_mark_tv);

		order_detail_back_btn = (Button) findViewById(R.id.order_detail_back_btn);
		order_detail_lv = (ListView) findViewById(R.id.order_detail_lv);
		order_detail_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();				
			}
		});

	}
	
	private void initData() {
		orderEntity = (OrderEntity) getIntent()
				.getSerializableExtra("orderEntity");
		orderItemList = (List<OrderItemEntity>) getIntent()
				.getSerializableExtra("orderItemList");
		// Both extras are required; an order passed with an empty item list is treated as missing
		// and fetched again by code.
		if (orderEntity != null && !IsEmptyOrNull.isNullOrEmpty(orderItemList)) {// 对象传入的方式跳转
			initOrderData();
		} else {
			// source_from set here is read again from the intent by initOrderData, so either path
			// shows the same status text.
			ordercode = getIntent().getStringExtra("ordercode");
			source_from = getIntent().getStringExtra("fragment");
			getOrderInfo();
		}
	}
	
	
	private void getOrderInfo(){
		// Without a network only a toast appears and the detail views stay empty.
		if (!hasNetBeforeCall()) { // 无网络连接
			this.toast(this.getResources().getString(R.string.has_no_net));
		} else { // 请求网络数据
			// The dialog is shown before the request so the handler can dismiss it when the reply
			// arrives.
			progressDialog = PublishProgressDialog.createLoadingDialog(
					mContext, "正在获取订单...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("ordercode", ordercode);
			// The result is delivered as a Message to mHandler, not returned here.
			new OrderCallback(mContext).queryOneOrderInfo(
					params, mHandler);
		}
		
	}
	
	private void initOrderData(){
		// A missing "fragment" (a message about a new order) reads as "null"; unknown values leave
		// the status text unchanged.
		source_from = String.valueOf(getIntent().getStringExtra("fragment"));
		Log.e(TAG,"来源于:"+source_from);
		// Maps the opening tab to the status text: just_order, sending, finished or closed.
		if (source_from.equals("just_order")) {
			detail_just_status_lv.setText("订单状态:刚下单");
		} else if (source_from.equals("sending")) {
			detail_just_status_lv.setText("订单状态:派送中");
		} else if (source_from.equals("finished")) {
			detail_just_status_lv.setText("订单状态:已完成");

		} else if (source_from.equals("closed")) {
			detail_just_status_lv.setText("订单状态:已关闭");
		}
		// orderdate must be a numeric string; Long.parseLong throws NumberFormatException
		// otherwise, including for null.
		detail_just_time_lv.setText("下单时间:"
				+ DateUtil.formatter("yyyy-MM-dd HH:mm",
						Long.parseLong(orderEntity.getOrderdate())));
		// Example: send_money 0.0 gives "总价:…元(免送餐费)", while 5.0 gives "总价:…元(含送餐费5.0元)".
		if (orderEntity.getSend_money() == 0.0) {// 送餐费 == 0 时为免送餐费,就不用在下面再显示送餐费
			detail_just_totalprice_lv
					.setText("总价:" + orderEntity.getTotalmoney()
							+ "元(免送餐费)");
		} else {
			detail_just_totalprice_lv.setText("总价:"
					+ orderEntity.getTotalmoney() + "元(含送餐费"
					+ orderEntity.getSend_money() + "元)");
		}

		detail_just_shop_lv.setText("商家:" + orderEntity.getBusinesstruename());
		detail_just_contact_lv.setText("联系人:"
				+ orderEntity.getConstractname());
		detail_just_phone_lv.setText("联系电话:" + orderEntity.getMobile());
		detail_just_address_lv.setText("派送地址:" + orderEntity.getAddress());
		order_mark_tv.setText("备注:" + getOrderMark(orderEntity));
		// A new adapter is built on each call, so rendering again replaces the list contents.
		adapter = new OrderDetailListAdapter(mContext, orderItemList);
		order_detail_lv.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 获取某条订单中最后一条订单状态的备注信息
	 */
	private String getOrderMark(OrderEntity orderEntity) {
		String mark = "";
		// The loop keeps overwriting mark, so the last log entry whose status equals the current
		// one wins, and "" is returned with no logs or no match. Example: entries (1,"a"),
		// (2,"b"), (1,"c") with status "1" give "c". orderStatus must be non-null when logs exist,
		// or equals throws NullPointerException.
		String orderStatus = orderEntity.getOrderstatus();
		if (!IsEmptyOrNull.isNullOrEmpty(orderEntity
				.getOrderStatusLogEntitys())) {
			for (int i = 0; i < orderEntity.getOrderStatusLogEntitys().size(); i++) {
				OrderStatusLogEntity orderStatusLogEntity = orderEntity
						.getOrderStatusLogEntitys().get(i);
				if (orderStatus.equals(orderStatusLogEntity.getOrderstatus())) {
					mark = orderStatusLogEntity.getMark();
				}
			}
			return mark;
		} else {
			return mark;
		}

	}

	/**
	 * 设置消息Handler的方法
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Dismissed before the switch so the dialog closes on success, on failure and on any
			// other what value.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// The only what value handled; other messages just close the dialog.
			case 1996619797: // 获取当前列表订单
				if (b.getInt("code") == 1) {// 获取成功
					List<OrderEntity> orderList = (List<OrderEntity>) b
							.getSerializable("orderList");
					// Exactly one order is expected; zero orders or several show the failure
					// toast.
					if (orderList != null && orderList.size() == 1) {
						orderEntity = orderList.get(0);
						// The items come from the fetched order itself rather than from the
						// intent.
						orderItemList = orderEntity
								.getOrderItemEntitys();
						initOrderData();
					} else {
						Toast.makeText(mContext, "订单数据查询失败！",
								Toast.LENGTH_LONG).show();
					}

				} else if (b.getInt("code") == 0) {
					OrderDetailActivity.this.toast(OrderDetailActivity.this
							.getResources().getString(R.string.has_no_net));
				} else { // 出现未知错误
					Toast.makeText(mContext, b.getString("message"),
							Toast.LENGTH_LONG).show();
				}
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
