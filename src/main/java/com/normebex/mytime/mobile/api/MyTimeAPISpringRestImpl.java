/*
 * Implements IMyTimeAPI over HTTP with JSON, and each method builds a URL and calls HttpUtils.get
 * or post with the class of the expected result. Every URL starts from MyTimeRuntimeData's url and
 * path, and calls that belong to a session or conversation add /sessions/{guid} and
 * /conversations/{guid}, with each guid URL-encoded as UTF-8. The instance stores only the session
 * timeout and the last session timestamp, which checkSession reads; the network calls share no
 * state with them.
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
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * IMyTimeAPI over REST: every call goes to url/serverVersion/... as JSON.
 */
public class MyTimeAPISpringRestImpl implements IMyTimeAPI, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are in milliseconds and start at 0, so checkSession returns false until the
	 * timestamp and the timeout have been set.
	 */
	private long mytimeSessionTimeout;
	private long sessionTimestamp;

	/**
	 * The base is read again on every call, so a change to the runtime URL applies to the next
	 * request without rebuilding this object.
	 */
	private static String base() {
		return MyTimeRuntimeData.getInstance().getUrlAndPath();
	}

	/**
	 * For example, session guid "ab c" gives base + "/sessions/ab+c".
	 */
	private static String session(String sessionGuid) {
		return base() + "/sessions/" + encode(sessionGuid);
	}

	private static String conversation(String sessionGuid, String conversationGuid) {
		return session(sessionGuid) + "/conversations/" + encode(conversationGuid);
	}

	/**
	 * String.valueOf turns null into the text "null", so a null guid becomes that literal path
	 * segment instead of throwing. URLEncoder does form encoding: "a b/c" becomes "a+b%2Fc".
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this exception is not expected to happen in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public LoginResponse login(Login login) throws MyTimeRestAPIRequestException {
		// Login and logout take no session guid, so their URLs are built directly on the base.
		return HttpUtils.post(base() + "/login.json", login, LoginResponse.class);
	}

	@Override
	public Response logout(Logout logout) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(base() + "/logout.json", logout, Response.class);
	}

	@Override
	public BadgeData getBadgeData(String sessionGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(session(sessionGuid) + "/badge.json", BadgeData.class);
	}

	@Override
	public Conversation[] getInboxConversations(String sessionGuid, int firstRecord, int maxReturn) throws MyTimeRestAPIRequestException {
		// The paging numbers are added unencoded as query parameters; for example 0 and 20 give
		// "conversations.json?firstRecord=0&maxReturn=20".
		return HttpUtils.get(session(sessionGuid) + "/conversations.json?firstRecord=" + firstRecord + "&maxReturn=" + maxReturn, Conversation[].class);
	}

	@Override
	public Conversation getConversationByGuid(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(conversation(sessionGuid, conversationGuid) + ".json", Conversation.class);
	}

	@Override
	public Conversation getUnreadMessagesByConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(conversation(sessionGuid, conversationGuid) + "/unread.json", Conversation.class);
	}

	@Override
	public Conversation sendNewConversationRequest(String sessionGuid) throws MyTimeRestAPIRequestException {
		// Sends a blank Conversation so that both overloads use the same POST.
		return sendNewConversationRequest(sessionGuid, new Conversation());
	}

	@Override
	public Conversation sendNewConversationRequest(String sessionGuid, Conversation conversation) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(session(sessionGuid) + "/conversations.json", conversation, Conversation.class);
	}

	@Override
	public Conversation sendNewSelfServiceRequest(String sessionGuid, Conversation conversation) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(session(sessionGuid) + "/selfservice.json", conversation, Conversation.class);
	}

	@Override
	public LiveChatMessage sendMessage(LiveChatMessage message, String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(conversation(sessionGuid, conversationGuid) + "/messages.json", message, LiveChatMessage.class);
	}

	@Override
	public Response archiveConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException {
		// These actions need no data, so an empty Response is posted as the body.
		return HttpUtils.post(conversation(sessionGuid, conversationGuid) + "/archive.json", new Response(), Response.class);
	}

	@Override
	public Response hideConversation(String sessionGuid, String conversationGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(conversation(sessionGuid, conversationGuid) + "/hide.json", new Response(), Response.class);
	}

	@Override
	public Response archiveNotification(String sessionGuid, String notificationGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.post(session(sessionGuid) + "/notifications/" + encode(notificationGuid) + "/archive.json", new Response(), Response.class);
	}

	@Override
	public NotificationMessage[] getNotificationMessages(String sessionGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(session(sessionGuid) + "/notifications.json", NotificationMessage[].class);
	}

	@Override
	public Boolean updateNotificationMessageAsRead(String sessionGuid, NotificationMessage notificationMessage) throws MyTimeRestAPIRequestException {
		// notificationMessage must not be null: its guid is read to build the path, and the whole
		// object is then posted as the body.
		return HttpUtils.post(session(sessionGuid) + "/notifications/" + encode(notificationMessage.getNotificationGuid()) + "/read.json", notificationMessage, Boolean.class);
	}

	@Override
	public Message sendNotificationMessageRetrievalRequest(String sessionGuid, String conversationGuid, String messageGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(conversation(sessionGuid, conversationGuid) + "/messages/" + encode(messageGuid) + ".json", Message.class);
	}

	@Override
	public Article[] getAllEnabledArticles(String sessionGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(session(sessionGuid) + "/articles.json", Article[].class);
	}

	@Override
	public Article[] searchAllEnabledArticles(String sessionGuid, String searchReference) throws MyTimeRestAPIRequestException {
		// The search text is encoded, so spaces and symbols in it cannot break the query string.
		return HttpUtils.get(session(sessionGuid) + "/articles.json?search=" + encode(searchReference), Article[].class);
	}

	@Override
	public Article getKnowledgeBaseArticle(String sessionGuid, String articleGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(session(sessionGuid) + "/articles/" + encode(articleGuid) + ".json", Article.class);
	}

	@Override
	public Label[] getAllArticleLabels(String sessionGuid) throws MyTimeRestAPIRequestException {
		return HttpUtils.get(session(sessionGuid) + "/labels.json", Label[].class);
	}

	@Override
	public FAQDocument[] getAllFAQDocument(String sessionGuid, boolean isLabel, String labelGuid) throws MyTimeRestAPIRequestException {
		// For isLabel=false and labelGuid "L1" the URL ends
		// "documents.json?isLabel=false&labelGuid=L1"; when labelGuid is null, only the isLabel
		// parameter is sent.
		return HttpUtils.get(session(sessionGuid) + "/documents.json?isLabel=" + isLabel + (labelGuid != null ? "&labelGuid=" + encode(labelGuid) : ""), FAQDocument[].class);
	}

	@Override
	public void setMytimeSessionTimeout(long timeout) {
		this.mytimeSessionTimeout = timeout;
	}

	@Override
	public long getMytimeSessionTimeout() {
		return this.mytimeSessionTimeout;
	}

	@Override
	public void setSessionTimestamp(long timestamp) {
		this.sessionTimestamp = timestamp;
	}

	@Override
	public boolean checkSession() {
		// For example, with a timeout of 1,800,000 ms and a timestamp set 1,000,000 ms ago this
		// returns true, and at 1,800,000 ms or more it returns false. A timestamp of 0 always
		// returns false.
		return this.sessionTimestamp != 0 && new Date().getTime() - this.sessionTimestamp < this.mytimeSessionTimeout;
	}
}
