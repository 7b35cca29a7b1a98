package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalnerio.dginfinite.fragment.Fragment_Take_Bus_Code;

/**
 * Holds the bus-ride QR code page (Fragment_Take_Bus_Code casts its host to this class).
 */
public class MywalletActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new Fragment_Take_Bus_Code()).commit();
		}
	}
}
