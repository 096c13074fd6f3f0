/*
 * Tracks the one live-chat screen now showing a conversation in a single static slot, which
 * screens fill on register and clear on unregister. isActiveLiveChatConversation checks a
 * conversation id against the GUID that the registered screen reports.
 */
package com.normebex.mytime.sdk.service;

public class ActiveConversationService {
    
    public interface ActiveLiveChatConversationMonitorInterface {
        public String getConversationGuid();
    }
    
    private static ActiveLiveChatConversationMonitorInterface activeLiveChatConversationMonitor;

    /**
     * The last caller wins and replaces any earlier monitor without checking it.
     */
    public static void register(ActiveLiveChatConversationMonitorInterface conversationActivity) {
        activeLiveChatConversationMonitor = conversationActivity;
    }
    public static void unregister(ActiveLiveChatConversationMonitorInterface conversationActivity) {
        if (activeLiveChatConversationMonitor == conversationActivity) { // not a newer screen's
            activeLiveChatConversationMonitor = null;
        }
    }
    
    public static boolean isActiveLiveChatConversation(String conversationId) {
        if(activeLiveChatConversationMonitor != null && activeLiveChatConversationMonitor.getConversationGuid() !=null) {
            // The match ignores case, and a null conversationId gives false.
            return activeLiveChatConversationMonitor.getConversationGuid().equalsIgnoreCase(conversationId);
        } else {
            return false;
        }
    }
}
