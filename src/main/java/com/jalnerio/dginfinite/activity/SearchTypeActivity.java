/*
 * Runs a keyword search for shops and shows the results in a paged list with pull-to-refresh and
 * load-more. The search button, refresh and load-more all call getShopList, which sends the
 * keyword, lon, lat, page size and currentPage as query parameters through ShopInfoCallBack. The
 * reply arrives later as a Message on MyHandler, which replaces the list on page 1 or appends on
 * later pages, advances currentPage only when rows came back, and ends the list's refresh and
 * load-more states. Tapping a row toggles that shop's promotion details.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Collection;
import java.util.List;

/**
 * 搜索结果的List页面
 */
public class SearchTypeActivity extends BaseActivity {

	private String TAG = "SearchTypeActivity";
	private EditText search_et;
	private TextView search_btn;
	/**
	 * Each item click rebinds these four fields to the tapped row's views, so they only point at
	 * the most recently clicked row.
	 */
	private RelativeLayout hot_shop_detail_lay;
	private TextView hot_shop_introduce_down_tv;
	private CustomListView search_shop_list_lv;
	private TextView hot_shop_introduce_iv;
	private TextView hot_shop_introduce_detail_iv;
	/**
	 * The adapter reads this list, so it is cleared and filled in place, never replaced, with the
	 * adapter notified after each change.
	 */
	private List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
	private ShopListAdapter shopListAdapter;
	private MyHandler mHandler = new MyHandler();
	private Button search_back_btn;
	private Dialog progressDialog;
	private String keyword;
	/**
	 * Sent as "0" in every request; nothing in this class changes lon or lat.
	 */
	private String lon = "0";
	private String lat = "0";
	/**
	 * Decides whether getShopList shows the loading dialog, so a dialog appears for the first
	 * request after creation and for each button search.
	 */
	private boolean isInit = true;
	/**
	 * Next page to request, starting at 1. Example: page 1 returns rows, so this becomes 2 and
	 * load-more asks for currPage=2; if that page is empty it stays 2, and the next load-more asks
	 * for page 2 again.
	 */
	private int currentPage = 1; 

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_wifi_search);
		initViews();
		bindListener();
		shopListAdapter = new ShopListAdapter(mContext, shopInfoList,"SearchTypeActivity");
		search_shop_list_lv.setAdapter(shopListAdapter);
	}

	private void bindListener() {
		search_shop_list_lv
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.e(TAG, "onRefresh");
						// Refresh rereads the search box and restarts at page 1, so the handler
						// replaces the list rather than appending.
						keyword = search_et.getText().toString();
						currentPage = 1;
						getShopList(lon, lat, keyword, Constants.PASG_SIZE, currentPage);
					}
				});
		search_shop_list_lv
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						Log.e(TAG, "onLoadMore");
						// Load-more reuses the keyword from the last search or refresh, not the
						// box's current text, and requests the page the handler last advanced to.
						getShopList(lon, lat, keyword, Constants.PASG_SIZE, currentPage);
					}
				});
		search_shop_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hot_shop_detail_lay = (RelativeLayout) view
						.findViewById(R.id.hot_shop_detail_lay);
				hot_shop_introduce_down_tv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_down_tv);
				hot_shop_introduce_iv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_iv);
				hot_shop_introduce_detail_iv = (TextView) view
						.findViewById(R.id.hot_shop_introduce_detail_iv);
				// The list view's position counts a refresh header row ahead of the data, so
				// position 1 maps to index 0 here; clicks on the header or footer rows are ignored.
				int index = position - 1;
				if (index < 0 || index >= shopInfoList.size()) {
					return;
				}
				ShopInfo shop = shopInfoList.get(index);
				String info = shop.getPromotionInfo();
				// isMore is stored on the ShopInfo itself, so a row's expanded or collapsed state
				// follows its data object.
				if (!shop.isMore) {
					hot_shop_detail_lay.setVisibility(View.VISIBLE);
					shop.isMore = true;
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_down));
					if (IsEmptyOrNull.isNullOrEmpty(info)) {
						hot_shop_introduce_iv.setText("");
						hot_shop_introduce_detail_iv.setText(shop
								.getPromotionDetailInfo());
					} else {
						hot_shop_introduce_iv.setText(shop.getPromotionInfo());
						hot_shop_introduce_detail_iv.setText(shop
								.getPromotionDetailInfo());
					}
				} else {
					hot_shop_detail_lay.setVisibility(View.GONE);
					hot_shop_introduce_down_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_search_shop_detail_up));
					shop.isMore = false;
					// When collapsing a shop whose promotion info is null, empty or the text
					// "null", the detail text goes into the intro view so it is not left blank.
					if(info==null||info.equals("")||info.equals("null")){
						hot_shop_introduce_iv.setText(shop.getPromotionDetailInfo());
					}
				}
			}
		});
	}

	private void initViews() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_shop_list_lv = (CustomListView) findViewById(R.id.search_shop_list_lv);
		search_back_btn = (Button) findViewById(R.id.search_back_btn);
		search_shop_list_lv.setMoveToFirstItemAfterRefresh(false);
		
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing before the request empties the list and notifies the adapter at
				// once; isInit is reset so this search shows the loading dialog.
				shopInfoList.clear();
				shopListAdapter.notifyDataSetChanged();
				keyword = search_et.getText().toString();
				currentPage = 1;
				isInit = true;
				getShopList(lon, lat, keyword, Constants.PASG_SIZE, currentPage);
			}
		});

		search_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getShopList(String lon, String lat, String keyword,
			int pageSize, int currPage) {
		// With no network, no request is sent and both list indicators are ended at once, so a
		// pending pull or load-more stops.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			search_shop_list_lv.onRefreshComplete();
			search_shop_list_lv.onLoadMoreComplete();
		}  else {
			if (isInit) {
				progressDialog = PublishProgressDialog.createLoadingDialog(
						mContext, "正在搜索...");
				progressDialog.show();
			}
			// Cleared as the request goes out, so later refresh and load-more requests skip the
			// dialog until a button search sets it again.
			isInit = false;
			RequestParams params = new RequestParams();
			params.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			params.addQueryStringParameter("lon", lon);
			params.addQueryStringParameter("lat", lat);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("pageSize",
					String.valueOf(pageSize));
			params.addQueryStringParameter("currPage",
					String.valueOf(currPage));
			ShopInfoCallBack shopInfoCallBack = new ShopInfoCallBack(mContext);
			// The reply comes back asynchronously as a Message to mHandler.
			shopInfoCallBack.getShopsInfo(params, mHandler);
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = null;
			b = msg.getData();
			// Every message dismisses the last dialog created, whether or not this request showed
			// one.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// shop list request succeeded
			case 1996619781:
				// Code 1 is handled as results, 0 shows the no-network message, and any other code
				// shows the message string from the bundle.
				if (b.getInt("code") == 1) {
					// Page 1 replaces the list; an empty result shows a toast and leaves
					// currentPage at 1, so load-more asks for page 1 again.
					if (currentPage==1) {
						shopInfoList.clear();
						shopInfoList
								.addAll((Collection<ShopInfo>) b
										.getSerializable("shopInfo"));
						shopListAdapter.notifyDataSetChanged();
						if(shopInfoList.size()==0){
							Toast.makeText(mContext, "未搜索到结果", Toast.LENGTH_LONG).show();
						}else{
							currentPage++;
						}
					}else{
						List<ShopInfo> shopList = (List<ShopInfo>) b
								.getSerializable("shopInfo");
						// An empty later page appends nothing and keeps currentPage, so the next
						// load-more asks for that page again.
						if (shopList.size() > 0) {
							shopInfoList.addAll(shopList);
							shopListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				// Ends the pull and load-more indicators when isInit is false, as it is once
				// getShopList has sent a request.
				if (!isInit) {
					search_shop_list_lv.onRefreshComplete();
					search_shop_list_lv.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	}
}
