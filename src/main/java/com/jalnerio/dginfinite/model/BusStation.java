/*
 * A read-only Serializable bus stop, an id and a name, whose private fields have no setters and
 * are filled by reflection-based deserialization.
 */
package com.jalnerio.dginfinite.model;

import java.io.Serializable;

/**
 * 公交站点
 */
public class BusStation implements Serializable {
	private static final long serialVersionUID = 1L;
	private int oid;
	private String oname;

	public int getOid() {
		return oid;
	}

	public String getOname() {
		return oname;
	}
}
