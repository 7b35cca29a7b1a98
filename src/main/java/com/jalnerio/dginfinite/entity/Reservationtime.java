/*
 * Mutable holder of three int ids and a text label. The ints start at 0 rather than null, so a
 * value of 0 cannot be told apart from one that was never set.
 */
package com.jalnerio.dginfinite.entity;

public class Reservationtime {

	private int oid;
	private int timeid;
	private int orderid;
	private String timetext;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getTimeid() {
		return timeid;
	}

	public void setTimeid(int timeid) {
		this.timeid = timeid;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public String getTimetext() {
		return timetext;
	}

	public void setTimetext(String timetext) {
		this.timetext = timetext;
	}

}
