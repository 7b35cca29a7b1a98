/*
 * Hosts a five-page ViewPager driven by a bottom RadioGroup and keeps the two in step in both
 * directions. Checking a button moves the pager through selectFragment. Swiping to a page checks
 * the matching button through changeBottomUI, which fires the group listener again. The pages are
 * bus 0, wallet 1, wifi connection 2, govment 3 and hot wifi search 4. The wallet tab takes full
 * screen brightness, saving the user's mode and level in UserSharedPrefs. Leaving the tab and
 * pausing give that brightness back, and isFromMyWallet and screenMode carry this state between
 * the listener and the lifecycle methods.
 */
package com.jalnerio.dginfinite;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnerio.dginfinite.adapter.TabPageAdapter;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.BrightnessUtil;
import com.lidroid.xutils.util.LogUtils;

public class FrameActivity extends FragmentActivity
{
    private RadioButton main_tab_wifi_connection = null;
    private RadioButton main_tab_hot_wifi_search = null;
    private RadioButton main_tab_my_wallet = null;
    private RadioButton main_tab_govment = null; 
    private RadioButton main_tab_bus = null; 

    private ViewPager mPager;    
    private Fragment fra_current;
    
    private UserSharedPrefs userSP;
    
    /**
     * True while the wallet tab holds full brightness; it stops a second entry from overwriting
     * the saved state and tells the other paths that a restore is owed.
     */
    private boolean isFromMyWallet = false;
    /**
     * 0 is the manual brightness mode; the restore paths restore the saved level for 0 and switch
     * back to automatic for any other value.
     */
    private int screenMode = 0;
    private int brightness;
    
    private MyApplication application;
    private Context context;
    
    private void loadContent(int id)
    {
        selectFragment(id);
    }    

    /**
     * The ids map to pager indexes and must match TabPageAdapter's page order; an unknown id
     * leaves the page unchanged, and false jumps without a scroll animation.
     */
    public void selectFragment(int id)
    {
		if (id == R.id.main_tab_bus) {
			mPager.setCurrentItem(0, false);			 
		} else if (id == R.id.main_tab_my_wallet) {
			mPager.setCurrentItem(1, false) ;
		} else if (id == R.id.main_tab_wifi_connection) {
			mPager.setCurrentItem(2, false) ;
		} else if (id == R.id.main_tab_govment) {
			mPager.setCurrentItem(3, false);
		} else if (id == R.id.main_tab_hot_wifi_search) {
			mPager.setCurrentItem(4, false);
		}  
    }

    

    /**
     * Calling setChecked on a button that is not yet checked fires the RadioGroup listener, so a
     * swipe handled in onPageSelected ends in the full tab-change path.
     */
    private void changeBottomUI(int checkedId)
    {
        switch (checkedId){

        case R.id.main_tab_wifi_connection:
        	main_tab_wifi_connection.setChecked(true) ;
            break;
        case R.id.main_tab_hot_wifi_search:
        	main_tab_hot_wifi_search.setChecked(true);
            break;
        // Entering the wallet tab records the current brightness state so it can be restored on
        // leave. In manual mode (0) it stores the brightness value; otherwise it switches to
        // manual. It then forces full brightness, 255. A repeated entry while isFromMyWallet is
        // set keeps the state saved on the first entry.
        case R.id.main_tab_my_wallet:
        	if(isFromMyWallet){
        		main_tab_my_wallet.setChecked(true) ;
        		break;
        	}
        	isFromMyWallet = true;
        	main_tab_my_wallet.setChecked(true) ;
        	userSP.openEditor();
        	screenMode = BrightnessUtil.getScreenMode(context);
        	userSP.setScreenMode(screenMode);
        	if(screenMode == 0){
        		brightness = BrightnessUtil.getScreenBrightness(context);
        		userSP.setBrightness(brightness);
        	}else {
        		BrightnessUtil.setScreenMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        	}
        	
        	userSP.closeEditor();
            BrightnessUtil.saveScreenBrightness(255, context);
            break;
        case R.id.main_tab_govment:
        	main_tab_govment.setChecked(true) ;
            break;
        case R.id.main_tab_bus:
        	main_tab_bus.setChecked(true);

            break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication myApplication = (MyApplication) getApplication() ;
		myApplication.setFrameActivity(this);
		
	    context = this;
	    userSP = new UserSharedPrefs(context);
		
		application = (MyApplication) getApplication();
		Log.e("111", "FrameActivity") ;
	    setContentView(R.layout.layout_fragment);
	    initViews();

	}

	private void initViews()
	{
	    main_tab_wifi_connection = (RadioButton)this.findViewById(R.id.main_tab_wifi_connection);	
        main_tab_hot_wifi_search = (RadioButton)this.findViewById(R.id.main_tab_hot_wifi_search);
        main_tab_my_wallet = (RadioButton)this.findViewById(R.id.main_tab_my_wallet);
        main_tab_govment = (RadioButton)this.findViewById(R.id.main_tab_govment);
        main_tab_bus = (RadioButton)this.findViewById(R.id.main_tab_bus);
	    
	    RadioGroup radioGroup = (RadioGroup)this.findViewById(R.id.main_tab_group);
	    mPager = (ViewPager) this.findViewById(R.id.viewpager);
	    mPager.setOnPageChangeListener(onPageChangeListener);
	    // With five pages, a limit of 5 keeps every page's fragment alive whichever page is
	    // current.
	    mPager.setOffscreenPageLimit(5);
	    mPager.setAnimationCacheEnabled(false);
	    mPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
	
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Restoring before changeBottomUI runs matters: with a saved manual level of 120,
                // leaving the wallet tab puts 120 back; if the mode was automatic, the manual 255
                // set on entry is undone by switching back to automatic.
                if(checkedId != R.id.main_tab_my_wallet){
                	if(isFromMyWallet){
                        isFromMyWallet = false;
                        if(screenMode == 0){
                            BrightnessUtil.saveScreenBrightness(userSP.getBrightness(), context);
                        }else {
                            BrightnessUtil.setScreenMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        }
                	}
                }
            
                changeBottomUI(checkedId);
                // For the wallet tab this moves to page 1, and onPageSelected calls changeBottomUI
                // again; because isFromMyWallet is already set, that call only checks the button
                // and does not save 255 as the user's brightness.
                loadContent(checkedId);
            }  
	    });
	    // Opens on the bus page, index 0.
	    loadContent(R.id.main_tab_bus);
       
	}
    /**
     * ViewPager的监听事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int arg0)
        {
            switch (arg0)
            {
            case 0:
            
            	changeBottomUI(R.id.main_tab_bus);
                break;
            case 1:
            	changeBottomUI(R.id.main_tab_my_wallet);
                break;
            case 2:
            	changeBottomUI(R.id.main_tab_wifi_connection);
                break;
            case 3:
            	changeBottomUI(R.id.main_tab_govment);
                break;
            case 4:
            	changeBottomUI(R.id.main_tab_hot_wifi_search);
                break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

    };
    

    /**
     * Does nothing if fragment is already fra_current; commitAllowingStateLoss lets the commit run
     * even after the state has been saved, and the change can then be lost on restore.
     */
    public void showFragment(Fragment fragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fra_current != fragment)
        {
            if (fra_current != null)
            {
                ft.hide(fra_current);
            }
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }

    }    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // onPause gave the user's brightness back; the wallet tab takes full brightness again.
        if(isFromMyWallet){
            // Clearing the flag first makes changeBottomUI take its first-entry branch, so it
            // reads and saves the user's restored settings again.
            isFromMyWallet = false;
            changeBottomUI(R.id.main_tab_my_wallet);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Gives the brightness back but leaves isFromMyWallet set, so onResume knows to take it
        // again.
        if(isFromMyWallet){
            if(screenMode == 0){
                BrightnessUtil.saveScreenBrightness(userSP.getBrightness(), context);
            }else {
                BrightnessUtil.setScreenMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        LogUtils.e("onSaveInstanceState");
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtils.e("onDestory");
    }


}
