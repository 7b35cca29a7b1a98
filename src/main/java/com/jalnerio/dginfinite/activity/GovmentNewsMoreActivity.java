/*
 * Shows the full news list ten items per page, with a pull-down refresh and a tap-to-load footer.
 * The first page-1 reply builds the list, the adapter, the footer and both gesture listeners, and
 * later replies reuse them. Each gesture sets the shared loading flag, waits two seconds on a
 * background thread, adjusts currpage and calls getNews. MyHandler then clears loading and either
 * replaces the list (currpage 1) or appends to it, handing view updates to myHandler as queued
 * messages. An empty later page turns the footer into a no-op until a refresh binds it again.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.RTPullListView;
import com.jalnerio.dginfinite.adapter.UserNewsListMoreAdapter;
import com.jalnerio.dginfinite.callback.UserNewsCallback;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class GovmentNewsMoreActivity extends BaseActivity implements View.OnClickListener  {

    private static String TAG = "GovmentNewsMoreActivity";
    /**
     * Holds the page of the latest request: it starts at 1, is raised before each footer request
     * and is reset to 1 by a refresh. MyHandler reads it to choose between building, replacing and
     * appending.
     */
    private int currpage = 1;
    //下拉刷新标记（处理丢失了原adapter对象问题）
    private boolean pullRefreshFlag = false;
    // 请求进行中标记（主线程读写）
    private boolean loading = false;
    private MyHandler mHandler = new MyHandler();
    //适配框架
    private UserNewsListMoreAdapter userNewsListAdapter;
    //下拉刷新ListView
    private RTPullListView pullListView;
    /**
     * Null until the first successful page-1 reply creates it together with the adapter; the
     * refresh branch later clears and refills this same instance.
     */
    private List<UserNewsEntity> userNewsList = null;
    //记载数据view
    private Dialog progressDialog;
    //新闻更多
    private ImageView mImageView;
    //添加底部列表，实现"点击加载更多，和底部进度条状态"
    private RelativeLayout footerView;
    /**
     * moreProgressBar, text_view_more_for_news and footerView are found in the footer inflated on
     * the first page-1 reply. They are null before that, so myHandler's footer cases rely on that
     * reply having arrived.
     */
    private ProgressBar moreProgressBar;
    private TextView text_view_more_for_news;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_more);
        initViews();
        // Requests page 1 while pullRefreshFlag is false, so its reply takes the building branch
        // in MyHandler.
        getNews(currpage, 10, "");
        // Only the item and back-image clicks are bound here; the footer and refresh listeners
        // need the footer and the adapter, so MyHandler binds them.
        bindListener();

    }

    private void initViews() {
        pullListView = (RTPullListView) this.findViewById(R.id.pullListView_more);
        mImageView=(ImageView)this.findViewById(R.id.imageView_moreback);
    }

    private void bindListener() {

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id cast to int indexes the adapter, and only the entity's oid is passed
                // on, as a string under "url".
                Intent intent = new Intent(mContext, GovernmentNewsDeatilsActivity.class);
                intent.putExtra(
                        "url",
                        ""
                                + (((UserNewsEntity) userNewsListAdapter.getItem((int) id))
                                .getOid()));

                startActivity(intent);
                Log.e(TAG, "点击了onItemClick");
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {

    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back finishes this screen directly, and the event still goes to the superclass
            // afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    //页面请求
    private void getNews(int currPage, int pageSize, String township) {

        // Called both from the main thread and from the two-second background threads; it only
        // builds the query parameters and hands mHandler to UserNewsCallback.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("currPage", String.valueOf(currPage));
        params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
        params.addQueryStringParameter("township", township);
        UserNewsCallback mUserNewsCallback = new UserNewsCallback(mContext);
        mUserNewsCallback.getUserNewsList(params, mHandler);

    }
    // 在主线程更新列表和底部加载状态
    private Handler myHandler = new Handler() {
        // Built as a field on the main thread, so its cases run there. MyHandler posts to it with
        // sendEmptyMessage, so each update runs after the list changes made while handling the
        // current MyHandler message.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 查询成功
                case LOAD_SUCCESS:
                    // Success and network-failure messages are accepted but change nothing.
                    break;
                // 加载更多任务完成
                case LOAD_MORE_SUCCESS:
                    // 隐藏 底部 loadMore 进度条
                    moreProgressBar.setVisibility(View.GONE);
                    // Notifies the adapter after MyHandler has already appended the page, then
                    // calls setSelectionfoot on the list.
                    userNewsListAdapter.notifyDataSetChanged();
                    pullListView.setSelectionfoot();
                    break;
                case NO_MORE_INFO:
                    // 隐藏 底部 loadMore 进度条
                    moreProgressBar.setVisibility(View.GONE);
                    text_view_more_for_news.setText("没有更多了");
                    // Replaces the footer's listener with one that does nothing, so no further
                    // page is requested until a pull-down refresh binds the load-more listener
                    // again.
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case LOAD_NEW_INFO:
                    // 通知 adapter 更新列表数据
                    userNewsListAdapter.notifyDataSetChanged();
                    // Ends the pull state; this message is also sent after the first build, when
                    // no pull is in progress.
                    pullListView.onRefreshComplete();
                    break;
                // 网络超时
                case INTERNET_FAILURE:
                    break;
                default:
                    break;
            }
        }

        ;

        ;

    };
    /**
     * Being static, these are set before any instance field initializer such as myHandler runs, so
     * their use above works despite being declared later.
     */
    private static final int INTERNET_FAILURE = -1;
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_MORE_SUCCESS = 3;
    private static final int NO_MORE_INFO = 4;
    private static final int LOAD_NEW_INFO = 5;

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
            switch (msg.what) {
                case 1996619860:
                    // 更新新闻列表
                    loading = false;
                    if (b.getInt("code") == 1) {
                        // currpage 1 with pullRefreshFlag set is a refresh reply; with the flag
                        // unset it is the first load, which builds everything. The flag stays true
                        // once set, so the building branch runs only once.
                        if (currpage == 1) {
                            if(pullRefreshFlag){
                                // Refilled in place so the adapter built earlier keeps working.
                                userNewsList.clear();
                                userNewsList.addAll((List<UserNewsEntity>)b.getSerializable("userNewsList"));
                                // This message is queued, so the refreshed list is shown after the
                                // footer text and listener below have been reset.
                                myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                                text_view_more_for_news.setText("获取更多");
                                // Binds the load-more listener again, because an earlier empty
                                // page may have replaced it with a no-op.
                                footerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 给一个点击加载更多监听器 （此画面为触发加载更多）
                                        if (loading) return;
                                        // The flag is set on the main thread before the thread
                                        // starts, so a second tap during the two-second wait
                                        // returns early.
                                        loading = true;
                                        moreProgressBar.setVisibility(View.VISIBLE);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2000);
                                                    // currpage is raised just before the request, so
                                                    // MyHandler sees the new value when the reply comes
                                                    // back; for example, 1 becomes 2 and page 2 is
                                                    // appended.
                                                    currpage ++;
                                                    getNews(currpage, 10, "");
                                                } catch(InterruptedException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }else{
                                // On the first load a new list and adapter are created and
                                // attached, then the footer is inflated and added.
                                userNewsList = new ArrayList<UserNewsEntity>();
                                userNewsList.addAll((List<UserNewsEntity>)b.getSerializable("userNewsList"));
                                userNewsListAdapter = new UserNewsListMoreAdapter(GovmentNewsMoreActivity.this, userNewsList);
                                //设置显示到主Activity中listview
                                pullListView.setAdapter(userNewsListAdapter);
                                //显示到底部添加，实现“点击加载更多、正在加载更多 view”
                                View view = LayoutInflater.from(GovmentNewsMoreActivity.this).inflate(R.layout.list_footview, null);
                                footerView = (RelativeLayout) view.findViewById(R.id.list_footview);
                                moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
                                text_view_more_for_news=(TextView)view.findViewById(R.id.text_view_more_for_news);
                                // The footer is added only here; refresh replies take the branch
                                // above, so it is never added twice.
                                pullListView.addFooterView(footerView);
                                footerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 给一个点击加载更多监听器 （此画面为触发加载更多）
                                        if (loading) return;
                                        loading = true;
                                        moreProgressBar.setVisibility(View.VISIBLE);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2000);
                                                    currpage ++;
                                                    getNews(currpage, 10, "");
                                                } catch(InterruptedException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });

                                // 给一个下拉刷新监听器
                                pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        // A pull made while a request is still pending ends the
                                        // pull state at once instead of sending another request.
                                        if (loading) {
                                            pullListView.onRefreshComplete();
                                            return;
                                        }
                                        loading = true;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2000);
                                                    // Both values are set before the request, so the
                                                    // reply takes the refresh branch with currpage 1 and
                                                    // pullRefreshFlag true.
                                                    currpage = 1;
                                                    pullRefreshFlag = true;
                                                    getNews(currpage, 10, "");
                                                } catch(InterruptedException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });
                                // Queued after setAdapter so the first page appears and any pull
                                // state is ended.
                                myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                            }

                        } else {
                            List<UserNewsEntity> userNewsListNew = (List<UserNewsEntity>) b
                                    .getSerializable("userNewsList");
                            // An empty later page hides the spinner and disables the footer.
                            // currpage stays at that empty page (3 after pages 1 and 2) until a
                            // refresh resets it.
                            if (userNewsListNew.size() == 0) {
                                myHandler.sendEmptyMessage(NO_MORE_INFO);
                            } else {
                                //存放新闻list集合
                                userNewsList.addAll(userNewsListNew);
                                myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);//刷新
                            }

                        }
                    } else if (b.getInt("code") == 0) {
                        // Code 0 shows the no-network text, and any other code other than 1 shows
                        // a generic failure toast.
                        GovmentNewsMoreActivity.this.toast(getResources().getString(R.string.has_no_net));
                    } else {
                        toast("获取失败！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Title-bar clicks do nothing on this screen.
     */
    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }

}
