/*
 * Holds only the listener interface through which an array of unread conversations is delivered.
 */
package com.normebex.mytime.sdk.task;

import com.normebex.mytime.mobile.model.Conversation;

public class RetrieveUnreadConversationsTask {

	public interface RetrieveUnreadConversationsTaskListener {
		public void handleEvent(Conversation[] unreadConversations);
	}
}
