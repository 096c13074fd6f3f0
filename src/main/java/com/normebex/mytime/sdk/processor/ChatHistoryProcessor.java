/*
 * Callback contract for handing an array of Conversation objects onward.
 */
package com.normebex.mytime.sdk.processor;

import com.normebex.mytime.mobile.model.Conversation;

public interface ChatHistoryProcessor {

    public void processResponseMessage(Conversation[] conversations);
}
