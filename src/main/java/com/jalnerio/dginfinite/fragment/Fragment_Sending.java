/*
 * Lists orders in the sending status with pull-to-refresh and page-by-page loading, and lets the
 * user confirm receipt of an order. onStart resets to page 1 and calls getUserSendingOrder, which
 * checks the network and asks OrderCallback.queryOrders to reply to MyHandler. MyHandler handles
 * three message codes. A query result replaces or extends the list. A confirm request carries a
 * row position and starts goodsReceipt. A confirm result removes that row. currentPage and
 * position carry state from a request to its reply, so the stored position must still name the
 * same row when the confirm result arrives.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.CustomListView;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.OrderDetailActivity;
import com.jalnerio.dginfinite.adapter.SendingOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 正在派送中的订单
 */
public class Fragment_Sending extends Fragment implements AdapterView.OnItemClickListener {

    private static String TAG = "Fragment_Sending";

    private Context mContext;

    private SendingOrderListAdapter sendingOrderListAdapter;
    private CustomListView order_sending_lv;
    private Dialog progressDialog;
    private SharedPreferences userPreferences;
    /**
     * Created when the fields are set up. The same instance goes to the list adapter, so rows can
     * post confirm requests, and to OrderCallback for replies.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * The next page to ask for. It goes back to 1 on start and refresh, and it only moves forward
     * after a non-empty page arrives.
     */
    private int currentPage = 1;        //请求记录的页数
    /**
     * The row index taken from the last confirm request. It is kept so the confirm result can
     * remove the same row; -1 means no request yet.
     */
    private int position = -1;
    /**
     * True until the first query is sent. It decides whether the loading dialog is shown and
     * whether the list's loading indicators are closed in the reply.
     */
    private boolean isInit = true;        //是否初始化加载


    private List<OrderEntity> sendingOrderList = new ArrayList<OrderEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局文件并设置各组件属性.
        View view = inflater.inflate(R.layout.fragment_order_is_sending, null);
        mContext = getActivity();
        initViews(view);
        initDate();

        return view;
    }

    private void initDate() {
        userPreferences = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
        // The adapter gets sendingOrderList and mHandler; MyHandler later changes that list and
        // calls notifyDataSetChanged to redraw it.
        sendingOrderListAdapter = new SendingOrderListAdapter(mContext, sendingOrderList, mHandler);
        order_sending_lv.setAdapter(sendingOrderListAdapter);
    }

    private void initViews(View view) {
        order_sending_lv = (CustomListView) view.findViewById(R.id.order_sending_lv);
        order_sending_lv.setOnItemClickListener(this);

        //不让刷新滚动到第一个Item
        order_sending_lv.setMoveToFirstItemAfterRefresh(false);

        order_sending_lv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                // A refresh starts again from page 1, so the reply replaces the whole list instead
                // of appending.
                currentPage = 1;
                getUserSendingOrder();
            }
        });
        order_sending_lv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e(TAG, "onLoadMore");
                // Load-more keeps currentPage as it is, because it already points one past the
                // last page that arrived.
                getUserSendingOrder();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Click positions are one ahead of list indexes: position 0 is ignored, and tapping
        // position 3 opens sendingOrderList entry 2.
        if (position < 1) {
            return;
        }
        // Orders with no item list are only logged and do not open the detail screen.
        if (IsEmptyOrNull.isNullOrEmpty(sendingOrderList.get(position - 1).getOrderItemEntitys())) {
            Log.e(TAG, "没有订单。。。。");
        } else {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fragment", "sending");
            bundle.putSerializable("orderEntity", sendingOrderList.get(position - 1));
            // The item list is passed as a separate extra, cast to Serializable, alongside the
            // order itself.
            bundle.putSerializable("orderItemList", (Serializable) sendingOrderList.get(position - 1).getOrderItemEntitys());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected Boolean hasNetBeforeCall() {
        NetStatusUtil netStatusUtil = NetStatusUtil.getInstance(mContext);

        if (!netStatusUtil.checkNetworkInfo()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取正在派送的订单
     */
    private void getUserSendingOrder() {

        // With no network, both list indicators are closed so neither a refresh nor a load-more
        // stays spinning.
        if (!hasNetBeforeCall()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.has_no_net), Toast.LENGTH_LONG).show();
            order_sending_lv.onRefreshComplete();
            order_sending_lv.onLoadMoreComplete();
        } else {
            // The blocking dialog appears only on the first query; later refreshes and loads rely
            // on the list's own indicators.
            if (isInit) {
                progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取订单...");
                progressDialog.show();
            }
            isInit = false;

            RequestParams params = new RequestParams();

            //设置请求头
            params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // The page number is sent as a string, together with the sending status and the page
            // size from Constants.
            params.addQueryStringParameter("currPage", currentPage + "");
            params.addQueryStringParameter("someOrderStatus", Constants.ORDER_STATUS_SENDING);
            params.addQueryStringParameter("pageSize", Constants.PASG_SIZE + "");

            new OrderCallback(mContext).queryOrders(params, mHandler);
        }
    }

    /**
     * 确认收货
     */
    private void goodsReceipt(String ordercode) {
        if (!hasNetBeforeCall()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.has_no_net), Toast.LENGTH_LONG).show();
        } else {
            // The dialog is dismissed at the top of MyHandler when the confirm result arrives.
            progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在确认收货");
            progressDialog.show();
            RequestParams params = new RequestParams();

            params.addQueryStringParameter("ordercode", ordercode);

            new OrderCallback(mContext).goodsReceipt(params, mHandler);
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

            // Every message dismisses the current dialog, including the confirm request message,
            // after which goodsReceipt opens a new one.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {

                //查看订单结果
                case 1996619797:
                    //有查到订单
                    if (b.getInt("code") == 1) {

                        // Page 1 replaces the whole list; later pages append. An empty first page
                        // leaves the list cleared and notifies the adapter, but the page is
                        // not advanced.
                        if (currentPage == 1) {
                            sendingOrderList.clear();
                            sendingOrderList.addAll((Collection<? extends OrderEntity>) b.getSerializable("orderList"));
                            if (sendingOrderList.size() == 0) {
                                sendingOrderListAdapter.notifyDataSetChanged();
                                Toast.makeText(mContext, "您暂未有正在派送的订单", Toast.LENGTH_LONG).show();
                            } else {
                                sendingOrderListAdapter.notifyDataSetChanged();
                                currentPage++;
                            }
                        } else {
                            // A later page that comes back empty leaves the list and currentPage
                            // unchanged, so the next load-more asks for the same page again.
                            List<OrderEntity> list = (List<OrderEntity>) b.getSerializable("orderList");
                            if (list.size() > 0) {
                                sendingOrderList.addAll(list);
                                sendingOrderListAdapter.notifyDataSetChanged();
                                currentPage++;
                            }
                        }
                    }
                    //通信错误
                    else if (b.getInt("code") == 0) {
                        // Code 0 gets the app's generic failure text; any other non-success code
                        // shows the server's "message" string.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failure), Toast.LENGTH_LONG).show();
                    }
                    //有通信，但返回错误
                    else {
                        Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
                    }
                    // isInit is cleared before any query is sent, so when a query reply arrives
                    // this check passes and both list indicators are closed.
                    if (!isInit) {
                        order_sending_lv.onRefreshComplete();
                        order_sending_lv.onLoadMoreComplete();
                    }

                    break;

                //开始确认收货
                case 1996750899:
                    Log.e(TAG, "开始确认收货.......");
                    // Stored in the field, not a local variable, because the later result message
                    // needs the same index to remove the row.
                    position = b.getInt("position");
                    if (position != -1 && sendingOrderList != null) {
                        // Sends the order code of the chosen row; the row itself stays in the list
                        // until a success result comes back.
                        goodsReceipt(sendingOrderList.get(position).getOrdercode());
                    }

                    break;

                //确认收货结果
                case 1996750900:
                    //确认收货成功
                    if (b.getInt("code") == 1) {
                        Log.e(TAG, "确认收货成功。。。。。。");
                        if (position != -1 && sendingOrderList != null) {
                            // Removes by the stored index: with position 2, the third row goes and
                            // the rows after it shift up by one.
                            sendingOrderList.remove(position);
                            sendingOrderListAdapter.notifyDataSetChanged();
                        }
                    }
                    //通信错误
                    else if (b.getInt("code") == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.request_failure), Toast.LENGTH_LONG).show();
                    }
                    //有通信，但返回错误
                    else {
                        Toast.makeText(mContext, b.getString("message"), Toast.LENGTH_LONG).show();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1, so returning to the fragment replaces the list with
        // fresh data.
        currentPage = 1;
        getUserSendingOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "执行了destroy");
    }

}
