/*
 * Runs the app's tabbed main screen: five tabs each host another activity, a bottom radio group
 * switches between them, and a sliding side menu opens account screens or logs out. While the
 * wallet tab is shown, the radio listener, onResume and onPause share isFromMyWallet, screenMode
 * and brightness. Together they record the system brightness mode and level, force manual maximum
 * brightness, and put the recorded settings back when the user leaves that tab or the activity
 * pauses. checkUpdate sends a request whose reply reaches mHandler, which shows updateDialog when
 * the server's version number is higher than the installed one.
 */
package com.jalnerio.dginfinite;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.Views.SlidingMenu;
import com.jalnerio.dginfinite.activity.BusRealTimeActivity;
import com.jalnerio.dginfinite.activity.GovmentActivity;
import com.jalnerio.dginfinite.activity.HotWifiActivity;
import com.jalnerio.dginfinite.activity.IphoneExpandableListActivity;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.activity.MyCollectionActivity;
import com.jalnerio.dginfinite.activity.MyOrdersActivity;
import com.jalnerio.dginfinite.activity.MyWalletsActivity;
import com.jalnerio.dginfinite.activity.WalletCodeActivity;
import com.jalnerio.dginfinite.activity.WifiConActivity;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.jalnerio.dginfinite.utils.BrightnessUtil;
import com.jalnerio.dginfinite.utils.UpdateHandler;
import com.jalnerio.dginfinite.utils.XMLParser;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements OnClickListener {
	/**
	 * Side menu found in initViews and opened or closed by toggleMenu.
	 */
	private SlidingMenu mMenu;
	private RelativeLayout set_logout_lay, set_expand_lay,set_update_pwd_lay,
			set_about_us_lay, set_version_lay,set_suggest_lay,
							my_orders_lay,set_pay_pwd_lay,my_consumption_lay,my_collection;
	private TabHost tabHost;
	private TabSpec spec;
	private Intent intent;

	// 升级提示对话框
	private Dialog dialog;

	/**
	 * Bottom bar buttons; each tab switch gives the chosen one the highlight color and all others
	 * the normal color.
	 */
	private RadioButton main_tab_hot_wifi_search, main_tab_wifi_connection,
			main_tab_my_wallet, main_tab_govment, main_tab_bus;


	private TextView app_version_tv;
	private String versionName;
	/**
	 * Both preference files are wiped on logout.
	 */
	private SharedPreferences userSP,userPaySP;

	// 判断是否是从我的钱包页面切换过来的
	private boolean isFromMyWallet = false;
	/**
	 * System brightness recorded on entering the wallet tab; it is only meaningful when screenMode
	 * is 0.
	 */
	private int brightness;
	/**
	 * Starts at -1 until the wallet tab first reads the system mode; 0 is treated as manual, and
	 * any other value is restored as automatic mode 1.
	 */
	private int screenMode = -1;
	private SharedPreferences lockSP;
	private Context mContext;
	private MyApplication application;

	String TAG = "MainActivity";
	/**
	 * Receives the update-check reply sent by AccountCallback.update and runs on the thread that
	 * built this activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle;
			bundle = msg.getData();
			switch (msg.what) {
			// App 升级检测
			case 1996619785:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// A code of 1 marks a successful check, and the bundle then carries the parsed
				// entity under the key "update".
				if (bundle.getInt("code") == 1) {
					Log.e(TAG, "App升级检测成功");
					updateEntity = (AppUpdateEntity) bundle
							.getSerializable("update");
					if (updateEntity != null) {
						try {
							// Both versions are compared as integers, e.g. server "12" against
							// local 11 opens the dialog; a non-numeric server version throws and
							// lands in the catch, so no dialog appears.
							int localVersion = XMLParser.getVersionCode(mContext);
							int version = Integer
									.parseInt(updateEntity.getVersion());
							if (version > localVersion) {
								//弹窗
								updateDialog(updateEntity);
							}
							// isClick is cleared after every successful reply, so the toast shows
							// at most once per flag set.
							if(isClick){
								Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
							}
							isClick = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.e(TAG, "App升级检测失败");
				}
				break;
			}
		}
	};
	private UpdateHandler updateMan;
	private boolean isClick=false;
	AppUpdateEntity updateEntity;
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mContext = this;
		userSP = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		userPaySP = getSharedPreferences("userSP",
				Activity.MODE_PRIVATE);
		lockSP = getSharedPreferences("lockSP",
				Activity.MODE_PRIVATE);
		application = (MyApplication) getApplication();
		tabHost = getTabHost();
		// If the package lookup fails, versionName stays null.
		try {
			versionName = getVersionName();
		} catch (Exception e) {
			// 拿不到版本信息
			e.printStackTrace();
		}
		// initViews relies on tabHost already being fetched above.
		initViews();
	}

	// 滑动菜单
	public void toggleMenu(View view) {
		mMenu.toggle();
	}

	/**
	 * 升级检测
	 */
	public void checkUpdate() {
		// The request carries only type=android; the result arrives asynchronously in mHandler.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "android");
		new AccountCallback(mContext).update(params, mHandler);
	}

	
	
	/**
	 * Converts a 0–255 level into the window's 0–1 scale, e.g. 128 gives about 0.502; it changes
	 * only this window, not the system setting.
	 */
	private void setBrightness(float brightness){
		
		Window window = getWindow();  
	    WindowManager.LayoutParams lp = window.getAttributes();  
	    float f = brightness / (float)255;  
	    lp.screenBrightness = f ;  
	    window.setAttributes(lp);  
	}
	
	/**
	 * The dialog is built once and then reused, so its button listeners keep the entity passed on
	 * that first call; later calls only show it again.
	 */
	public void updateDialog(final AppUpdateEntity updateEntity) {
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog);
			// 点击对话框外部,不关闭
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_update);
			Button btnTakePhoto = (Button) dialog.findViewById(R.id.update_btn);
			Button btnPickPhoto = (Button) dialog
					.findViewById(R.id.no_update_btn);
			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

			btnTakePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the download URL to whatever app handles ACTION_VIEW; for a mandatory
					// update the activity also closes.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(updateEntity.getDownloadurl())));
					if(updateEntity.getMustupdate()){
						MainActivity.this.finish();
					}
					dialog.dismiss();
				}
			});
			btnPickPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 强制升级时，不升级则销毁应用
					if (updateEntity.getMustupdate()) {
						MainActivity.this.finish();
					}
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (updateEntity.getMustupdate()) {
						MainActivity.this.finish();
					}
				}
			});
			/*
			 * 将对话框的大小按屏幕大小的百分比设置
			 */
			WindowManager windowManager = ((Activity) mContext)
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			// On a 1080×1920 screen this gives 1069 by 960 pixels.
			lp.width = (int) (display.getWidth() * 0.99); // 宽度为屏幕宽度的99%
			lp.height = (int) (display.getHeight() * 0.5); // 高度为屏幕高度的一半
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		dialog.show();
	}

	/**
	 * Order of addTab fixes tab indices 0–4, and each tag given here must match the strings used
	 * by setCurrentTabByTag in the radio listener.
	 */
	private void initViews() {
		set_logout_lay = (RelativeLayout) findViewById(R.id.set_logout_lay);
		set_expand_lay = (RelativeLayout) findViewById(R.id.set_expand_lay);
		my_orders_lay=(RelativeLayout) findViewById(R.id.my_orders_lay);
		set_pay_pwd_lay=(RelativeLayout) findViewById(R.id.set_pay_pwd_lay);
		my_consumption_lay=(RelativeLayout) findViewById(R.id.my_consumption_lay);
		my_collection=(RelativeLayout) findViewById(R.id.my_collection);
		

		set_logout_lay.setOnClickListener(this);
		set_expand_lay.setOnClickListener(this);
		my_orders_lay.setOnClickListener(this);
		set_pay_pwd_lay.setOnClickListener(this);
		my_consumption_lay.setOnClickListener(this);
		my_collection.setOnClickListener(this);

		main_tab_wifi_connection = (RadioButton) findViewById(R.id.main_tab_wifi_connection);
		main_tab_hot_wifi_search = (RadioButton) findViewById(R.id.main_tab_hot_wifi_search);
		main_tab_my_wallet = (RadioButton) findViewById(R.id.main_tab_my_wallet);
		main_tab_govment = (RadioButton) findViewById(R.id.main_tab_govment);
		main_tab_bus = (RadioButton) findViewById(R.id.main_tab_bus);

		// 便民服务
		intent = new Intent().setClass(this, GovmentActivity.class);
		spec = tabHost.newTabSpec("便民服务").setIndicator("便民服务").setContent(intent);
		tabHost.addTab(spec);

		// 公交查询
		intent = new Intent().setClass(this, BusRealTimeActivity.class);
		spec = tabHost.newTabSpec("公交查询").setIndicator("公交查询").setContent(intent);
		tabHost.addTab(spec);

		// 白上
		intent = new Intent().setClass(this, WifiConActivity.class);
		spec = tabHost.newTabSpec("白上").setIndicator("白上").setContent(intent);
		tabHost.addTab(spec);

		// 热点搜寻，外卖
		intent = new Intent().setClass(this, HotWifiActivity.class);
		spec = tabHost.newTabSpec("外卖团购").setIndicator("外卖团购").setContent(intent);
		tabHost.addTab(spec);

		// 任性宝，我的钱包
		intent = new Intent().setClass(this, MyWalletsActivity.class);
		spec = tabHost.newTabSpec("任性宝").setIndicator("任性宝").setContent(intent);
		tabHost.addTab(spec);
		
		// Opens on the first tab added, the public-services tab.
		tabHost.setCurrentTab(0);
			mMenu = (SlidingMenu) findViewById(R.id.id_menu);

		// bottom buttons to switch different tab
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						//若此页面不是切换到任性宝，则恢复系统设置
						if(checkedId != R.id.main_tab_my_wallet && isFromMyWallet){
							isFromMyWallet = false;
							if(screenMode == 0){
								
								//恢复之前设置的亮度
								BrightnessUtil.saveScreenBrightness(
										brightness, MainActivity.this);
								
							}else{
								//恢复为自动调光模式
								BrightnessUtil.setScreenMode(MainActivity.this, 1);
							}

						}
						
						// Each case switches the hosted tab by tag and recolors all five buttons
						// so only the chosen one is highlighted.
						switch (checkedId) {
						case R.id.main_tab_wifi_connection:
							tabHost.setCurrentTabByTag("白上");

							main_tab_wifi_connection
									.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_govment
									.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							break;
						case R.id.main_tab_hot_wifi_search:
							tabHost.setCurrentTabByTag("外卖团购");

							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_yellow_fea100));
							main_tab_my_wallet.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							break;
						case R.id.main_tab_my_wallet:
							
							// Set before the settings are changed so onPause and onResume also
							// restore and reapply them while this tab stays selected.
							isFromMyWallet = true;
							tabHost.setCurrentTabByTag("任性宝");
							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_govment.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							
							//获取模式
							screenMode = BrightnessUtil.getScreenMode(MainActivity.this);
							if(screenMode == 0){
								//获取当前亮度
								brightness = BrightnessUtil.getScreenBrightness(MainActivity.this);
							}else{
								//切换为手动调光模式
								BrightnessUtil.setScreenMode(MainActivity.this, 0);
							}
							//最大亮度
							BrightnessUtil.saveScreenBrightness(255, MainActivity.this);
			    			
    			  
			    			Log.e(TAG, "亮度模式为: "+screenMode+",亮度为："+brightness);
							break;
						case R.id.main_tab_govment:
							tabHost.setCurrentTabByTag("便民服务");

							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							break;
						case R.id.main_tab_bus:
							tabHost.setCurrentTabByTag("公交查询");

							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
											R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							break;
						}

					}
				});
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Handles the side-menu entries registered in initViews; each opens its screen except logout.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.set_pay_pwd_lay:
			Intent intent1 = new Intent(this,WalletCodeActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.my_collection://我的收藏
			Intent intent = new Intent(this,MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.my_orders_lay:
			Intent intent2 = new Intent(this,MyOrdersActivity.class);
			startActivity(intent2);
			break;
		case R.id.my_consumption_lay:
			Intent intent3 = new Intent(this,IphoneExpandableListActivity.class);//消费额
			startActivity(intent3);
			break;

		case R.id.set_logout_lay:// 注销
			// Both preference files are cleared and committed synchronously before the login
			// screen starts, and finish keeps Back from returning here.
			Editor editorUser = userSP.edit();
			Editor editor = userPaySP.edit();
			editorUser.clear();
			editor.clear();
			editorUser.commit();
			editor.commit();
			Intent intentLogin = new Intent(this,LoginActivity.class);
			startActivity(intentLogin);
			finish();
			break;
		}
	}


	// 友盟统计
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			// Returning while the wallet tab is selected re-reads the mode, so changes the user
			// made while away are what get restored later, then forces maximum again.
			if(isFromMyWallet){
				screenMode = BrightnessUtil.getScreenMode(this);
				if(screenMode == 0){
					brightness = BrightnessUtil.getScreenBrightness(this);
				}else{
					BrightnessUtil.setScreenMode(this, 0);
				}
				BrightnessUtil.saveScreenBrightness(255, this);
			}
		}

		@Override
		public void onPause() {

			super.onPause();
			MobclickAgent.onPause(this);
			// Pausing on the wallet tab hands the system back its recorded brightness or automatic
			// mode.
			if(isFromMyWallet){
				if(screenMode == 0){
					BrightnessUtil.saveScreenBrightness(brightness, this);
				}else{
					BrightnessUtil.setScreenMode(this, 1);
				}
			}
		}
	
}
