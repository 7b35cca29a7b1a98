/*
 * Top-level wrapper of a server reply, read in two steps: first result and message, then data
 * parsed again into the wanted type.
 */
package com.jalnerio.dginfinite.entity;

import java.io.Serializable;

/**
 * A server reply {result, message, data} read with fastjson; data stays JSON text.
 */
public class SimpleJsonData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Reads 0 when the reply leaves it out, so a missing code cannot be told apart from a reply
	 * that sent 0.
	 */
	private int result;
	private String message;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
