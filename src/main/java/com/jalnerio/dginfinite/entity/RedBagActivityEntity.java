/*
 * Builds an activity record straight from a JSONObject by copying eleven keys into fields in the
 * constructor. Callers can then read the fields and change them through the accessors.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagActivityEntity implements Serializable {
	private String ocode;
	private String oname;
	private String businessname;
	private double money;
	private int nums;
	private int attendnums;
	private Long actstartdate;
	private Long actenddate;
	private int resattendnums;
	private int oclass;
	private int deleteflag;
	
	/**
	 * Every key must be present: org.json's getters throw JSONException on a missing key or on a
	 * value they cannot convert, so one bad field aborts construction and no partial object is
	 * returned. Numeric getters accept numeric text, so "nums":"3" gives 3.
	 */
	public RedBagActivityEntity(JSONObject obj) throws JSONException {
		ocode = obj.getString("ocode");
		oname = obj.getString("oname");
		businessname = obj.getString("businessname");
		// A whole number such as 5 in the JSON is read as 5.0.
		money = obj.getDouble("money");
		nums = obj.getInt("nums");
		attendnums = obj.getInt("attendnums");
		// getLong yields a primitive that is boxed here, so both dates are non-null after
		// construction; only the setters can put null in.
		actstartdate = obj.getLong("actstartdate");
		actenddate = obj.getLong("actenddate");
		resattendnums = obj.getInt("resattendnums");
		oclass = obj.getInt("oclass");
		deleteflag = obj.getInt("deleteflag");
		
	}

	public int getDeleteflag() {
		return deleteflag;
	}

	public void setDeleteflag(int deleteflag) {
		this.deleteflag = deleteflag;
	}

	
	
	public String getOcode() {
		return ocode;
	}
	public void setOcode(String ocode) {
		this.ocode = ocode;
	}
	public String getOname() {
		return oname;
	}
	public void setOname(String oname) {
		this.oname = oname;
	}
	public String getBusinessname() {
		return businessname;
	}
	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getAttendnums() {
		return attendnums;
	}
	public void setAttendnums(int attendnums) {
		this.attendnums = attendnums;
	}
	public Long getActstartdate() {
		return actstartdate;
	}
	public void setActstartdate(Long actstartdate) {
		this.actstartdate = actstartdate;
	}
	public Long getActenddate() {
		return actenddate;
	}
	public void setActenddate(Long actenddate) {
		this.actenddate = actenddate;
	}
	public int getResattendnums() {
		return resattendnums;
	}
	public void setResattendnums(int resattendnums) {
		this.resattendnums = resattendnums;
	}
	public int getOclass() {
		return oclass;
	}
	public void setOclass(int oclass) {
		this.oclass = oclass;
	}
	
}
