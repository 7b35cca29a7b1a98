/*
 * Carries a user's account data: status flags, login count and dates, contact number and nickname,
 * balance, points and level. Every field has a plain getter and setter, so the class works as a
 * bean and can move between screens as a Serializable.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * Serializable user profile. The numeric and boolean fields are primitives, so values never set
 * read as 0 or false.
 */
public class CommonUserEntity implements Serializable {
	
	/**
	 * Fixed serial version. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8038561387101399286L;
	private boolean isenabled;
	private boolean islocked;
	/**
	 * A long timestamp. 0 means it was never set, with no separate "missing" state.
	 */
	private long lastlogindate;
	private int logincount;
	private String mobile;
	private String nickername;
	/**
	 * An int rather than a flag, so callers compare it with the values they expect.
	 */
	private int pushswitch;
	/**
	 * A long timestamp of the same kind as lastlogindate.
	 */
	private long regdate;
	/**
	 * Held as text, not a number, so callers must parse it before doing arithmetic and handle null
	 * or malformed values.
	 */
	private String userbalance;
	private String username;
	private int userpoints;
	private int viplevel;
	/**
	 * The accessor pair follows bean naming for a boolean field called isenabled, which is why the
	 * getter is isIsenabled.
	 */
	public boolean isIsenabled() {
		return isenabled;
	}
	public void setIsenabled(boolean isenabled) {
		this.isenabled = isenabled;
	}
	public boolean isIslocked() {
		return islocked;
	}
	public void setIslocked(boolean islocked) {
		this.islocked = islocked;
	}
	public long getLastlogindate() {
		return lastlogindate;
	}
	public void setLastlogindate(long lastlogindate) {
		this.lastlogindate = lastlogindate;
	}
	public int getLogincount() {
		return logincount;
	}
	public void setLogincount(int logincount) {
		this.logincount = logincount;
	}
	/**
	 * Returns null, not an empty string, when no mobile was set, unlike GetUserName, which falls
	 * back to an empty string.
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickername() {
		return nickername;
	}
	public void setNickername(String nickername) {
		this.nickername = nickername;
	}
	public int getPushswitch() {
		return pushswitch;
	}
	public void setPushswitch(int pushswitch) {
		this.pushswitch = pushswitch;
	}
	public long getRegdate() {
		return regdate;
	}
	public void setRegdate(long regdate) {
		this.regdate = regdate;
	}
	public String getUserbalance() {
		return userbalance;
	}
	public void setUserbalance(String userbalance) {
		this.userbalance = userbalance;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getUserpoints() {
		return userpoints;
	}
	public void setUserpoints(int userpoints) {
		this.userpoints = userpoints;
	}
	public int getViplevel() {
		return viplevel;
	}
	public void setViplevel(int viplevel) {
		this.viplevel = viplevel;
	}
	
}
