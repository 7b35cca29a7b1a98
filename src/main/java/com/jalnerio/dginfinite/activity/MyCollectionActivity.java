/*
 * Shows the user's collected shops in a paged, pull-to-refresh CustomListView. onStart and
 * pull-to-refresh restart at page 1, while load-more requests currentPage. Requests go through
 * ShopInfoCallBack.getMyColletion, and MyHandler either replaces or appends to shopInfoList
 * depending on currentPage. It advances currentPage only when a page brought items. Tapping a row
 * toggles that shop's isMore flag, which expands or collapses the row's promotion details.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.ShopListAdapter;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout hot_shop_detail_lay;
	private TextView hot_shop_introduce_iv,hot_shop_introduce_detail_iv;
	private TextView hot_shop_introduce_down_tv;
	private String TAG="HotWifiActivity";
	private CustomListView colletion_list_lv;
	private Button colletion_back_btn;
	
	/**
	 * Static, so every instance shares it and its contents outlive the activity; the adapter holds
	 * this same list, so the handler changes it in place and then calls notifyDataSetChanged.
	 */
	public static List<ShopInfo> shopInfoList=new ArrayList<ShopInfo>();
	private ShopListAdapter shopListAdapter;
	
	/**
	 * Next page to request; while it is 1, the next successful reply replaces the whole list
	 * instead of appending.
	 */
	private int currentPage=1;
	private MyHandler mHandler=new MyHandler();
	private Dialog progressDialog;
	/**
	 * True only for the first request after onStart; it decides whether a loading dialog is shown.
	 */
	private boolean isInit=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initViews();
		bindListener();
		shopListAdapter=new ShopListAdapter(mContext, shopInfoList,"MyCollectionActivity");
		colletion_list_lv.setAdapter(shopListAdapter);
	}
	
	private void initViews() {
		colletion_list_lv=(CustomListView)findViewById(R.id.colletion_list_lv);
		colletion_back_btn=(Button)findViewById(R.id.colletion_back_btn);
		
		colletion_back_btn.setOnClickListener(this);
		
		colletion_list_lv.setMoveToFirstItemAfterRefresh(false);
	}
	
	private void bindListener(){
		
		colletion_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			  public void onRefresh() {
				    Log.e(TAG, "onRefresh");
				    currentPage=1;
				    getCollectionList(Constants.PASG_SIZE,currentPage,false);
			   }
		 });
		
		colletion_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				
				// Uses currentPage as the handler left it: after a non-empty page 1 it is already
				// 2.
				getCollectionList(Constants.PASG_SIZE,currentPage,false);				
			}
		});
		
		colletion_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				hot_shop_detail_lay=(RelativeLayout)view.findViewById(R.id.hot_shop_detail_lay);
				hot_shop_introduce_down_tv=(TextView)view.findViewById(R.id.hot_shop_introduce_down_tv);
				hot_shop_introduce_iv=(TextView)view.findViewById(R.id.hot_shop_introduce_iv);
				
				hot_shop_introduce_detail_iv=(TextView)view.findViewById(R.id.hot_shop_introduce_detail_iv);
				
				// the list has a header row, so item positions start at 1
				ShopInfo shop=shopInfoList.get(position-1);
				String info=shop.getPromotionInfo();
				// The expanded state lives on the ShopInfo, not the row view, so the next tap on
				// the same shop reverses whatever was done last.
				if(!shop.isMore){
					hot_shop_detail_lay.setVisibility(View.VISIBLE);
					shop.isMore=true;
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_down));
					
					if(IsEmptyOrNull.isNullOrEmpty(info)){
						hot_shop_introduce_iv.setText("");
					}else{
						hot_shop_introduce_iv.setText(shop.getPromotionInfo());
					}
					hot_shop_introduce_detail_iv.setText(shop.getPromotionDetailInfo());
				}else{
					hot_shop_detail_lay.setVisibility(View.GONE);
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_up));
					shop.isMore=false;
					// When collapsing, a missing promotion text, including the literal string
					// "null", is replaced by the detail text in the summary view.
					if(info==null || info.equals("") || info.equals("null")){
						hot_shop_introduce_iv.setText(shop.getPromotionDetailInfo());
					}
				}
			}
		});
	}
	
	private void getCollectionList(int pageSize,int currPage,boolean isMore){
		if (!hasNetBeforeCall()){
            toast(getResources().getString(R.string.has_no_net));
            
            // Both list indicators are reset so that a refresh or load-more started by the user
            // does not stay spinning.
            colletion_list_lv.onRefreshComplete();
			colletion_list_lv.onLoadMoreComplete();
        }else{
        	// Only the first load shows a dialog; isInit is cleared right away, so later refresh
        	// and load-more calls run without one.
        	if(isInit){
        		progressDialog=PublishProgressDialog.createLoadingDialog(mContext, "正在加载...");
                progressDialog.show();
        	}
        	isInit=false;
        	
        	
        	RequestParams params = new RequestParams();
        	params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
        	params.addQueryStringParameter("currPage", String.valueOf(currPage));
        	params.addQueryStringParameter("s", new Date().getTime()+"");
        	new ShopInfoCallBack(mContext).getMyColletion(params, mHandler,isMore);
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.colletion_back_btn:
			finish();
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning from another screen
		// reloads from page 1.
		if(!application.isNetworkAvailable()){
			toast("请检查网络连接");
		}else{
			isInit=true;
			currentPage=1;
			getCollectionList(Constants.PASG_SIZE,currentPage,false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		 Bundle b = msg.getData();
		 	if(progressDialog!=null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 1996750914:
				if (b.getInt("code")==1) {
					
					// Page 1 clears and refills the list and moves to page 2 only if items came
					// back, so an empty first page keeps the next load at page 1. Later pages
					// append only when non-empty; for example, a page 2 with 3 items gives
					// currentPage 3, while an empty page leaves it unchanged and the next
					// load-more asks for it again.
					if(currentPage==1){
						shopInfoList.clear();
						shopInfoList.addAll((List<ShopInfo>) b.getSerializable("shopInfo"));
						shopListAdapter.notifyDataSetChanged();
						
						if(shopInfoList.size()!=0){
							currentPage++;
						}

					}else{
						List<ShopInfo> list=(List<ShopInfo>) b.getSerializable("shopInfo");
						if(list.size()>0){
							shopInfoList.addAll(list);
							shopListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				}else if(b.getInt("code")==0){
					toast(getResources().getString(R.string.has_no_net));
				}else{
					toast(b.getString("message"));
				}
				// getCollectionList clears isInit as soon as it sends a request, so a reply
				// normally reaches this line and completes both indicators; replies with another
				// what value skip it.
				if(!isInit){
					colletion_list_lv.onRefreshComplete();
					colletion_list_lv.onLoadMoreComplete();
				}
				
				break;

			default:

				break;
			}
		}
	}

}
