/*
 * Checked exception wrapping an HttpErrorMessage that catchers read through getError.
 */
package com.normebex.mytime.mobile.exception;

import com.normebex.mytime.mobile.model.HttpErrorMessage;

public class MyTimeRestAPIRequestException extends Exception {

	private static final long serialVersionUID = 8927808925449421147L;

	private HttpErrorMessage error;

	/**
	 * No message reaches Exception, so getMessage returns null and the details live only in error.
	 */
	public MyTimeRestAPIRequestException(final HttpErrorMessage error) {

		this.error = error;

	}

	public HttpErrorMessage getError() {

		return error;

	}

	public void setError(final HttpErrorMessage error) {

		this.error = error;

	}

}
