/*
 * Read-only view of one bus's plate and position; the coordinates read 0.0 when never filled.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * 实时公交车辆位置
 */
public class Buslinepostion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String carno;
	private double snaplat;
	private double snaplng;

	public String getCarno() {
		return carno;
	}

	public double getSnaplat() {
		return snaplat;
	}

	public double getSnaplng() {
		return snaplng;
	}
}
