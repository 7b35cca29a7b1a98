/*
 * Builds a new xUtils HttpUtils on each call, with a 10000 ms timeout.
 */
package com.jalnerio.dginfinite.model;

import com.lidroid.xutils.HttpUtils;

public class HttpUtil
{
	public static HttpUtils getHttpUtils()
	{
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.configTimeout(10000);
		return httpUtils;
	}
}
