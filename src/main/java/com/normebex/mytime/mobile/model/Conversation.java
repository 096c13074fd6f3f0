/*
 * Serializable holder for one conversation: identity, subject, archived flag, unread count,
 * last-message preview, the full Message array, routing state in a ConversationAcr, and user
 * state. Every member is a plain field with a getter and setter. Nothing is derived or checked,
 * and nothing keeps unread, lastMsgText or lastMsgTstamp in step with the messages array.
 */
package com.normebex.mytime.mobile.model;

public class Conversation implements java.io.Serializable {

	private static final long serialVersionUID = -5716918534359441122L;

	/**
	 * Text values named for user state; ConversationData declares the same four names with the
	 * same text, so a value can be copied between the two classes unchanged.
	 */
	public static final String USER_STATE_LIVE = "live";
	public static final String USER_STATE_AUTO = "auto";
	public static final String USER_STATE_APP2AGENT = "app2agent";
	public static final String USER_STATE_TERM = "term";

	private String conversationGuid;
	private String subject;
	private String archived;
	/**
	 * An int rather than a string, so it reads 0 until setUnread is called.
	 */
	private int unread;
	private String lastMsgTstamp;
	private String lastMsgText;
	private Message[] messages;
	private ConversationAcr acr;
	private String stateData;
	private String userState;

	public String getStateData() {
		return this.stateData;
	}

	public void setStateData(String stateData) {
		this.stateData = stateData;
	}

	public String getUserState() {
		return this.userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public ConversationAcr getAcr() {
		return this.acr;
	}

	public void setAcr(ConversationAcr acr) {
		this.acr = acr;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to its elements show in this object;
	 * null until set.
	 */
	public Message[] getMessages() {
		return this.messages;
	}

	public void setMessages(Message[] messages) {
		this.messages = messages;
	}

	public String getConversationGuid() {
		return this.conversationGuid;
	}

	public void setConversationGuid(String conversationGuid) {
		this.conversationGuid = conversationGuid;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getArchived() {
		return this.archived;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public int getUnread() {
		return this.unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getLastMsgTstamp() {
		return this.lastMsgTstamp;
	}

	public void setLastMsgTstamp(String lastMsgTstamp) {
		this.lastMsgTstamp = lastMsgTstamp;
	}

	public String getLastMsgText() {
		return this.lastMsgText;
	}

	public void setLastMsgText(String lastMsgText) {
		this.lastMsgText = lastMsgText;
	}

}
