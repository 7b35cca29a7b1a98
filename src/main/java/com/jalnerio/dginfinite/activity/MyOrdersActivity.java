/*
 * Shows the user's orders as four tabs: just ordered, sending, finished and closed. Each tab swaps
 * its fragment into one container and marks itself by painting its underline view yellow_fe8f0d
 * and the other three white. onCreate binds the views, commits the just-ordered fragment as the
 * starting page, then reads the "jumpType" extra to open another tab directly. Tab clicks and that
 * jump both go through switchContent, which tracks the visible fragment in mContent. The fragment
 * fields are created on first use and reused on later switches.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.fragment.Fragment_Closed;
import com.jalnerio.dginfinite.fragment.Fragment_Finished;
import com.jalnerio.dginfinite.fragment.Fragment_Just_Order;
import com.jalnerio.dginfinite.fragment.Fragment_Sending;

public class MyOrdersActivity extends FragmentActivity implements
		View.OnClickListener {
	private static String TAG = "MyOrdersActivity";
	private Button my_orders_back_btn;
	// 定义Fragment
	private Fragment_Sending sending;
	/**
	 * Like sending above, these tab fragments start null, are created the first time their tab is
	 * chosen, and are then reused.
	 */
	private Fragment_Just_Order justOrder;
	private Fragment_Finished finished;
	private Fragment_Closed closed;
	/**
	 * Fragment currently in the container; switchContent compares against it and hides it, so
	 * InitView must set it before any switch.
	 */
	private Fragment mContent;
	// 初始化控件
	private RadioButton radiobtn_finished;
	private RadioButton radiobtn_sending;
	private RadioButton radiobtn_closed;
	private RadioButton radiobtn_just_order;
	
	// 横线View
	private TextView line_finished_tv;
	/**
	 * These and line_finished_tv are the underlines of the four tabs; only the selected tab's is
	 * yellow_fe8f0d.
	 */
	private TextView line_sending_tv;
	private TextView line_closed_tv;
	private TextView line_just_order_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		// InitView must run first: pushJumpFragment uses the underline views it binds and the
		// mContent it sets.
		InitView();

		pushJumpFragment();

	}

	/**
	 * 点击跳转到具体的Fragment
	 */
	public void pushJumpFragment() {
		Intent intent = getIntent();
		// A missing extra, an unknown value or "my_orders_just_order_btn" matches no branch below,
		// so the just-ordered page from InitView stays.
		String jumpType = "";
		try {
			jumpType = intent.getStringExtra("jumpType");
		} catch (Exception e) {
			return;
		}
		// Example: jumpType "my_orders_sending_btn" creates sending, paints only its underline
		// yellow and switches to it.
		if ("my_orders_sending_btn".equals(jumpType) ) {
			if (sending == null) {
				sending = new Fragment_Sending();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_sending_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			line_closed_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
 			line_just_order_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));

			switchContent(sending);
			
		} else if ("my_orders_closed_btn".equals(jumpType)) {
			if (closed == null) {
				closed = new Fragment_Closed();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_sending_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_closed_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
 			line_just_order_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			switchContent(closed);
		
		} else if ("my_orders_finished_btn".equals(jumpType)) {
			if (finished == null) {
				finished = new Fragment_Finished();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			line_sending_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			line_closed_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			line_just_order_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			switchContent(finished);
			
		}

	}

	private void InitView() {
		radiobtn_finished = (RadioButton) findViewById(R.id.my_orders_finished_btn);
		radiobtn_sending = (RadioButton) findViewById(R.id.my_orders_sending_btn);
		radiobtn_closed = (RadioButton) findViewById(R.id.my_orders_closed_btn);
		radiobtn_just_order = (RadioButton) findViewById(R.id.my_orders_just_order_btn);

		line_finished_tv = (TextView) findViewById(R.id.line_finished_tv);
		line_sending_tv = (TextView) findViewById(R.id.line_sending_tv);
		line_closed_tv = (TextView) findViewById(R.id.line_closed_tv);
		line_just_order_tv = (TextView) findViewById(R.id.line_just_order_tv);
		my_orders_back_btn = (Button) findViewById(R.id.my_orders_back_btn);

		radiobtn_finished.setOnClickListener(this);
		radiobtn_sending.setOnClickListener(this);
		radiobtn_closed.setOnClickListener(this);
		radiobtn_just_order.setOnClickListener(this);
		my_orders_back_btn.setOnClickListener(this);

		// Default page: justOrder is built here and recorded as mContent; commitAllowingStateLoss
		// does not throw if state was already saved.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		justOrder = new Fragment_Just_Order();
		mContent = justOrder;
		mFragementTransaction.replace(R.id.my_orders_fragment, justOrder);
		mFragementTransaction.commitAllowingStateLoss();

	}

	/**
	 * Does nothing when the target is already shown. For example, tapping the sending tab while
	 * sending is visible changes nothing here.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// replace removes every fragment added to my_orders_fragment, so a tab left this way
			// is no longer added and returning to it takes this branch again; the show branch runs
			// only while the target is still added.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).replace(R.id.my_orders_fragment, to)
						.commit(); // 隐藏当前的fragment，替换成新的fragment
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示新的fragment
			}
			// Recorded only after the transaction is built, so the next switch hides this
			// fragment.
			mContent = to;
		}
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen. Each tab recolors all four underlines before
		// switching, so tapping the visible tab only repaints the same colors, because
		// switchContent returns early.
		switch (v.getId()) {
		case R.id.my_orders_back_btn:
			this.finish();
			break;
		case R.id.my_orders_just_order_btn:
			if (justOrder == null) {
				justOrder = new Fragment_Just_Order();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_sending_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			line_closed_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_just_order_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			switchContent(justOrder);

			
			break;
		case R.id.my_orders_sending_btn:
			if (sending == null) {
				sending = new Fragment_Sending();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_sending_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			line_closed_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_just_order_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			switchContent(sending);
			
			break;
		case R.id.my_orders_finished_btn:
			if (finished == null) {
				finished = new Fragment_Finished();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			line_sending_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			line_closed_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			line_just_order_tv.setBackgroundColor(getResources().getColor(
					R.color.white));
			switchContent(finished);
			
			break;
		case R.id.my_orders_closed_btn:
			if (closed == null) {
				closed = new Fragment_Closed();
			}
			line_finished_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_sending_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			line_closed_tv.setBackgroundColor(getResources().getColor(
					R.color.yellow_fe8f0d));
			line_just_order_tv.setBackgroundColor(getResources().getColor(
 					R.color.white));
			switchContent(closed);
			
			
			break;
		default:
			break;
		}

	}

}
