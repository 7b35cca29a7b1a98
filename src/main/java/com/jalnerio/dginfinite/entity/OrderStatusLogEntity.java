/*
 * Holds one entry of an order's status history, filled through setters.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * One status change of an order, with the text shown for it.
 */
public class OrderStatusLogEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String ordercode;
	/**
	 * The status is text, while createtime is a long timestamp that reads 0 when never set, so
	 * entries can be ordered by time without any parsing.
	 */
	private String orderstatus;
	private String mark;
	private long createtime;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
