/*
 * Carries one live bus as read-only data with getters only. Its fields are filled reflectively, as
 * Gson does when BusTest parses a line detail.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;

/**
 * 线路上的一辆实时公交 (x 经度, y 纬度)
 */
public class TTRealtimeBusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String licensePlate;
	private String nextStopId;
	private double x;
	private double y;

	public String getLicensePlate() {
		return licensePlate;
	}

	public String getNextStopId() {
		return nextStopId;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
