/*
 * Holds process-wide mutable static settings: a debug switch, a monitor flag and a log timing
 * start value.
 */
package com.jalnerio.dginfinite.utils;

/**
 * 存放系统级别的静态量，系统配置量
 */
public class AbAppData {
	
	public static boolean DEBUG = false;
	
	//全局监控标志
	public static boolean mMonitorOpened = false;
	
	//计算log时间的起始值
	public static long startLogTimeInMillis = 0;
	
}
