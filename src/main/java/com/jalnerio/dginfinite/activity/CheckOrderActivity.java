/*
 * Shows the dishes chosen for an order with their total and delivery fee, and passes the order and
 * shop on to SelectAddressActivity when it is submitted. The order list and ShopInfo come from the
 * launching Intent. Totals come from hintSendMonry, which is public and static and takes the text
 * views as arguments. A receiver registered during creation finishes the screen when a
 * "finish_orders_activity" broadcast arrives, as CommitSuccessActivity sends, and it is
 * unregistered in onDestroy.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.CheckOrderListAdapter;
import com.jalnerio.dginfinite.entity.FoodMenu;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买的时候查看详细订单的界面
 */
public class CheckOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 调试标示
     */
    private static String TAG = "CheckOrderActivity";

    /**
     * 返回按钮
     */
    private Button check_order_back_btn;
    /**
     * 单品数量ListView
     */
    private ListView check_order_list;
    /**
     * 提交订单
     */
    private TextView commit_order_tv;

    /*
    * 总结的TextView
    */
    /**
     * 配送费用
     */
    private TextView send_money_tv;
    /**
     * 总金额
     */
    private TextView total_money_tv;
    /**
     * 传递的订单
     */
    private List<FoodMenu> orders;
    /**
     * 商家的信息
     */
    private ShopInfo shopInfo;
    /**
     * 订单列表的适配器
     */
    private CheckOrderListAdapter adapter = null;

    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order);
        // The new empty list is replaced straight away by the extra, so orders is whatever the
        // Intent carried.
        orders = new ArrayList<FoodMenu>();
        orders = (List<FoodMenu>) getIntent().getSerializableExtra("foodchecks");
        shopInfo = (ShopInfo) this.getIntent().getSerializableExtra("shopInfo");
        // Views are found first because initData writes the totals into them; the adapter is
        // attached last.
        initViews();
        initData();
        adapter = new CheckOrderListAdapter(mContext, orders);
        check_order_list.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_orders_activity");
        registerReceiver(finishReceiver, intentFilter);
        hintSendMonry(orders, shopInfo, total_money_tv, send_money_tv);
    }

    /**
     * 显示总金额和配送费用，返回配送费用的提示文字
     */
    public static String hintSendMonry(List<FoodMenu> orders, ShopInfo shopInfo, TextView total_money_tv, TextView send_money_tv) {

        // Sums quantity times unit price, then adds the delivery fee when the shop charges one and
        // the goods total is below the free-delivery threshold. For example, 2 × 12.5 plus 1 × 8
        // is 33; with a fee of 5 and a threshold of 40 the total becomes 38, shown as "38.00", and
        // the label names the fee. At 40 or more, or with a fee of 0, the label says delivery is
        // free. A null or empty list returns "" and leaves both views untouched.
        double totalMoney = 0;

        if (!IsEmptyOrNull.isNullOrEmpty(orders)) {

            for (int i = 0; i < orders.size(); i++) {
                totalMoney += orders.get(i).getOrderNum() * orders.get(i).getPprice();
            }
            // Pre-fee amount, kept so the label uses the same comparison as the fee decision.
            double goodsMoney = totalMoney;
            if (shopInfo.getSend_money() != 0 && totalMoney < shopInfo.getFree_over_money()) {
                totalMoney += shopInfo.getSend_money();
            }
            // "#.00" always prints two decimals but no leading zero, so 0.5 shows as ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            total_money_tv.setText(String.valueOf(df.format(totalMoney)));
            String send_money = "元";
            if (shopInfo.getSend_money() == 0) {
                send_money += "(免送餐费)";
            } else {
                if (goodsMoney < shopInfo.getFree_over_money()) {
                    send_money += "(送餐费" + shopInfo.getSend_money() + "元)";
                } else {
                    send_money += "(免送餐费)";
                }
            }
            send_money_tv.setText(send_money);
            return send_money;
        } else {
            return "";
        }

    }

    /**
     * 初始化views
     */
    private void initViews() {
        check_order_list = (ListView) findViewById(R.id.check_order_list);
        total_money_tv = (TextView) findViewById(R.id.total_money_tv);
        commit_order_tv = (TextView) findViewById(R.id.commit_order_tv);
        check_order_back_btn = (Button) findViewById(R.id.check_order_back_btn);
        send_money_tv = (TextView) findViewById(R.id.send_money_tv1);
        check_order_back_btn.setOnClickListener(this);
        commit_order_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_order_back_btn://返回
                this.finish();
                break;
            case R.id.commit_order_tv://提交订单
                // Passes the same order list and shop on, so the address screen receives both.
                Intent intent = new Intent(this, SelectAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orders", (Serializable) orders);
                bundle.putSerializable("shopInfo", shopInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 界面销毁时注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * 关闭此界面的广播
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        // Casts the delivered Context to Activity and finishes it, closing this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Activity) context).finish();
        }
    };

}
