/*
 * Serializable data of one notification, so it can travel in an Intent extra or a Bundle. Only the
 * conversation GUID, the notification state and the notification id have setters; the other fields
 * are read-only here.
 */
package com.normebex.mytime.sdk.model;

public class NotificationMessage implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String notificationGuid;
	private String conversationGuid;
	private String messageGuid;
	/**
	 * NotificationMessageView shows the conversation icon when this equals "conversation",
	 * ignoring case, and the alert icon otherwise.
	 */
	private String type;
	private String notificationScope;
	/**
	 * NotificationMessageView compares this with "unread", ignoring case, to choose bold text.
	 */
	private String notificationState;
	private String userState;
	private String subject;
	private String message;
	/**
	 * NotificationMessageView parses this with AppConstants.sdfZuluMilli; a null value shows no
	 * date.
	 */
	private String displayTstamp;
	private int notificationId;

	public String getNotificationGuid() {
		return this.notificationGuid;
	}

	public String getConversationGuid() {
		return this.conversationGuid;
	}

	public void setConversationGuid(String conversationGuid) {
		this.conversationGuid = conversationGuid;
	}

	public String getMessageGuid() {
		return this.messageGuid;
	}

	public String getType() {
		return this.type;
	}

	public String getNotificationScope() {
		return this.notificationScope;
	}

	public String getNotificationState() {
		return this.notificationState;
	}

	public void setNotificationState(String notificationState) {
		this.notificationState = notificationState;
	}

	public String getUserState() {
		return this.userState;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getMessage() {
		return this.message;
	}

	public String getDisplayTstamp() {
		return this.displayTstamp;
	}

	public int getNotificationId() {
		return this.notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

}
