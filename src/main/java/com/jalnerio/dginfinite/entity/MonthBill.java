/*
 * Plain holder of one month's bill summary. The month label and both amounts are Strings, so sums
 * must parse them first, and null or malformed text throws.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * 月账单汇总：月份、收入、支出
 */
public class MonthBill implements Serializable {
	private String month;
	private String inmoney;
	private String outmoney;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getInmoney() {
		return inmoney;
	}

	public void setInmoney(String inmoney) {
		this.inmoney = inmoney;
	}

	public String getOutmoney() {
		return outmoney;
	}

	public void setOutmoney(String outmoney) {
		this.outmoney = outmoney;
	}
}
