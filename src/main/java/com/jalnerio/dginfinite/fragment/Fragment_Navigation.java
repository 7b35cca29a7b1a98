/*
 * Shows a rotating advertisement banner with one indicator dot per ad. On view creation it finds
 * the pager and dot row, then requests the ad list with type "2" and passes `handler`. On a
 * success message, `handler` builds the dots and attaches a BannerAdapter. While the fragment is
 * started, a single-thread scheduled executor advances currentItem_2 and posts to mHandler2, which
 * moves the pager; onPageSelected then recolours the dots. The timer thread and both handlers
 * share currentItem_2 and imageViews_success, and the timer does nothing until the dots exist.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.BannerAdapter;
import com.jalnerio.dginfinite.callback.AdvertisementInfoCallback;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class Fragment_Navigation extends Fragment implements ViewPager.OnPageChangeListener {
	private String TAG = "activity_wifi_connection.xml";
	private Context mContext;

	public static List<AdvertisementInfo> mListAdInfo_2 = new ArrayList<AdvertisementInfo>();
	/**
	 * Written by the timer task and read by both handlers, which pass it to the pager.
	 */
	private int currentItem_2 = 0; //成功时有WIFI广告条幅轮播
	private ViewPager viewPager_success;	//成功时轮换的广告
	private LinearLayout success_ll;	//成功时广告点
	/**
	 * Holds one dot per ad and stays null until the first successful list message, which is what
	 * keeps the timer task idle until then.
	 */
	private ImageView[] imageViews_success = null; //成功时广告点
	private ImageView imageView_success = null;
	private ScheduledExecutorService scheduledExecutorService2;

	private Button hot_head_back_btn_frag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_hot_succ, null);
		mContext = getActivity();
		initViews(fragView);
		initDate();
		// Runs after initViews because the reply handler uses viewPager_success and success_ll.
		getAdList_isConn();

		return fragView;
	}

	private void initDate() {
	}

	private void initViews(View view){
		success_ll = (LinearLayout) view.findViewById(R.id.success_ll_frag);
		viewPager_success = (ViewPager) view.findViewById(R.id.success_pager_frag);
	}


	@Override
	public void onStart() {
		super.onStart();
		scheduledExecutorService2 = Executors.newSingleThreadScheduledExecutor();
		// First step after 1 second, then every 5 seconds. A new executor is created on each start
		// and it is shut down in onStop.
		scheduledExecutorService2.scheduleAtFixedRate(new ScrollTask2(), 1, 5, TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		// Stops later runs of the timer; onStart builds a new executor, so each start and stop
		// pair uses its own executor.
		scheduledExecutorService2.shutdown();
		super.onStop();
	}

	private class ScrollTask2 implements Runnable {
		public void run() {
			// Locks on the pager object while reading the dot array and stepping the index.
			synchronized (viewPager_success){
				ImageView[] dots = imageViews_success;
				if (dots == null || dots.length == 0) {
					return;
				}
				// Wraps around the dot count: with 4 dots and currentItem_2 at 3, (3+1)%4 gives 0,
				// so the banner returns to the first ad.
				currentItem_2 = (currentItem_2+1)%dots.length;
				// The page change is posted to mHandler2 so it runs on that handler's thread
				// rather than on the executor thread.
				mHandler2.obtainMessage().sendToTarget();
			}
		}
		
	}
	
	public void initViewPager_2(List<AdvertisementInfo> list) {
		// On a reload, the old dots are removed so the row holds only the new set.
		if (imageViews_success!=null) {
			success_ll.removeAllViews();
		}
		
		imageViews_success = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageView_success = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels: 10 on the left and 5 above and below, with no right margin.
			lp.setMargins( 10, 5, 0, 5);
			imageView_success.setLayoutParams(lp);
			imageViews_success[i] = imageView_success;
			// The first dot starts white to match page 0, which the adapter shows first.
			if (i == 0) {
				imageViews_success[i]
						.setBackgroundResource(R.drawable.white_dot);
			} else {
				imageViews_success[i].setBackgroundResource(R.drawable.dark_dot);
			}
			success_ll.addView(imageViews_success[i]);
		}

		/*
		 * 设置Adapter
		 */
		viewPager_success.setAdapter(new BannerAdapter(mContext,list));
		viewPager_success.setOnPageChangeListener(this);
	}

	/**
	 * 获取4页广告画
	 */
	private void getAdList_isConn() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "2");	//String type:固定值：1说明8个页面；2说明4个页面
		new AdvertisementInfoCallback(mContext).getAdInfo_noConn(params,handler);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each pass marks the selected dot white and every other dot dark, so only the selected
		// dot ends white; with 4 dots and position 2, dots 0, 1 and 3 end dark.
		for (int i = 0; i < imageViews_success.length; i++) {
			imageViews_success[position].setBackgroundResource(R.drawable.white_dot);
			if (position!=i) {
				imageViews_success[i].setBackgroundResource(R.drawable.dark_dot);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both the message code and a bundle "code" of 1 must match before the list under
			// "adInfo1" is used.
			if (msg.what == 1996619783 && msg.getData().getInt("code") == 1) {
				initViewPager_2((List<AdvertisementInfo>) msg.getData().getSerializable("adInfo1"));
			}
			// Runs for every message, whether or not it was a success, and moves the pager to the
			// timer's current index.
			viewPager_success.setCurrentItem(currentItem_2);
		}
	};


	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			viewPager_success.setCurrentItem(currentItem_2);
		}
	};

}
