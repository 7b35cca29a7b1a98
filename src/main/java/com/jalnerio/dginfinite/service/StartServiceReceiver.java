/*
 * Starts GotyeService whenever this receiver gets a broadcast, whatever the intent's action.
 */
package com.jalnerio.dginfinite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 启动service广播
 * 
 */
public class StartServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//启动im service
		Intent it = new Intent(context, GotyeService.class);
		context.startService(it);
	}
}
