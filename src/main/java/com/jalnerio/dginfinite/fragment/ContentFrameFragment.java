/*
 * Hosts a five-page ViewPager under a bottom RadioGroup of five tabs and keeps the two in step in
 * both directions. A checked button moves the pager through selectFragment, and a swiped page
 * checks the matching button through onPageSelected. Both paths run through changeBottomUI.
 * Entering the wallet tab records the system brightness mode and level in UserSharedPrefs, forces
 * manual mode and sets full brightness. Leaving it restores the saved level, or switches back to
 * automatic mode. The selected page index is also written to MyApplication.currentTab for code
 * outside this fragment.
 */
package com.jalnerio.dginfinite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.TabPageAdapter;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.BrightnessUtil;
import com.lidroid.xutils.util.LogUtils;

public class ContentFrameFragment extends Fragment {
	
	private ViewPager mPager;
	/**
	 * One button per pager page, looked up in initViews. Their ids map to pages 0 to 4 in
	 * selectFragment and onPageSelected.
	 */
	private RadioButton main_tab_wifi_connection, main_tab_hot_wifi_search,main_tab_my_wallet, main_tab_govment, main_tab_bus;
	/**
	 * Holds the radio button id last handled by changeBottomUI, not a page index. It starts at -1
	 * so the first selection is never skipped.
	 */
	private int currentTab = -1;
	private MyApplication application;
	private Context context;
    private boolean isFromMyWallet = false; // 是否从“我的钱包”进入
    /**
     * screenMode is the system brightness mode captured on entering the wallet tab. It decides how
     * brightness is restored on leaving.
     */
    private int screenMode, brightness;
    private UserSharedPrefs userSP;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// The cast requires the hosting application class to be MyApplication; otherwise it throws
		// ClassCastException.
		application = (MyApplication) getActivity().getApplication();
		context =  getActivity();
        userSP = new UserSharedPrefs(context);
        Log.e("111", "ContentFrameFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		// Passing false as the third argument leaves the layout unattached, so the view returned
		// is the inflated layout itself.
		View centerPanelLayout = inflater.inflate(R.layout.layout_fragment,
				container, false);
		return centerPanelLayout;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here rather than in onCreateView so findViewById runs against the
        // fully inflated layout.
        initViews(view); // 初始化控件

    }
	
	private void loadContent(int id) {
		selectFragment(id);
	}

	/**
	 * Maps a radio button id to page 0 to 4 without smooth scrolling and records that index in the
	 * application. Any other id changes nothing.
	 */
	public void selectFragment(int id) {
		if (id == R.id.main_tab_wifi_connection) {
			application.currentTab = 0;
			mPager.setCurrentItem(0,false);
		} else if (id == R.id.main_tab_hot_wifi_search) {
			application.currentTab = 1;
			mPager.setCurrentItem(1,false);
		} else if (id == R.id.main_tab_my_wallet) {
			application.currentTab = 2;
			mPager.setCurrentItem(2,false);
		} else if (id == R.id.main_tab_govment) {
			mPager.setCurrentItem(3,false);
			application.currentTab = 3;
		} else if (id == R.id.main_tab_bus) {
			mPager.setCurrentItem(4,false);
			application.currentTab = 4;
		}

	}

    // 切换底部
    private void changeBottomUI(int checkedId){
        // Selecting a button and moving the pager call back into each other, and this guard ends
        // the loop. Example: swiping to page 1 calls changeBottomUI, which sets currentTab and
        // then checks the button. The RadioGroup listener's own call returns here, and its
        // setCurrentItem(1) changes nothing. currentTab must be set before setChecked, or the
        // recursion repeats the whole body.
        if (currentTab != checkedId) {
            currentTab = checkedId;

            // On leaving the wallet tab, if the mode captured on entry was manual, the level saved
            // then is put back. Otherwise the system is returned to automatic mode.
            if(checkedId != R.id.main_tab_my_wallet && isFromMyWallet){
                isFromMyWallet = false;
                if(screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                    LogUtils.e("设置屏幕亮度：" + userSP.getBrightness());
                    BrightnessUtil.saveScreenBrightness(userSP.getBrightness(), context);
                }else {
                    BrightnessUtil.setScreenMode(context,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
            }
            switch (checkedId){
                case R.id.main_tab_wifi_connection:
                    main_tab_wifi_connection.setChecked(true);
                    break;
                case R.id.main_tab_hot_wifi_search:
                    main_tab_hot_wifi_search.setChecked(true);
                    break;
                case R.id.main_tab_my_wallet:
                    // Marks that the wallet tab was entered, so the next switch to any other tab
                    // restores brightness.
                    isFromMyWallet = true;
                    main_tab_my_wallet.setChecked(true);
                    // The screen mode and brightness writes below are made between openEditor and
                    // closeEditor.
                    userSP.openEditor();
                    //获取屏幕模式 0 手动模式 1 自动模式
                    screenMode = BrightnessUtil.getScreenMode(context);
                    userSP.setScreenMode(screenMode);
                    // Only a manual-mode level is worth saving. In automatic mode the system
                    // switches to manual before the fixed level is written below.
                    if(screenMode==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                        brightness = BrightnessUtil.getScreenBrightness(context);
                        LogUtils.e("屏幕模式：" + screenMode);
                        LogUtils.e("保存屏幕亮度：" + brightness);
                        userSP.setBrightness(brightness);
                    }else{
                        BrightnessUtil.setScreenMode(context,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    userSP.closeEditor();
                    // 255 is the top of the system brightness range of 0 to 255.
                    BrightnessUtil.saveScreenBrightness(255, context);
                    break;
                case R.id.main_tab_govment:
                    main_tab_govment.setChecked(true);
                    break;
                case R.id.main_tab_bus:
                    main_tab_bus.setChecked(true);
                    break;
            }
        }
    }

    private void initViews(View view) {
        main_tab_wifi_connection = (RadioButton) view.findViewById(R.id.main_tab_wifi_connection);
        main_tab_hot_wifi_search = (RadioButton) view.findViewById(R.id.main_tab_hot_wifi_search);
        main_tab_my_wallet = (RadioButton) view.findViewById(R.id.main_tab_my_wallet);
        main_tab_govment = (RadioButton) view.findViewById(R.id.main_tab_govment);
        main_tab_bus = (RadioButton) view.findViewById(R.id.main_tab_bus);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.main_tab_group);
        mPager = (ViewPager) view.findViewById(R.id.viewpager);
        mPager.setOnPageChangeListener(onPageChangeListener);
        // A limit of 5 on each side is more than four, so all five pages stay alive while
        // switching tabs.
        mPager.setOffscreenPageLimit(5);
        mPager.setAdapter(new TabPageAdapter(this.getFragmentManager()));

        // The bottom UI is updated first, so currentTab already matches when loadContent triggers
        // onPageSelected, and that call returns early.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeBottomUI(checkedId);
                loadContent(checkedId);
            }
        });

    }

    /**
     * 页卡切换监听
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Positions outside 0 to 4 fall through the switch and leave the tabs unchanged.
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
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
