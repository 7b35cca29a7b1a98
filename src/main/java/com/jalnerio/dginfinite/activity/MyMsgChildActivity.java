/*
 * Lists the individual messages of one group, whose TopMsgEntity arrives in the launching intent,
 * and pages them from AccountCallback filtered by that group's message type. Paging works as in
 * the parent list: currentPage resets to 1 on start and on pull-to-refresh, page 1 replaces the
 * list, later pages append, and the page advances only when rows come back. Marking one message
 * read or deleting it sends its oid together with its list index. The handler then uses the
 * returned index and status to update or remove that row locally instead of reloading. Tapping a
 * row marks it read and opens either an order screen or an HTML detail screen, depending on the
 * message type.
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
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.adapter.ChildMsgListAdapter;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.PushCommonuserPrivateMsgEntity;
import com.jalnerio.dginfinite.entity.TopMsgEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的--消息通知--子消息
 *
 */
public class MyMsgChildActivity extends BaseActivity implements android.view.View.OnClickListener {


	private String TAG = "MyMsgChildActivity";
	private Button msg_back_btn;
	private TextView msg_title_textView;
	private CustomListView msg_list_lv;
	private Dialog progressDialog;
	/**
	 * Static and shared by every instance. The adapter holds this same list, so edits made in the
	 * handler appear after notifyDataSetChanged.
	 */
	public static List<PushCommonuserPrivateMsgEntity> childMsgList = new ArrayList<PushCommonuserPrivateMsgEntity>();
	private ChildMsgListAdapter childMsgListAdapter;
	private int currentPage=1;
	private MyHandler mHandler = new MyHandler();
	private boolean isInit=true;
	/**
	 * Set from the intent in initData; getChildMsgList reads its message type for every request.
	 */
	private TopMsgEntity topMsgEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_user_msg);
		initViews();
		bindListener();
		childMsgListAdapter = new ChildMsgListAdapter(mContext, childMsgList);
		msg_list_lv.setAdapter(childMsgListAdapter);
		// Must come after initViews because it writes into msg_title_textView, and before onStart
		// because the first request there needs topMsgEntity.
		initData();
		
	}


	private void initViews() {
		msg_list_lv = (CustomListView) findViewById(R.id.msg_list_lv);
		msg_back_btn=(Button) findViewById(R.id.msg_back_btn);
		msg_title_textView=(TextView) findViewById(R.id.msg_title_textView);
		msg_back_btn.setOnClickListener(this);
		msg_list_lv.setMoveToFirstItemAfterRefresh(false);
	}
	
	private void initData(){
		 // The key matches the extra that MyMsgActivity puts in its bundle; the screen title comes
		 // from the group's name.
		 topMsgEntity = (TopMsgEntity) getIntent().getSerializableExtra("topMsgEntity");
		Log.e("啊啊啊啊啊", "aaaaaaaaaaaaaa : "+topMsgEntity.getName());
		msg_title_textView.setText(topMsgEntity.getName());
	}
	
	private void bindListener() {
		
		msg_list_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override

			public void onRefresh() {
				Log.e(TAG,"onRefresh");
				currentPage = 1;
				getChildMsgList(Constants.PASG_SIZE, currentPage);
			}

		});
		
		msg_list_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override

			public void onLoadMore() {
				Log.e(TAG,"onLoadMore");
				getChildMsgList(Constants.PASG_SIZE, currentPage);
			}

		});
		
		msg_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
				// One is subtracted because click positions run one ahead of childMsgList indexes.
				// posi2 holds that index and is passed along so the reply can find the row.
				final PushCommonuserPrivateMsgEntity childMsgEntity = childMsgList.get(posi - 1);
				final int posi2 = posi - 1;
				// 标记为已读后跳转
				updateOrDeletePushMsgByMsgOid(childMsgEntity.getOid(), 1, posi2);
				// Messages whose type equals Constants.msg_type3 open an order screen; all others
				// open the HTML detail screen.
				if (Constants.msg_type3 == childMsgEntity.getMsg_type()) {
					Intent intent = null;
					String msg = childMsgEntity.getMsg_title();
					// indexOf > 0 requires the keyword after the first character, so a title that
					// begins with it does not match. Titles containing "评价" go to
					// ToEvaluationActivity and the rest to OrderDetailActivity.
					if (msg.indexOf("评价") > 0) {
						intent = new Intent(mContext, ToEvaluationActivity.class);
					} else {
						intent = new Intent(mContext, OrderDetailActivity.class);
					}
					intent.putExtra("ordercode", childMsgEntity.getOrdercode());
					intent.putExtra("notify", 1);
					// The checks run in order, so a title containing both "派送" and "评价" gets the
					// sending extras while still opening ToEvaluationActivity.
					if (msg.indexOf("派送") > 0) {
						intent.putExtra("jumpType", "my_orders_sending_btn");
						intent.putExtra("fragment", "sending");
					} else if (msg.indexOf("评价") > 0) {
						intent.putExtra("jumpType", "my_orders_finished_btn");
						intent.putExtra("fragment", "finished");
					} else if (msg.indexOf("撤销") > 0) {
						intent.putExtra("jumpType", "my_orders_closed_btn");
						intent.putExtra("fragment", "closed");
					} else {
						// When no keyword matches, jumpType is empty and no fragment extra is
						// added.
						intent.putExtra("jumpType", "");
					}
					startActivity(intent);
				} else {
					Intent newintent = new Intent(mContext, PushMsgHtmlDeatilActivity.class);
					// The "url" extra carries the message oid as text.
					newintent.putExtra("url", childMsgEntity.getOid() + "");
					newintent.putExtra("title", childMsgEntity.getMsg_title());
					newintent.putExtra("logo", "");
					startActivity(newintent);

				}
			}
		});
		
		msg_list_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int posi,	long id) {
				final int posi2 = posi-1;
				final PushCommonuserPrivateMsgEntity childMsgEntity = childMsgList.get(posi - 1);
				CharSequence[] items = {"设置为已读", "删除消息"};
				AlertDialog dlg = new AlertDialog.Builder(MyMsgChildActivity.this).setTitle("操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item是items的下标
						if(item==0){
							// Item 0 sends status 1 (read) and the other item sends status 2
							// (delete), both for this one message.
							updateOrDeletePushMsgByMsgOid(childMsgEntity.getOid(), 1,posi2);
						}else{
							updateOrDeletePushMsgByMsgOid(childMsgEntity.getOid(), 2,posi2);
						}
					}
				}).create();
				dlg.show();
				return true;
			}
		});

	}
	
	//获取子消息列表
	private void getChildMsgList(int pageSize, int currPage) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			msg_list_lv.onRefreshComplete();
			msg_list_lv.onLoadMoreComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("currPage", String.valueOf(currPage));
			// Limits the results to the group chosen in MyMsgActivity.
			params.addQueryStringParameter("msgType", String.valueOf(topMsgEntity.getMsgType()));
			params.addQueryStringParameter("s", new Date().getTime() + "");
			new AccountCallback(mContext).getChildMsgList(params, mHandler);
		}
	}
	
	/**
	 * 以oid修改或者删除消息
	 */
	private void updateOrDeletePushMsgByMsgOid(int oid, int status,int position) {
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			msg_list_lv.onRefreshComplete();
			msg_list_lv.onLoadMoreComplete();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("oid", String.valueOf(oid));
			params.addQueryStringParameter("status", String.valueOf(status));
			params.addQueryStringParameter("s", new Date().getTime() + "");
			// position and status are handed to the callback so that they come back in the reply
			// bundle for the handler.
			new AccountCallback(mContext).updateOrDeletePushMsgByMsgOid(params, mHandler,position,status);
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
		if (!application.isNetworkAvailable()) {
			toast("请检查网络连接");
		} else {
			isInit = true;
			currentPage = 1;
			getChildMsgList(Constants.PASG_SIZE, currentPage);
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
			// 获取子消息列表
			case 1996619862:
				if (b.getInt("code") == 1) {
					// Page 1 replaces the list, and currentPage advances to 2 only if the page
					// returned rows.
					if (currentPage == 1) {
						childMsgList.clear();
						childMsgList.addAll((List<PushCommonuserPrivateMsgEntity>) b.getSerializable("childMsgList"));
						childMsgListAdapter.notifyDataSetChanged();
						if (childMsgList.size() != 0) {
							currentPage++;
						}
					} else {
						// Later pages append. An empty page keeps currentPage, so the next
						// load-more requests the same page again.
						List<PushCommonuserPrivateMsgEntity> list = (List<PushCommonuserPrivateMsgEntity>) b.getSerializable("childMsgList");
						if (list.size() > 0) {
							childMsgList.addAll(list);
							childMsgListAdapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				// Closes both indicators in every outcome, since refresh and load-more share this
				// case.
				msg_list_lv.onRefreshComplete();
				msg_list_lv.onLoadMoreComplete();
				break;
			//设置消息为已读/删除Pg_CommonuserPrivateMsg
			case 1996619863:
				if (b.getInt("code") == 1) {
					// position and status are the values given to updateOrDeletePushMsgByMsgOid.
					// Status 2 removes the row at that index, and status 1 sets that entity's
					// status field to 2, both without a reload.
					int position = b.getInt("position");
					int status = b.getInt("status");
					if(status==2){
						childMsgList.remove(position);
					}else if(status==1){
						childMsgList.get(position).setStatus(2);
					}
					childMsgListAdapter.notifyDataSetChanged();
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
