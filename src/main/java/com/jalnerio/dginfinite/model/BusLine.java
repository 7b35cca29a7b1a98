/*
 * A Serializable bus line record with getters only, so its fields get their values by reflection:
 * from Gson when a reply is parsed and from DbUtils when a row is loaded.
 */
package com.jalnerio.dginfinite.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * 公交线路 (Gson from the bus server; stored with DbUtils, keyed by oid)
 */
public class BusLine implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The server's id is the primary key. NoAutoIncrement tells DbUtils to store this value as
	 * given rather than generate one, so the stored key always equals the server's id.
	 */
	@Id
	@NoAutoIncrement
	private int oid;
	private String oname;
	private String startstation;
	private String endstation;
	private String starttime;
	private String endtime;
	private int stationcount;
	private String omoney;
	/** 反向线路 */
	private int backlineid;
	/** "ssl" 或 "tt" */
	private String datasource;
	private String tt_uid;

	public int getOid() {
		return oid;
	}

	public String getOname() {
		return oname;
	}

	public String getStartstation() {
		return startstation;
	}

	public String getEndstation() {
		return endstation;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public int getStationcount() {
		return stationcount;
	}

	public String getOmoney() {
		return omoney;
	}

	public int getBacklineid() {
		return backlineid;
	}

	public String getDatasource() {
		return datasource;
	}

	public String getTt_uid() {
		return tt_uid;
	}
}
