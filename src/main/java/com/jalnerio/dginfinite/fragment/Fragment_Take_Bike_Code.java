/*
 * Shows orders in the ORDER_STATUS_JUST_ORDER status in a plain list, asking only for the current
 * page, which this code never changes from 1. When the view is created, a login broadcast receiver
 * is registered and a query is sent with the stored session id as a cookie. MyHandler replaces the
 * list on success. When the reply code is 901, it starts a login service the first time and opens
 * LoginActivity after that. When a login-success broadcast arrives, the receiver sends the query
 * again. loginCount links the two paths and is reset by any successful query.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.adapter.JustOrderListAdapter;
import com.jalnerio.dginfinite.callback.OrderCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.OrderEntity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 即将开始派送的订单
 */
public class Fragment_Take_Bike_Code extends Fragment implements AdapterView.OnItemClickListener {

    private static String TAG = "Fragment_Just_Order";

    private Context mContext;
    private ListView order_just_order_lv;
    private JustOrderListAdapter orderListAdapter;
    private Dialog progressDialog;
    private SharedPreferences userPreferences;
    private UserLoginReceiver userLoginReceiver;
    private MyHandler mHandler = new MyHandler();
    private int currentPage = 1;        //请求记录的页数
    /**
     * 0 means no background login has been tried since the last successful query; 1 means the next
     * 901 reply goes straight to LoginActivity.
     */
    private int loginCount = 0;            //登录的次数，如果大于1次，就不继续登录，跳转到登录界面


    private List<OrderEntity> justOrderList = new ArrayList<OrderEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局文件并设置各组件属性.
        View view = inflater.inflate(R.layout.fragment_order_just_order, null);
        mContext = getActivity();
        initViews(view);
        initDate();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userLoginReceiver != null) {
            // Unregisters on the same context it was registered on. Nulling the field means a
            // second onDestroyView does not unregister again.
            mContext.unregisterReceiver(userLoginReceiver);
            userLoginReceiver = null;
        }
    }

    private void initDate() {
        // The receiver is registered before the first query, so a login broadcast set off by that
        // query's 901 reply is caught.
        initReceiver();
        userPreferences = mContext.getSharedPreferences("user", mContext.MODE_PRIVATE);
        // The query goes out before the adapter is set. MyHandler calls
        // orderListAdapter.notifyDataSetChanged, so the reply must be handled after initDate
        // finishes.
        getUserJustOrder();
        orderListAdapter = new JustOrderListAdapter(mContext, justOrderList);
        order_just_order_lv.setAdapter(orderListAdapter);
    }

    private void initViews(View view) {
        order_just_order_lv = (ListView) view.findViewById(R.id.order_just_order_lv);
        order_just_order_lv.setOnItemClickListener(this);
    }

    /**
     * Item clicks are accepted but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 获取等待拣货的订单
     */
    private void getUserJustOrder() {
        // A new loading dialog is shown for every query, including the reload after a
        // login-success broadcast.
        progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在获取您的订单");
        progressDialog.show();
        RequestParams params = new RequestParams();

        //设置请求头
        params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // Reads the session id from userPreferences, so initDate must set the preferences before
        // the first call.
        params.addHeader("Cookie", "JSESSIONID=" + userPreferences.getString("sessionId", ""));

        params.addQueryStringParameter("currPage", currentPage + "");
        params.addQueryStringParameter("someOrderStatus", Constants.ORDER_STATUS_JUST_ORDER);
        params.addQueryStringParameter("pageSize", Constants.PASG_SIZE + "");

        new OrderCallback(mContext).queryOrders(params, mHandler);
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {

                //查看订单结果
                case 1996619797:
                    //有查到订单
                    if (b.getInt("code") == 1) {
                        // Every successful reply replaces the whole list.
                        justOrderList.clear();
                        // A successful query resets the login counter, so a later 901 tries the
                        // background login again first.
                        loginCount = 0;
                        justOrderList.addAll((Collection<? extends OrderEntity>) b.getSerializable("orderList"));
                        if (justOrderList.size() == 0) {
                            orderListAdapter.notifyDataSetChanged();
                            Toast.makeText(mContext, "您暂未有正在派送的订单", Toast.LENGTH_LONG).show();
                        } else {
                            orderListAdapter.notifyDataSetChanged();
                            Log.e(TAG, "orderList.size()==" + justOrderList.size());
                        }
                    }
                    //通信错误
                    else if (b.getInt("code") == 0) {
                        Toast.makeText(mContext, "通信错误", Toast.LENGTH_LONG).show();
                    }
                    //过期，重新登录
                    else if (b.getInt("code") == 901) {
                        if (loginCount == 0) {
                            // setPackage limits the service intent to this app's own package. Its
                            // result comes back as one of the three broadcasts that the receiver
                            // handles.
                            Intent intent = new Intent("com.jalnerio.dginfinite.service.LoginService").setPackage(mContext.getPackageName());
                            mContext.startService(intent);
                            loginCount = 1;
                        } else {
                            Intent login = new Intent(mContext, LoginActivity.class);
                            startActivity(login);
                        }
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

    private void initReceiver() {
        userLoginReceiver = new UserLoginReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("user_login_success");
        mFilter.addAction("user_login_fail");
        mFilter.addAction("user_login_time_out");
        // Registered on the activity context at view creation; unregistered when the view is
        // destroyed.
        mContext.registerReceiver(userLoginReceiver, mFilter);
    }

    public class UserLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both failure and timeout open the login screen; success reloads the orders.
            if (intent.getAction().equals("user_login_success")) {
                Log.e(TAG, "登录成功");
                // If the reloaded query still returns 901, loginCount is already 1, so the handler
                // opens LoginActivity instead of starting the service again.
                getUserJustOrder();
            } else if (intent.getAction().equals("user_login_fail")) {
                Log.e(TAG, "登录失败");
                Intent login = new Intent(mContext, LoginActivity.class);
                startActivity(login);
            } else if (intent.getAction().equals("user_login_time_out")) {
                Log.e(TAG, "登录超时");
                Intent login = new Intent(mContext, LoginActivity.class);
                startActivity(login);
            }
        }
    }

}
