/*
 * Adds from and to strings to the point-of-interest record, inheriting its fields and
 * serialization.
 */
package com.selladex.bus.domain.tt;

/**
 * 图图API中的POI类型，线类型
 */
public class TTPOILine extends TTPOI {
	private static final long serialVersionUID = 1L;
	private String from;
	private String to;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
