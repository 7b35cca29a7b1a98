/*
 * Combines server fields, filled through setters, with orderNum and check, which start at 0 and
 * false for every dish.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * One dish of a shop's menu (foodMenu/queryAllFoods), with the count and checked flag of the
 * basket the user fills on the menu screen.
 */
public class FoodMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String businessuser;
	private int category;
	private String detailinfo;
	private String images;
	private String mark;
	private String menucode;
	private String menuname;
	private int oid;
	private double oprice;
	/**
	 * A boxed Double, so it is null when never set, and unboxing it in arithmetic then throws
	 * NullPointerException; oprice is a primitive double that reads 0.0 and has no getter.
	 */
	private Double pprice;
	/**
	 * Nothing here keeps check and orderNum in step; for example, a dish can be checked while its
	 * orderNum is still 0.
	 */
	private int orderNum;
	private boolean check;

	public void setBusinessuser(String businessuser) {
		this.businessuser = businessuser;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDetailinfo(String detailinfo) {
		this.detailinfo = detailinfo;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMenucode(String menucode) {
		this.menucode = menucode;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public void setOprice(double oprice) {
		this.oprice = oprice;
	}

	public Double getPprice() {
		return pprice;
	}

	public void setPprice(Double pprice) {
		this.pprice = pprice;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
