/*
 * Keeps a five-page ViewPager and a bottom RadioGroup in step, and drives the screen to full
 * brightness while the wallet tab is showing. Checking a button runs the group listener, which
 * restores brightness if the wallet tab is being left, then changeBottomUI, then loadContent,
 * which moves the pager without animation. A swipe runs onPageSelected into changeBottomUI, whose
 * setChecked call re-enters the group listener. isFromMyWallet, screenMode and the brightness
 * stored through UserSharedPrefs are shared by the wallet branch, the group listener and
 * onPause/onResume, which hand the user's brightness back across a pause and take it again on
 * return.
 */
package com.jalnerio.dginfinite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnerio.dginfinite.adapter.TabPageAdapter;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.BrightnessUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TestFrameActivity extends FragmentActivity  {
	/** 将继承FragmentActivity VIEW替换成ViewPager */
	@ViewInject(R.id.viewpager) private ViewPager mPager;
	/** 是否来自"我的钱包" */
	private boolean isFromMyWallet = false;

	private UserSharedPrefs userSP;
	private Context context;
	private MyApplication application;

	/**
	 * Read on each wallet entry and kept until the next one, so the listener and onPause know
	 * whether to write a saved level back (0) or turn automatic mode on again (1).
	 */
	private int screenMode;// 屏幕设置模式：0为手动；1为自动
	private int brightness;// 屏幕亮度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this; 
		userSP = new UserSharedPrefs(context);
		setContentView(R.layout.layout_test);

		ViewUtils.inject(this);

		// Pages run from 0 to 4, so a limit of 5 keeps every page created and alive instead of
		// rebuilding it when a tab jumps across several.
		mPager.setOffscreenPageLimit(5);
		mPager.setAnimationCacheEnabled(false);
		mPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(onPageChangeListener);
		// Runs after inject because it ends in selectFragment, which needs mPager set.
		initViews();

	}

	/* 根据底部按钮切换页面 */
	private void loadContent(int id) {
		selectFragment(id);
	}

	/**
	 * Maps a bottom-button id to pager page 0 to 4; false turns off smooth scrolling so the jump
	 * is instant, and an id outside the five leaves the pager where it is.
	 */
	public void selectFragment(int mCurrentIndex)  {
		if (mCurrentIndex == R.id.main_tab_wifi_connection) { 			// wifi连接
			mPager.setCurrentItem(0, false);
		} else if (mCurrentIndex  == R.id.main_tab_hot_wifi_search) { 	// Wi-Fi发现
			mPager.setCurrentItem(1, false);
		} else if (mCurrentIndex  == R.id.main_tab_my_wallet) { 			// 我的钱包
			mPager.setCurrentItem(2, false);
		} else if (mCurrentIndex  == R.id.main_tab_govment) { 			// 政务通
			mPager.setCurrentItem(3, false);
		} else if(mCurrentIndex  == R.id.main_tab_bus) {
			mPager.setCurrentItem(4, false);
		}
	}

	/**
	 * Checks the button for checkedId, paints it yellow and the other four normal; an unknown id
	 * changes nothing. When called from a swipe, setChecked fires the group listener, which calls
	 * back into this method with the same id.
	 */
	private void changeBottomUI(int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_wifi_connection:
			main_tab_wifi_connection.setChecked(true);
			main_tab_wifi_connection.setTextColor(getResources().getColor(R.color.foot_yellow_fea100));
			main_tab_hot_wifi_search.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_my_wallet.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_govment.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_bus.setTextColor(getResources().getColor(R.color.foot_text_normal));
			break;
		case R.id.main_tab_hot_wifi_search:
			main_tab_hot_wifi_search.setChecked(true);
			main_tab_wifi_connection.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_hot_wifi_search.setTextColor(getResources().getColor(R.color.foot_yellow_fea100));
			main_tab_my_wallet.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_govment.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_bus.setTextColor(getResources().getColor(R.color.foot_text_normal));
			break;

		case R.id.main_tab_my_wallet:
			// A repeated entry, from the pager after the button, keeps the state saved on the first.
			if (isFromMyWallet) {
				break;
			}

			// Set before setChecked so that the nested call setChecked can trigger through the
			// group listener stops at the guard above instead of saving a second time.
			isFromMyWallet = true;

			main_tab_my_wallet.setChecked(true);
			main_tab_wifi_connection.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_hot_wifi_search.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_my_wallet.setTextColor(getResources().getColor(R.color.foot_yellow_fea100));
			main_tab_govment.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_bus.setTextColor(getResources().getColor(R.color.foot_text_normal));

			// The mode and, in manual mode, the level are written between openEditor and
			// closeEditor, before the level is raised to 255 below.
			userSP.openEditor();
			screenMode = BrightnessUtil.getScreenMode(context);// 获取亮度模式
			userSP.setScreenMode(screenMode);
			if(screenMode == 0) {// 手动时将当前的亮度保存起来并设置高亮
				brightness = BrightnessUtil.getScreenBrightness(context);
				userSP.setBrightness(brightness);
			} else {// 自动时设置为手动模式
				// Forcing manual mode means the fixed 255 below is the level shown; the saved
				// screenMode of 1 tells the restore paths to turn automatic mode back on rather
				// than write a level.
				BrightnessUtil.setScreenMode(context, 0);
			}
			userSP.closeEditor();
			// Runs in both modes: entering from manual at 120 stores 120 and shows 255, and
			// checking another tab later writes 120 back.
			BrightnessUtil.saveScreenBrightness(255, context);// 自动/手动都设置为最高亮度

			break;

		case R.id.main_tab_govment:
			main_tab_govment.setChecked(true);
			main_tab_wifi_connection.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_hot_wifi_search.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_my_wallet.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_govment.setTextColor(getResources().getColor(R.color.foot_yellow_fea100));
			main_tab_bus.setTextColor(getResources().getColor(R.color.foot_text_normal));

			break;

		case R.id.main_tab_bus:
			main_tab_bus.setChecked(true);
			main_tab_wifi_connection.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_hot_wifi_search.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_my_wallet.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_govment.setTextColor(getResources().getColor(R.color.foot_text_normal));
			main_tab_bus.setTextColor(getResources().getColor(R.color.foot_yellow_fea100));

			break;

		default:
			break;
		}
	}

	/** 底部变量 */
	private RadioButton main_tab_wifi_connection;//WiFi连接
	private RadioButton main_tab_hot_wifi_search;//热点广告
	private RadioButton main_tab_my_wallet;//我的账户
	private RadioButton main_tab_govment;//政务通
	private RadioButton main_tab_bus;//公交

	private void initViews() {
		main_tab_wifi_connection = (RadioButton) findViewById(R.id.main_tab_wifi_connection);
		main_tab_hot_wifi_search = (RadioButton) findViewById(R.id.main_tab_hot_wifi_search);
		main_tab_my_wallet = (RadioButton) findViewById(R.id.main_tab_my_wallet);
		main_tab_govment = (RadioButton) findViewById(R.id.main_tab_govment);
		main_tab_bus = (RadioButton) findViewById(R.id.main_tab_bus);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only leaving the wallet restores: going from wallet to bus with screenMode 0
				// writes the stored level back, with 1 turns automatic mode on again; moves among
				// other tabs skip this because the flag is false.
				if (checkedId != R.id.main_tab_my_wallet && isFromMyWallet) {
					isFromMyWallet = false;
					if(screenMode == 0) {// 手动恢复点击"我的钱包"前的亮度
						BrightnessUtil.saveScreenBrightness(userSP.getBrightness(), context);
					} else {// 自动时设置为自动模式
						BrightnessUtil.setScreenMode(context, 1);
					}
				}

				changeBottomUI(checkedId);

				loadContent(checkedId);
			}
		});
		// Moves the pager to page 0 only; no button is checked or coloured here.
		loadContent(R.id.main_tab_wifi_connection);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Maps a settled page position back to its button id so a swipe updates the bar; positions
	 * other than 0 to 4 are ignored.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				changeBottomUI(R.id.main_tab_wifi_connection);
				break;
			case 1:
				changeBottomUI(R.id.main_tab_hot_wifi_search);
				break;
			case 2:
				changeBottomUI(R.id.main_tab_my_wallet);
				break;
			case 3:
				changeBottomUI(R.id.main_tab_govment);
				break;
			case 4:
				changeBottomUI(R.id.main_tab_bus);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onPause gave the user's brightness back; the wallet tab takes full brightness again.
		if (isFromMyWallet) {
			// Cleared first so changeBottomUI passes its guard and again saves the current mode
			// and level before setting 255; the mode read then is the one onPause put back.
			isFromMyWallet = false;
			changeBottomUI(R.id.main_tab_my_wallet);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stays set so onResume knows to raise brightness again; meanwhile the user's own
		// brightness is in force.
		if (isFromMyWallet) {
			if(screenMode == 0) {
				BrightnessUtil.saveScreenBrightness(userSP.getBrightness(), context);
			} else {
				BrightnessUtil.setScreenMode(context, 1);
			}
		}
	}
}
