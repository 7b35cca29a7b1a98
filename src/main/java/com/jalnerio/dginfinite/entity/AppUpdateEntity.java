/*
 * Data holder for the update-check result, with a getter and a setter for every field; because it
 * is Serializable, it can be passed in Intent extras.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * A new app version as the update check reports it: version number (compared with the installed
 * versionCode), what changed, the package's download URL and whether the update is mandatory.
 */
public class AppUpdateEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	/**
	 * The version is kept as text, so comparing it with the installed int versionCode needs a
	 * parse, and that parse throws on null or non-numeric text.
	 */
	private String version;
	private String content;
	private String createtime;
	private String downloadurl;
	/**
	 * Reads false when the server leaves it out, so an update is optional unless it is flagged as
	 * mandatory.
	 */
	private boolean mustupdate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public boolean getMustupdate() {
		return mustupdate;
	}

	public void setMustupdate(boolean mustupdate) {
		this.mustupdate = mustupdate;
	}
}
