package com.normebex.mytime.mobile.model;

/**
 * A message sent to the user (by an agent or the self-service bot); carries the Message fields.
 */
public class LiveChatMessageToUser extends Message {

	private static final long serialVersionUID = 1L;

	public MessageData createMessageDataObj() {
		return getMessageDataObj();
	}

}
