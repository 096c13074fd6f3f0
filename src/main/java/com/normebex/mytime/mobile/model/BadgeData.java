package com.normebex.mytime.mobile.model;

/**
 * Badge counts for unread messages and alerts; both default to 0 when no value is supplied.
 */
public class BadgeData implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int message;
	private int alert;

	public int getMessage() {
		return this.message;
	}

	public int getAlert() {
		return this.alert;
	}

}
