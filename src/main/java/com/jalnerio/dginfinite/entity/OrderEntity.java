/*
 * Holds one order's data as a mutable bean: text fields, a comment flag, a nullable delivery
 * charge, and two child lists of item and status-log entries. All values are set and read through
 * plain accessors with no checks or conversion. Nothing here derives one field from another, so
 * callers must keep related values, such as hascomment and the comment texts, consistent
 * themselves. Java serialization writes every field, including the contents of both lists.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;
import java.util.List;

public class OrderEntity implements Serializable {
	
	/**
	 * Fixed so that instances serialized earlier still read back after the class is rebuilt, as
	 * long as the fields stay compatible; changing this number makes objects stored before
	 * unreadable.
	 */
	private static final long serialVersionUID = 8638282563854109252L;
	
	private String address;
	private String comment;
	private String username;
	private String orderstatus;
	private String businessname;
	/**
	 * Primitive, so it is false until set and can never be null, unlike the String fields, which
	 * stay null until assigned.
	 */
	private boolean hascomment;
	private String mobile;
	private String ordercode;
	private String commonuser_delete;
	private String business_arrivedate;
	private String foodcomment;
	private String statusmark;
	/**
	 * Kept as text, not a number, so callers must parse it before doing arithmetic, and it may be
	 * null.
	 */
	private String totalmoney;
	private String arrivedate;
	private String ordercomment;
	private String arrivecomment;
	private String bussinessusercomment;
	private String constractname;
	private String ordername;
	private String orderdate;
	/**
	 * Stored by reference: the setter keeps the caller's list and the getter hands back that same
	 * list, so changes made through either side are seen by both. For serialization to succeed,
	 * every element in the list must itself be serializable.
	 */
	private List<OrderItemEntity> orderItemEntitys;
	private String businesstruename;
	/**
	 * Boxed Double, so null means not set; unboxing it into a double while it is null throws
	 * NullPointerException.
	 */
	private Double send_money;
	/**
	 * Same sharing and serialization rules as the item list above.
	 */
	private List<OrderStatusLogEntity> orderStatusLogEntitys;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public String getBusinessname() {
		return businessname;
	}
	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOrdercode() {
		return ordercode;
	}
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
	public String getCommonuser_delete() {
		return commonuser_delete;
	}
	public void setCommonuser_delete(String commonuser_delete) {
		this.commonuser_delete = commonuser_delete;
	}
	public String getBusiness_arrivedate() {
		return business_arrivedate;
	}
	public void setBusiness_arrivedate(String business_arrivedate) {
		this.business_arrivedate = business_arrivedate;
	}
	public String getFoodcomment() {
		return foodcomment;
	}
	public void setFoodcomment(String foodcomment) {
		this.foodcomment = foodcomment;
	}
	public String getStatusmark() {
		return statusmark;
	}
	public void setStatusmark(String statusmark) {
		this.statusmark = statusmark;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	public String getArrivedate() {
		return arrivedate;
	}
	public void setArrivedate(String arrivedate) {
		this.arrivedate = arrivedate;
	}
	public String getOrdercomment() {
		return ordercomment;
	}
	public void setOrdercomment(String ordercomment) {
		this.ordercomment = ordercomment;
	}
	public String getArrivecomment() {
		return arrivecomment;
	}
	public void setArrivecomment(String arrivecomment) {
		this.arrivecomment = arrivecomment;
	}
	public String getBussinessusercomment() {
		return bussinessusercomment;
	}
	public void setBussinessusercomment(String bussinessusercomment) {
		this.bussinessusercomment = bussinessusercomment;
	}
	public String getConstractname() {
		return constractname;
	}
	public void setConstractname(String constractname) {
		this.constractname = constractname;
	}
	public String getOrdername() {
		return ordername;
	}
	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public boolean isHascomment() {
		return hascomment;
	}
	public void setHascomment(boolean hascomment) {
		this.hascomment = hascomment;
	}
	public List<OrderItemEntity> getOrderItemEntitys() {
		return orderItemEntitys;
	}
	public void setOrderItemEntitys(List<OrderItemEntity> orderItemEntitys) {
		this.orderItemEntitys = orderItemEntitys;
	}
	public String getBusinesstruename() {
		return businesstruename;
	}
	public void setBusinesstruename(String businesstruename) {
		this.businesstruename = businesstruename;
	}
	public Double getSend_money() {
		return send_money;
	}
	public void setSend_money(Double send_money) {
		this.send_money = send_money;
	}
	public List<OrderStatusLogEntity> getOrderStatusLogEntitys() {
		return orderStatusLogEntitys;
	}
	public void setOrderStatusLogEntitys(
			List<OrderStatusLogEntity> orderStatusLogEntitys) {
		this.orderStatusLogEntitys = orderStatusLogEntitys;
	}
	
}
