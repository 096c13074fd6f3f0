/*
 * Declares the calls that the app makes to the MyTime server: login and logout, badge counts,
 * conversations and their messages, notifications, and the knowledge-base articles, labels and FAQ
 * documents. Every server call except login and logout takes the session guid returned at login,
 * and each one can throw MyTimeRestAPIRequestException. The last four methods keep the local
 * session state: a timeout and the timestamp of the last activity, which checkSession compares
 * against the current time.
 */
package com.normebex.mytime.mobile.api;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.mobile.model.BadgeData;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.FAQDocument;
import com.normebex.mytime.mobile.model.Label;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.Login;
import com.normebex.mytime.mobile.model.LoginResponse;
import com.normebex.mytime.mobile.model.Logout;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.model.NotificationMessage;

/**
 * The MyTime server's REST API.
 */
public interface IMyTimeAPI {

	/**
	 * Starts a session; the returned response carries the session guid that the other calls need.
	 */
	LoginResponse login(Login login) throws MyTimeRestAPIRequestException;

	Response logout(Logout logout) throws MyTimeRestAPIRequestException;

	/**
	 * Returns the message and alert counts used for badges.
	 */
	BadgeData getBadgeData(String sessionGuid) throws MyTimeRestAPIRequestException;

	/**
	 * Pages through the inbox: firstRecord is the offset and maxReturn the page size, passed to
	 * the server without checks.
	 */
	Conversation[] getInboxConversations(String sessionGuid, int firstRecord, int maxReturn) throws MyTimeRestAPIRequestException;

	Conversation getConversationByGuid(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException;

	Conversation getUnreadMessagesByConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException;

	/**
	 * Same as the overload below, but sends an empty Conversation.
	 */
	Conversation sendNewConversationRequest(String sessionGuid) throws MyTimeRestAPIRequestException;

	Conversation sendNewConversationRequest(String sessionGuid, Conversation conversation) throws MyTimeRestAPIRequestException;

	/**
	 * Starts a self-service conversation rather than one with a live agent.
	 */
	Conversation sendNewSelfServiceRequest(String sessionGuid, Conversation conversation) throws MyTimeRestAPIRequestException;

	LiveChatMessage sendMessage(LiveChatMessage message, String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException;

	Response archiveConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException;

	Response hideConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException;

	Response archiveNotification(String sessionGuid, String notificationGuid) throws MyTimeRestAPIRequestException;

	NotificationMessage[] getNotificationMessages(String sessionGuid) throws MyTimeRestAPIRequestException;

	/**
	 * The result is a boxed Boolean, so callers must allow for a null value.
	 */
	Boolean updateNotificationMessageAsRead(String sessionGuid, NotificationMessage notificationMessage) throws MyTimeRestAPIRequestException;

	/**
	 * Fetches a single message within a conversation, for example the one that a notification
	 * points to.
	 */
	Message sendNotificationMessageRetrievalRequest(String sessionGuid, String conversationGuid, String messageGuid) throws MyTimeRestAPIRequestException;

	Article[] getAllEnabledArticles(String sessionGuid) throws MyTimeRestAPIRequestException;

	Article[] searchAllEnabledArticles(String sessionGuid, String searchReference) throws MyTimeRestAPIRequestException;

	Article getKnowledgeBaseArticle(String sessionGuid, String articleGuid) throws MyTimeRestAPIRequestException;

	Label[] getAllArticleLabels(String sessionGuid) throws MyTimeRestAPIRequestException;

	/**
	 * When isLabel is set, labelGuid chooses which label's documents are returned; a null
	 * labelGuid leaves that filter out.
	 */
	FAQDocument[] getAllFAQDocument(String sessionGuid, boolean isLabel, String labelGuid) throws MyTimeRestAPIRequestException;

	/**
	 * The timeout is in milliseconds; the implementation compares it with the difference between
	 * two Date.getTime values.
	 */
	void setMytimeSessionTimeout(long timeout);

	long getMytimeSessionTimeout();

	/**
	 * A timestamp of 0 counts as no session, so checkSession then returns false.
	 */
	void setSessionTimestamp(long timestamp);

	/** True while a session timestamp is set and younger than the session timeout. */
	boolean checkSession();
}
