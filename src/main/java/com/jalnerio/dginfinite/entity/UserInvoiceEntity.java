/*
 * An invoice-title record with server fields (id, title, default flag, status, owner) plus a check
 * flag that lives only on the client. Only oid, the title and check have getters here, so
 * isdefault, status and username can be written but not read back through this class.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * An invoice title of the user (userInvoice/selectAllUserInvoice); check marks the one picked.
 */
public class UserInvoiceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int oid;
	private String invoice_title;
	private boolean isdefault;
	private int status;
	private String username;
	/**
	 * Not part of the server data; the list screen sets it, and it starts as false.
	 */
	private boolean check;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getInvoice_title() {
		return invoice_title;
	}

	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
