/*
 * parseResult must run before resultInt or resultStatus are read. It pulls each value out of the
 * result text by key, and a non-empty memo wins over the built-in message for the status code.
 */
package com.jalnerio.dginfinite.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果解析，结果形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	/** 结果码，9000 为支付成功 */
	public String resultInt;
	/** 结果说明 */
	public String resultStatus;
	private String result;

	public Result(String result) {
		this.result = result;
	}

	public void parseResult() {
		resultInt = getValue("resultStatus");
		String memo = getValue("memo");
		if (memo != null && memo.length() > 0) {
			resultStatus = memo;
		} else if ("9000".equals(resultInt)) {
			resultStatus = "支付成功";
		} else if ("8000".equals(resultInt)) {
			resultStatus = "正在处理中";
		} else if ("6001".equals(resultInt)) {
			resultStatus = "用户中途取消";
		} else if ("6002".equals(resultInt)) {
			resultStatus = "网络连接出错";
		} else {
			resultStatus = "订单支付失败";
		}
	}

	private String getValue(String key) {
		if (result == null) {
			return null;
		}
		// Captures the text between the braces after key=, up to the first closing brace; a
		// missing key gives null. For resultStatus={6001};memo={} the memo is empty, so the 6001
		// message is used.
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(result);
		return m.find() ? m.group(1) : null;
	}
}
