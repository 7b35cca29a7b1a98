/*
 * Plain data holder for one delivery address; because it is Serializable, it can be put into
 * Intent extras.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * A delivery address of the user (userAddress/selectAllUserAddress); check marks the one picked.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int oid;
	private String name;
	private String number;
	private String address;
	private boolean isdefault;
	/**
	 * Defaults to false, so no entry is picked until setCheck(true) is called on one of them; this
	 * class does not stop several entries from being checked at once.
	 */
	private boolean check;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
