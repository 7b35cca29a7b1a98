/*
 * Shows one order's details and lets the user rate it and leave a comment. The order and its item
 * list come from the launching intent; if either is missing, the order code from the intent is
 * sent to the server and the screen is filled once the reply reaches the handler. The order query
 * and the evaluation submit both reply through the same MyHandler, which dismisses the shared
 * progress dialog and then switches on the message's what value. initOrderData reads both
 * orderEntity and orderItemList, so it must run only after both are set.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.OrderDetailListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.entity.OrderItemEntity;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.ScrollAndListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @className：ToEvaluationActivity
 *
 * @description：去评价页面
 */
public class ToEvaluationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private static String TAG = "ToEvaluationActivity";
	
	//下单时间、订单状态、总金额、商家店名、联系人、联系电话
	private TextView evaluation_time_tv,evaluation_status_tv,evaluation_totalprice_tv,evaluation_shop_tv,evaluation_contact_tv,evaluation_phone_tv; 
	//派送地址、返回、评价提交按钮
	private TextView evaluation_address_tv;
	private Button evaluation_back_btn, comit_confirm_btn;
	//评论内容输入
	private EditText evaluation_content_et;
	//总体评分。菜品评分、送餐速度
	private RatingBar finished_total_rate, finished_food_rate, finished_speed_rate;
	private LinearLayout to_evaluation_lay;
	private ListView evaluation_list_lv;										//订单列表ListView
	private OrderDetailListAdapter adapter;										//订单详情界面订单列表适配器
	/**
	 * Replaced by initData from the intent, or by the handler from the queried order, so the
	 * initial empty list does not last.
	 */
	private List<OrderItemEntity> orderItemList = new ArrayList<OrderItemEntity>();	//订单详细列表
	/**
	 * Null until initData reads the intent extra or the query reply sets it; the submit button
	 * reads its order code.
	 */
	private OrderEntity orderEntity = null;
	/**
	 * Created during field initialisation on the main thread, so results that callbacks post here
	 * are handled on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Holds the loading dialog shown last; the handler dismisses it on every reply.
	 */
	private Dialog progressDialog;
	/**
	 * Set only when the intent has no usable order, and then sent as the query parameter.
	 */
	private String ordercode;
	/**
	 * Taken from the "fragment" extra; initOrderData uses it to choose the status label.
	 */
	private String source_from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up widgets, and the widgets must exist
		// before listeners and data touch them.
		setContentView(R.layout.activity_order_detail_finished);
		initViews();
		bindListener();
		initData();
	}
	
	/**
	 * findview初始化
	 */
	private void initViews() {
		evaluation_time_tv = (TextView) findViewById(R.id.evaluation_time_tv);
		evaluation_status_tv = (TextView) findViewById(R.id.evaluation_status_tv);
		evaluation_totalprice_tv = (TextView) findViewById(R.id.evaluation_totalprice_tv);
		evaluation_shop_tv = (TextView) findViewById(R.id.evaluation_shop_tv);
		evaluation_contact_tv = (TextView) findViewById(R.id.evaluation_contact_tv);
		evaluation_phone_tv = (TextView) findViewById(R.id.evaluation_phone_tv);
		evaluation_address_tv = (TextView) findViewById(R.id.evaluation_address_tv);
		evaluation_back_btn = (Button) findViewById(R.id.evaluation_back_btn);
		comit_confirm_btn = (Button) findViewById(R.id.comit_confirm_btn);
		evaluation_content_et = (EditText) findViewById(R.id.evaluation_content_et);
		finished_total_rate = (RatingBar) findViewById(R.id.finished_total_rate);
		finished_food_rate = (RatingBar) findViewById(R.id.finished_food_rate);
		finished_speed_rate = (RatingBar) findViewById(R.id.finished_speed_rate);
		to_evaluation_lay = (LinearLayout) findViewById(R.id.to_evaluation_lay);
		evaluation_list_lv = (ListView) findViewById(R.id.evaluation_list_lv);
	}
	
	private void bindListener() {
		evaluation_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//提交评价
		comit_confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the code from orderEntity rather than the ordercode field, so it works
				// whether the order came from the intent or from the query.
				commit_evaluation(orderEntity.getOrdercode());
			}
		});
	}
	
	/**
	 * 初始化
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		orderEntity = (OrderEntity) getIntent().getSerializableExtra("orderEntity");
		orderItemList = (List<OrderItemEntity>) getIntent().getSerializableExtra("orderItemList");
		// Any missing piece sends the screen down the query path; an order with an empty item list
		// is also re-queried.
		if(orderEntity == null || IsEmptyOrNull.isNullOrEmpty(orderItemList)) {
			ordercode = getIntent().getStringExtra("ordercode");
			source_from = getIntent().getStringExtra("fragment");
			getOrderInfo();
		} else {
			initOrderData();
		}
	}

	/**
	 * 如果订单信息异常则重新获取订单
	 */
	private void getOrderInfo() {
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取订单...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		params.addQueryStringParameter("ordercode", ordercode);
		// Current time in milliseconds as "s", so each request carries a different query string.
		params.addQueryStringParameter("s", new Date().getTime()+"");
		// The result comes back asynchronously to mHandler under case 1996619797.
		new OrderCallback(mContext).queryOneOrderInfo(params, mHandler);
	}
	

	private void initOrderData() {
		// Re-read here because this method is also reached from the handler after a query.
		source_from = getIntent().getStringExtra("fragment");
		Log.e(TAG, "来源于:" + source_from);
		// A source that matches none of the four values leaves the status text as the layout set
		// it.
		if(source_from.equals("just_order")) {
			evaluation_status_tv.setText("订单状态:刚下单");
		} else if(source_from.equals("sending")) {
			evaluation_status_tv.setText("订单状态:派送中");
		} else if(source_from.equals("finished")) {
			evaluation_status_tv.setText("订单状态:已完成");
		} else if(source_from.equals("closed")) {
			evaluation_status_tv.setText("订单状态:已关闭");
		}
		
		// orderdate must be a millisecond count in string form; Long.parseLong throws
		// NumberFormatException for anything else.
		evaluation_time_tv.setText("下单时间:" + DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(orderEntity.getOrderdate())));
		evaluation_totalprice_tv.setText("总价:"+orderEntity.getTotalmoney());
		evaluation_shop_tv.setText("商家:"+orderEntity.getBusinesstruename());
		evaluation_contact_tv.setText("联系人:"+orderEntity.getConstractname());
		evaluation_phone_tv.setText("联系电话:"+orderEntity.getMobile());
		evaluation_address_tv.setText("派送地址:"+orderEntity.getAddress());
		
		// An order that already has a comment hides the rating area and submit button, so it
		// cannot be evaluated again from here.
		if(orderEntity.isHascomment()) {
			to_evaluation_lay.setVisibility(View.GONE);
			comit_confirm_btn.setVisibility(View.GONE);
		} else {
			to_evaluation_lay.setVisibility(View.VISIBLE);
			comit_confirm_btn.setVisibility(View.VISIBLE);
		}
		adapter = new OrderDetailListAdapter(mContext, orderItemList);
		evaluation_list_lv.setAdapter(adapter);
		// Called after setAdapter so the helper works with the rows just bound.
		ScrollAndListView.setListViewHeightBasedOnChildren(evaluation_list_lv);
	}
	
	
	private void commit_evaluation(String ordercode) {
		String ordercomment = evaluation_content_et.getText().toString();
		// getRating returns a float and the cast truncates, so 2.5 stars is sent as 2 and anything
		// below 1 counts as 0.
		int total_rate = (int) finished_total_rate.getRating();
		int food_rate = (int) finished_food_rate.getRating();
		int speed_rate = (int) finished_speed_rate.getRating();
		
		// The checks run in order and stop at the first one that fails: empty comment, then each
		// rating equal to 0. Only when all of them pass is the request sent.
		if(IsEmptyOrNull.isNullOrEmpty(ordercomment)) {
			toast("您的宝贵意见将对于我们的服务改进会有很大的作用,请评论一下吧,亲!");
		} else if(total_rate == 0) {
			toast("您还没有对总体进行打分哦,亲!");
		} else if(food_rate == 0) {
			toast("您还没有对菜品进行打分哦,亲!");
		} else if(speed_rate == 0) {
			toast("您还没有对派送速度进行打分哦,亲!");
		} else {
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在提交您的评价");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("ordercode",ordercode);
			params.addQueryStringParameter("ordercomment",ordercomment);
			// The overall rating goes under "bussinessusercomment", food under "foodcomment" and
			// speed under "arrivecomment", each as a decimal string.
			params.addQueryStringParameter("bussinessusercomment",total_rate+"");
			params.addQueryStringParameter("foodcomment",food_rate+"");
			params.addQueryStringParameter("arrivecomment",speed_rate+"");
			// The reply comes back to mHandler under case 1996750901.
			new OrderCallback(mContext).commit_evaluation(params, mHandler);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		public MyHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The dialog is dismissed before the switch, so it closes for every reply, including
			// unknown what values.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1996619797:	//查询单个订单
				// Code 1 means success, code 0 is reported as no network, and any other code shows
				// the server's message.
				if(b.getInt("code") == 1) {
					@SuppressWarnings("unchecked")
					List<OrderEntity> orderList = (List<OrderEntity>) b.getSerializable("orderList");
					// Only a list with exactly one order is accepted; zero orders or several
					// orders count as a failure.
					if(orderList != null && orderList.size() == 1) {
						orderEntity = orderList.get(0);
						orderItemList = orderEntity.getOrderItemEntitys();
						// Uses the same rendering path as an order passed in the intent.
						initOrderData();
					} else {
						Toast.makeText(mContext, "订单数据查询失败！", Toast.LENGTH_LONG).show();
					}
				} else if(b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
				}
				break;
			case 1996750901:	//提交评价
				if(b.getInt("code") == 1) {
					toast("感谢您的评价!");
					// Hides the rating area the same way initOrderData does for an order that
					// already has a comment.
					to_evaluation_lay.setVisibility(View.GONE);
					comit_confirm_btn.setVisibility(View.GONE);
				}  else if(b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void clickTitleLeft() {}

	@Override
	protected void clickTitleRight() {}
}
