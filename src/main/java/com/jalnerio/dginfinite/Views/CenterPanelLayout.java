/*
 * Builds a bottom tab bar whose radio buttons drive a TabHost of five tabs, each backed by an
 * activity started through an embedded LocalActivityManager. Construction inflates the layout,
 * binds each tab to an activity intent and shows the first tab. After that, each radio check does
 * three things: it switches the TabHost by tag, highlights the checked button's text while
 * resetting the other four, and records the current tab index on the application object. Entering
 * the wallet tab saves the screen brightness mode and level to user prefs and forces a fixed
 * level. Leaving it restores them, using the isFromMyWallet and screenMode fields that persist
 * between listener calls.
 */
package com.jalnerio.dginfinite.Views;

import android.app.Activity;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.BusRealTimeActivity;
import com.jalnerio.dginfinite.activity.GovmentActivity;
import com.jalnerio.dginfinite.activity.HotWifiActivity;
import com.jalnerio.dginfinite.activity.MyWalletsActivity;
import com.jalnerio.dginfinite.activity.WifiConActivity;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.BrightnessUtil;

public class CenterPanelLayout extends FrameLayout {
	/**
	 * Only the two-argument constructor assigns this, so it stays null for the other three.
	 */
	private Fragment fragmentFrame;
	private RadioButton main_tab_wifi_connection, main_tab_hot_wifi_search,
			main_tab_my_wallet, main_tab_govment, main_tab_bus;
	private TabHost tabHost;
	private OnClickListener clicklistener;
	/**
	 * True from the moment the wallet tab is checked until another tab is checked, so brightness
	 * is restored only when leaving the wallet tab.
	 */
	private boolean isFromMyWallet = false;
	/**
	 * Brightness mode captured on entering the wallet tab and read on leaving it to choose the
	 * restore path; it is 0 until the wallet tab is first selected.
	 */
	private int screenMode;
	/**
	 * Level captured only when screenMode is 0; the copy written to userSP is what the restore
	 * path reads back.
	 */
	private int brightness;

	/**
	 * Every constructor sets context before initViews runs, and application and userSP after it.
	 */
	public CenterPanelLayout(Context context) {

		super(context);
		this.context = context;
		// Only the Context and Fragment constructors make the layout focusable and clickable and
		// let it take focus before its children; the XML-inflation constructors skip this.
		setFocusable(true);
		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		setUpViews();
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);

	}

	public CenterPanelLayout(Context context, Fragment fragmentFrame) {
		super(context);
		this.fragmentFrame = fragmentFrame;
		this.context = context;
		setFocusable(true);
		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		setUpViews();

		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);

	}

	public CenterPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setUpViews();
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}

	public CenterPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setUpViews();
		application = (MyApplication) context.getApplicationContext();
		userSP = new UserSharedPrefs(context);
	}

	public void setClickListener(OnClickListener clicklistener) {
		this.clicklistener = clicklistener;
	}

	private Context context;
	private MyApplication application;
	private UserSharedPrefs userSP;

	@SuppressWarnings("deprecation")
	private void setUpViews() {
		// Inflated with a null parent, so the root's XML layout params are dropped and addView
		// gives it default FrameLayout params.
		LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.layout_fragment, null);
		addView(mainLayout);
		initViews(mainLayout);

	}

	@SuppressWarnings("deprecation")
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

		
		// The context must be an Activity or this cast throws. dispatchCreate puts the manager
		// into the created state before TabHost.setup receives it, which intent-content tabs need
		// in order to start their activities.
		LocalActivityManager mLocalActivityManager = new LocalActivityManager(
				(Activity) context, false);
		mLocalActivityManager.dispatchCreate(new Bundle());
		tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup(mLocalActivityManager);

	
		// Each tag is also its indicator text, and the checked-change listener switches tabs by
		// these exact strings, so a renamed tag has to change in both places.
		Intent intent = new Intent()
				.setClass(context, WifiConActivity.class); 
		TabHost.TabSpec spec = tabHost
				.newTabSpec("白上").setIndicator("白上")
				.setContent(intent);
		tabHost.addTab(spec);

				
		intent = new Intent()
				.setClass(context, HotWifiActivity.class);
		spec = tabHost
				.newTabSpec("外卖团购").setIndicator("外卖团购")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent()
				.setClass(context, MyWalletsActivity.class);
		spec = tabHost
				.newTabSpec("任性宝").setIndicator("任性宝")
				.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent()
				.setClass(context, GovmentActivity.class);
		spec = tabHost
				.newTabSpec("便民服务").setIndicator("便民服务")
				.setContent(intent);
		tabHost.addTab(spec);

		
		intent = new Intent()
				.setClass(context, BusRealTimeActivity.class);
		spec = tabHost
				.newTabSpec("公交查询").setIndicator("公交查询")
				.setContent(intent);
		tabHost.addTab(spec);
		// Only the TabHost is set to the first tab here; which radio button starts checked comes
		// from the layout.
		tabHost.setCurrentTab(0);
		
		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.main_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// This runs before the switch. If the previous tab was the wallet, mode 0
						// reapplies the brightness stored in userSP, and any other mode switches
						// the screen back to mode 1.
						if (checkedId != R.id.main_tab_my_wallet
								&& isFromMyWallet) {
							isFromMyWallet = false;
							if (screenMode == 0) {
								BrightnessUtil.saveScreenBrightness(
										userSP.getBrightness(), context);
							} else {
								BrightnessUtil.setScreenMode(context, 1);
							}
						}
						switch (checkedId) {
						// Every case follows one pattern: switch the tab by tag, give the checked
						// button the highlight color and the others the normal color, then store
						// the tab index.
						case R.id.main_tab_wifi_connection: // 白上
							tabHost.setCurrentTabByTag("白上");
							main_tab_wifi_connection
									.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));

							main_tab_govment.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));

							// Stores the index the TabHost reports after switching, for example 0
							// for the first tag.
							application.currentTab = tabHost
									.getCurrentTab();
							break;
						case R.id.main_tab_hot_wifi_search: // 外卖团购
							tabHost.setCurrentTabByTag("外卖团购");
							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search
									.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_my_wallet.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							application.currentTab = tabHost
									.getCurrentTab();
							break;
						case R.id.main_tab_my_wallet: // 任性宝
							// Set before the brightness changes so that the next check of any
							// other tab restores them.
							isFromMyWallet = true;
							tabHost.setCurrentTabByTag("任性宝");
							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet
									.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_govment.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));

							// The mode and level writes are bracketed by openEditor and
							// closeEditor on the same prefs object.
							userSP.openEditor();
							/*
							 * 保存屏幕当前状态（手动模式或自动模式，以及手动模式下的亮度）
							 */
							screenMode = BrightnessUtil.getScreenMode(context);
							userSP.setScreenMode(screenMode);
							// In mode 0 the current level is saved for later restore. In any other
							// mode no level is saved and the screen is switched to mode 0 before
							// the level is forced.
							if (screenMode == 0) {
								brightness = BrightnessUtil
										.getScreenBrightness(context);
								userSP.setBrightness(brightness);
							} else {
								BrightnessUtil.setScreenMode(context, 0);
							}
							userSP.closeEditor();

							/*
							 * 将屏幕亮度设置为最高
							 */
							BrightnessUtil
									.saveScreenBrightness(255, context);
							application.currentTab = tabHost
									.getCurrentTab();
							break;
						case R.id.main_tab_govment: // 便民服务
							tabHost.setCurrentTabByTag("便民服务");
							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_govment
									.setTextColor(getResources().getColor(
											R.color.foot_yellow_fea100));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_text_normal));
							application.currentTab = tabHost
									.getCurrentTab();
							break;
						case R.id.main_tab_bus: // 公交查询
							tabHost.setCurrentTabByTag("公交查询");
							main_tab_wifi_connection.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_hot_wifi_search.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_my_wallet.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_govment.setTextColor(getResources()
									.getColor(R.color.foot_text_normal));
							main_tab_bus.setTextColor(getResources().getColor(
									R.color.foot_yellow_fea100));
							application.currentTab = tabHost
									.getCurrentTab();
							break;

						}
					}

				});
	}

}
