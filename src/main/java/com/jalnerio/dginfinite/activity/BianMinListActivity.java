/*
 * Shows a grid of convenience services, each a BianMinEntity with an icon, a name and an address
 * built in initGridViewImage. A tap on "常用电话" opens SearchBmphoneActivity; every other tap opens
 * BianMinDeatilsActivity with the entry's address in the "url" extra. The back image and the back
 * key both finish the activity. super.onCreate must run first, because the adapter is built with
 * mContext, which BaseActivity sets.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.BianMinListAdapter;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.BianMinEntity;

import java.util.ArrayList;
import java.util.List;

public class BianMinListActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "BianMinListActivity";
    private GridView gridview_bianmin;
    private BianMinListAdapter bianMinListAdapter;
    /** 进度框 */
    private Dialog progressDialog;
    /**
     * Dismisses progressDialog when one has been set; the message's contents don't change that.
     */
    private MyHandler mHandler = new MyHandler();

    /** 返回按钮 */
    private ImageView mImageView;
    /**
     * Filled once in initGridViewImage; the adapter and the click listener both index it by grid
     * position, so its order is the on-screen order.
     */
    private List<BianMinEntity> bianMinList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls setContentView directly instead of setLayout, so mActivity stays null and no view
        // injection runs.
        setContentView(R.layout.activity_all_bm);
        initViews();
        bindListener();
        initData();
    }

    private void initViews() {
        gridview_bianmin = (GridView) findViewById(R.id.gridview_bianmin);
        // A fully transparent selector drawable (color 0), so pressed cells show no highlight.
        gridview_bianmin.setSelector(new ColorDrawable(0));
        mImageView = (ImageView) findViewById(R.id.imageView_back);
        // The back image is handled in onClick below.
        mImageView.setOnClickListener(this);
    }

    private void bindListener() {
    }


    private void initData() {
        initGridViewImage();
    }

    private void initGridViewImage() {
        bianMinList = new ArrayList<>();
        new BianMinEntity();
        //天气
        BianMinEntity b = new BianMinEntity();
        b.setImageId(R.drawable.icon_wather);
        b.setName("东莞天气");
        b.setUrl("http://baidu.weather.com.cn/mweather/101281601.shtml");
        bianMinList.add(b);
        //车辆违章
        BianMinEntity b1 = new BianMinEntity();
        b1.setImageId(R.drawable.icon_service_illegal);
        b1.setName("车辆违章");
        b1.setUrl("http://m.cheshouye.com/");
        bianMinList.add(b1);
        //常用电话
        BianMinEntity b2 = new BianMinEntity();
        b2.setImageId(R.drawable.icon_service_phone);
        b2.setName("常用电话");
        // The "-1" address is never opened: the click listener matches this entry by name and
        // sends it to SearchBmphoneActivity.
        b2.setUrl("-1");
        bianMinList.add(b2);
        //百事通
        BianMinEntity b3 = new BianMinEntity();
        b3.setImageId(R.drawable.icon_sina);
        b3.setName("百事通");
        b3.setUrl("http://bst.sina.cn/");
        bianMinList.add(b3);

        //携程
        BianMinEntity b4 = new BianMinEntity();
        b4.setImageId(R.drawable.xiecheng_icon);
        b4.setName("携程旅行");
        b4.setUrl("http://m.ctrip.com");
        bianMinList.add(b4);
        //快递100
        BianMinEntity b5 = new BianMinEntity();
        b5.setImageId(R.drawable.kd100_icon);
        b5.setName("快递100");
        b5.setUrl("http://m.kuaidi100.com");
        bianMinList.add(b5);
        //坐车网
        BianMinEntity b6 = new BianMinEntity();
        b6.setImageId(R.drawable.bm_zuoche);
        b6.setName("坐车网");
        b6.setUrl("http://www.zuoche.com/lscx/index.jspx");
        bianMinList.add(b6);
        //医院挂号
        BianMinEntity b7 = new BianMinEntity();
        b7.setImageId(R.drawable.logo_yygh);
        b7.setName("医院挂号");
        b7.setUrl("http://wap.91160.com/index.php");
        bianMinList.add(b7);
        //出入境查询
		BianMinEntity b8 = new BianMinEntity();
		b8.setImageId(R.drawable.icon_bj);
		b8.setName("出入境查询");
		// This entry's address is built from Constants.SERVER, so it follows the configured
		// server.
		b8.setUrl(Constants.SERVER + "/WebSite_TrafficList/ExitEntryCheck.html");
        bianMinList.add(b8);


        bianMinListAdapter = new BianMinListAdapter(mContext,
                bianMinList);
        gridview_bianmin.setAdapter(bianMinListAdapter);
        gridview_bianmin.setOnItemClickListener(new ItemClickListener());
    }


    /**
     * 根据位置跳转到不同的页面
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
            // Dispatch goes by display name, not position, so renaming "常用电话" would send that
            // entry to the details page with "-1" as its url.
            String clickName = bianMinList.get(position).getName();
            if("常用电话".equals(clickName)) {
                Intent intent = new Intent(BianMinListActivity.this,SearchBmphoneActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(
                        mContext,
                        com.jalnerio.dginfinite.activity.BianMinDeatilsActivity.class);
                intent.putExtra("url", bianMinList.get(position).getUrl());
                startActivity(intent);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Title-bar callbacks required by BaseActivity; this screen closes through its own back image,
	 * and both do nothing here.
	 */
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

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle mBundle = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			int what = msg.what;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is followed by the default key handling, which also treats back as a request to
		// close.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
