/*
 * Holds one mutable static setting, the realtime bus refresh interval, which starts at 10 and can
 * be reassigned at runtime by any caller.
 */
package com.jalnerio.dginfinite.model;

public class Config {
	/**公交实时状态更新间隔*/
	public static long BUS_REALTIME_REFRESHTIMEINTERVAL=10;
}
