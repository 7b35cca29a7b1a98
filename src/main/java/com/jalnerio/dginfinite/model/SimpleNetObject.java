/*
 * A reply envelope whose data is typed Object, so Gson fills it with generic maps, lists, strings
 * or doubles that callers must convert.
 */
package com.jalnerio.dginfinite.model;

import java.io.Serializable;

/**
 * A server reply {result, message, data}, read with Gson.
 */
public class SimpleNetObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private int result;
	private String message;
	private Object data;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
