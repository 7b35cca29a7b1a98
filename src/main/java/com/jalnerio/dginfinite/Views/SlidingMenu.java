/*
 * Sets the menu width to the screen width minus 60dp and the content width to the full screen
 * width, then uses the scroll position as the open state: scroll 0 shows the menu and scroll
 * menuWidth hides it. A drag scrolls freely and, when the finger lifts, snaps to the nearer end;
 * toggle flips the state. The single child must be a ViewGroup whose first two children are the
 * menu and the content.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A side menu: its one child is a horizontal row of the menu and the content. Closed, the
 * content fills the screen; open, the menu shows with the content pushed right, a strip of it
 * still in view.
 */
public class SlidingMenu extends HorizontalScrollView {

	private int menuWidth;
	private boolean open;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screen = getResources().getDisplayMetrics().widthPixels;
		// With a 1080-pixel screen at density 2, the menu is 960 pixels wide, and 120 pixels of
		// content stay in view when it is open.
		menuWidth = screen - (int) (60 * getResources().getDisplayMetrics().density);
		ViewGroup row = (ViewGroup) getChildAt(0);
		row.getChildAt(0).getLayoutParams().width = menuWidth;
		row.getChildAt(1).getLayoutParams().width = screen;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// After a size change the scroll is set again to match open, because menuWidth may
			// have changed.
			scrollTo(open ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// With menuWidth 960, lifting at scrollX 400 is under 480, so the menu opens. The
			// event is consumed, so the scroll view's own fling does not also run.
			open = getScrollX() < menuWidth / 2;
			smoothScrollTo(open ? 0 : menuWidth, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		open = !open;
		smoothScrollTo(open ? 0 : menuWidth, 0);
	}
}
