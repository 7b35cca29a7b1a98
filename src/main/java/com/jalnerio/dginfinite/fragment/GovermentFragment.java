/*
 * Shows a paged, pull-to-refresh news list and a fixed grid of four convenience links. The news
 * list and its adapter are set up once, the first time the fragment is both visible and has its
 * views; hasInitialized lets either onViewCreated or setUserVisibleHint trigger this without
 * repeating it. getNews sends the page in currentPage to UserNewsCallback, and the result comes
 * back as a message to MyHandler. The handler then replaces or extends userNewsList and advances
 * currentPage. Refresh resets the page to 1, while load-more reuses the current page.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.activity.BianMinDeatilsActivity;
import com.jalnerio.dginfinite.activity.BianMinListActivity;
import com.jalnerio.dginfinite.activity.GovernmentNewsDeatilsActivity;
import com.jalnerio.dginfinite.activity.SearchBmphoneActivity;
import com.jalnerio.dginfinite.adapter.BianMinListAdapter;
import com.jalnerio.dginfinite.adapter.UserNewsListMoreAdapter;
import com.jalnerio.dginfinite.callback.UserNewsCallback;
import com.jalnerio.dginfinite.entity.BianMinEntity;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GovermentFragment extends BaseFragment implements View.OnClickListener {
	private static String TAG = "GovmentActivity";
	private CustomListView pullListView;
	private GridView gridview_bianmin;
	private BianMinListAdapter bianMinListAdapter;
	private UserNewsListMoreAdapter userNewsListAdapter;
	/**
	 * Next page to request. It starts at 1 and MyHandler advances it only when a page returns
	 * items: if page 1 yields 10 entries it becomes 2, and an empty page 2 leaves it at 2.
	 */
	private int currentPage = 1;
	private boolean isInit = true;
	private MyHandler mHandler = new MyHandler();
	@SuppressWarnings("unused")
	private Dialog progressDialog;
	private List<UserNewsEntity> userNewsList = new ArrayList<UserNewsEntity>();
	private TextView bm_more;
	private List<BianMinEntity> bianMinList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_govment, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		bindListener();
		// Covers the case where the fragment is already visible when its views are created;
		// otherwise setUserVisibleHint starts loading later.
		if(getUserVisibleHint() && !hasInitialized) {
			initAllData();
		}
	}
	private boolean hasInitialized = false;
	private void initAllData() {
		hasInitialized = true;
		getNews();
		initData();
	}
	
	private boolean viewInitialized = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtils.e("setUserVisibleHint:" + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		// viewInitialized is needed because this hint can arrive before the views exist, when
		// pullListView is still null; hasInitialized keeps a later visibility change from loading
		// again.
		if (isVisibleToUser && viewInitialized && !hasInitialized) {
			this.initAllData();
		}
	}
	private void initViews(View view) {
		this.pullListView = (CustomListView) view
				.findViewById(R.id.pullListView);
		pullListView.setMoveToFirstItemAfterRefresh(false);
		this.gridview_bianmin = (GridView) view
				.findViewById(R.id.gridview_bianmin);
		// A transparent selector hides the default pressed highlight on grid cells.
		gridview_bianmin.setSelector(new ColorDrawable(0));
		
		bm_more = (TextView) view.findViewById(R.id.bm_more);// 更多便民
		bm_more.setOnClickListener(this);
		initGridViewImage();
		viewInitialized = true;
	}

	private void bindListener() {
		pullListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								GovernmentNewsDeatilsActivity.class);
						// The extras are read from the adapter item at the row id cast to int, not
						// from position.
						intent.putExtra("url", "" + ((UserNewsEntity) userNewsListAdapter.getItem((int) id)).getOid());
						intent.putExtra("title", ((UserNewsEntity) userNewsListAdapter.getItem((int) id)).getTitle()+"");
						intent.putExtra("logo", ((UserNewsEntity) userNewsListAdapter.getItem((int) id)).getLogo_image()+"");
						
						startActivity(intent);
						Log.e(TAG, "点击了onItemClick");
					}

				});

		pullListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");

				// Resetting to page 1 makes MyHandler clear and replace the list instead of
				// appending to it.
				currentPage = 1;
				getNews();
			}

		});
		pullListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");

				getNews();
			}

		});
	}

	private void initData() {
		userNewsListAdapter = new UserNewsListMoreAdapter(mContext,
				userNewsList);
		pullListView.setAdapter(userNewsListAdapter);
	}

	/**
	 * Builds the four grid entries in order; ItemClickListener looks them up by position in
	 * bianMinList, so the list order must match the grid cells.
	 */
	private void initGridViewImage() {
		bianMinList = new ArrayList<BianMinEntity>();
		BianMinEntity bme = new BianMinEntity();
		BianMinEntity bm;
		bm = new BianMinEntity();
		bm.setImageId(R.drawable.icon_wather);
		bm.setName("东莞天气");
		bm.setUrl("http://baidu.weather.com.cn/mweather/101281601.shtml");
		bianMinList.add(bm);
		bm = new BianMinEntity();
		bm.setImageId(R.drawable.icon_car);
		bm.setName("车辆违章");
		bm.setUrl("http://m.cheshouye.com/");
		bianMinList.add(bm);
		bm = new BianMinEntity();
		bm.setImageId(R.drawable.icon_phone_bm);
		bm.setName("常用电话");
		// This entry has no page URL; ItemClickListener recognises it by name and opens the phone
		// search screen instead.
		bm.setUrl("-1");
		bianMinList.add(bm);
		bm = new BianMinEntity();
		bm.setImageId(R.drawable.icon_sina);
		bm.setName("百事通");
		bm.setUrl("http://bst.sina.cn/");
		bianMinList.add(bm);
		bianMinListAdapter = new BianMinListAdapter(mContext, bianMinList);
		gridview_bianmin.setAdapter(bianMinListAdapter);
		gridview_bianmin.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			String clickName = bianMinList.get(position).getName();
			// Matches by display name, so renaming the entry in initGridViewImage changes which
			// screen opens.
			if("常用电话".equals(clickName))
			{
				Intent intent = new Intent(mContext, SearchBmphoneActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(mContext, BianMinDeatilsActivity.class);
				intent.putExtra("url", bianMinList.get(position).getUrl());
				startActivity(intent);
			}
		}
	}
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bm_more:
			Intent intent = new Intent(mContext, BianMinListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Only the news-list result code is handled; other message codes are ignored.
			switch (msg.what) {

			// news list result
			case 1996619860:
				// Code 1 is success. Any other code closes both loading indicators and shows a
				// toast, with code 0 meaning no network.
				if (b.getInt("code") == 1) {
					// Page 1 replaces the whole list; an empty first page shows a toast and leaves
					// currentPage at 1.
					if (currentPage == 1) {

						userNewsList.clear();

						userNewsList.addAll((List<UserNewsEntity>) b.getSerializable("userNewsList"));
						if (userNewsList.size() == 0) {
							userNewsListAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "没有新闻哦",
									Toast.LENGTH_LONG).show();
						} else {
							userNewsListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					} else {
						List<UserNewsEntity> list = (List<UserNewsEntity>) b.getSerializable("userNewsList");
						// An empty later page is dropped without advancing, so the next load-more
						// asks for the same page again.
						if (list.size() > 0) {
							userNewsList.addAll(list);
							userNewsListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
					if (isInit) {
						pullListView.onRefreshComplete();
						pullListView.onLoadMoreComplete();
					}
				} else {
					pullListView.onRefreshComplete();
					pullListView.onLoadMoreComplete();
					if (b.getInt("code") == 0) {
						toast(getResources().getString(R.string.has_no_net));
					} else {
						toast("获取失败！");
					}
				}

				break;
			}
		}
	}

	private void getNews() {
		// Without a network the request is skipped and both the refresh and load-more indicators
		// are closed, so the list does not stay in a loading state.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			pullListView.onRefreshComplete();
			pullListView.onLoadMoreComplete();
			return;
		}else {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("currPage", String.valueOf(currentPage));
		// Pages are fixed at 10 items and township is always sent empty.
		params.addQueryStringParameter("pageSize", String.valueOf(10));
		params.addQueryStringParameter("township", "");
		new UserNewsCallback(mContext).getUserNewsList(params, mHandler);
		}

	}
}
