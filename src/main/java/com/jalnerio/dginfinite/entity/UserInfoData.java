/*
 * A Serializable holder for the single session id of a login reply, set and read only through its
 * getter and setter.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * The data of a login reply.
 */
public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
