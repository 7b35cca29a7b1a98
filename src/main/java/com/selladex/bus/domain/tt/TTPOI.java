/*
 * Holds one point of interest as filled through its setters: name, address, uid, two coordinates
 * and an int type. It is Serializable, so instances can be written with Java serialization, for
 * example as Intent extras.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;

/**
 * 图图API中的POI (poitype 1 站, 3 线)
 */
public class TTPOI implements Serializable {
	/**
	 * An explicit id keeps serialized instances readable after the class changes, instead of
	 * depending on a computed default.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private double pointx;
	private double pointy;
	private String uid;
	private String addr;
	private int poitype;

	public void setName(String name) {
		this.name = name;
	}

	public void setPointx(double pointx) {
		this.pointx = pointx;
	}

	public void setPointy(double pointy) {
		this.pointy = pointy;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setPoitype(int poitype) {
		this.poitype = poitype;
	}
}
