/*
 * Builds the government home screen: a fixed grid of four service shortcuts sits above a
 * pull-to-refresh news list that loads ten items per page. onCreate wires the views, fills the
 * grid, sends the first news request, binds the listeners and only then attaches the news adapter.
 * getNews sends the current page number through UserNewsCallback, with mHandler as the reply
 * target. MyHandler replaces the list when currentPage is 1, appends to it otherwise, and moves
 * currentPage forward after each non-empty page. A pull-down resets currentPage to 1 before its
 * request, while load-more asks for whatever page currentPage already points to.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.adapter.BianMinListAdapter;
import com.jalnerio.dginfinite.adapter.UserNewsListMoreAdapter;
import com.jalnerio.dginfinite.callback.UserNewsCallback;
import com.jalnerio.dginfinite.entity.BianMinEntity;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务主页面:存放底部显示政务主页面的所有组件
 */
public class GovmentActivity extends BaseActivity implements View.OnClickListener{
    //设置日志输出标记
    private static String TAG = "GovmentActivity";
    private GridView gridview_bianmin;
    private BianMinListAdapter bianMinListAdapter;
    //适配框架
    private UserNewsListMoreAdapter userNewsListAdapter;
    //记录分页刷新第几页
    private int currentPage = 1;
    //判断是否是 初始化数据 还是 下拉刷新和上啦加载更多
    private boolean isInit = true;
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * binds to the main looper and handleMessage runs where views and userNewsList may be touched.
     */
    private MyHandler mHandler = new MyHandler();
    //下拉、上拉刷新ListView
    private CustomListView pullListView;
    /**
     * This one list instance is shared with the adapter from initData; MyHandler only clears and
     * refills it in place, so the adapter keeps seeing the same object.
     */
    private List<UserNewsEntity> userNewsList = new ArrayList<UserNewsEntity>();
    //记载数据view
    private Dialog progressDialog;
    /**
     * Filled once by initGridViewImage; ItemClickListener indexes it by grid position, so its
     * order must match the order the grid adapter shows.
     */
    private List<BianMinEntity> bianMinList = null;
    private TextView bm_more;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_govment);
        initViews();
        initGridViewImage();
        // The first request is sent before initData creates userNewsListAdapter, and MyHandler
        // calls notifyDataSetChanged on that adapter, so the reply must not be handled before
        // onCreate finishes.
        getNews();
        bindListener();
        initData();
    }

    private void initViews() {
        pullListView = (CustomListView) this.findViewById(R.id.pullListView);
        //设置刷新完成后是否需要移动至第一条
        pullListView.setMoveToFirstItemAfterRefresh(false);
        gridview_bianmin = (GridView) this.findViewById(R.id.gridview_bianmin);
        // A ColorDrawable of 0 is fully transparent ARGB, which hides the grid's press highlight.
        gridview_bianmin.setSelector(new ColorDrawable(0));
        bm_more = (TextView) this.findViewById(R.id.bm_more);
        bm_more.setOnClickListener(this);

    }

    private void bindListener() {

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's id, cast to int, is used as the adapter index instead of
                // position, and all three extras read from that same entity.
                Intent intent = new Intent(mContext, GovernmentNewsDeatilsActivity.class);
                intent.putExtra(
                        "url",
                        ""
                                + (((UserNewsEntity) userNewsListAdapter.getItem((int) id))
                                .getOid()));
                // Concatenating with "" turns a null title or logo into the text "null" instead of
                // a null extra.
                intent.putExtra(
                        "title",
                        (((UserNewsEntity) userNewsListAdapter.getItem((int) id))
                                .getTitle()) + "");
                intent.putExtra(
                        "logo",
                        (((UserNewsEntity) userNewsListAdapter.getItem((int) id))
                                .getLogo_image()) + "");

                startActivity(intent);
                Log.e(TAG, "点击了onItemClick");
            }
        });

        //刷新监听器，在View滑动到了顶部时下滑，view刷新
        pullListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                // Because the page is 1, MyHandler replaces the whole list instead of appending
                // when this reply arrives.
                currentPage = 1;//刷新了，记录的page为第一页
                getNews();
            }
        });

        //加载更多监听器，在ListView滚动到底部时，追加一页数据
        pullListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e(TAG, "onLoadMore");
                // The page number is not changed here, because currentPage was already moved past
                // the last non-empty page; after pages 1 and 2 have loaded it is 3. If a page came
                // back empty it was not moved, so the next load-more asks for that same page
                // again.
                getNews();
            }
        });
    }

    //初始化数据
    private void initData() {
        // Wraps the same userNewsList that MyHandler changes, so notifyDataSetChanged is enough to
        // show new items.
        userNewsListAdapter = new UserNewsListMoreAdapter(this, userNewsList);
        pullListView.setAdapter(userNewsListAdapter);
    }

    /**
     * 初始化图标
     */
    private void initGridViewImage() {
        bianMinList = new ArrayList<BianMinEntity>();
        BianMinEntity bianminData = null;
        bianminData = new BianMinEntity();
        bianminData.setImageId(R.drawable.icon_wather);
        bianminData.setName("东莞天气");
        bianminData.setUrl("http://baidu.weather.com.cn/mweather/101281601.shtml");
        bianMinList.add(bianminData);


        bianminData = new BianMinEntity();
        bianminData.setImageId(R.drawable.icon_car);
        bianminData.setName("车辆违章");
        bianminData.setUrl("http://m.cheshouye.com/");
        bianMinList.add(bianminData);

        bianminData = new BianMinEntity();
        bianminData.setImageId(R.drawable.icon_phone_bm);
        bianminData.setName("常用电话");
        // ItemClickListener matches this entry by its name and opens SearchBmphoneActivity, so
        // this url value is never passed on.
        bianminData.setUrl("-1");
        bianMinList.add(bianminData);


        bianminData = new BianMinEntity();
        bianminData.setImageId(R.drawable.icon_sina);
        bianminData.setName("百事通");
        bianminData.setUrl("http://bst.sina.cn/");
        bianMinList.add(bianminData);

        // The adapter receives the list in insertion order, which gives weather, vehicle, phone
        // and the last entry at grid positions 0 to 3.
        bianMinListAdapter = new BianMinListAdapter(mContext, bianMinList);
        gridview_bianmin.setAdapter(bianMinListAdapter);
        ItemClickListener listener = new ItemClickListener();
        gridview_bianmin.setOnItemClickListener(listener);

    }
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowid) {
            // Picks the target by display name, not by position: only "常用电话" opens the phone
            // search, and every other entry opens BianMinDeatilsActivity with its url as an extra.
            String clickName = bianMinList.get(position).getName();
            if ("常用电话".equals(clickName)) {
                Intent intent = new Intent(GovmentActivity.this, SearchBmphoneActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, BianMinDeatilsActivity.class);
                intent.putExtra("url", bianMinList.get(position).getUrl());
                startActivity(intent);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bm_more:
                Intent intent = new Intent(mContext, BianMinListActivity.class);
                startActivity(intent);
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
            Bundle b = msg.getData();
            if (progressDialog != null)
                progressDialog.dismiss();
            // Only the news-reply what value is handled and anything else is ignored. Within it,
            // code 1 means success, 0 shows the no-network text, and any other code shows a
            // failure toast.
            switch (msg.what) {
                case 1996619860:
                    // 更新新闻列表
                    if (b.getInt("code") == 1) {
                        // Page 1 means an initial load or a pull-down, so the list is cleared and
                        // refilled in place. For example, a first reply with 10 items leaves 10 in
                        // the list and currentPage at 2.
                        if (currentPage == 1) {
                            userNewsList.clear();
                            userNewsList.addAll((List<UserNewsEntity>) b.getSerializable("userNewsList"));
                            // An empty first page still notifies the adapter so that earlier items
                            // disappear, but it keeps currentPage at 1.
                            if (userNewsList.size() == 0) {
                                userNewsListAdapter.notifyDataSetChanged();
                                Toast.makeText(mContext, "没有新闻哦", Toast.LENGTH_LONG).show();
                            } else {
                                userNewsListAdapter.notifyDataSetChanged();
                                currentPage++;
                            }
                        } else {
                            // Later pages are appended only when non-empty; an empty page leaves
                            // both the list and currentPage unchanged.
                            List<UserNewsEntity> comList = (List<UserNewsEntity>) b
                                    .getSerializable("userNewsList");
                            if (comList.size() > 0) {
                                userNewsList.addAll(comList);
                                userNewsListAdapter.notifyDataSetChanged();
                                currentPage++;
                            }
                        }

                        // isInit starts true and is not changed in this class, so both indicators
                        // are completed after every successful reply, whichever gesture started
                        // it.
                        if (isInit) {//如果是刷新，需通知view刷新完成
                            pullListView.onRefreshComplete();
                            pullListView.onLoadMoreComplete();
                        }
                    } else if (b.getInt("code") == 0) {
                        GovmentActivity.this.toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast("获取失败！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back launches the home screen with a NEW_TASK home intent, then still passes the key
        // event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);

    }

    //页面请求
    private void getNews() {
        // hasNetBeforeCall comes from BaseActivity. When it returns false, no request is made, and
        // both pull indicators are completed so the list does not stay in its refreshing or
        // loading state.
        if (!hasNetBeforeCall()) {
            toast(getResources().getString(R.string.has_no_net));
            pullListView.onRefreshComplete();
            pullListView.onLoadMoreComplete();
            return;
        }
        RequestParams params = new RequestParams();
        // currentPage is read at call time, so callers set it first: 1 for a refresh, the
        // already-advanced value for load-more.
        params.addQueryStringParameter("currPage", String.valueOf(currentPage));
        params.addQueryStringParameter("pageSize", String.valueOf(10));//每页10条新闻记录
        params.addQueryStringParameter("township", "");
        UserNewsCallback mUserNewsCallback = new UserNewsCallback(mContext);
        // mHandler is passed as the target for the reply, which MyHandler handles.
        mUserNewsCallback.getUserNewsList(params, mHandler);

    }
}
