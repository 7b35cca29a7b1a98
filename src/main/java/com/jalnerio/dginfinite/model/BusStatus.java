/*
 * Serializable holder for one vehicle's realtime state: its distance, speed, stop station, vehicle
 * number, and a status code alongside a text comment. It has plain getters and setters and no
 * logic.
 */
package com.jalnerio.dginfinite.model;

import java.io.Serializable;

public class BusStatus implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = -3453889511742382312L;
	private double distance;
	/** 状态有：出发前往一公交站 进站中 出站 到达终点站 未出发 已回站 */
	private String ocomment;
	/** 公交车实时速度 */
	private double speed;
	private String stopStation;
	/** 车编号 */
	private int verhicleid;
	/** 状态编号 */
	private int status;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getVerhicleid() {
		return verhicleid;
	}

	public void setVerhicleid(int verhicleid) {
		this.verhicleid = verhicleid;
	}

	public String getOcomment() {
		return ocomment;
	}

	public void setOcomment(String ocomment) {
		this.ocomment = ocomment;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getStopStation() {
		return stopStation;
	}

	public void setStopStation(String stopStation) {
		this.stopStation = stopStation;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
