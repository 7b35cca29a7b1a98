/*
 * Lists one shop's menu page by page and lets the user pick dishes to order. The ShopInfo passed
 * in the intent fills the header, decides whether the delivery fields and checkout bar are shown,
 * and supplies the business name for each getMenu request. FoodMenuCallback runs the request and
 * posts a Bundle to MyHandler. MyHandler dismisses the loading dialog, then replaces or appends to
 * foodMenuList, which the adapter shares, and advances currentPage. Pull-to-refresh restarts at
 * page 1, while load-more reuses currentPage. The checkout bar sends the checked dishes and the
 * shop to CheckOrderActivity, and a broadcast can close this screen.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.FoodMenuListAdapter;
import com.jalnerio.dginfinite.callback.FoodMenuCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 快餐列表
 */
public class FastFoodActivity extends BaseActivity implements View.OnClickListener {
	
	private ShopInfo shopInfo = null;
	
	private static String TAG = FastFoodActivity.class.getSimpleName();
	private Dialog progressDialog;
	private TextView time;
	private TextView send_money_tv;
	private TextView send_money_tv1;
	private TextView fast_food_address_tv;
	private TextView fast_food_phone_tv;
	private TextView fast_food_time_tv;
	private TextView fast_food_shop_name_tv;
	private RelativeLayout fast_food_bottom_lay;
	private Button fast_food_back_btn;
	private TextView free_over_money_tv;
	
	
	private MyHandler mHandler = new MyHandler();
	/**
	 * The adapter is built on this same list instance, so it is only cleared or appended in place
	 * and followed by notifyDataSetChanged.
	 */
	private List<FoodMenu> foodMenuList = new ArrayList<FoodMenu>();
	private List<FoodMenu> foodChecks = new ArrayList<FoodMenu>();
	private FoodMenuListAdapter foodMenuAdapter;
	private CustomListView fast_food_list;
	/**
	 * True only until the first getMenu that has a network, so the blocking dialog appears just
	 * for the initial load.
	 */
	private boolean isInit = true;
	/**
	 * Next page to request; MyHandler raises it only after a page that returned dishes.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_food);
		
		// initViews, bindListener and the first getMenu all read shopInfo, so it must be loaded
		// before them.
		shopInfo = (ShopInfo) getIntent().getSerializableExtra("shopInfo");
		initViews();
		bindListener();
		
		foodMenuAdapter = new FoodMenuListAdapter(this, foodMenuList,shopInfo);
		fast_food_list.setAdapter(foodMenuAdapter);
		
		getMenu(currentPage, Constants.PASG_SIZE, shopInfo.getBusinessname());
	}

	private void bindListener() {
		
		fast_food_list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Resetting to 1 makes MyHandler replace the list rather than append to it.
				currentPage = 1;
				getMenu(currentPage, Constants.PASG_SIZE, shopInfo.getBusinessname());
			}
		});
		
		fast_food_list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// currentPage already points past the last non-empty page: after page 1 returns 10
				// dishes it is 2. If page 2 comes back empty it stays 2, so the next load-more
				// asks for page 2 again.
				getMenu(currentPage, Constants.PASG_SIZE, shopInfo.getBusinessname());
			}
		});
		
		fast_food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		fast_food_bottom_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilt on every tap from the check flags on the shared list, so dishes
				// unchecked since the last tap are dropped.
				foodChecks.clear();
				// 查询选中的菜
				if(!IsEmptyOrNull.isNullOrEmpty(foodMenuList)){
					for(int i = 0;i < foodMenuList.size();i++){
						if(foodMenuList.get(i).isCheck()){
							foodChecks.add(foodMenuList.get(i));
						}
					}
				}
				
				if(foodChecks.size()==0){
					
					toast("您还没有选择任何外卖!");
				}else{
					Intent intent = new Intent(FastFoodActivity.this,CheckOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("foodchecks", (Serializable)foodChecks);
					bundle.putSerializable("shopInfo", shopInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	
		fast_food_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fast_food_phone_tv.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the shop's number filled in; the user still
				// has to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ shopInfo.getMobile())); // 加上电话
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FastFoodActivity.this.startActivity(intent);
			}
		});
	}
	private void initViews() {
		fast_food_list = (CustomListView) findViewById(R.id.fast_food_list);
		fast_food_address_tv = (TextView) findViewById(R.id.fast_food_address_tv);
		fast_food_phone_tv = (TextView) findViewById(R.id.fast_food_phone_tv);
		fast_food_time_tv = (TextView) findViewById(R.id.fast_food_time_tv);
		fast_food_shop_name_tv = (TextView) findViewById(R.id.fast_food_shop_name_tv);
		fast_food_bottom_lay = (RelativeLayout) findViewById(R.id.fast_food_bottom_lay);
		fast_food_back_btn = (Button) findViewById(R.id.fast_food_back_btn);
		send_money_tv = (TextView) findViewById(R.id.send_money_tv); // 配送费
		free_over_money_tv = (TextView) findViewById(R.id.free_over_money_tv); // 费
		time = (TextView) findViewById(R.id.time); // 时间
		send_money_tv1 = (TextView) findViewById(R.id.send_money_tv1); // 配送费
		
		fast_food_address_tv.setText(shopInfo.getAddress()); //地址
		fast_food_phone_tv.setText(shopInfo.getMobile()); // 电话
		
		// Shops without takeout hide the delivery time, fee texts and checkout bar, and the title
		// suffix changes from takeout to goods.
		if(!shopInfo.isHasTakeOut()) {
			time.setVisibility(View.GONE);
			send_money_tv1.setVisibility(View.GONE);
			fast_food_time_tv.setVisibility(View.GONE);
			send_money_tv.setVisibility(View.GONE);
			free_over_money_tv.setVisibility(View.GONE);
			fast_food_bottom_lay.setVisibility(View.GONE); // 底部结算栏
			fast_food_shop_name_tv.setText(shopInfo.getTruename()+"的商品"); 
		} else {
			time.setVisibility(View.VISIBLE);
			send_money_tv1.setVisibility(View.VISIBLE);
			fast_food_time_tv.setVisibility(View.VISIBLE);
			send_money_tv.setVisibility(View.VISIBLE);
			free_over_money_tv.setVisibility(View.VISIBLE);
			fast_food_bottom_lay.setVisibility(View.VISIBLE); // 底部结算栏
			fast_food_shop_name_tv.setText(shopInfo.getTruename()+"的外卖"); 
			fast_food_time_tv.setText(shopInfo.getAverage_send_time()+"分钟");
			
			double send_money = shopInfo.getSend_money(); // 配送费
			double free_over_money = shopInfo.getFree_over_money(); // 满多少免送餐费
			
			// A fee of 0 shows the free-delivery text and hides the threshold, whatever it is. A
			// fee of 5 with a threshold of 30 shows "5.0元" and "满30.0元免送餐费", since the doubles are
			// concatenated as they are. A threshold of 0 hides that line.
			if(send_money==0){
				send_money_tv.setText("免送餐费");
				free_over_money_tv.setVisibility(View.INVISIBLE);
				
			}else{
				send_money_tv.setText(send_money+"元");
				if(free_over_money==0){
					free_over_money_tv.setVisibility(View.INVISIBLE);
				}else{
					free_over_money_tv.setText("满"+free_over_money+"元免送餐费");
				}
				
			}
			
		}
		
		// Registered here and unregistered in onDestroy, so another screen can close this one by
		// broadcasting "finish_orders_activity".
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_orders_activity");
		registerReceiver(finishReceiver, filter);
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			
			// Every reply, success or failure, dismisses the first-load dialog.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1996619792:
				if (b.getInt("code") == 1) {
					// On page 1 the list is replaced.
					if (currentPage == 1) {
						foodMenuList.clear();
						foodMenuList.addAll((List<FoodMenu>)b.getSerializable("foodmenu"));
						foodMenuAdapter.notifyDataSetChanged();
						if(foodMenuList.size()!=0){
							currentPage++;
						}
					} else {
						List<FoodMenu> shopArrayList = (List<FoodMenu>)b.getSerializable("foodmenu");
						if(shopArrayList.size() > 0){
							foodMenuList.addAll(shopArrayList);
							foodMenuAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
					
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast("获取失败！");
				}
				// getMenu clears isInit before sending, so by the time a reply arrives this is
				// false and both list indicators are stopped.
				if(!isInit){
					fast_food_list.onRefreshComplete();
					fast_food_list.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:break;
		}
	}
		
	/**
	 * 获取外卖信息
	 */
	private void getMenu(int currPage, int pageSize, String businessname) {
		
		// With no network both indicators are stopped at once, because no reply will reach
		// MyHandler to do it.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			
			fast_food_list.onRefreshComplete();
			fast_food_list.onLoadMoreComplete();
		} else {
			if(isInit){
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在进行加载...");
				progressDialog.show();
			}
			isInit = false;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("currPage", String.valueOf(currPage));
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("businessname", businessname);
			
			// The reply arrives later on mHandler, tagged with the what value handled in
			// MyHandler.
			FoodMenuCallback callback = new FoodMenuCallback(mContext);
			callback.getFoodMenu(params, mHandler);
		}
	}

	/**
	 * Redraws the menu list on any message it gets; if the redraw throws, it shows a long toast
	 * instead.
	 */
	public Handler Handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				foodMenuAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FastFoodActivity.this, "网络不给力，无法获得菜品介绍。", Toast.LENGTH_LONG).show();
			}
		}
	};

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		// Finishes the context passed to onReceive, cast to an Activity.
		@Override
		public void onReceive(Context context, Intent arg1) {
			((Activity)context).finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}

	
}
