/*
 * Reads and writes the system screen brightness settings and sets the brightness of a single
 * activity window. The two getters return a fallback value when the read throws. The two system
 * setters print and swallow write failures. setScreenBrightness changes only the given window's
 * attributes and leaves the system setting untouched.
 */
package com.jalnerio.dginfinite.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.alipay.android.app.util.LogUtils;

/**
 * 屏幕亮度工具类
 */
public class BrightnessUtil {
	/**
	 * 获得当前屏幕亮度的模式
	 * 亮度调节模式：SCREEN_BRIGHTNESS_MODE_MANUAL   SCREEN_BRIGHTNESS_MODE_AUTOMATIC
	 */
	public static int getScreenMode(Context  activity){
        // 0 is the fallback when the setting can't be read, so a failed read looks the same as
        // SCREEN_BRIGHTNESS_MODE_MANUAL.
        int screenMode=0;
        try{
            screenMode=Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);//获取当前屏幕亮度的模式
        }catch (Exception e){

        }
 return screenMode;
    }
	
	/**
	 * 获得当前屏幕的亮度值  0--255
	 */
	public static int getScreenBrightness(Context activity){
        // 255, full brightness, is returned if the read throws.
        int screenBrightness=255;
        try{
            screenBrightness=Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS); //获得当前屏幕亮度值 0--255
            LogUtils.e("获得当前的屏幕亮度："+screenBrightness);
        }catch (Exception e){

        }
 return screenBrightness;
    }
	
	/**
	 * 设置当前屏幕亮度的模式
	 * SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1 为自动调节屏幕亮度
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0  为手动调节屏幕亮度
	 */
	public static void setScreenMode(Context activity,int mode){
		// Writing Settings.System can throw, for example a SecurityException without the
		// write-settings permission. The exception is printed and ignored, so the caller gets no
		// sign of failure.
		try {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode); //把当前屏幕亮度的模式修改后，保存到系统数据中 0代表手动
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 保存当前的屏幕亮度值到系统数据中，需要去拿到系统的写权限
	 */
	public static void saveScreenBrightness(int paramInt, Context activity) {
		try {
			Settings.System.putInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, paramInt);// 当前屏幕的亮度值保存到系统数据中
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	/**
	 * 设置当前窗口的亮度大小
	 * @param paramInt
	 * @param activity
	 */
	public static void setScreenBrightness(int paramInt,Activity activity) {
		Window localWindow = activity.getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		// Maps the 0–255 scale to the 0–1 float the window expects; for example 128 gives about
		// 0.502. Values outside 0–255 are passed on unclamped.
		float f = paramInt / 255.0F;
		localLayoutParams.screenBrightness = f;
		// The changed params only take effect once they are set back on the window.
		localWindow.setAttributes(localLayoutParams);   //设置窗体的属性
	}
}
