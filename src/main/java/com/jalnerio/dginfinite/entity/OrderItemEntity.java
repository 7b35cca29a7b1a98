/*
 * Plain bean with a getter and a setter for every field of an order line; because every value is
 * text, callers must convert values before comparing them or doing arithmetic.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * One line of an order: a dish, its count and prices, all kept as the server's strings.
 */
public class OrderItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * oid is a String here, unlike the int oid of FoodMenu, so matching a line to a dish needs a
	 * conversion such as Integer.parseInt, which throws on null or non-numeric text.
	 */
	private String oid;
	private String ordercode;
	/**
	 * Prices and counts are text: for example, price "12.50" and num "2" give 25.00 only after
	 * each is parsed, and BigDecimal keeps the cents exact where double may not.
	 */
	private String price;
	private String totalprice;
	private String num;
	private String activityid;
	private String ordernum;
	private String ogroup;
	private String activitycode;
	private String otype;
	private String images;
	private String menuname;
	/**
	 * oprice and price are separate values; nothing here derives one from the other or checks
	 * totalprice against them.
	 */
	private String oprice;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getActivityid() {
		return activityid;
	}

	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getOgroup() {
		return ogroup;
	}

	public void setOgroup(String ogroup) {
		this.ogroup = ogroup;
	}

	public String getActivitycode() {
		return activitycode;
	}

	public void setActivitycode(String activitycode) {
		this.activitycode = activitycode;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getOprice() {
		return oprice;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}
}
