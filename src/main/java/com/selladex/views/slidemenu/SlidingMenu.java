/*
 * Stacks two full-size frames, with the menu frame added first so the content frame draws over it,
 * and opens the menu by animating the content frame's translationX. The setters only store values
 * that toggle, touch interception and drawing read later. attachToActivity moves the activity's
 * existing views into the content frame. The shared state is the open flag plus the downX touch
 * anchor.
 */
package com.selladex.views.slidemenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sliding side menu: the menu lies behind the activity's content, and toggling slides the
 * content aside (leaving behindOffset of it in view) to show the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind, above;
	/**
	 * Default mode is LEFT; any other value makes toggle slide the content the opposite way.
	 */
	private int mode = LEFT, touchModeAbove, behindOffset, shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean slidingEnabled = true, open;
	/**
	 * -1 means the current gesture was not accepted on ACTION_DOWN, so its moves are ignored.
	 */
	private float downX = -1;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The menu stays hidden until the first toggle, so nothing behind the content can show
		// before then.
		behind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getResources().getDrawable(res);
	}

	public void setBehindOffsetRes(int res) {
		behindOffset = getResources().getDimensionPixelSize(res);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setMenu(View menu) {
		// Clearing first keeps at most one menu view in behind.
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content (SLIDING_CONTENT) or whole window (SLIDING_WINDOW) above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_CONTENT
				? activity.findViewById(android.R.id.content)
				: activity.getWindow().getDecorView());
		// Always taking index 0 moves the children in their original order. The loop ends once the
		// parent is empty, and then this layout takes their place as its only child.
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		open = !open;
		behind.setVisibility(View.VISIBLE);
		// When opening, the menu is fully opaque; when closing, it dims to 1 - fadeDegree for the
		// slide, so 0.35 gives alpha 0.65.
		behind.setAlpha(open ? 1f : 1f - fadeDegree);
		// The open target is the width minus behindOffset, negated when the mode is not LEFT:
		// width 1080 and offset 200 give 880, or -880. The closed target is 0.
		float to = open ? (getWidth() - behindOffset) * (mode == LEFT ? 1 : -1) : 0;
		above.animate().translationX(to).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Runs after the slide ends and reads open at that moment, so the menu is hidden
				// only after a close completes; invalidate redraws the shadow in its final place.
				behind.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
				invalidate();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down touch counts in full-screen touch mode or in the leftmost tenth; integer
			// division makes that x < 108 on a 1080-pixel width.
			boolean inMargin = touchModeAbove == TOUCHMODE_FULLSCREEN || ev.getX() < getWidth() / 10;
			// While open, a down anywhere is accepted, so the menu can be closed from any point.
			downX = open || inMargin ? ev.getX() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Without an accepted down, dx stays 0 and can never pass the slop test.
			float dx = downX < 0 ? 0 : ev.getX() - downX;
			// A drag toggles only past the system touch slop and only toward the other state:
			// rightward when closed, leftward when open. Resetting downX makes one gesture toggle
			// once, and returning true takes the rest of the gesture from the children.
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& (dx > 0) != open) {
				downX = -1;
				toggle();
				return true;
			}
			break;
		}
		// Taps and unaccepted gestures pass through to the children.
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children draw first, so the shadow paints on top of them.
		super.dispatchDraw(canvas);
		// Skipped while fully closed, since there is no gap to shade.
		if (shadow != null && above.getTranslationX() != 0) {
			// The shadow sits just left of where the shifted content begins: translationX 880 and
			// shadowWidth 10 give bounds 870 to 880 at full height.
			int left = (int) above.getTranslationX() - shadowWidth;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
