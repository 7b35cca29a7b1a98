/*
 * Holds one convenience phone entry, a name and its number, filled through setters.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * 便民电话
 */
public class BMPhoneEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * oid has a setter but no getter.
	 */
	private int oid;
	private String name;
	private String phone;

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
