/*
 * Plain bean of one pushed message, with a getter and a setter per field. It carries the message's
 * title, intro, HTML body, logo, type, read status, start and end times, and the user it belongs
 * to.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A message pushed to the user. status 0 is unread; msg_type Constants.msg_type3 is an order
 * message whose ordercode names the order.
 */
public class PushCommonuserPrivateMsgEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int oid;
	/**
	 * The Date getters return the stored object itself, so changing a returned Date also changes
	 * this message; every Date field is null when never set.
	 */
	private Date createtime;
	private String msg_title;
	private String msg_intro;
	private String msg_html;
	private String msg_logo;
	private int msg_type;
	private int public_oid;
	/**
	 * Reads 0 until set, so a message built without setStatus counts as unread.
	 */
	private int status;
	private Date starttime;
	private Date endtime;
	private String username;
	private int needpush;
	/**
	 * Read together with msg_type; it is null when never set, so code that opens an order from a
	 * message must guard against null.
	 */
	private String ordercode;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_intro() {
		return msg_intro;
	}

	public void setMsg_intro(String msg_intro) {
		this.msg_intro = msg_intro;
	}

	public String getMsg_html() {
		return msg_html;
	}

	public void setMsg_html(String msg_html) {
		this.msg_html = msg_html;
	}

	public String getMsg_logo() {
		return msg_logo;
	}

	public void setMsg_logo(String msg_logo) {
		this.msg_logo = msg_logo;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public int getPublic_oid() {
		return public_oid;
	}

	public void setPublic_oid(int public_oid) {
		this.public_oid = public_oid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getNeedpush() {
		return needpush;
	}

	public void setNeedpush(int needpush) {
		this.needpush = needpush;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
}
