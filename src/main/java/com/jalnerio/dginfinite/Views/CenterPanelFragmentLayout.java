/*
 * Inflates a layout with a five-button bottom bar into this frame, colours the checked button
 * yellow, and raises the screen to full brightness while the wallet button is checked. The group
 * listener set in initViews holds the logic: leaving the wallet restores the brightness saved on
 * entry, the wallet case saves the current mode and level through UserSharedPrefs before forcing
 * 255, and only the Wi-Fi case calls loadContent. isFromMyWallet and screenMode carry state
 * between listener calls, and loadContent returns at once unless a Fragment was passed to the
 * constructor.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.fragment.WifiConnFragment;
import com.jalnerio.dginfinite.utils.BrightnessUtil;

public class CenterPanelFragmentLayout extends FrameLayout {
	private int brightness;
	private View.OnClickListener clicklistener;

	 /**
	  * Stays null except through the two-argument constructor; loadContent does nothing while it
	  * is null.
	  */
	 private Fragment fragment = null;
	/** 是否来自"我的钱包" */
	private boolean isFromMyWallet = false;

	private UserSharedPrefs userSP;
	private Context context;
	private MyApplication application;

	private int screenMode;// 屏幕设置模式：0为手动；1为自动

	/**
	 * Every constructor sets context before setUpViews runs, and application and userSP after it.
	 */
	public CenterPanelFragmentLayout(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setClickable(true);
		// Clickable, with focus offered to the frame before its children; a clickable view
		// consumes touches that reach it, so they do not pass to views beneath. The XML
		// constructors skip these three calls.
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		setUpViews();
		// userSP is set after setUpViews, but only the group listener reads it, and that runs on a
		// later check change, not during construction.
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}
	
	public CenterPanelFragmentLayout(Context context,Fragment fragment) {
		super(context);
		// Assigned before setUpViews because initViews ends in loadContent, which reads it; in the
		// other constructors it is still null there, so that first call returns.
		this.fragment = fragment;
		this.context = context;
		setFocusable(true);
		setClickable(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		setUpViews();
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}
	

	public CenterPanelFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setUpViews(); 
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}

	public CenterPanelFragmentLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setUpViews();
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}

	public void setClickListener(View.OnClickListener l) {
		this.clicklistener = l;
	}

	private void setUpViews() {
		// Inflated with no parent, so the root's XML layout params are dropped and addView gives
		// it FrameLayout's default, filling the frame both ways.
		LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.layout_fragment, null);
		addView(mainLayout);
		initViews(mainLayout);
	}

	/**
	 * When a fragment was given, a transaction is begun and committed. The fragment returned for
	 * the id is not added to it.
	 */
	private void loadContent(int id) {
		// Without a fragment there is no FragmentManager to reach, so the call ends here.
		if (fragment == null) {
			return;
		}

		// 获取 Activity 中嵌入 fragment 的 FragmentManager.
		FragmentManager fm = fragment.getFragmentManager();
		// 通过 FragmentManager 获取 FragmentTransaction.
		FragmentTransaction transaction = fm.beginTransaction();

		Fragment newFragment = getFragmentById(id);
		transaction.commit();		
	}

	/**
	 * Returns a new WifiConnFragment for the Wi-Fi id and null for every other id, the other four
	 * tabs included.
	 */
	public Fragment getFragmentById(int id)  {
		Fragment newFragment = null;
		if (id == R.id.main_tab_wifi_connection) { 			
			newFragment = new WifiConnFragment();
		} 		
		return newFragment;
	}
	/** 底部变量 */
	private RadioButton main_tab_wifi_connection;// WiFi连接
	private RadioButton main_tab_hot_wifi_search;// 热点广告
	private RadioButton main_tab_my_wallet;// 我的账户
	private RadioButton main_tab_govment;// 政务通
	private RadioButton main_tab_bus;// 公交

	private void initViews(View view) {
		main_tab_wifi_connection = (RadioButton) view
				.findViewById(R.id.main_tab_wifi_connection);
		main_tab_hot_wifi_search = (RadioButton) view
				.findViewById(R.id.main_tab_hot_wifi_search);
		main_tab_my_wallet = (RadioButton) view
				.findViewById(R.id.main_tab_my_wallet);
		main_tab_govment = (RadioButton) view
				.findViewById(R.id.main_tab_govment);
		main_tab_bus = (RadioButton) view.findViewById(R.id.main_tab_bus);

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						
						// Restores only when leaving the wallet: with screenMode 0 the level
						// stored on entry is written back, with 1 automatic mode is turned on
						// again.
						if (checkId != R.id.main_tab_my_wallet
								&& isFromMyWallet) {
							isFromMyWallet = false;
							if (screenMode == 0) {// 手动恢复点击"我的钱包"前的亮度
								BrightnessUtil.saveScreenBrightness(
										userSP.getBrightness(), context);
							} else {// 自动时设置为自动模式
								// SCREEN_BRIGHTNESS_MODE_AUTOMATIC is 1 and MANUAL is 0, the same
								// values the screenMode checks compare against.
								BrightnessUtil
										.setScreenMode(context,
												Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
							}
						}
						switch (checkId) {
						case R.id.main_tab_wifi_connection:
							main_tab_wifi_connection.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));					
							// Only this case loads content; the other tabs change colours and
							// brightness alone.
							loadContent(checkId);
							break;
						case R.id.main_tab_hot_wifi_search:
							main_tab_wifi_connection.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							main_tab_my_wallet.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							break;

						case R.id.main_tab_my_wallet:

							// A RadioGroup calls back only when the checked button changes, so
							// this branch runs once per entry and stores the mode and level
							// current at that moment.
							isFromMyWallet = true;

							main_tab_wifi_connection.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							// Entering from manual at level 90 stores 90 and shows 255; checking
							// bus afterwards writes 90 back.
							userSP.openEditor();
							
							screenMode = BrightnessUtil
									.getScreenMode(context);// 获取亮度模式
							userSP.setScreenMode(screenMode);
							if (screenMode == 0) {// 手动时将当前的亮度保存起来并设置高亮
								brightness = BrightnessUtil
										.getScreenBrightness(context);
								userSP.setBrightness(brightness);
							} else {// 自动时设置为手动模式
								// Manual mode is forced so the fixed 255 below is the level shown;
								// screenMode 1 tells the leave path to turn automatic mode back
								// on.
								BrightnessUtil
										.setScreenMode(context,
												Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
							}
							userSP.closeEditor();
							// 255 is the top of the system brightness range of 0 to 255.
							BrightnessUtil.saveScreenBrightness(255, context);// 自动/手动都设置为最高亮度
							break;

						case R.id.main_tab_govment:
							main_tab_wifi_connection.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							break;

						case R.id.main_tab_bus:
							main_tab_wifi_connection.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							break;

						default:
							break;
						}
					}
				});
		// Runs during construction; without a fragment it returns, and it checks or colours no
		// button.
		loadContent(R.id.main_tab_wifi_connection);
	}	
}
