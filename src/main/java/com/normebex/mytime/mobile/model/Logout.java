package com.normebex.mytime.mobile.model;

/**
 * The body posted by logout(); it carries only the guid of the session being ended.
 */
public class Logout implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionGuid;

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

}
