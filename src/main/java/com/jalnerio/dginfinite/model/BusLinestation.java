/*
 * Serializable record shared by screens that show a bus station together with its line: the start
 * and next station, the position along the line and the latest list of vehicle statuses. Two
 * records are equal only by oid, and the status list always starts empty so it can be appended to
 * straight away.
 */
package com.jalnerio.dginfinite.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个站点公用的一个类，它将在 发车站 起点站 下一站 站点状态列表中 均有用到 即：只要页面上需要显示 公交站 公交车数据则需 拥有对
 * 该类的引用！！这样可以减少很多不必要的麻烦！（封装性要灵活 不能一概而论）
 *
 */
public class BusLinestation implements Serializable {
	private static final long serialVersionUID = 7586046880009239735L;
	private int oid;
	/** 起止点某站ID初始化 */
	private int startstation;
	/**
	 * 当前出发位置，从第一个起始站开始 0，位置基于第一个起点，即广州东额汽车站 第二个起始站（位置加一）
	 */
	private int lineposition = 0;
	/** 下一站 */
	private int nextstation;
	/** 记录当前刷新状态返回的 站点状态List */
	private List<BusStatus> busStatus;
	// ----------来自busline----------------
	private int lineid;
	private String routeGeom;
	private double ratio;
	private String startstationname;
	private String endstationname;

	{
		// Instance initializer, so the list is non-null before addBusStatus is first called;
		// setBusStatus can still replace it, including with null.
		busStatus = new ArrayList<BusStatus>();
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getStartstation() {
		return startstation;
	}

	public void setStartstation(int startstation) {
		this.startstation = startstation;
	}

	public int getNextstation() {
		return nextstation;
	}

	public void setNextstation(int nextstation) {
		this.nextstation = nextstation;
	}

	public int getLineid() {
		return lineid;
	}

	public void setLineid(int lineid) {
		this.lineid = lineid;
	}

	public String getRouteGeom() {
		return routeGeom;
	}

	public void setRouteGeom(String routeGeom) {
		this.routeGeom = routeGeom;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public String getStartstationname() {
		return startstationname;
	}

	public void setStartstationname(String startstationname) {
		this.startstationname = startstationname;
	}

	public String getEndstationname() {
		return endstationname;
	}

	public void setEndstationname(String endstationname) {
		this.endstationname = endstationname;
	}

	public int getLineposition() {
		return lineposition;
	}

	public void setLineposition(int lineposition) {
		this.lineposition = lineposition;
	}

	/**
	 * Returns the live list, so additions made through addBusStatus show up in any reference taken
	 * earlier.
	 */
	public List<BusStatus> getBusStatus() {
		return busStatus;
	}

	public void setBusStatus(List<BusStatus> busStatus) {
		this.busStatus = busStatus;
	}

	/**
	 * Uses only oid, in line with equals. For example, oid 5 gives 31 * 1 + 5 = 36.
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
		// An exact class match is required, so a subclass instance never equals a BusLinestation.
		if (getClass() != obj.getClass())
			return false;
		BusLinestation other = (BusLinestation) obj;
		if (oid != other.oid)
			return false;
		return true;
	}

	public void addBusStatus(BusStatus onestatus) {
		busStatus.add(onestatus);
	}

}
