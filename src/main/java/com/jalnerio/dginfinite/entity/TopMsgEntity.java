/*
 * Plain bean of one message-centre row, with a getter and a setter for each field.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One category of the message centre: its name, message type, unread count and newest message.
 */
public class TopMsgEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * The time is held twice, as preformatted text here and as a Date in newMsgTime; nothing keeps
	 * the two in step, so update both when the newest message changes.
	 */
	private String time;
	private String newMsgTitle;
	private int msgType;
	private int orderno;
	/**
	 * Reads 0 until set, while newMsgTime stays null until set.
	 */
	private int noReadNum;
	private Date newMsgTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNewMsgTitle() {
		return newMsgTitle;
	}

	public void setNewMsgTitle(String newMsgTitle) {
		this.newMsgTitle = newMsgTitle;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getOrderno() {
		return orderno;
	}

	public void setOrderno(int orderno) {
		this.orderno = orderno;
	}

	public int getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(int noReadNum) {
		this.noReadNum = noReadNum;
	}

	public Date getNewMsgTime() {
		return newMsgTime;
	}

	public void setNewMsgTime(Date newMsgTime) {
		this.newMsgTime = newMsgTime;
	}
}
