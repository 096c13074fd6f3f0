package com.normebex.mytime.sdk.model;

/**
 * One row of a conversation as the chat list shows it.
 * type: 1 user, 2 agent, 3 auto response; viewableType: 1 text, 2 image, 3 audio.
 */
public class ChatMessage implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int viewableType;
	private String timestamp;
	private String text;
	private String url;

	public int getType() {
		return this.type;
	}

	public int getViewableType() {
		return this.viewableType;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public String getText() {
		return this.text;
	}

	public String getUrl() {
		return this.url;
	}

	public ChatMessage(int type, int viewableType, String timestamp, String text, String url) {
		this.type = type;
		this.viewableType = viewableType;
		this.timestamp = timestamp;
		this.text = text;
		this.url = url;
	}

}
