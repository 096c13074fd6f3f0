package com.normebex.mytime.sdk.model;

import com.normebex.mytime.mobile.model.LiveChatMessage;

/**
 * A screen that takes the server's answer to a message sent for it (SpinnerMenuAdapter sends on its behalf).
 */
public interface ProcessLiveChatMessage {

	/**
	 * Called with the server's answer to a message sent for this screen.
	 */
	void processLiveChatMessage(LiveChatMessage liveChatMessage);

}
