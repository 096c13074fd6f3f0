/*
 * Serializable subset of a conversation holding only subject, user state and state data, with
 * plain getters and setters and no checks.
 */
package com.normebex.mytime.mobile.model;

public class ConversationData implements java.io.Serializable {

	private static final long serialVersionUID = 5489855081261354948L;

	/**
	 * Same four user-state names and text as in Conversation, so the two classes agree on these
	 * values.
	 */
	public static final String USER_STATE_LIVE = "live";
	public static final String USER_STATE_AUTO = "auto";
	public static final String USER_STATE_APP2AGENT = "app2agent";
	public static final String USER_STATE_TERM = "term";

	private String subject;
	private String userState;
	private String stateData;

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUserState() {
		return this.userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getStateData() {
		return this.stateData;
	}

	public void setStateData(String stateData) {
		this.stateData = stateData;
	}

}
