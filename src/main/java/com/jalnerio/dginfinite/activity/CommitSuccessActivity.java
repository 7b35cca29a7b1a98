/*
 * Confirms a placed take-out order, using the shop name and phone from the "shopInfo" extra. The
 * finish text, the back button and the hardware back key all do the same three things in order.
 * They broadcast "finish_orders_activity" so registered order screens such as CheckOrderActivity
 * close, open MyOrdersActivity, and finish this screen.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.ShopInfo;

/**
 * 提交订单成功之后
 */
public class CommitSuccessActivity extends BaseActivity {
    /**
     * 此界面的调试标示
     */
    private static String TAG = "CommitSuccessActivity";
    /**
     * 商家名称
     */
    private TextView order_commit_suc_shop_name_tv;
    /**
     * 商家电话
     */
    private TextView order_commit_suc_shop_tel_tv;
    /**
     * 完成按钮
     */
    private TextView commit_suc_finish_tv;
    /**
     * 返回按钮
     */
    private Button order_commit_suc_back_btn;
    /**
     * 商家信息
     */
    private ShopInfo shopInfo;

    @Override
    protected void clickTitleLeft() {

    }

    @Override
    protected void clickTitleRight() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order_success);
        // The extra is read before initViews because the texts built there use it.
        shopInfo = (ShopInfo) this.getIntent().getSerializableExtra("shopInfo");
        initViews();
    }

    private void initViews() {

        order_commit_suc_shop_name_tv = (TextView) findViewById(R.id.order_commit_suc_shop_name_tv);
        order_commit_suc_shop_tel_tv = (TextView) findViewById(R.id.order_commit_suc_shop_tel_tv);
        commit_suc_finish_tv = (TextView) findViewById(R.id.commit_suc_finish_tv);
        order_commit_suc_shop_name_tv.setText("您在" + shopInfo.getTruename() + "订购的外卖已经下单成功!");
        order_commit_suc_shop_tel_tv.setText("联系电话:" + shopInfo.getMobile());
        order_commit_suc_back_btn = (Button) findViewById(R.id.order_commit_suc_back_btn);

        // The finish text and the back button run the same sequence; the broadcast goes out before
        // MyOrdersActivity starts.
        commit_suc_finish_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(CommitSuccessActivity.this, MyOrdersActivity.class);
                startActivity(intent);
                CommitSuccessActivity.this.finish();
            }
        });
        order_commit_suc_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(CommitSuccessActivity.this, MyOrdersActivity.class);
                startActivity(intent);
                CommitSuccessActivity.this.finish();
            }
        });
    }

    /**
     * 发送关闭订单相关界面的广播
     */
    public void close() {
        // Any receiver registered for this action reacts; in CheckOrderActivity, that receiver
        // finishes the activity.
        Intent intent = new Intent();
        intent.setAction("finish_orders_activity");
        sendBroadcast(intent);
    }

    /**
     * 手机按键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the finish button, and the key event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            Intent intent = new Intent(this, MyOrdersActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

}
