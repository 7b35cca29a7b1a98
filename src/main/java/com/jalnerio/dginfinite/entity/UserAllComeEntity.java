/*
 * Builds one record from a JSONObject: the constructor reads fifteen keys into fields, and callers
 * can then read or replace the values through the accessors. Unlike several neighbouring entities,
 * it is not Serializable and has no no-argument constructor.
 */
package com.jalnerio.dginfinite.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAllComeEntity {
	
    /**
     * The primitive fields status and money default to zero, but the constructor, which is the
     * only way to create the object, always overwrites them.
     */
    private int status;
    private String inOrOut;
    private String username;
    private double money;
    private String toshop;
    private String receiptcode;
    private String otime;
    private String oaddress;
    private String deviceid;
    private String devicepin;
    private String sim;
    private String ocomment;
    /**
     * Kept as a String here, whereas RedBagActivityEntity holds its oclass as an int.
     */
    private String oclass;//交易类型
    private String flowid;
    private String source;
    
    /**
     * Each key is required: a missing key, or a value org.json cannot convert, throws
     * JSONException and no object is produced. Numeric getters also accept numeric text, so
     * "status":"2" gives 2 and "money":"12.5" gives 12.5, while "money":"abc" throws.
     */
    public UserAllComeEntity(JSONObject obj) throws JSONException{
    	status = obj.getInt("status");
    	inOrOut = obj.getString("inOrOut");
    	username = obj.getString("username");
    	money = obj.getDouble("money");
    	toshop = obj.getString("toshop");
    	receiptcode = obj.getString("receiptcode");
    	otime = obj.getString("otime");
    	oaddress = obj.getString("oaddress");
    	deviceid = obj.getString("deviceid");
    	devicepin = obj.getString("devicepin");
    	sim = obj.getString("sim");
    	ocomment = obj.getString("ocomment");
    	oclass = obj.getString("oclass");
    	flowid = obj.getString("flowid");
    	source = obj.getString("source");
    }
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getInOrOut() {
		return inOrOut;
	}
	public void setInOrOut(String inOrOut) {
		this.inOrOut = inOrOut;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getToshop() {
		return toshop;
	}
	public void setToshop(String toshop) {
		this.toshop = toshop;
	}
	public String getReceiptcode() {
		return receiptcode;
	}
	public void setReceiptcode(String receiptcode) {
		this.receiptcode = receiptcode;
	}
	public String getOtime() {
		return otime;
	}
	public void setOtime(String otime) {
		this.otime = otime;
	}
	public String getOaddress() {
		return oaddress;
	}
	public void setOaddress(String oaddress) {
		this.oaddress = oaddress;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getDevicepin() {
		return devicepin;
	}
	public void setDevicepin(String devicepin) {
		this.devicepin = devicepin;
	}
	public String getSim() {
		return sim;
	}
	public void setSim(String sim) {
		this.sim = sim;
	}
	public String getOcomment() {
		return ocomment;
	}
	public void setOcomment(String ocomment) {
		this.ocomment = ocomment;
	}
	public String getOclass() {
		return oclass;
	}
	public void setOclass(String oclass) {
		this.oclass = oclass;
	}
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
}
