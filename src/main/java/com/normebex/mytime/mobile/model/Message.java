/*
 * One chat message: its owning conversation and agent, its type and MIME type, text, a JSON
 * messageData block, visibility and viewed flags, locale and timestamps. Most members store
 * strings as given. The exceptions are toString, which lists every field by reflection, and the
 * messageData pair, which converts between the JSON string and a MessageData object through Gson.
 * A caller that edits the object from getMessageDataObj must pass it back to
 * setMessageDataToString for the change to reach the stored string.
 */
package com.normebex.mytime.mobile.model;

import com.google.gson.Gson;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Message implements java.io.Serializable, ILiveChatListMessageProcessor {

	// Locale values
	public static final String LOCALE_EN_US = "en-US";

	// messageType values
	public static final String MESSAGE_TYPE_MOBILE = "Mobile";
	public static final String MESSAGE_TYPE_AUTO = "Auto Response"; // automated messages
	public static final String MESSAGE_TYPE_AGENT = "Agent"; // agent sent messages

	// mimeType values
	public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

	/**
	 * Vendor-tree MIME types, marked by the vnd prefix, kept next to the standard text, image and
	 * audio types; mimeType holds any of these as a plain string, and its setter checks nothing.
	 */
	public static final String MIME_TYPE_MENU = "application/vnd.cs.mobile.menu";
	public static final String MIME_TYPE_CALENDAR = "application/vnd.cs.mobile.calendar";
	public static final String MIME_TYPE_TELEPHONE = "application/vnd.cs.mobile.telephone";
	public static final String MIME_TYPE_ALPHANUM = "application/vnd.cs.mobile.alphanum";
	public static final String MIME_TYPE_IMAGE_BMP = "image/bmp";
	public static final String MIME_TYPE_IMAGE_GIF = "image/gif";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	public static final String MIME_TYPE_IMAGE_PNG = "image/png";
	public static final String MIME_TYPE_AUDIO_PLAIN = "audio/plain";
	public static final String MIME_TYPE_AUDIO_M4A = "audio/m4a";
	public static final String MIME_TYPE_AUDIO_MP4 = "audio/mp4";
	public static final String MIME_TYPE_AUDIO_WAV = "audio/wav";
	public static final String MIME_TYPE_SPINNER = "application/vnd.cs.mobile.spinner";
	public static final String MIME_TYPE_PICKER_DATE = "application/vnd.cs.mobile.picker.date";

	// messageData fields (JSON)
	public static final String VAR_THUMBNAIL = "thumbNail";
	/**
	 * Key names for the messageData JSON. This class only declares them; getMessageDataObj maps
	 * the JSON through MessageData rather than by these keys.
	 */
	public static final String VAR_URL = "url";
	public static final String VAR_ENCODED_DATA = "encodedData";

	private static final long serialVersionUID = -2594004673913606028L;
	private String messageGuid;
	private String conversationGuid;
	private String agentGuid;
	private String location;
	private String messageType;
	private String mimeType;
	private String encrypted;
	private String messageData; // JSON data block
	private String messageText;
	private String geoLocation;
	/**
	 * Visibility and viewed flags are strings, not booleans, and are stored without any check on
	 * their text.
	 */
	private String userVisible;
	private String agentVisible;
	private String userViewed;
	private String agentViewed;
	private String locale;
	private String createTstamp;
	private String updateUser;
	private String updateTstamp;

	@Override
	public String toString() {
		// Reflection output includes every field in one line, including messageText and the raw
		// messageData JSON.
		return ToStringBuilder.reflectionToString(this);
	}

	public String getMessageGuid() {
		return this.messageGuid;
	}

	public void setMessageGuid(String messageGuid) {
		this.messageGuid = messageGuid;
	}

	public String getConversationGuid() {
		return this.conversationGuid;
	}

	public void setConversationGuid(String conversationGuid) {
		this.conversationGuid = conversationGuid;
	}

	public String getAgentGuid() {
		return this.agentGuid;
	}

	public void setAgentGuid(String agentGuid) {
		this.agentGuid = agentGuid;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMessageType() {
		return this.messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getEncrypted() {
		return this.encrypted;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	public MessageData getMessageDataObj() {
		// A null, empty or whitespace-only string yields a fresh empty MessageData instead of
		// calling Gson, so callers never get null for blank data. Any other text is parsed anew on
		// each call, and malformed JSON makes Gson throw.
		return StringUtils.isBlank(this.messageData) ? new MessageData() : new Gson().fromJson(this.messageData, MessageData.class);
	}

	public String getMessageData() {
		return this.messageData;
	}

	public void setMessageData(String messageData) {
		this.messageData = messageData;
	}

	public void setMessageDataToString(MessageData messageDataObj) {
		// A null argument leaves messageData unchanged rather than clearing it.
		if (messageDataObj != null) {
			try {
				this.messageData = new Gson().toJson(messageDataObj);
			} catch (Throwable e) {
				// Any failure while serializing is printed and swallowed, leaving the previous
				// messageData string in place.
				e.printStackTrace();
			}
		}
	}

	public String getMessageText() {
		return this.messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getGeoLocation() {
		return this.geoLocation;
	}

	public void setGeoLocation(String geoLocation) {
		this.geoLocation = geoLocation;
	}

	public String getUserVisible() {
		return this.userVisible;
	}

	public void setUserVisible(String userVisible) {
		this.userVisible = userVisible;
	}

	public String getAgentVisible() {
		return this.agentVisible;
	}

	public void setAgentVisible(String agentVisible) {
		this.agentVisible = agentVisible;
	}

	public String getUserViewed() {
		return this.userViewed;
	}

	public void setUserViewed(String userViewed) {
		this.userViewed = userViewed;
	}

	public String getAgentViewed() {
		return this.agentViewed;
	}

	public void setAgentViewed(String agentViewed) {
		this.agentViewed = agentViewed;
	}

	public String getLocale() {
		return this.locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getCreateTstamp() {
		return this.createTstamp;
	}

	public void setCreateTstamp(String createTstamp) {
		this.createTstamp = createTstamp;
	}

	public String getUpdateUser() {
		return this.updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getUpdateTstamp() {
		return this.updateTstamp;
	}

	public void setUpdateTstamp(String updateTstamp) {
		this.updateTstamp = updateTstamp;
	}

}
