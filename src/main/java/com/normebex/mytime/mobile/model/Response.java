package com.normebex.mytime.mobile.model;

/**
 * A generic server result holding one text result; archive and hide calls also post an empty
 * instance as the request body.
 */
public class Response implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String result;

	public String getResult() {
		return this.result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
