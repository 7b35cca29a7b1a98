/*
 * xUtils database entity for one bus route, keyed by lineid, whose stations are loaded through a
 * @Finder relation. Two static helpers turn WKT geometry text into AMap LatLng values, reading x
 * as longitude and y as latitude.
 */
package com.jalnerio.dginfinite.model;

import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusRouteWithStation implements Serializable {
	/**
	 * lineid is the primary key and is not generated by the database, so callers must set it
	 * before saving.
	 */
	@Id
	@NoAutoIncrement
	private int lineid;
	private String routeText;
	/**
	 * Filled with the BusStationWithGeom rows whose lineid column equals this route's lineid.
	 */
	@Finder(targetColumn = "lineid", valueColumn = "lineid")
	private List<BusStationWithGeom> stations;

	public int getLineid() {
		return lineid;
	}

	public void setLineid(int lineid) {
		this.lineid = lineid;
	}

	public String getRouteText() {
		return routeText;
	}

	public void setRouteText(String routeText) {
		this.routeText = routeText;
	}

	public List<BusStationWithGeom> getStations() {
		return stations;
	}

	public void setStations(List<BusStationWithGeom> stations) {
		this.stations = stations;
	}

	/**
	 * Returns null unless the text starts with "LINESTRING(". The prefix and the last character
	 * (assumed ')') are cut off, pairs are split on ',' and each pair on a single space. For
	 * example, "LINESTRING(113.2 23.1,113.3 23.2)" gives LatLng(23.1,113.2) and
	 * LatLng(23.2,113.3). A space after a comma leaves an empty first token and parseDouble
	 * throws.
	 */
	public static List<LatLng> parseLineString(String linestring) {
		if (!linestring.startsWith("LINESTRING("))
			return null;// 不是lineSting 对象
		String pointsPairs = linestring.substring("LINESTRING(".length(),
				linestring.length() - 1);
		String[] arrCor = pointsPairs.split(",");
		List<LatLng> list = new ArrayList<LatLng>();
		for (int i = 0; i < arrCor.length; i++) {
			String[] arrCords = arrCor[i].split(" ");
			double lng = Double.parseDouble(arrCords[0]);// X轴
			double lat = Double.parseDouble(arrCords[1]);// Y轴
			LatLng latlng = new LatLng(lat, lng);
			list.add(latlng);
		}
		return list;
	}

	/**
	 * Same rules for one point: "POINT(113.2 23.1)" gives LatLng(23.1, 113.2), and other prefixes
	 * give null.
	 */
	public static LatLng parsePostGISPoint(String pointtext) {
		LatLng latlng = null;
		if (!pointtext.startsWith("POINT("))
			return null;// 不是point geom 对象
		String pointsPairs = pointtext.substring("POINT(".length(),
				pointtext.length() - 1);
		String[] arrCor = pointsPairs.split(" ");
		double lng = Double.parseDouble(arrCor[0]);// X轴
		double lat = Double.parseDouble(arrCor[1]);// Y轴
		latlng = new LatLng(lat, lng);
		return latlng;
	}
}
