// Stand-in for the viewbadger library's BadgeView (a small view library): not the library.
// A small red label over a target view: the target is wrapped, at its own place in its parent
// and with its own layout params, in a FrameLayout that also holds the badge.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		// The badge sits flush in the target's corner with no margin, where viewbadger offsets it
		// from the edges by a default margin.
		setLayoutParams(params);
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			parent.addView(frame, index, targetParams);
			frame.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this);
		}
	}

	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case POSITION_CENTER:
			params.gravity = Gravity.CENTER;
			break;
		default:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		// The gravity applies at once here; viewbadger's setBadgePosition only stores the
		// position, which takes effect on the next show().
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
