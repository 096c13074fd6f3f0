/*
 * Gives the SDK a single shared entry point, created lazily, that stores connection settings in
 * MyTimeRuntimeData and passes session, screen and notification calls to an SDKServiceDelegate
 * built when the instance is first created. createInstance must run before getInstance returns
 * anything but null. startSession and endSession turn a MyTimeException into a false result and
 * keep the exception's code and message in fields the caller reads afterwards. A successful call
 * does not reset these fields, so they hold the most recent failure.
 */
package com.normebex.mytime.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.delegate.ISDKServiceDelegate;
import com.normebex.mytime.sdk.delegate.SDKServiceDelegate;
import com.normebex.mytime.sdk.exception.MyTimeException;
import com.normebex.mytime.sdk.fragments.ChatHistoryFragment;
import com.normebex.mytime.sdk.fragments.LiveChatFragment;
import com.normebex.mytime.sdk.fragments.MyTimeFragment;
import com.normebex.mytime.sdk.fragments.NotificationsFragment;
import com.normebex.mytime.sdk.fragments.SelfServiceFragment;

import java.util.HashMap;
import java.util.Map;

public class MyTimeSDKService {

    private static final String TAG = "MyTimeSDKService";
    /**
     * Stays null until createInstance runs, then holds the same object for the life of the
     * process.
     */
    private static MyTimeSDKService instance;
    /**
     * Starts at 0 and changes only when a session call catches a failure or when setStatusCode is
     * called.
     */
    private int statusCode = 0;
    private String statusMessage;
    private ISDKServiceDelegate sdkServiceDelegate;
    private long timestamp;

    /**
     * Only the first createInstance call reaches this constructor, so the delegate is tied to that
     * first Context.
     */
    private MyTimeSDKService(Context context) {
        sdkServiceDelegate = new SDKServiceDelegate(context);
    }

    /**
     * For example, a second call with a different Context returns the existing instance and does
     * not use the new Context.
     */
    public static MyTimeSDKService createInstance(Context context) {
        if (instance == null) {
            instance = new MyTimeSDKService(context);
        }
        return instance;

    }

    public static MyTimeSDKService getInstance() {
        return instance;
    }

    /**
     * The server version is stored as the runtime data's path, and getServerVersion reads the same
     * value back.
     */
    public void setServerVersion(String path) {
        MyTimeRuntimeData.getInstance().setPath(path);
    }

    public String getServerVersion() {
        return MyTimeRuntimeData.getInstance().getPath();
    }

    public void setCompany(String company) {
        MyTimeRuntimeData.getInstance().setCompanyGuid(company);
    }

    public String getCompany() {
        return MyTimeRuntimeData.getInstance().getCompanyGuid();
    }

    public void setApiKey(String apiKey) {
        MyTimeRuntimeData.getInstance().setApiKey(apiKey);
    }

    public String getApiKey() {
        return MyTimeRuntimeData.getInstance().getApiKey();
    }

    public void setServerUrl(String url) {
        MyTimeRuntimeData.getInstance().setUrl(url);
    }

    public String getServerUrl() {
        return MyTimeRuntimeData.getInstance().getUrl();
    }

    /**
     * Every call builds a new fragment. An index that matches none of the four AppConstants types
     * is logged and returns null, so callers must check the result.
     */
    public Fragment getFragment(int fragmentIndex) {
        MyTimeFragment fragment;
        switch (fragmentIndex) {
            case AppConstants.FRAGMENT_TYPE_HISTORY:
                fragment = new ChatHistoryFragment();
                break;
            case AppConstants.FRAGMENT_TYPE_NOTIFICATIONS:
                fragment = new NotificationsFragment();
                break;
            case AppConstants.FRAGMENT_TYPE_LIVE_CHAT:
                fragment = new LiveChatFragment();
                break;
            case AppConstants.FRAGMENT_TYPE_SELF_SERVICE:
                fragment = new SelfServiceFragment();
                break;
            default:
                Log.e(TAG, "Fragment with index: " + fragmentIndex + " not found.");
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * When the delegate throws MyTimeException, its status code and message are copied into this
     * instance and the method returns false. A plain false from the delegate leaves the earlier
     * status untouched.
     */
    public boolean startSession(Context context, String registrationId, UserAttrs[] userAttrs, Class sessionExpirationTargetActivity) {
        boolean isLoggedIn = false;
        try {
            isLoggedIn = sdkServiceDelegate.startSession(context, registrationId, userAttrs, sessionExpirationTargetActivity);
        } catch (MyTimeException e) {
            this.statusMessage = e.getStatusMessage();
            this.statusCode = e.getStatusCode();
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * Handles failure the same way as startSession: a MyTimeException becomes false and its code
     * and message are recorded for getStatusCode and getStatusMessage.
     */
    public boolean endSession(Activity context) {
        boolean isLoggedOut = false;
        try {
            isLoggedOut = sdkServiceDelegate.endSession(context);
        } catch (MyTimeException e) {
            this.statusMessage = e.getStatusMessage();
            this.statusCode = e.getStatusCode();
            isLoggedOut = false;
        }
        return isLoggedOut;
    }

    /**
     * No exception handling happens here, so the status fields stay as they are.
     */
    public boolean checkSession() {
        return sdkServiceDelegate.checkSession();
    }

    public boolean checkUser(String userGuid) {
        return sdkServiceDelegate.checkUser(userGuid);
    }

    public void showConversation(Activity activity, String userGuid, String conversationGuid) {
        sdkServiceDelegate.showConversation(activity, userGuid, conversationGuid);
    }

    public void createNewLiveChatConversation(Activity activity, HashMap<String, String> eventData) {
        sdkServiceDelegate.createNewLiveChatConversation(activity, eventData);
    }

    public void showHelp(Activity activity, HashMap<String, String> eventData) {
        sdkServiceDelegate.showHelp(activity, eventData);
    }
    
    public void createConversation(Activity activity, HashMap<String, String> eventData) {
        sdkServiceDelegate.createConversation(activity, eventData);
    }
    
    /**
     * Passes the notification Intent, the back-stack target and the flag for starting the
     * live-chat UI straight to the delegate without changes.
     */
    public void handleNotification(Context context, Intent intent, Class backstackTargetActivity, boolean startLiveChatUiIfNeeded, HashMap<String, String> insight) {
        sdkServiceDelegate.handleNotification(context, intent, backstackTargetActivity, startLiveChatUiIfNeeded, insight);
    }

    public void showKnowledgeBaseArticleByGuid(Activity activity, HashMap<String, String> eventData) {
        sdkServiceDelegate.showKnowledgeBaseArticleByGuid(activity, eventData);
    }
    
    public void showKnowledgeBase(Activity activity, HashMap<String, String> eventData) {
        sdkServiceDelegate.showKnowledgeBase(activity, eventData);
    }
    
    /**
     * Reads 0 until a session call fails. After that it keeps the last failure's code, even after
     * later successful calls.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void showHistory(Activity context, HashMap<String, String> eventData) {
        sdkServiceDelegate.showHistory(context, eventData);
    }

    public void showNotifications(Activity context, HashMap<String, String> eventData) {
        sdkServiceDelegate.showNotifications(context, eventData);
    }

    public void startSelfService(Activity context, HashMap<String, String> eventData) {
        sdkServiceDelegate.startSelfService(context, eventData);
    }

    /**
     * Unlike the session calls, this lets MyTimeException reach the caller and does not record it
     * in the status fields.
     */
    public Map<String, String> getBadgeData() throws MyTimeException {
        return this.sdkServiceDelegate.getBadgeData();
    }

    /**
     * Returns whatever the delegate keeps, which is presumably the class passed to startSession.
     */
    public Class getSessionExpirationTargetActivity() {
        return this.sdkServiceDelegate.getSessionExpirationActivityTarget();
    }
    
    /**
     * This check goes through the delegate rather than reading ActiveConversationService here
     * directly.
     */
    public boolean isActiveConversation(String conversationId) {
        return this.sdkServiceDelegate.isActiveConversation(conversationId);
    }
    
}
