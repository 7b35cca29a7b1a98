/*
 * Plain holder for an error code and a versions string, both null until set; it does no parsing
 * and is not serializable.
 */
package com.jalnerio.dginfinite.entity;

public class RadiusLoginResult {
	
	private String errorCode;
	private String versions;
	
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getVersions() {
		return versions;
	}
	public void setVersions(String versions) {
		this.versions = versions;
	}
	
}
