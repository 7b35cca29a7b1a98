/*
 * Keeps a five-page ViewPager and a bottom RadioGroup of five buttons in step, in both directions.
 * onCreateView inflates the layout, and onViewCreated then runs xUtils injection to fill the
 * annotated fields before initViews wires up the pager and the listeners. Checking a button calls
 * selectFragment, which jumps the pager to the matching page with no animation. Swiping the pager
 * makes onPageSelected check the matching button through changeBottomUI.
 */
package com.jalnerio.dginfinite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.adapter.TabPageAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainContentFrameFragment extends Fragment {
	@ViewInject(R.id.main_tab_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.rbMaintab_bottom_1)
	private RadioButton rbMaintab_bottom_1;
	@ViewInject(R.id.rbMaintab_bottom_2)
	private RadioButton rbMaintab_bottom_2;
	@ViewInject(R.id.rbMaintab_bottom_3)
	private RadioButton rbMaintab_bottom_3;
	@ViewInject(R.id.rbMaintab_bottom_4)
	private RadioButton rbMaintab_bottom_4;
	@ViewInject(R.id.rbMaintab_bottom_5)
	private RadioButton rbMaintab_bottom_5;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.tvContent)
	private TextView tvContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_testdrawmain, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Injection must come before initViews, because every @ViewInject field is still null
		// until this call fills it from the inflated view.
		ViewUtils.inject(this, view);
		initViews();
		Log.e("111", "MainContentFrameFragment");
	}

	/**
	 * 改变底部UI
	 * 
	 * @param checkedId
	 *            底部radio的id
	 */
	private void changeBottomUI(int checkedId) {
		// Checks the button that matches a radio id; any id outside the five tabs is ignored.
		// Checking a button from the pager listener also fires the group listener, which then asks
		// for the page that is already shown.
		switch (checkedId) {
		case R.id.rbMaintab_bottom_1:
			rbMaintab_bottom_1.setChecked(true);
			break;
		case R.id.rbMaintab_bottom_2:
			rbMaintab_bottom_2.setChecked(true);
			break;
		case R.id.rbMaintab_bottom_3:
			rbMaintab_bottom_3.setChecked(true);
			break;
		case R.id.rbMaintab_bottom_4:
			rbMaintab_bottom_4.setChecked(true);
			break;
		case R.id.rbMaintab_bottom_5:
			rbMaintab_bottom_5.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// A limit of 5 with only five pages means every other page stays alive, so switching tabs
		// never rebuilds a page.
		viewpager.setOffscreenPageLimit(5);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		viewpager.setAdapter(new TabPageAdapter(getChildFragmentManager()));
		viewpager.setOnPageChangeListener(onPageChangeListener);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						changeBottomUI(checkedId);
						loadContent(checkedId);
					}
				});

	}

	/**
	 * 加载界面内容
	 */
	private void loadContent(int checkedId) {
		selectFragment(checkedId);
	}

	/**
	 * Maps each tab id to a page index, from bottom_1 to 0 through bottom_5 to 4. Passing false
	 * switches pages without the smooth-scroll animation, and any other id leaves the current page
	 * as it is.
	 */
	public void selectFragment(int checkId) {
		if (checkId == R.id.rbMaintab_bottom_1) {
			viewpager.setCurrentItem(0, false);
		} else if (checkId == R.id.rbMaintab_bottom_2) {
			viewpager.setCurrentItem(1, false);
		} else if (checkId == R.id.rbMaintab_bottom_3) {
			viewpager.setCurrentItem(2, false);
		} else if (checkId == R.id.rbMaintab_bottom_4) {
			viewpager.setCurrentItem(3, false);
		} else if (checkId == R.id.rbMaintab_bottom_5) {
			viewpager.setCurrentItem(4, false);
		}

	}

	/**
	 * Reverse of selectFragment: page index 0..4 is mapped back to the radio id of that tab, and
	 * any other position is ignored.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				changeBottomUI(R.id.rbMaintab_bottom_1);
				break;
			case 1:
				changeBottomUI(R.id.rbMaintab_bottom_2);
				break;
			case 2:
				changeBottomUI(R.id.rbMaintab_bottom_3);
				break;
			case 3:
				changeBottomUI(R.id.rbMaintab_bottom_4);
				break;
			case 4:
				changeBottomUI(R.id.rbMaintab_bottom_5);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
}
