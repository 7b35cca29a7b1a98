/*
 * Slides the first child of this RelativeLayout sideways with a Scroller animation, keeping a 70dp
 * strip of it on screen when it is open. toggle flips isExpand and calls slideToRight or
 * slideToLeft. Each of these starts a 300ms scroll from the child's current scroll offset and
 * invalidates. The framework then calls computeScroll on each redraw, which moves the child and
 * asks for another redraw until the scroll ends. A child at index 0 and a laid-out width are
 * needed before sliding.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class TogglePanel extends RelativeLayout{
	private static final String TAG = "ScrollerContainer";

	/**
	 * 动画的持续时间设定为300毫秒
	 */
	private static final int ANIMATION_DURATION_TIME = 300;

	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;

	/**
	 * 手柄的宽度
	 */
	private int mHandlebarWidth;

	/**
	 * 当前速度值
	 */
	private float mVelocityValue;

	/**
	 * 表示收缩面板是否已经展开
	 */
	private boolean isExpand = false;

	public TogglePanel(Context context) {
		super(context);
		mScroller = new Scroller(context);
		// 70dp is converted to pixels for the current screen density; at density 2.0 this gives
		// 140 px.
		mHandlebarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
	}

	public TogglePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mHandlebarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
	}

	public TogglePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mHandlebarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Only the child scrolls, so the container stays in place while its content moves.
			getChildAt(0).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// The new draw calls computeScroll again; the loop stops once computeScrollOffset
			// returns false.
			postInvalidate();					
		}
	}

	/**
	 * 根据当前的isExpand来切换展开或收缩面板
	 */
	public void toggle() {
		// The flag changes before the animation, and both slides start from getScrollX, so
		// toggling mid-animation reverses from wherever the child is.
		if (isExpand) {
			isExpand = false;

			slideToLeft();
		} else {
			isExpand = true;

			slideToRight();
		}
	}

	/**
	 * 将菜单页面滑动到屏幕内
	 */
	public void slideToRight() {
		float phoneWidth = getWidth();
		int startX = getChildAt(0).getScrollX();
		// Width 1080, startX 0 and handle 140 give a distance of 940, so the scroll ends at -940.
		// Starting from -300 gives 640 and also ends at -940.
		int distance = (int) (phoneWidth - Math.abs(startX) - mHandlebarWidth);
		mScroller.startScroll(startX, 0, -distance, 0, ANIMATION_DURATION_TIME);			
		invalidate();
	}


	/**
	 * 将菜单页面滑出屏幕外
	 */
	public void slideToLeft() {
		float phoneWidth = getWidth();
		int startX = getChildAt(0).getScrollX();
		int distance = (int) (phoneWidth - Math.abs(startX) - mHandlebarWidth);
		// Scrolling by -startX always ends at scrollX 0, whatever the starting offset.
		mScroller.startScroll(startX, 0, -startX, 0, ANIMATION_DURATION_TIME);						
		invalidate();
	}
}
