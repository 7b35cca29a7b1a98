/*
 * Mutable bean for one news entry: identifiers, title, HTML body, source details and a creation
 * time. It does no parsing or checks and has a fixed serial version for Java serialization.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;
import java.util.Date;

public class UserNewsEntity implements Serializable {
	
	private static final long serialVersionUID = 8038561387101399286L;
	/**
	 * oid and status are boxed Integers, so null means not set, and unboxing a null throws
	 * NullPointerException.
	 */
	private Integer oid;
	private String title;
	private String logo_image;
	/**
	 * Holds HTML markup as a raw string, stored exactly as given.
	 */
	private String html_content;
	private String new_lead;
	/**
	 * java.util.Date is mutable, and the setter and getter pass the same object. Changing a Date
	 * after setting it, or changing the one returned, therefore changes this entity too.
	 */
	private Date createtime;
	private String new_source_name;
	private String new_source_url;
	private String username;
	private String township;
	private Integer status;
	public Integer getOid() {
		return oid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLogo_image() {
		return logo_image;
	}
	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}
	public String getHtml_content() {
		return html_content;
	}
	public void setHtml_content(String html_content) {
		this.html_content = html_content;
	}
	public String getNew_lead() {
		return new_lead;
	}
	public void setNew_lead(String new_lead) {
		this.new_lead = new_lead;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getNew_source_name() {
		return new_source_name;
	}
	public void setNew_source_name(String new_source_name) {
		this.new_source_name = new_source_name;
	}
	public String getNew_source_url() {
		return new_source_url;
	}
	public void setNew_source_url(String new_source_url) {
		this.new_source_url = new_source_url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTownship() {
		return township;
	}
	public void setTownship(String township) {
		this.township = township;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	
	
}
