/*
 * Settings screen whose rows open password change, the Umeng feedback screen and an about page,
 * toggle push notifications, and check for a new app version. The push flag lives in the "user"
 * SharedPreferences under "pushswitch" as 0 or 1; Init paints the switch from it, and each tap
 * flips it, commits it locally, then sends the new value through AccountCallback. The version
 * check also goes through AccountCallback, and MyHandler, on the UI thread, compares the server's
 * version with the local version code to either start UpdateHandler or report that the app is
 * current. The progressDialog field is shared by onClick, checkUpdate and the handler.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.jalnerio.dginfinite.utils.UpdateHandler;
import com.jalnerio.dginfinite.utils.XMLParser;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.fb.FeedbackAgent;

import java.util.Date;

public class AppInfoSetActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG=AppInfoSetActivity.class.getSimpleName();	
	private LinearLayout passwordset_llayout;
	private LinearLayout versionset_llayout;
	private LinearLayout adviceset_llayout;
	private LinearLayout aboutset_llayout;
	private LinearLayout push_switch_llayout;
	private Button bar_back;
	private TextView bar_title;
	private TextView push_switch_textView;
	private TextView version_textView;
	private Intent intent;  
	private ImageView bind_imageV;
	private SharedPreferences userSP;
	private SharedPreferences userPaySP;
	private Context context;
	private String versionName;
	private Dialog progressDialog;
	private MyHandler mHandler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.app_info_set);
		context = this;
		// Must be loaded before Init, which reads the push flag from it; mode 0 is
		// Context.MODE_PRIVATE.
		userSP = mContext.getSharedPreferences("user", 0);
		findViews();
		BindListener();
		Init();
	}
	private void findViews() {
		passwordset_llayout = (LinearLayout) findViewById(R.id.passwordset_llayout);
		versionset_llayout = (LinearLayout) findViewById(R.id.versionset_llayout);
		adviceset_llayout = (LinearLayout) findViewById(R.id.adviceset_llayout);
		aboutset_llayout = (LinearLayout) findViewById(R.id.aboutset_llayout);
		push_switch_llayout=(LinearLayout) findViewById(R.id.push_switch_llayout);
		bar_back = (Button) findViewById(R.id.bar_back);
		bar_title = (TextView) findViewById(R.id.bar_title);
		version_textView = (TextView) findViewById(R.id.version_textView);
		push_switch_textView = (TextView) findViewById(R.id.push_switch_textView);
	}
	
	private void BindListener() {
		passwordset_llayout.setOnClickListener(this);
		versionset_llayout.setOnClickListener(this);
		adviceset_llayout.setOnClickListener(this);
		aboutset_llayout.setOnClickListener(this);
		push_switch_llayout.setOnClickListener(this);
		bar_back.setOnClickListener(this);
	}

	private void Init() {
		try {
			// If the lookup throws, versionName stays null and the label below renders it as
			// "Vnull".
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		version_textView.setText("版本更新" + "   " + "V" + versionName);
		// 0 means off, and is also the default when the key is absent; 1 means on; any other
		// stored value leaves the switch's background unchanged.
		int pushswitch=userSP.getInt("pushswitch", 0);
		if(pushswitch==0){
			push_switch_textView.setBackgroundResource(R.drawable.wifi_off_1);
		}else if(1==pushswitch){
			push_switch_textView.setBackgroundResource(R.drawable.wifi_on_1);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwordset_llayout:
			intent = new Intent(this, SetNewPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.versionset_llayout:
			// The dialog is shown before the network check; with no network checkUpdate closes it
			// again.
			progressDialog = PublishProgressDialog.createLoadingDialog(this, "正在检测升级...");
			progressDialog.show();
			checkUpdate();
			break;
		case R.id.adviceset_llayout:
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
			break;
		case R.id.aboutset_llayout:
			intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.bar_back:
			finish();
			break;
		case R.id.push_switch_llayout:
			Log.e("啊啊啊啊啊啊啊啊啊啊啊 ", "oooooooooooooooooooooooooooooo");
			// The local value is committed before the server call and nothing in this class
			// reverts it afterwards. Example: stored 0 becomes 1, the switch shows on, and
			// updatePushswitch(1) is sent.
			int pushswitch=userSP.getInt("pushswitch", 0);
			SharedPreferences.Editor editor=userSP.edit();
			if(pushswitch==0){//0为关闭状态
				push_switch_textView.setBackgroundResource(R.drawable.wifi_on_1);
				editor.putInt("pushswitch", 1);
				editor.commit();
				updatePushswitch(1);
			}else if(1==pushswitch){
				push_switch_textView.setBackgroundResource(R.drawable.wifi_off_1);
				editor.putInt("pushswitch", 0);
				editor.commit();
				updatePushswitch(0);
			}
			break;
		default:
			break;
		}
	}
	private void updatePushswitch(int pushswitch) {
		RequestParams params = new RequestParams(); // 查询条件
		params.addQueryStringParameter("pushswitch", String.valueOf(pushswitch));
		// Milliseconds since the epoch, giving each request a distinct query string.
		params.addQueryStringParameter("s", new Date().getTime() + ""); // 时间戳
		// A reply posted to mHandler goes through handleMessage, which dismisses progressDialog if
		// one exists before checking what.
		new AccountCallback(mContext).updatePushswitch(params, mHandler);
	}
	public void checkUpdate() {
		if (!hasNetBeforeCall()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A literal duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, this.getResources().getString(R.string.has_no_net), 0).show();
		} else {
			RequestParams params = new RequestParams(); // 查询条件
			params.addQueryStringParameter("type", "android");
			params.addQueryStringParameter("s", new Date().getTime() + ""); // 时间戳
			new AccountCallback(this).update(params, mHandler);
		}
	}
	
	@Override
	protected Boolean hasNetBeforeCall() {
		if (!NetStatusUtil.getInstance(this).checkNetworkInfo()) {
			return false;
		}
		return true;

	}

	/**
	 * Reads the manifest's versionName for the label; the numeric comparison in the handler uses
	 * XMLParser.getVersionCode instead. getPackageInfo throws NameNotFoundException if the package
	 * is not found.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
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
			case 1996619785: // 版本更新回调
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				if (b.getInt("code") == 1) {
					// A reply with code 1 is expected to carry an AppUpdateEntity under "update".
					AppUpdateEntity updateEntity = (AppUpdateEntity) b
							.getSerializable("update");
					try {
						int versionCode = XMLParser.getVersionCode(context);
						// The server version string must parse as an integer. Example: server "12"
						// against local 11 starts UpdateHandler, "11" against 11 shows the
						// up-to-date toast, and a non-numeric value throws NumberFormatException,
						// which is only printed, so no toast appears.
						if (Integer.parseInt(updateEntity.getVersion()) > versionCode) {
							UpdateHandler updateMan = new UpdateHandler(context, AppInfoSetActivity.this);
							updateMan.checkUpdate();
						}else{
							Toast.makeText(context, "已经是最新版本!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (b.getInt("code") == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.has_no_net), 0).show();
				} else {
					Toast.makeText(context, b.getString("message"), 0).show();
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
}
