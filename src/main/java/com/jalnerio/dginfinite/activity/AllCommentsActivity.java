/*
 * Shows a shop's comments in a paged list. The shop arrives as a serialized intent extra,
 * getComments sends one page request per call through ShopInfoCallBack, and MyHandler takes the
 * reply on the UI thread, fills the shared businessComments list and advances currPage.
 * Pull-to-refresh resets currPage to 1 so the next reply replaces the list, while load-more keeps
 * currPage so the reply is appended. The list, adapter, page counter and progress dialog are
 * fields shared by all three paths.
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
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.BusinessCommentAdapter;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.BusinessComment;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AllCommentsActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = AllCommentsActivity.class.getSimpleName();
	private Button all_comments_back_btn;
	private CustomListView all_comments_lv;
	private ShopInfo shopInfo = null;
	/**
	 * The adapter is built on this same list object, so handleMessage changes it in place and
	 * calls notifyDataSetChanged instead of building a new adapter.
	 */
	private List<BusinessComment> businessComments = new ArrayList<BusinessComment>();
	private BusinessCommentAdapter shopCommentAdapter = null;
	private MyHandler mHandler = new MyHandler();
	/**
	 * Next page to request; it only grows after a successful, non-empty reply, so a failed
	 * load-more asks for the same page again.
	 */
	private int currPage = 1;
	private Dialog progressDialog;
	private boolean isInit = true; // 首次加载时显示进度对话框，之后为false

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_all_comments_list);
		initView();
		initData();
	}

	/**
	 * Needs initView to have run first, since it sets the adapter on all_comments_lv; the
	 * launching intent must carry a "shopInfo" extra or getBusinessname is called on null.
	 */
	private void initData() {
		this.shopInfo = (ShopInfo) this.getIntent().getSerializableExtra(
				"shopInfo");
		shopCommentAdapter = new BusinessCommentAdapter(this.mContext,
				this.businessComments);
		all_comments_lv.setAdapter(shopCommentAdapter);
		getComments(this.currPage, Constants.PASG_SIZE,
				this.shopInfo.getBusinessname());

	}

	public void initView() {
		all_comments_back_btn = (Button) findViewById(R.id.all_comments_back_btn);
		all_comments_lv = (CustomListView) findViewById(R.id.all_comments_lv);
		all_comments_back_btn.setOnClickListener(this);
		all_comments_lv.setMoveToFirstItemAfterRefresh(false);
		all_comments_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Page 1 makes the reply handler clear the list before adding, so a refresh
				// replaces entries rather than duplicating them.
				currPage = 1;
				getComments(currPage, Constants.PASG_SIZE,
						shopInfo.getBusinessname());
			}
		});
		all_comments_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				// No reset here: after pages 1 and 2 have loaded, currPage is 3, so this requests
				// page 3 and the reply is appended.
				getComments(currPage, Constants.PASG_SIZE,
						shopInfo.getBusinessname());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_comments_back_btn:
			finish();
			break;
		default:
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
			// Reply fields come from the message Bundle: an int "code" (1 success, 0 no network,
			// anything else shows "message") and the serialized list under "businessComments".
			Bundle b = msg.getData();
			// Dismissed for every message, whatever its what value or code.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996750915: // 商家评论回调
				if (b.getInt("code") == 1) {
					// Example: the first load returns 10 comments, so the list holds 10 and
					// currPage goes from 1 to 2.
					if (currPage == 1) {
						businessComments.clear();
						businessComments
								.addAll((List<BusinessComment>) b
										.getSerializable("businessComments"));
						if (businessComments.size() == 0) {
							Toast.makeText(mContext, "您还没有新的订单", Toast.LENGTH_LONG)
									.show();
						} else {
							shopCommentAdapter.notifyDataSetChanged();
							currPage++;
						}
					} else {
						businessComments
								.addAll((List<BusinessComment>) b
										.getSerializable("businessComments"));
						if (businessComments.size() == 0) {
							Toast.makeText(mContext, "您还没有新的订单", Toast.LENGTH_LONG)
									.show();
						} else {
							shopCommentAdapter.notifyDataSetChanged();
							currPage++;
						}
					}
				} else if (b.getInt("code") == 0) {
					toast(getResources().getString(R.string.has_no_net));
				} else {
					toast(b.getString("message"));
				}
				if (!AllCommentsActivity.this.isInit) {
					all_comments_lv.onRefreshComplete();
					all_comments_lv.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The currPage parameter shadows the field; callers pass the field's current value.
	 */
	private void getComments(int currPage, int pageSize, String businessname) {
		// Without a network no request is sent and currPage is left as is, but both list
		// indicators are closed so the refresh or load spinner does not stay on screen.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
			all_comments_lv.onRefreshComplete();
			all_comments_lv.onLoadMoreComplete();
		} else {
			if (this.isInit) {
				progressDialog = PublishProgressDialog.createLoadingDialog(
						mContext, "正在进行加载...");
				progressDialog.show();
			}
			// Cleared before the request goes out, so the loading dialog appears only for the very
			// first call.
			this.isInit = false;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("currPage", String.valueOf(currPage)); // 查询条件
			params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
			params.addQueryStringParameter("businessname", businessname);
			new ShopInfoCallBack(mContext).getShopComments(params, mHandler);
		}
	}

}
