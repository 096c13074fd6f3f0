package com.normebex.mytime.mobile.model;

/**
 * A message sent by the user; carries the Message fields.
 */
public class LiveChatMessageFromUser extends Message {

	private static final long serialVersionUID = 1L;

	public void createMessageDataToString(MessageData messageDataObj) {
		setMessageDataToString(messageDataObj);
	}

}
