package com.normebex.mytime.sdk.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.exception.MyTimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * The Interface ISDKServiceDelegate.
 */
public interface ISDKServiceDelegate {

    /**
     * Start session.
     *
     * @param context the context
     * @param notificationsRegistrationId the notifications registration id
     * @param intrinsics the intrinsics
     * @param sessionExpirationActivityTarget the session expiration activity target
     * @return true if successful
     * @throws MyTimeException the my time exception
     */
    public abstract boolean startSession(Context context, String notificationsRegistrationId, UserAttrs[] intrinsics,
            Class sessionExpirationActivityTarget) throws MyTimeException;

    /**
     * End session.
     *
     * @param activity the activity
     * @return true if successful
     * @throws MyTimeException the my time exception
     */
    public abstract boolean endSession(Activity activity) throws MyTimeException;

    /**
     * Check session.
     *
     * @return true if successful
     */
    public abstract boolean checkSession();

    /**
     * Check user.
     *
     * @param userGUID the guid
     * @return true if successful
     */
    public abstract boolean checkUser(String userGUID);

    /**
     * Show conversation.
     *
     * @param activity the activity
     * @param userGUID the user guid
     * @param conversationGUID the conversation guid
     */
    public abstract void showConversation(Activity activity, String userGUID, String conversationGUID);

    /**
     * Show help.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void showHelp(Activity activity, HashMap<String, String> options);

    /**
     * Creates the new live chat conversation.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void createNewLiveChatConversation(Activity activity, HashMap<String, String> options);

    /**
     * Creates the conversation.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void createConversation(Activity activity, HashMap<String, String> options);

    /**
     * Handles a push notification. If a screen is to be shown, a new message launches the LiveChat screen
     * and a blast or user notification launches the notifications screen;
     * otherwise the notification is passed on to the notification receiver.
     *
     * @param context the context
     * @param intent the intent
     * @param backstackActivity the backstack activity
     * @param showScreen the show screen
     * @param options the options
     */
    public abstract void handleNotification(Context context, Intent intent, Class backstackActivity,
            boolean showScreen, HashMap<String, String> options);

    /**
     * Show knowledge base article by id.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void showKnowledgeBaseArticleByGuid(Activity activity, HashMap<String, String> options);

    /**
     * Show knowledge base.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void showKnowledgeBase(Activity activity, HashMap<String, String> options);

    /**
     * Show chat history.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void showHistory(Activity activity, HashMap<String, String> options);

    /**
     * Show notifications.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void showNotifications(Activity activity, HashMap<String, String> options);

    /**
     * Start self service.
     *
     * @param activity the activity
     * @param options the options
     */
    public abstract void startSelfService(Activity activity, HashMap<String, String> options);

    /**
     * Gets the app badge counts.
     *
     * @return the badge data
     */
    public abstract Map<String, String> getBadgeData();

    /**
     * Gets the session expiration activity target.
     *
     * @return the session expiration activity target
     */
    public Class getSessionExpirationActivityTarget();

    /**
     * Is there a conversation in an engagement
     * session where another person is chatting
     * with the customer at this time?
     *
     * @param conversationGUID
     *            the conversation guid
     * @return true, if is active conversation
     */
    public abstract boolean isActiveConversation(String conversationGUID);

}
