/*
 * Extends Response with the session GUID, user GUID and state data of a login reply, each stored
 * as given through plain getters and setters.
 */
package com.normebex.mytime.mobile.model;

public class LoginResponse extends Response {

	private String sessionGuid;
	private String stateData;
	private String userGuid;

	public String getSessionGuid() {
		return this.sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public String getStateData() {
		return this.stateData;
	}

	public void setStateData(String stateData) {
		this.stateData = stateData;
	}

	public String getUserGuid() {
		return this.userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

}
