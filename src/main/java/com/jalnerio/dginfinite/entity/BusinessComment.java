/*
 * Holds one reviewed order of a shop as the server sends it, with the order's details and several
 * comment fields. Every value except hascomment is text, dates included, so sorting or formatting
 * by them needs a parse first.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * A review of a shop, as an order with its comment (order/queryBusinessUserComments).
 */
public class BusinessComment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Most fields have only setters. Just arrivecomment, bussinessusercomment, foodcomment,
	 * mobile, ordercomment and ordercommenttime can be read back, so add a getter before
	 * displaying any other field.
	 */
	private String address;
	private String arrivecomment;
	private String arrivedate;
	private String business_arrivedate;
	private String businessname;
	private String businesstruename;
	private String bussinessusercomment;
	private String comment;
	private String commonuser_delete;
	private String constractname;
	private String foodcomment;
	/**
	 * The only field that is not text; it reads false when the reply leaves it out.
	 */
	private boolean hascomment;
	private String mobile;
	private String ordercode;
	private String ordercomment;
	private String ordercommenttime;
	private String orderdate;
	private String ordername;
	private String orderstatus;
	private String statusmark;
	/**
	 * Money is held as text, so totals must be parsed, for example with BigDecimal, before any
	 * arithmetic, and null or malformed text throws.
	 */
	private String totalmoney;
	private String username;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArrivecomment() {
		return arrivecomment;
	}

	public void setArrivecomment(String arrivecomment) {
		this.arrivecomment = arrivecomment;
	}

	public void setArrivedate(String arrivedate) {
		this.arrivedate = arrivedate;
	}

	public void setBusiness_arrivedate(String business_arrivedate) {
		this.business_arrivedate = business_arrivedate;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public void setBusinesstruename(String businesstruename) {
		this.businesstruename = businesstruename;
	}

	public String getBussinessusercomment() {
		return bussinessusercomment;
	}

	public void setBussinessusercomment(String bussinessusercomment) {
		this.bussinessusercomment = bussinessusercomment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCommonuser_delete(String commonuser_delete) {
		this.commonuser_delete = commonuser_delete;
	}

	public void setConstractname(String constractname) {
		this.constractname = constractname;
	}

	public String getFoodcomment() {
		return foodcomment;
	}

	public void setFoodcomment(String foodcomment) {
		this.foodcomment = foodcomment;
	}

	public void setHascomment(boolean hascomment) {
		this.hascomment = hascomment;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getOrdercomment() {
		return ordercomment;
	}

	public void setOrdercomment(String ordercomment) {
		this.ordercomment = ordercomment;
	}

	public String getOrdercommenttime() {
		return ordercommenttime;
	}

	public void setOrdercommenttime(String ordercommenttime) {
		this.ordercommenttime = ordercommenttime;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setStatusmark(String statusmark) {
		this.statusmark = statusmark;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
