/*
 * Read-only station record of uid and name; in BusTest a bus entry's nextStopId refers to a
 * station by this uid.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;

/**
 * 实时线路上的站点
 */
public class TTRealtimeBusStation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
