/*
 * A generic reply envelope; Gson only builds real T objects in rows when it is given the full
 * parameterized type, otherwise rows holds generic maps.
 */
package com.jalnerio.dginfinite.model;

import java.io.Serializable;
import java.util.List;

/**
 * A server reply {result, message, rows}, read with Gson.
 */
public class SimpleListObject<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private int result;
	private String message;
	private List<T> rows;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<T> getRows() {
		return rows;
	}
}
