/*
 * Shows the user's message groups in a list that supports pull-to-refresh and load-more, fetched
 * page by page through AccountCallback, with replies arriving in MyHandler. onStart,
 * pull-to-refresh and a successful bulk update each reset currentPage to 1 and reload the first
 * page, while load-more requests currentPage as it stands. The handler replaces the list on page
 * 1, appends on later pages, and advances currentPage only when rows come back. A tap opens
 * MyMsgChildActivity for the pressed group, and a long press offers to mark all messages of that
 * group's type as read or to delete them.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.adapter.TopMsgListAdapter;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.TopMsgEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的--消息通知
 *
 */
public class MyMsgActivity extends BaseActivity implements android.view.View.OnClickListener {


	private String TAG = "MyMsgActivity";
	private Button msg_back_btn;
	private CustomListView msg_list_lv;
	private Dialog progressDialog;
	/**
	 * Static, so every instance of this activity shares one list; the handler edits it in place
	 * and notifies the adapter instead of replacing it.
	 */
	public static List<TopMsgEntity> topMsgList = new ArrayList<TopMsgEntity>();
	private TopMsgListAdapter topMsgListAdapter;
	/**
	 * The next page to request. A fresh load resets it to 1, and the handler increments it after
	 * each page that returns rows.
	 */
	private int currentPage=1;
	private MyHandler mHandler = new MyHandler();
	private boolean isInit=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);
		initViews();
		bindListener();
		// The adapter is given topMsgList itself, so later clear/addAll calls in the handler
		// appear once notifyDataSetChanged runs.
		topMsgListAdapter = new TopMsgListAdapter(mContext, topMsgList);
		msg_list_lv.setAdapter(topMsgListAdapter);
	}


	private void initViews() {
		msg_list_lv = (CustomListView) findViewById(R.id.msg_list_lv);
		msg_back_btn=(Button) findViewById(R.id.msg_back_btn);
		msg_back_btn.setOnClickListener(this);
		msg_list_lv.setMoveToFirstItemAfterRefresh(false);
	}
	
	private void bindListener() {
		
		msg_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override

			public void onRefresh() {
				Log.e(TAG,"onRefresh");
				// Pull-to-refresh always starts again from the first page, which the handler
				// treats as a replace rather than an append.
				currentPage = 1;
				getTopMsgList(Constants.PASG_SIZE, currentPage);
			}

		});
		
		msg_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override

			public void onLoadMore() {
				Log.e(TAG,"onLoadMore");
				// No reset here, because currentPage already points past the last page that
				// returned rows, e.g. 2 after a filled first page.
				getTopMsgList(Constants.PASG_SIZE, currentPage);
			}

		});
		
		msg_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
				// Click positions run one ahead of topMsgList indexes, so one is subtracted;
				// position 1 maps to the first group.
				TopMsgEntity topMsgEntity = topMsgList.get(posi - 1);
				Intent intent = new Intent(mContext, MyMsgChildActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topMsgEntity", topMsgEntity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		msg_list_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int posi,	long id) {
				// Only the pressed row's message type is used, so the chosen action applies to
				// every message of that type.
				final TopMsgEntity childMsgEntity = topMsgList.get(posi-1);
				CharSequence[] items = {"设置全部为已读", "删除全部消息"};
				AlertDialog dlg = new AlertDialog.Builder(MyMsgActivity.this).setTitle("操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// position是items的下标
						if(position==0){
							// The first menu item maps to status 1 (set all read); the other maps
							// to status 2 (delete all).
							updateOrDeletePushMsgByMsgType(childMsgEntity.getMsgType(), 1);
						}else{
							updateOrDeletePushMsgByMsgType(childMsgEntity.getMsgType(), 2);
						}
					}
				}).create();
				dlg.show();
				return true;
			}
		});

	}
	
	/**
	 * 以类型修改或者删除消息
	 */
	private void updateOrDeletePushMsgByMsgType(int oid, int status) {
		// With no network no request is sent, and both list indicators are closed so a pending
		// pull or load-more spinner does not stay open.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			msg_list_lv.onRefreshComplete();
			msg_list_lv.onLoadMoreComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("msgType", String.valueOf(oid));
			params.addQueryStringParameter("status", String.valueOf(status));
			// Adds the current time in milliseconds, so each request carries a different value.
			params.addQueryStringParameter("s", new Date().getTime() + "");
			// The reply reaches mHandler under the update/delete code, which then reloads page 1.
			new AccountCallback(mContext).updateOrDeletePushMsgByMsgType(params, mHandler);
		}
	}
	
	//获取父消息列表
	private void getTopMsgList(int pageSize, int currPage) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			msg_list_lv.onRefreshComplete();
			msg_list_lv.onLoadMoreComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("currPage", String.valueOf(currPage));
			params.addQueryStringParameter("s", new Date().getTime() + "");
			// The reply reaches mHandler's list case, which uses currentPage to decide between
			// replacing and appending.
			new AccountCallback(mContext).getTopMsgList(params, mHandler);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_back_btn:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity returns to the foreground, including after
		// MyMsgChildActivity, so the list is reloaded from page 1.
		if (!application.isNetworkAvailable()) {
			toast("请检查网络连接");
		} else {
			isInit = true;
			currentPage = 1;
			getTopMsgList(Constants.PASG_SIZE, currentPage);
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

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// 获取父消息列表
			case 1996619861:
				// Code 1 means success, 0 is reported as no network, and any other code shows the
				// server's message.
				if (b.getInt("code") == 1) {
					// Page 1 replaces the whole list. currentPage moves to 2 only if the page had
					// rows, so an empty first page is requested again next time.
					if (currentPage == 1) {
						topMsgList.clear();
						topMsgList.addAll((List<TopMsgEntity>) b.getSerializable("topMsgList"));
						topMsgListAdapter.notifyDataSetChanged();
						if (topMsgList.size() != 0) {
							currentPage++;
						}
					} else {
						// Later pages append. An empty page leaves currentPage unchanged, so the
						// next load-more asks for the same page; with pages 1 and 2 filled and
						// page 3 empty, currentPage stays 3.
						List<TopMsgEntity> list = (List<TopMsgEntity>) b.getSerializable("topMsgList");
						if (list.size() > 0) {
							topMsgList.addAll(list);
							topMsgListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				// Both indicators are closed whatever the outcome, because this one case answers
				// both refresh and load-more.
				msg_list_lv.onRefreshComplete();
				msg_list_lv.onLoadMoreComplete();
				break;
			//设置消息为已读/删除父消息
			case 1996619863:
				if (b.getInt("code") == 1) {
					// After a successful bulk read or delete, the first page is fetched again so
					// the list shows the new state.
					currentPage = 1;
					getTopMsgList(Constants.PASG_SIZE, currentPage);
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				break;
				
			default:
				break;
			}
		}
	}

}
