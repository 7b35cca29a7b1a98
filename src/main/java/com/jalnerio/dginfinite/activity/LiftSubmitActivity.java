/*
 * Shows the outcome of a ride submission: the server message, the reservation count and the chosen
 * time, all taken from intent extras, in two text views.
 */
package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LiftSubmitActivity extends BaseActivity
{
    @ViewInject(R.id.info)
    public TextView info;
    @ViewInject(R.id.tvMsg)
    public TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liftsubmit);
        ViewUtils.inject(this);
        String reservecount = getIntent().getStringExtra("reservecount");
        String timespan = getIntent().getStringExtra("timespan");
        String msg = getIntent().getStringExtra("msg");
        tvMsg.setText(msg);
        // %1$s takes the count and %2$s the time text, so "3" and a time of 08:00 give "3人于08:00".
        // A missing extra is formatted as "null".
        String strMsg = String.format("“我要搭”数据提示您目前有%1$s人于%2$s和您乘搭同一辆车，请珍惜机会和缘分哦...", reservecount,timespan);
        info.setText(strMsg);
    }

    @OnClick(R.id.btnActivityBack)
    // 返回按钮事件
    public void btnActivityBack_onclick(View view)
    {
        this.finish();
    }


    @Override
    protected void clickTitleRight()
    {

    }

    @Override
    protected void clickTitleLeft()
    {

    }
}
