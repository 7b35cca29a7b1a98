/*
 * Base class for the app's fragments: onCreate caches the host activity as mContext and its
 * Application cast to MyApplication, and the class offers a toast helper, a network check and an
 * isVisible flag kept in step with setUserVisibleHint.
 */
package com.jalnerio.dginfinite.fragment;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.utils.NetStatusUtil;

/**
 * 基础Fragment，创建时获取上下文和Application
 */
public class BaseFragment extends Fragment {
	protected Context mContext = null;
	protected MyApplication application = null;

	/** 当前fragment是否显示 **/
	protected boolean isVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so subclass code running after super.onCreate can use
		// mContext and application.
		mContext = getActivity();
		application = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
	}

	protected void toast(String str) {
		Toast.makeText(mContext, str, 1000).show();
	}

	public Application getApplication() {
		return getActivity().getApplication();
	}

	/*** 检查是否有可用网络 **/
	protected Boolean hasNetBeforeCall() {
		if (!NetStatusUtil.getInstance(mContext).checkNetworkInfo()) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Subclasses read this flag; BusListFragment, for example, starts locating in
		// onViewCreated only when it is true.
		isVisible = isVisibleToUser;
	}
}
