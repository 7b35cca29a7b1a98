/*
 * Base for the app's activities: onCreate records each instance in ActivityStack, sets the shared
 * mContext, mAct and application fields, builds the progress dialog and starts the push agent, and
 * onDestroy removes the stack entry again. Subclasses call setLayout or setLayout1 to set their
 * content and run xUtils view injection. They then use the helpers for the title bar, dialogs,
 * toasts, network checks, GET requests and image loading. The title-bar helpers look views up by
 * fixed ids, so they need a layout that contains those ids. exitSystem and the nested MyTimerTask
 * share the exitStatus flag to exit on a second call within two seconds.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.MyProgressDialog;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.utils.ActivityStack;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 活动基类（尽量不要在子类中再增加与其无关的方法属性）
 */
public abstract class BaseActivity extends Activity {

    /**
     * UI线程需要的各种对象
     */
    protected Context mContext;
    /**
     * Same object as mContext, typed as BaseActivity; init() builds the progress dialog on it, so
     * onCreate must assign it before calling init().
     */
    public BaseActivity mAct;
    /**
     * Set only by setLayout or setLayout1 and used as the ViewUtils injection target; it stays
     * null until one of them is called.
     */
    protected BaseActivity mActivity;
    public MyApplication application;
    protected BitmapUtils bitmapUtils;//图片处理工具
    protected HttpUtils http;//http请求工具
    /**
     * Used by getJson for every request it sends.
     */
    public static final HttpRequest.HttpMethod Method_GET = HttpRequest.HttpMethod.GET;//http请求方式

    /**
     * Created once in init() during onCreate, so every progress-dialog helper below relies on it
     * being non-null.
     */
    public MyProgressDialog mProgressDialog;// 进度对话框

    /**
     * 退出相关的成员变量
     */
    private Timer exitTimer = new Timer(true);
    /**
     * Pending reset task on exitTimer, which is a daemon Timer (built with true) and so doesn't
     * keep the process alive; a new task replaces it on each first call.
     */
    private MyTimerTask exitTimerTask;
    private final int exitTipInterval = 2000;// 设置等待计时器时间为2秒
    /**
     * True from a first exitSystem call until the reset task runs; a call while it is true exits
     * the app.
     */
    private boolean exitStatus = false;// 系统退出 状态值

    /**
     * Called from TitleLeftOnclick after finish(); subclasses supply any extra action, which may
     * be empty.
     */
    protected abstract void clickTitleLeft();//点击左标题处理事件

    /**
     * Called from TitleRightOnclick; subclasses decide what the right title area does.
     */
    protected abstract void clickTitleRight(); //点击右标题处理事件

    /**
     * Order matters: mAct is set before init() because the dialog is hosted on it, and the stack
     * push here is paired with the pop in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);//加入运行栈

        //设置全局变量
        mContext = this;// 上下文
        mAct = this;
        application = (MyApplication) this.getApplication();
        init();// 初始化 进度对话框

        /**
         * 启动推送服务
         */
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        // Runs on every activity creation, not just the first one.
        mPushAgent.onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs for every destroyed activity, before the activity is removed from ActivityStack.
        MobclickAgent.onKillProcess(BaseActivity.this);
        ActivityStack.popActivity(this);//移除
    }

    /**
     * 标题左按钮单击事件
     *
     * @param v
     */
    public void TitleLeftOnclick(View v) {
        // finish() only schedules the close, so clickTitleLeft still runs afterwards; the public
        // (View) signature fits an android:onClick binding.
        finish();
        clickTitleLeft();
    }

    /**
     * 标题右按钮单击事件
     *
     * @param v
     */
    public void TitleRightOnclick(View v) {
        clickTitleRight();
    }

    /**
     * 设置标题栏标题的Text
     *
     * @param titleName
     */
    protected void setTitle(String titleName) {
        // Throws NullPointerException if the current layout has no comm_activity_title_tv, so call
        // it only after the content view is set.
        TextView tv_title = (TextView) findViewById(R.id.comm_activity_title_tv);
        tv_title.setText(titleName);
    }

    /**
     * Overrides Activity.setTitle(int) so resource titles go through the String overload to the
     * custom title TextView, not to the window title.
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * 显示返回按钮图标
     */
    protected void showBackButton() {
        // Looks the left title area up by id; like the other visibility helpers it needs that id
        // in the current layout.
        findViewById(R.id.comm_activity_left_lay).setVisibility(
                View.VISIBLE);
    }

    /**
     * 隐藏返回按钮图标
     */
    protected void goneBackButton() {
        findViewById(R.id.comm_activity_left_lay).setVisibility(
                View.GONE);
    }

    /**
     * 显示标题右边图片按钮
     */
    protected void showRight() {
        findViewById(R.id.comm_activity_right_lay).setVisibility(
                View.VISIBLE);
    }

    /**
     * 隐藏标题右边图片按钮
     */
    protected void goneRight() {
        findViewById(R.id.comm_activity_right_lay).setVisibility(
                View.GONE);
    }

    /**
     * 设置标题栏 Text的内容
     *
     * @param name
     */
    protected void setRightText(String name) {
        // Writes into the same comm_activity_title_tv TextView that setTitle uses.
        TextView tv = (TextView) findViewById(R.id.comm_activity_title_tv);
        tv.setText(name);
    }

    protected void setRighttext(int strId) {
        setRightText(getString(strId));
    }

    /**
     * 切换键盘
     */
    protected void toggleKeyBorad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown; with HIDE_NOT_ALWAYS, a
        // keyboard opened with SHOW_FORCED is not hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 退出系统
     */
    public final void exitSystem() {
        // Example: a call at t=0 shows the tip and schedules the reset for t=2000 ms, a call at
        // t=1500 ms reaches exitApp, and a call at t=2500 ms finds the flag cleared and shows the
        // tip again; onKillProcess runs on every call.
        MobclickAgent.onKillProcess(BaseActivity.this);
        if (!exitStatus) {
            exitStatus = !exitStatus;
            toast(getString(R.string.system_exit_tip));

            /**
             * 如果时钟不为空，时钟存在则停止
             */
            if (exitTimerTask != null) {
                // Cancels any earlier reset task so that only one is pending at a time.
                exitTimerTask.cancel();
            }

            /**
             * 启动退出时钟，当时间最过限制时间 还未退出 按钮还原
             */
            exitTimerTask = new MyTimerTask();
            // One-shot: the task fires once, exitTipInterval milliseconds from now.
            exitTimer.schedule(exitTimerTask, exitTipInterval);

        } else {
            ActivityStack.exitApp(mContext);

        }

    }

    /**
     * 退出时钟
     */
    class MyTimerTask extends TimerTask {

        /**
         * Runs on the timer's own thread and clears the flag, which reopens the two-call window.
         */
        @Override
        public void run() {
            exitStatus = false;
        }
    }

    /**
     * Does the same steps as setLayout.
     */
    protected void setLayout1(BaseActivity activity, int layoutResID) {
        mActivity = activity;
        // Injection must follow setContentView so that the annotated view ids exist in the
        // hierarchy.
        setContentView(layoutResID);
        ViewUtils.inject(mActivity);
    }

    protected void displayBitmap(ImageView view, String url) {
        // Created lazily on first use and then reused for later images.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
        }
        bitmapUtils.display(view, url);
        // The view is made visible as soon as the load is started, whether or not the image
        // arrives.
        view.setVisibility(View.VISIBLE);
    }

    public static boolean isReturnSuccess(String result) {

        /**
         * code为"1"时表示正确返回
         */
        try {
            JSONObject obj = new JSONObject(result);
            // True only when "code" holds the string "1": a numeric 1 comes back from get() as an
            // Integer and compares false. A missing key or malformed text throws JSONException and
            // falls through to false.
            if (obj.get("code").equals("1")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打印输出
     *
     * @param object
     * @param string
     */
    protected void log(Object object, String string) {
        // Class.toString() gives "class " plus the class name; substring(6) drops those six
        // characters, so a BianMinListActivity logs as
        // "com.jalnerio.dginfinite.activity.BianMinListActivity->text".
        Log.d("DGinfinite", object.getClass().toString().substring(6) + "->"
                + string);
    }

    /**
     * 通用网络Get请求
     *
     * @param url      json地址
     * @param params   参数
     * @param callBack 监听
     */
    protected HttpHandler<String> getJson(String url, RequestParams params,
                                          RequestCallBack<String> callBack) {
        if (http == null) {
            // The client is fetched once from HttpUtil and kept; the returned handler lets the
            // caller track the request, and the result arrives in callBack.
            http = HttpUtil.getHttpUtils();
        }
        return http.send(Method_GET, url, params, callBack);
    }

    /**
     * 检测网络开启状态
     *
     * @return 是否开启状态
     */
    protected boolean isConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when a manager exists, there is an active network, and that network reports
        // both isConnected() and state CONNECTED; every other case returns false.
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isConnected()
                        && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, 1000).show();
    }

    protected void startActivity(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        // Starts clz without any extras.
        startActivity(intent);
    }

    protected void setLayout(BaseActivity activity, int layoutResID) {
        mActivity = activity;
        setContentView(layoutResID);
        ViewUtils.inject(mActivity);
    }

    /**
     * 初始化 进度对话框
     */
    private void init() {
        // 有父Activity时以父Activity为宿主
        mProgressDialog = new MyProgressDialog(this.getParent() == null ? mAct : getParent());
        // The line above makes the parent activity the host when there is one, otherwise this
        // activity.
        mProgressDialog.setMyCancelable(true); // 进度圈是否可取消
        mProgressDialog.setMyTouchOutside(false); // 进度圈 触摸屏幕背景穿透
    }

    /**
     * 显示进度对话框
     *
     * @param message 显示消息
     */
    public void showDialog(String message) {
        mProgressDialog.setMyMessage(message);
        mProgressDialog.myShow();
    }

    /**
     * 显示AlertDialog
     *
     * @param title   标题
     * @param message 消息
     */
    public void showDialog(String title, String message) {
        // Built on mAct, this activity, unlike the overloads that take a Context.
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mAct);
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        // With a null listener, the button only closes the dialog.
        mAlertDialog.setPositiveButton("确定", null);
        mAlertDialog.create().show();
    }

    /**
     * 显示AlertDialog
     *
     * @param title     标题
     * @param message   消息
     * @param listener1 按钮事件
     */
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mAct);
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton("确定", listener1);
        mAlertDialog.create().show();
    }

    /**
     * 显示AlertDialog
     *
     * @param context   上下文
     * @param title     标题
     * @param message   消息
     * @param listener1 按钮事件
     */
    public void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton("确定", listener1);
        mAlertDialog.create().show();
    }

    /**
     * 显示AlertDialog
     *
     * @param context   上下文
     * @param title     标题
     * @param message   消息
     * @param listener1 按钮事件
     */
    public void showDialog2(Context context, String title, String message, DialogInterface.OnClickListener listener1) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton("确定", listener1);
        // Both buttons share listener1, so the listener tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        mAlertDialog.setNegativeButton("取消", listener1);
        mAlertDialog.create().show();
    }

    /**
     * 显示进度对话款
     */
    public void showDefaultDialog() {
        // Any exception while showing is caught and ignored, so a failed show leaves no dialog and
        // raises no error.
        try {
            mProgressDialog.setMyMessage("数据加载中，请稍候！");
            mProgressDialog.myShow();
        } catch (Exception e) {

        }
    }

    /**
     * 设置提示信息
     */
    public void setMessage(String message) {
        mProgressDialog.setMyMessage(message);
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        mProgressDialog.mydismiss();
    }

    /**
     * 设置定时取消
     *
     * @param timing      定时
     * @param msg         提示信息
     * @param application 全局
     */
    public void setTiming(int timing, String msg, MyApplication application) {
        mProgressDialog.setMyTiming(timing, msg, application);
    }

    /**
     * 进度条是否开启
     *
     * @return
     */
    public boolean isShow() {
        // Reports only the progress dialog, not the AlertDialogs shown by the showDialog
        // overloads.
        return mProgressDialog.isShowing();
    }

    /**
     * 执行数据请求前判断网络是否可用
     *
     * @return 网络开启
     */
    protected Boolean hasNetBeforeCall() {
        /**
         * 判断当前网络状态
         */
        if (!NetStatusUtil.getInstance(this).checkNetworkInfo()) {
            // Delegates to NetStatusUtil, not to isConnected(); the boxed Boolean result is never
            // null.
            return false;
        }
        return true;

    }

    /**
     * onResume and onPause report the visible period to MobclickAgent, so the two calls must stay
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
