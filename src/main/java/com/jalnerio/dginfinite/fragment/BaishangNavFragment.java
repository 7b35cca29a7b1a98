/*
 * Inflates one static layout and has no state or logic of its own.
 */
package com.jalnerio.dginfinite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerio.dginfinite.R;

/**
 * The page BaishangFragment shows once the network is online: the user needs no portal sign-in.
 */
public class BaishangNavFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would add it twice.
		return inflater.inflate(R.layout.fragment_baishang_nav, container, false);
	}
}
