/*
 * Alternative activity base. onCreate records each instance in ActiivtyStack's manager and in
 * ActivityManager, and registers a receiver so that any broadcast with action "finish" closes
 * every live instance. onDestroy pops the stack entry and unregisters the receiver. It also offers
 * view injection, logging, toasts and a network check.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 活动基类
 */
public class BaseActivity2 extends Activity {

	/**
	 * UI线程需要的各种对象
	 */
	protected BaseActivity2 mActivity;
	public ActivityManager instance;//ActivityManager
	protected BitmapUtils bitmapUtils;//图片处理
    protected HttpUtils http;//http请求
    public static final HttpRequest.HttpMethod Method_GET = HttpRequest.HttpMethod.GET;
    public static final String LOCK = "lock";
    public static final String LOCK_KEY = "lock_key";
    
    private String TAG = "BaseActivity2";

	/**
	 * The field initializer below runs before onCreate, so the receiver is never null when
	 * registered here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActiivtyStack.getAcitvityManager().pushActivity(this);
		instance = ActivityManager.getInstance();
		instance.addActivity(this);
		regtReceiver();
	}
	
	/**
	 * 注册广播
	 */
    private void regtReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        registerReceiver(mFinishReceiver, intentFilter);
    }
	
    /**
     * A sender closes all open instances with sendBroadcast(new Intent("finish")); each instance
     * finishes only itself.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish".equals(intent.getAction())) {
                Log.e("#########", "I am " + getLocalClassName() + ",now finishing myself...");
                BaseActivity2.this.finish();
            }
        }
    };
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActiivtyStack.getAcitvityManager().popActivity(this);
		// Pairs with regtReceiver; without it the destroyed activity would leak its registered
		// receiver.
		unregisterReceiver(mFinishReceiver);
	}
	
	protected void removeActivity(Class<?> act){
		instance.removeActivity(act);
	}

	protected void setLayout(BaseActivity2 activity, int layoutResID) {
		mActivity = activity;
		// setContentView must come before injection so that the annotated ids resolve.
		setContentView(layoutResID);
		ViewUtils.inject(mActivity);
	}
	
	/**
	 * 打印输出
	 * @param object
	 * @param string
	 */
    protected void log(Object object, String string) {
        // substring(6) drops the leading "class " from Class.toString(); this base logs under the
        // tag "easyCapture".
        Log.d("easyCapture", object.getClass().toString().substring(6) + "->"
                + string);
    }
    
	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void startActivity(Class<?> clz) {
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}
	
	/**
	 * 执行数据请求前判断网络是否可用
	 */
	protected Boolean hasNetBeforeCall() {
		/**
		 * 判断当前网络状态
		 */
		if (!(NetStatusUtil.getInstance(this).checkNetworkInfo())) {

			return false;
		}
		return true;

	}
}
