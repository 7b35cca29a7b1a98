package com.jalnerio.dginfinite.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Holds no behaviour of its own; everything comes from FragmentActivity.
 */
public class MywalletActivity extends FragmentActivity {
}
