package com.normebex.mytime.mobile.model;

/**
 * An HTTP error's status code and text; both are fixed by the constructor, because no setters
 * exist.
 */
public class HttpErrorMessage implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String statusText;

	public int getStatusCode() {
		return this.statusCode;
	}

	public String getStatusText() {
		return this.statusText;
	}

	public HttpErrorMessage(int statusCode, String statusText) {
		this.statusCode = statusCode;
		this.statusText = statusText;
	}

}
