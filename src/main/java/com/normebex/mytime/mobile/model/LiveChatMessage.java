/*
 * Serializable bundle of one conversation's data with the messages sent from the user and to the
 * user, held in two separate arrays.
 */
package com.normebex.mytime.mobile.model;

import java.io.Serializable;

public class LiveChatMessage implements Serializable {

	private static final long serialVersionUID = -5243666446603334330L;

	private ConversationData conversationData;

	private LiveChatMessageFromUser[] messagesFromUser;

	private LiveChatMessageToUser[] messagesToUser;

	public ConversationData getConversationData() {
		return conversationData;
	}

	public void setConversationData(ConversationData conversationData) {
		this.conversationData = conversationData;
	}

	/**
	 * Arrays are stored and returned as the same references, so a caller that edits one changes
	 * this object; either array is null while unset.
	 */
	public LiveChatMessageFromUser[] getMessagesFromUser() {
		return messagesFromUser;
	}

	public void setMessagesFromUser(LiveChatMessageFromUser[] messagesFromUser) {
		this.messagesFromUser = messagesFromUser;
	}

	public LiveChatMessageToUser[] getMessagesToUser() {
		return messagesToUser;
	}

	public void setMessagesToUser(LiveChatMessageToUser[] messagesToUser) {
		this.messagesToUser = messagesToUser;
	}

}
