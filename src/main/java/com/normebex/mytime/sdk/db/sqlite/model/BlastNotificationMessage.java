package com.normebex.mytime.sdk.db.sqlite.model;

/**
 * A blast notification kept on the device with its read state (table of BlastNotificationDAO).
 */
public class BlastNotificationMessage {

	private Long id;
	private String notificationGuid;
	private String notificationState;

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNotificationGuid() {
		return this.notificationGuid;
	}

	public void setNotificationGuid(String notificationGuid) {
		this.notificationGuid = notificationGuid;
	}

	public String getNotificationState() {
		return this.notificationState;
	}

	public void setNotificationState(String notificationState) {
		this.notificationState = notificationState;
	}

}
