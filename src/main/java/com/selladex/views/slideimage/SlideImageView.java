/*
 * Shows a swipeable banner of advertisement images with one indicator dot per image, and moves to
 * the next image on a timer. A single-thread scheduled executor runs SlideShowTask every eight
 * seconds. The task works out the next index and posts an empty message, and the Handler then
 * moves the ViewPager on the thread that built the view. setAdvertisements supplies the data: it
 * rebuilds the dots and passes the list to the inner adapter, which inflates one page per ad,
 * loads its image through BitmapUtils and opens the ad's jump URL on tap. Attaching to a window
 * starts the timer, and detaching shuts it down.
 */
package com.selladex.views.slideimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideImageView extends FrameLayout {

	// 播放时间间隔
	private static final int TIME_INTERVAL = 5;
	/**
	 * Static, so the touch listener of any instance pauses or resumes auto-advance for every
	 * SlideImageView at once.
	 */
	private static boolean isAutoPlay = true;
	private static final int IMAGE_COUNT = 5;
	private BitmapUtils bitmapUtils;
	private ViewPager viewPager;
	private LinearLayout bottomDot;
	private List<View> dotViewsList;
	private ScheduledExecutorService scheduledExecutorService;
	private Context context;
	/**
	 * Written by onPageSelected on user swipes and by SlideShowTask on timer ticks. The handler
	 * reads it to choose the page.
	 */
	private int currentItem = 0; // 当前图片的索引号
	// 本地图片资源
	private int[] imagesResIds;
	// 广告信息
	private List<AdvertisementInfo> advertisements;

	public SlideImageView(Context context) {

		this(context, null);
	}

	public SlideImageView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		initData();
		initUI(context);
		// When the flag is set, the timer starts here already, so the later startPlay from
		// onAttachedToWindow finds a live executor and does nothing.
		if (isAutoPlay) {
			startPlay();
		}
	}

	public List<AdvertisementInfo> getAdvertisements() {

		return advertisements;
	}

	public void setAdvertisements(List<AdvertisementInfo> advertisements) {

		this.advertisements = advertisements;
		// The list must be non-null, because its size is read right away to build one dot per ad.
		initDotviews(advertisements.size());
		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) viewPager.getAdapter();
		myPagerAdapter.setAdvertisementinfos(advertisements);
		myPagerAdapter.notifyDataSetChanged();
		// The limit equals the ad count, so with 4 ads every page stays alive once created instead
		// of being destroyed and inflated again.
		viewPager.setOffscreenPageLimit(advertisements.size());
	}

	public int dip2px(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 1.5 gives
		// 12.5, which becomes 12, and at density 2.0 gives 16.5, which becomes 16.
		return (int) (dpValue * scale + 0.5f);
	}

	private void initDotviews(int size) {

		// Both are cleared first, so calling setAdvertisements again replaces the dots instead of
		// appending to them.
		dotViewsList.clear();
		bottomDot.removeAllViews();
		int wh = dip2px(context, 8);
		int margin = dip2px(context, 8);
		for (int i = 0; i < size; i++) {

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
			View view = new View(context);

			// Only a left margin is set, so every dot, including the first, is offset 8 dp from
			// whatever is to its left.
			lp.setMargins(margin, 0, 0, 0);
			view.setBackgroundResource(R.drawable.dot_white);
			view.setLayoutParams(lp);
			dotViewsList.add(view);
			bottomDot.addView(view);
		}
		// 默认选择第一个view为黑色状态
		if (!dotViewsList.isEmpty()) {
			dotViewsList.get(0).setBackgroundResource(R.drawable.dot_black);
		}
	}

	public void startPlay() {
		
		// A shut-down executor cannot be reused, so a new one is made once the previous has
		// been shut down.
		if(scheduledExecutorService == null || scheduledExecutorService.isShutdown()){
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first delay and the period are both 5 * 1 + 3 = 8 seconds.
			scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), TIME_INTERVAL * 1 + 3, TIME_INTERVAL * 1 + 3, TimeUnit.SECONDS);
		}
	}

	public void stopPlay() {
		if(scheduledExecutorService != null){
			// shutdownNow marks the executor as shut down, which lets the next startPlay create a
			// fresh one and restart the 8-second countdown.
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * Built with the default constructor, it runs on the looper of the thread that constructed the
	 * view. The message carries no data, so the page comes from currentItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};

	private void initData() {

		dotViewsList = new ArrayList<View>();
	}

	private void initUI(Context context) {

		View view = LayoutInflater.from(context).inflate(R.layout.layout_slideimage, this, true);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		bottomDot = (LinearLayout) view.findViewById(R.id.bottomDot);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the ViewPager still handle the touch. Only the shared
				// auto-play flag changes, off while pressed or moving and back on for any other
				// action.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					isAutoPlay = false;
				} else {
					isAutoPlay = true;
				}
				return false;
			}
		});
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Shadows the outer static flag. It only records whether the last scroll passed through
		 * the settling state and has no effect on SlideShowTask.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {

			// ViewPager.SCROLL_STATE_IDLE：空闲状态。
			// ViewPager.SCROLL_STATE_DRAGGING：开始滚动或者手指拖拽状态。SCROLL_STATE_SETTLING：手指松开状态。
			switch (arg0) {
			// Dragging started: the timer is shut down so it cannot change the page under the
			// finger.
			case 1:
				isAutoPlay = false;
				stopPlay();
				break;
			// Settling after a release: the timer stays stopped, and the flag notes that the
			// scroll ended normally.
			case 2:
				isAutoPlay = true;
				stopPlay();
				break;
			// Back to idle: the timer is recreated. If the scroll did not pass through settling,
			// the last page wraps to the first and the first wraps to the last; with 3 ads, being
			// on index 2 leads to setCurrentItem(0).
			case 0:
				startPlay();
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {

			// Keeping the index in sync makes the next timer tick advance from the page the user
			// picked rather than from where the timer left off.
			currentItem = pos;
			
			// Assumes one dot per page. The selected dot turns black and all others turn white.
			for(int i=0; i < dotViewsList.size(); i++){
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_black);
					
				}
				else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.dot_white);
				}
			}
		}
	}
	
	private class MyPagerAdapter extends PagerAdapter {
		
		private List<AdvertisementInfo> advertisementinfos;
		
		public List<AdvertisementInfo> getAdvertisementinfos() {
			return advertisementinfos;
		}

		public void setAdvertisementinfos(List<AdvertisementInfo> advertisementinfos) {
			this.advertisementinfos = advertisementinfos;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pVp = ((ViewPager) container);
			pVp.removeView(pVp.getChildAt(0));
		}
		
		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * 载入广告图片，点击时打开广告的跳转地址
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			
			ImageView imageview = null;
			// With no ads nothing is added to the pager and null is returned. getCount is 0 in
			// that case, so the pager does not normally request pages.
			if (advertisementinfos != null && advertisementinfos.size() > 0) {
				View pView = View.inflate(context, R.layout.viewpager_item, null);
				ViewPager pViewPager = (ViewPager) container;
				pViewPager.addView(pView);
				imageview = (ImageView) pView.findViewById(R.id.image);
				// position indexes the list directly, with no wrapping, so it has to stay below
				// the list size.
				final AdvertisementInfo adInfo = advertisementinfos.get(position);
				bitmapUtils.display(imageview, adInfo.getImageurl(), new CustomBitmapLoadCallBack());
				imageview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!IsEmptyOrNull.isNullOrEmpty(adInfo.getJumpurl())) {
							String strUrl = adInfo.getJumpurl();
							if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
								strUrl = "http://" + strUrl;
							}
							Uri uri = Uri.parse(strUrl);
							Intent intent = new Intent("android.intent.action.VIEW", uri);
							context.startActivity(intent);
						}
					}
				});
			}
			return imageview;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page view and the key returned by instantiateItem are matched by identity.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state across a restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * viewpager中的组件数量
		 */
		@Override
		public int getCount() {
			
			// After setAdvertisements both fields point to the same list, so the count is that
			// list's size. Before any list is set, the null check on advertisements short-circuits
			// to 0.
			return advertisements != null && advertisementinfos.size() > 0 ? advertisements.size() : 0;
		}
		
		public ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
		
		private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] { TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		}
		
		public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>{

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				// After the default handling, the bitmap is set again as a plain BitmapDrawable,
				// so the loaded image appears directly.
				super.onLoadCompleted(container, uri, bitmap, config, from);
				
				final BitmapDrawable transitionDrawable = new BitmapDrawable(container.getResources(), bitmap);
				container.setImageDrawable(transitionDrawable);
			}
			
		}
	}

	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// Locks on the pager while the next index is computed and the message is posted.
			synchronized (viewPager) {
				LogUtils.e("切换广告");
				// Skipped while there are no ads or while a touch has cleared the shared flag, so
				// a held finger stops the slideshow.
				if (advertisements != null && advertisements.size() > 0 && isAutoPlay) {					
					// The index wraps modulo the ad count: with 3 ads, index 2 becomes (2 + 1) % 3
					// = 0.
					currentItem = (currentItem + 1) % advertisements.size();
					// The page change is sent to the handler's thread instead of being made on the
					// executor thread, because the ViewPager has to be changed there.
					handler.obtainMessage().sendToTarget();
				}
			}
		}

	}
}
