/*
 * A checked exception that carries a status message, which also becomes the exception message, and
 * an integer status code for callers to inspect.
 */
package com.normebex.mytime.sdk.exception;

public class MyTimeException extends Exception {

	private static final long serialVersionUID = 1L;

	private String statusMessage;
	private int statusCode;

	public MyTimeException(String statusMessage, int statusCode) {
		super(statusMessage);
		this.statusMessage = statusMessage;
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return this.statusMessage;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

}
