/*
 * Holds the five main tab pages, created once in the constructor. Their order sets the tab
 * positions 0 to 4: Wi-Fi connection, hot Wi-Fi, wallet, government and bus list.
 */
package com.jalnerio.dginfinite.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnerio.dginfinite.fragment.BusListFragment;
import com.jalnerio.dginfinite.fragment.GovermentFragment;
import com.jalnerio.dginfinite.fragment.HotWifiFragment;
import com.jalnerio.dginfinite.fragment.WalletFragment;
import com.jalnerio.dginfinite.fragment.WifiConnFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter {
	/**
	 * The fragments are created eagerly and are owned by this adapter. getItem hands back the same
	 * instance for a position each time.
	 */
	List<Fragment> fragments = new ArrayList<>();
	
	public TabPageAdapter(FragmentManager fm) {
		super(fm);
		fragments.add(new WifiConnFragment());
		fragments.add(new HotWifiFragment());
		fragments.add(new WalletFragment());
		fragments.add(new GovermentFragment());	
		fragments.add(new BusListFragment());	
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

}
