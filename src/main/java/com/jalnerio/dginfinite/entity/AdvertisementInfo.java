/*
 * Plain holder for one banner ad, filled through its setters. Only imageurl and jumpurl have
 * getters, so id, name and createtime can be written but cannot be read back through this class.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * 广告栏的一条广告（queryAllShowAds 的 data.list 项），也是本地广告缓存（ads库）的表。
 */
public class AdvertisementInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imageurl;
	private String jumpurl;
	private String createtime;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
