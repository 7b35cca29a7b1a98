/*
 * Shows its checked state through a two-entry StateListDrawable background and handles touch
 * itself, toggling on finger-up through performClick.
 */
package com.selladex.views.switchbutton;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.jalnerio.dginfinite.R;

/**
 * 开关按钮：选中显示switch_on，未选中显示switch_off。
 * 点按切换状态；只受setEnabled控制（调用者用setClickable(false)关掉普通点击，开关仍可拨动）。
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		StateListDrawable background = new StateListDrawable();
		// State lists match entries in insertion order, so the checked entry must come before the
		// empty state set, which matches every state.
		background.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.switch_on));
		background.addState(new int[0], getResources().getDrawable(R.drawable.switch_off));
		setBackgroundDrawable(background);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled the event is not consumed, so it falls through to the parent.
		if (!isEnabled()) {
			return false;
		}
		// Only finger-up clicks; CompoundButton.performClick flips the checked state and notifies
		// listeners.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Consuming every event, including the down, is what makes the later up reach this method.
		return true;
	}
}
