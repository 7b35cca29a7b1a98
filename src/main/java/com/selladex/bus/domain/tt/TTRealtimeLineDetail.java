/*
 * Bundles a line's stations and live buses, each list next to its own count field. Gson fills the
 * private fields directly from JSON, so a key missing from the JSON leaves its list null and its
 * int zero.
 */
package com.selladex.bus.domain.tt;

import java.io.Serializable;
import java.util.List;

/**
 * 实时线路详情：站点、车辆 (hasRealTimeInfo 0 表示无实时数据)
 */
public class TTRealtimeLineDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private int stationCount;
	private List<TTRealtimeBusStation> stations;
	private int busCount;
	private List<TTRealtimeBusInfo> busList;
	private int hasRealTimeInfo;

	public int getStationCount() {
		return stationCount;
	}

	public List<TTRealtimeBusStation> getStations() {
		return stations;
	}

	public int getBusCount() {
		return busCount;
	}

	public List<TTRealtimeBusInfo> getBusList() {
		return busList;
	}

	public int getHasRealTimeInfo() {
		return hasRealTimeInfo;
	}
}
