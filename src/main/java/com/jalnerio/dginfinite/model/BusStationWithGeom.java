/*
 * xUtils database entity for one station on a route, keyed by oid and tied to its route by lineid.
 * orderid gives its place along the line, and pointText holds its location as text. equals and
 * hashCode depend only on oid.
 */
package com.jalnerio.dginfinite.model;

import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

public class BusStationWithGeom implements Serializable {
	/**
	 * Primary key set by the caller, since auto-increment is off.
	 */
	@Id
	@NoAutoIncrement
	private int oid;
	private String stationname;
	/** 该站点所在线的顺序！！！ */
	private int orderid;
	@Foreign(column = "lineid", foreign = "lineid")
	private int lineid;
	private String pointText;
	@Transient//配置该注解 在取数据库父线路的时候 就不会将这个子类自动取出了
	private BusStation station;

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getLineid() {
		return lineid;
	}

	public void setLineid(int lineid) {
		this.lineid = lineid;
	}

	public String getPointText() {
		return pointText;
	}

	public void setPointText(String pointText) {
		this.pointText = pointText;
	}

	public BusStation getStation() {
		return station;
	}

	public void setStation(BusStation station) {
		this.station = station;
	}

	/**
	 * Uses only oid, matching equals; for example, oid 7 gives 31 + 7 = 38.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + oid;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BusStationWithGeom other = (BusStationWithGeom) obj;
		if (oid != other.oid)
			return false;
		return true;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}
}
