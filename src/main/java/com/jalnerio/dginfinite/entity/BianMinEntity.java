/*
 * Holds one convenience-service entry: an int image id, a display name and a URL.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * 便民服务入口：图标、名称、网址
 */
public class BianMinEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The image is an int id rather than a web address like url, and it reads 0 when never set.
	 */
	private int imageId;
	private String name;
	private String url;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
