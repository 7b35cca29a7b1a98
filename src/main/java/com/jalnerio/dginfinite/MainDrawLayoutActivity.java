/*
 * Runs a drawer-based main screen that registers itself with the application on creation, starts
 * an update check, and enables push and feedback sync. When application.currentTab is 2, onStart
 * stores the system brightness mode and level in UserSharedPrefs and forces manual maximum
 * brightness. onStop then restores them from the stored values. toggle opens the drawer from the
 * start edge.
 */
package com.jalnerio.dginfinite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.utils.BrightnessUtil;
import com.jalnerio.dginfinite.utils.UpdateHandler;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class MainDrawLayoutActivity extends FragmentActivity {

	private Context mContext = null;
	private DrawerLayout drawLayout;
	private static String TAG = "MainDrawLayoutActivity";
	private MyApplication application;
	private UserSharedPrefs userSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app=(MyApplication) getApplication();
		// Registers this activity with the application object.
		app.setFrameActivity(this);
		
		mContext = this;
		userSP = new UserSharedPrefs(mContext);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_drawingmain);
		drawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //检查更新
		UpdateHandler updateMan = new UpdateHandler(mContext, this);
		updateMan.checkUpdate();
		LogUtils.e("onCreated");

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        agent.openFeedbackPush();
	}

	// 恢复保存的显示模式
	private void setScreenMode() {
		// 0 为手动调节，1 为自动调节
		if (userSP.getScreenMode() == 0) {
			LogUtils.e("屏幕模式手动");
			BrightnessUtil.setScreenMode(mContext,
					0);
			BrightnessUtil.saveScreenBrightness(userSP.getBrightness(),
					mContext);
		} else if(userSP.getScreenMode() == 1){
			LogUtils.e("屏幕模式自动");
			BrightnessUtil.setScreenMode(mContext,
					1);
		}
		
	}

	// 保存当前屏幕模式及亮度
	private void saveScreenMode() {
		// Writes go between openEditor and closeEditor.
		userSP.openEditor();
		int screenMode = BrightnessUtil.getScreenMode(mContext);
		userSP.setScreenMode(screenMode);
		// The level is stored only in manual mode, so in automatic mode any earlier stored level
		// stays.
		if (screenMode == 0) {
			int curBrightnessValue = BrightnessUtil
					.getScreenBrightness(mContext);
			userSP.setBrightness(curBrightnessValue);
		}
		userSP.closeEditor();
	}

	public void toggle() {

		drawLayout.openDrawer(Gravity.START);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The check runs before brightness is forced, so the user's settings are stored first and
		// onStop can put them back.
		if (application.currentTab == 2) {
			// 保存之前的屏幕设置
			saveScreenMode();
			
			// 切换为手动模式并调到最亮
			BrightnessUtil.setScreenMode(mContext,
					0);
			BrightnessUtil.saveScreenBrightness(255, mContext);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (application.currentTab == 2) {
			setScreenMode();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.e("onSaveInstanceState");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e("onDestory");
	}

}
