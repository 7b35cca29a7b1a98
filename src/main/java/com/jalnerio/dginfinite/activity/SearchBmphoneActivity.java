/*
 * Searches a paged remote list of BMPhoneEntity records by keyword and shows them in a list that
 * supports pull-to-refresh and load-more. The search button, pull-to-refresh and onStart set
 * keyword and page state and then call getBMPhoneList, which requests page currentPage, 40 items
 * at a time, through AccountCallback. The reply arrives on MyHandler, which replaces the list for
 * page 1 or appends for later pages. It advances currentPage after a non-empty result, so the next
 * load-more asks for the following page.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.adapter.BMPhoneListAdapter;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.BMPhoneEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchBmphoneActivity extends BaseActivity {
	private String TAG = "SearchBmphoneActivity";
	private EditText search_et;
	private TextView search_btn;
	private Button search_back_btn;
	private CustomListView search_mac_list_lv;
	private List<BMPhoneEntity> bmPhoneList = new ArrayList<BMPhoneEntity>();
	private BMPhoneListAdapter bmPhoneListAdapter;
	private MyHandler mHandler = new MyHandler();
	private Dialog progressDialog;
	/**
	 * The next page to request; search and refresh reset it to 1, and the handler advances it
	 * after a non-empty reply.
	 */
	private int currentPage = 1;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bm_phone_search);
		initViews();
		bindListener();
		// The adapter wraps this same bmPhoneList instance, so the handler's clear and addAll
		// calls, followed by notifyDataSetChanged, update what is shown.
		bmPhoneListAdapter = new BMPhoneListAdapter(mContext, bmPhoneList);
		search_mac_list_lv.setAdapter(bmPhoneListAdapter);
	}

	private void bindListener() {
		search_mac_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				keyword = search_et.getText().toString();
				currentPage = 1;
				getBMPhoneList();
			}
		});

		search_mac_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// Load-more does not reread the text field, so it keeps the keyword of the last
				// search or refresh.
				getBMPhoneList();
			}
		});
	}

	private void initViews() {
		search_et = (EditText) findViewById(R.id.search_et);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_mac_list_lv = (CustomListView) findViewById(R.id.search_mac_list_lv);
		search_back_btn = (Button) findViewById(R.id.search_back_btn);

		search_mac_list_lv.setMoveToFirstItemAfterRefresh(false);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing and notifying first removes the old results from the screen before the
				// reply comes back.
				bmPhoneList.clear();
				bmPhoneListAdapter.notifyDataSetChanged();
				keyword = search_et.getText().toString();
				currentPage = 1;
				getBMPhoneList();
			}
		});

		search_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getBMPhoneList() {
		RequestParams params = new RequestParams();
		params.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageSize", "40");
		params.addQueryStringParameter("currPage", currentPage + "");
		new AccountCallback(mContext).getBMPhones(params, mHandler);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible and requests page currentPage with whatever
		// keyword is currently stored.
		getBMPhoneList();
	}

	/**
	 * 用来接收子线程发送过来的消息
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996619781:
				if (data.getInt("code") == 1) {
					// For example, a first page of 40 items replaces the list and sets currentPage
					// to 2, so the next load-more sends currPage=2 and appends.
					if (currentPage == 1) {
						bmPhoneList.clear();
						bmPhoneList.addAll((Collection<BMPhoneEntity>) data
								.getSerializable("bmps"));
						if (bmPhoneList.size() == 0) {
							bmPhoneListAdapter.notifyDataSetChanged();
							// A duration of 1 matches Toast.LENGTH_LONG.
							Toast.makeText(mContext, "未搜索到结果", 1).show();
						} else {
							bmPhoneListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					} else {
						bmPhoneList.addAll((Collection<BMPhoneEntity>) data
								.getSerializable("bmps"));
						if (bmPhoneList.size() == 0) {
							Toast.makeText(mContext, "未搜索到结果", 1).show();
						} else {
							bmPhoneListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (data.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(data.getString("message"));
				}
				// Both completion calls run for every reply, whether it succeeded or failed, so
				// the list always leaves its refreshing or loading state.
				search_mac_list_lv.onRefreshComplete();
				search_mac_list_lv.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	}

	protected void clickTitleLeft() {
	}

	protected void clickTitleRight() {
	}

}
