package com.normebex.mytime.sdk.delegate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.mobile.model.BadgeData;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.Login;
import com.normebex.mytime.mobile.model.LoginResponse;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.ChatHistoryActivity;
import com.normebex.mytime.sdk.activities.FAQActivity;
import com.normebex.mytime.sdk.activities.FAQAnswerActivity;
import com.normebex.mytime.sdk.activities.LandingActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.NotificationsActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.common.SDKConfig;
import com.normebex.mytime.sdk.exception.MyTimeException;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.service.ActiveConversationService;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.task.LogoutTask;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;
import com.normebex.mytime.sdk.task.SearchArticlesTask;
import com.normebex.mytime.sdk.utils.DateUtils;
import com.normebex.mytime.sdk.utils.LocationUtils;
import com.normebex.mytime.sdk.view.DialogYesNo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * The Class SDKServiceDelegate.
 */
public class SDKServiceDelegate implements ISDKServiceDelegate {
    /** TAG **/
    private final String TAG = SDKServiceDelegate.class.getSimpleName();

    /** notification receiver class */
    private NotificationReceiver notificationReceiver = new NotificationReceiver();

    /**  activity target for return to app screen (if session is timed out).  */
    private Class sessionExpirationActivityTarget;

    /** location detection */
    private LocationUtils locationUtils = null;

    /**
     * Constructor for SDKServiceDelegate
     *
     * @param context
     *            - Needed to initialize the SDK configuration.
     */
    public SDKServiceDelegate(Context context) {
        SDKConfig.initialize(context);
        locationUtils = new LocationUtils(context);
    }

    /**
     * This method starts a session with the MyTime web service to begin using
     * the services it provides. The session timeout and timestamp are set
     * whether or not the login succeeds.
     *
     * @param context
     *            Context from calling Activity.
     * @param notificationsRegistrationId
     *            The app specific notification registration id value.
     * @param userAttrs
     *            The intrinsic fields value map specific to the application and
     *            configuration settings.
     * @param sessionExpirationActivityTarget
     *            Activity class to start when the session has expired.
     * @return true, if successful
     * @throws MyTimeException
     *            the my time exception
     */
    public boolean startSession(Context context, String notificationsRegistrationId, UserAttrs[] userAttrs,
            Class sessionExpirationActivityTarget) throws MyTimeException {
        Log.d(TAG, "Received call to startSession ");
        // Stored before the login attempt, so it is kept even when login fails. showConversation
        // builds its expiry intent from it.
        this.sessionExpirationActivityTarget = sessionExpirationActivityTarget;

        boolean success = false;
        Login login = new Login();
        login.setChannel("mobile");
        login.setCsApiKey(MyTimeRuntimeData.getInstance().getApiKey());
        login.setCompanyGuid(MyTimeRuntimeData.getInstance().getCompanyGuid());

        login.setDeviceMake(Build.MANUFACTURER);
        login.setDeviceModel(Build.MODEL);
        login.setDeviceVersion(System.getProperty("os.version"));
        login.setDeviceOS("Android");
        // The notification registration id is sent as the device id.
        login.setDeviceId(notificationsRegistrationId);

        // These fixed version strings are sent with every login.
        login.setSdkVersion("2.4.5");
        login.setAppVersion("1.0");
        login.setUserAttrs(userAttrs);
        try {
            try {

                // Login to MyTime
                LoginResponse loginResponse = MyTimeRuntimeData.getInstance().getApi().login(login);

                // A blank session GUID means the login failed
                if (StringUtils.isBlank(loginResponse.getSessionGuid())) {
                    loginResponse.setResult("false");
                } else {
                    loginResponse.setResult("true");
                    // Store the state data
                    MyTimeRuntimeData.getInstance().setStateData(loginResponse.getStateData());
                    // Store the session GUID
                    MyTimeRuntimeData.getInstance().setSessionGuid(loginResponse.getSessionGuid());
                    // Store the user GUID
                    MyTimeRuntimeData.getInstance().setUserGuid(loginResponse.getUserGuid());
                }
                // The result was set just above, so it is never null here. Success is true only
                // when a non-blank session GUID came back, and only then are the state data,
                // session GUID and user GUID stored.
                success = loginResponse.getResult().equals("false") ? false : true;
            } catch (MyTimeRestAPIRequestException bre) {
                Log.e(TAG, "Error - CODE: " + bre.getError().getStatusCode() + " STATUS: "
                        + bre.getError().getStatusText());
                // The server's status text and code are passed on unchanged in the
                // MyTimeException.
                throw new MyTimeException(bre.getError().getStatusText(), bre.getError().getStatusCode());
            } catch (Throwable t) {
                Log.e(TAG, "Internal Error: " + t);
                // Any failure other than a REST error, such as a null login response, is reported
                // with code 999.
                throw new MyTimeException("Internal Error. " + t, 999);
            }
        } finally {

            // Set the default session timeout (configured in hours)
            MyTimeRuntimeData
                    .getInstance()
                    .getApi()
                    .setMytimeSessionTimeout(
                            3600000L
                                    * Long.parseLong(context.getString(R.string.mytime_session_timeout)));

            // Check if there is an override for session minutes threshold
            String sto_minutes = context.getString(R.string.mytime_session_timeout_minutes);
            // A positive whole-minute value replaces the hour-based timeout set above. For
            // example, an hour setting of "2" gives 3600000 * 2 = 7,200,000 ms, and a minute
            // setting of "90" then replaces it with 60000 * 90 = 5,400,000 ms. isNumeric rejects
            // signs and decimal points, so "-5" and "1.5" leave the hour value in place.
            if (sto_minutes != null && StringUtils.isNotBlank(sto_minutes) && StringUtils.isNumeric(sto_minutes)) {
                int stoMinutes = Integer.parseInt(sto_minutes);
                // A value of "0" passes the numeric check but keeps the hour-based timeout.
                if (stoMinutes > 0) {
                    MyTimeRuntimeData.getInstance()
                            .getApi()
                            .setMytimeSessionTimeout(
                                    60000 * stoMinutes);
                }
            }
            Log.d(TAG, "Using session threshold: "
                    + MyTimeRuntimeData.getInstance().getApi().getMytimeSessionTimeout());

            // Set or clear session timestamp
            if (success) {
                // This block also runs when login threw. In that case success is still false, so
                // the timestamp is cleared to 0 before the MyTimeException leaves the method.
                MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(new Date().getTime());
            } else {
                MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
            }
        }

        return success;
    }

    /**
     * This method terminates the session with the MyTime web service.
     *
     * @param activity
     *            Activity currently in context.
     * @return true, if successful
     * @throws MyTimeException
     *             the my time exception
     */
    public boolean endSession(Activity activity) throws MyTimeException {
        boolean success = false;
        LogoutTask task = new LogoutTask(activity);
        task.execute();
        String errorMessage = task.getErrorMessage();
        if (errorMessage == null) {
            // Only a null error message counts as success. Then the timestamp is zeroed so later
            // session checks see no session.
            MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
            success = true;
        }
        return success;
    }

    /**
     * This method checks to see if the session is active.
     *
     * @return true, if successful
     */
    public boolean checkSession() {
        return MyTimeRuntimeData.getInstance().getApi().checkSession();
    }

    /**
     * This method checks to see if the user has matching Guid.
     *
     * @param userGUID the user guid
     * @return true, if it matches
     */
    public boolean checkUser(String userGUID) {
        // A null or empty GUID is always rejected without reading the stored user GUID.
        if (userGUID == null || userGUID.isEmpty()) {
            return false;
        }
        // True only when the given GUID exactly matches the one stored at login.
        return MyTimeRuntimeData.getInstance().getUserGuid().equals(userGUID);
    }

    /**
     * This method shows the view of a conversation.
     *
     * @param activity the activity
     * @param userGUID the user guid from the app for validation.
     * @param conversationGUID the conversation guid
     */
    public void showConversation(Activity activity, String userGUID, String conversationGUID) {
        // The intent is built from the target passed to startSession, before the session is
        // checked.
        Intent launchLogout = new Intent(activity, getSessionExpirationActivityTarget());
        // if no session or it was expired return to app (in the activity).
        if (!checkSession()) {
            // With no active or an expired session, the user is sent to the app's expiry screen
            // instead.
            activity.startActivity(launchLogout);
        } else {
            // Only the logged-in user's own conversation is opened; a mismatch is logged and
            // nothing is shown.
            if (MyTimeRuntimeData.getInstance().getUserGuid().equals(userGUID)) {
                Intent launchActivity = new Intent(activity, SelfServiceActivity.class);
                // With NO_HISTORY, the self-service screen is not kept in the back stack once the
                // user leaves it.
                launchActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                launchActivity.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", conversationGUID);
                activity.startActivity(launchActivity);
            } else {
                Log.e(TAG, "showConversation() UserGuids do not match.");
            }
        }
    }

    /**
     * This method shows the Landing activity.
     *
     * @param activity the activity
     * @param options key value pairs specific to action
     */
    public void showHelp(Activity activity, HashMap<String, String> options) {
        Intent launchLanding = new Intent(activity, LandingActivity.class);
        // Here options must be non-null, unlike in sendToConversation and handleNotification. A
        // missing key sends "none".
        if (options.containsKey("mytime_kb_type")) {
            launchLanding.putExtra("mytime_kb_type", options.get("mytime_kb_type"));
        } else {
            launchLanding.putExtra("mytime_kb_type", "none");
        }
        activity.startActivity(launchLanding);

    }

    /**
     * This method presents the live chat view for a new conversation.
     *
     * @param activity the activity
     * @param options key value pairs specific to action
     */
    public void createNewLiveChatConversation(Activity activity, HashMap<String, String> options) {
        Intent launchNewLiveChatConversation = new Intent(activity, LiveChatActivity.class);
        activity.startActivity(launchNewLiveChatConversation);
    }

    /**
     * Send to conversation.
     *
     * @param activity the activity
     * @param options the options
     */
    private void sendToConversation(Activity activity, HashMap<String, String> options) {
        Intent launchActivity = new Intent(activity, SelfServiceActivity.class);
        launchActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // A null options map is allowed and simply adds no workflow extra.
        if (options != null && options.containsKey("CSMT_CONV_WORKFLOW")) {
            launchActivity.putExtra("CSMT_CONV_WORKFLOW", options.get("CSMT_CONV_WORKFLOW"));
        }
        activity.startActivity(launchActivity);
    }

    /**
     * This method creates a new conversation and presents the Self Service activity for the new conversation.
     *
     * @param activity the activity
     * @param options key value pairs specific to action
     */
    public void createConversation(final Activity activity, final HashMap<String, String> options) {

        // At most one conversation is fetched. The listener runs when the task delivers its
        // result, not before execute returns.
        new RetrieveConversationsTask(activity).setMaxReturn(1)
                .setRetrieveConversationsTaskEventListener(
                        new RetrieveConversationsTask.RetrieveConversationsTaskEventListener() {

                            @Override
                            public void handleEvent(Conversation[] conversations) {
                                // A null result opens no screen at all.
                                if (conversations != null) {

                                    Log.d(TAG, "Retrieved conversation: " + conversations.length);
                                    // With no earlier conversation, self-service opens straight
                                    // away with the caller's options.
                                    if (conversations.length == 0) {
                                        sendToConversation(activity, options);
                                    } else {

                                        //Check the state of the conversation.
                                        final Conversation conversation = conversations[0];
                                        // A conversation in state "term" or "auto" always gets a
                                        // new conversation with no dialog. Any other state offers
                                        // to resume if the last message is under 48 hours old.
                                        if (!conversation.getUserState().equals("term") && !conversation.getUserState().equals("auto")) {

                                            // Check last message date.
                                            String lastMsgTstampStr = conversation.getLastMsgTstamp();
                                            try {
                                                // Timestamps are in UTC.
                                                TimeZone tz = TimeZone.getTimeZone("Zulu");
                                                // This sets the zone on a formatter held in
                                                // AppConstants, so later parses through it also use
                                                // UTC.
                                                AppConstants.sdfZuluMilli.setTimeZone(tz);
                                                Date date = AppConstants.sdfZuluMilli.parse(lastMsgTstampStr);
                                                // A null or unparseable timestamp throws into the
                                                // catch below, which starts a new conversation
                                                // instead.
                                                boolean isOlderThan48Hours = DateUtils.isOlderThan48Hours(date);

                                                // If is within 48 hours display yes/no dialog.
                                                if (!isOlderThan48Hours) {

                                                    //Display yes no dialog to route to last conversation.
                                                    final DialogYesNo dialogYesNo = new DialogYesNo(activity);
                                                    dialogYesNo.setMessageText(activity.getString(R.string.cs_sdk_conv_route_option_msg));
                                                    dialogYesNo.setTitleText(activity.getString(R.string.mytime_conversation_label));
                                                    dialogYesNo.setYesButtonText(activity.getString(R.string.cs_sdk_dialog_yesno_yes_btn_value_yes));
                                                    dialogYesNo.setNoButtonText(activity.getString(R.string.cs_sdk_dialog_yesno_no_btn_value_no));
                                                    dialogYesNo.setYesOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The "app2agent" and "live" states resume in live
                                                            // chat and broadcast both a select and a resume
                                                            // event first.
                                                            if (conversation.getUserState().equals("app2agent") || conversation.getUserState().equals("live")) {

                                                                //log conversation select
                                                                final HashMap<String, String> eventMap = new HashMap<String, String>();
                                                                eventMap.put("Source", "Conversation");
                                                                eventMap.put("Category", "Navigation");
                                                                eventMap.put("Conversation ID", conversation.getConversationGuid());
                                                                // "True" only when the unread count is above zero;
                                                                // the exact count goes in the next entry.
                                                                eventMap.put("Unread", conversation.getUnread() > 0 ? "True" : "False");
                                                                eventMap.put("UnreadCount", "" + conversation.getUnread());
                                                                eventMap.put("Event", "Conversation Select");
                                                                EventBroadcastService.broadcast(activity, eventMap);

                                                                //log conversation resume
                                                                final HashMap<String, String> convResumeEventMap = new HashMap<String, String>();
                                                                convResumeEventMap.put("Source", "Conversation");
                                                                convResumeEventMap.put("Conversation ID", conversation.getConversationGuid());
                                                                convResumeEventMap.put("Category", "Communication");
                                                                convResumeEventMap.put("Event", "Conversation Resume");

                                                                EventBroadcastService.broadcast(activity, convResumeEventMap);

                                                                Intent conversationIntent = new Intent(activity, LiveChatActivity.class);
                                                                conversationIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
                                                                activity.startActivity(conversationIntent);

                                                            } else if (conversation.getUserState().equals("auto") || conversation.getUserState().equals("term")) {
                                                                Intent conversationIntent = new Intent(activity, SelfServiceActivity.class);
                                                                conversationIntent.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
                                                                activity.startActivity(conversationIntent);
                                                            }
                                                            // The dialog is dismissed after the chosen screen
                                                            // has been started.
                                                            dialogYesNo.dismiss();
                                                        }
                                                    });
                                                    dialogYesNo.setNoOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Declining the dialog starts a new conversation
                                                            // with the same options the caller passed.
                                                            sendToConversation(activity, options);
                                                            dialogYesNo.dismiss();
                                                        }
                                                    });

                                                    //show the dialog
                                                    dialogYesNo.show();

                                                } else {
                                                    sendToConversation(activity, options);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                                sendToConversation(activity, options); // no date to go by
                                            }

                                        } else {
                                            sendToConversation(activity, options);
                                        }
                                    }
                                }
                            }

                        }).execute();
    }

    /**
     * Handle notification.
     *
     * @param context the context
     * @param intent the intent
     * @param backstackActivity the backstack activity
     * @param showScreen the show screen
     * @param options the options
     */
    public void handleNotification(Context context, Intent intent, Class backstackActivity, boolean showScreen,
            HashMap<String, String> options) {

        // The "mytime" extra selects the notification type and is compared case-insensitively. A
        // missing extra falls through to the unrecognized branch.
        String mytimeTagValue = intent.getStringExtra("mytime");
        Log.d(TAG, "Notification type: " + mytimeTagValue);
        if ("new message".equalsIgnoreCase(mytimeTagValue)) {

            final String conversationGuid = intent.getStringExtra(context
                    .getString(R.string.notification_conversation_guid_key));

            // Flag the notification when automatic message refresh is disabled.
            if (context.getString(R.string.mytime_msg_auto_refresh).equalsIgnoreCase("false")) {
                // The flag is set only when the auto-refresh setting is the string "false", in any
                // case.
                MyTimeRuntimeData.getInstance().setNotificiationEnabled(true);
            }

            if (showScreen) {
                Intent launchLanding = backstackActivity == null ? new Intent() : new Intent(context, backstackActivity);

                if (options != null && options.containsKey("mytime_kb_type")) {
                    launchLanding.putExtra("mytime_kb_type",
                            options.get("mytime_kb_type"));
                } else {
                    launchLanding.putExtra("mytime_kb_type", "none");
                }
                Intent launchLiveChatConversation = new Intent(context, LiveChatActivity.class);
                // NEW_TASK is required because the context may not be an Activity. CLEAR_TOP
                // brings an existing LiveChatActivity in the task forward and closes the
                // activities above it.
                launchLiveChatConversation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchLiveChatConversation.putExtra("CONVERSATION_INTENT_CONVERSATION_ID",
                        conversationGuid);

                PendingIntent pendingIntent = null;
                if (backstackActivity != null) {
                    Log.d(TAG, "backstackActivity: " + backstackActivity);
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later notification updates
                    // the extras of a matching pending intent, so the newest conversation id wins.
                    // backstackActivity's declared parent chain is added to the stack as well.
                    pendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(launchLiveChatConversation)
                            .addParentStack(backstackActivity).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Log.d(TAG, "backstackActivity: " + backstackActivity);
                    // Without a backstack class, the stack holds only the live chat screen.
                    pendingIntent = TaskStackBuilder.create(context).addNextIntent(launchLiveChatConversation)
                            .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                try {
                    // The screen is launched immediately rather than posted as a notification. A
                    // cancelled intent is only logged.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "error starting activity: " + e);
                }
            } else {
                // With showScreen false, no screen opens and the intent goes to the receiver as it
                // is.
                notificationReceiver.handleNotificationMessage(intent);
            }
        } else if ("blast notification".equalsIgnoreCase(mytimeTagValue)
                || "user notification".equalsIgnoreCase(mytimeTagValue)) {

            if (showScreen) {
                Intent launchLanding = backstackActivity == null ? new Intent() : new Intent(context, backstackActivity);
                if (options != null && options.containsKey("mytime_kb_type")) {
                    launchLanding.putExtra("mytime_kb_type",
                            options.get("mytime_kb_type"));
                } else {
                    launchLanding.putExtra("mytime_kb_type", "none");
                }
                Intent launchNotificationScreen = new Intent(context, NotificationsActivity.class);
                launchNotificationScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Unlike the new-message branch, this stack is built only from
                // NotificationsActivity's declared parents, whatever backstackActivity is.
                PendingIntent pendingIntent = TaskStackBuilder.create(context)
                        .addNextIntentWithParentStack(launchNotificationScreen)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "error starting activity: " + e);
                }
            } else {
                // With showScreen false, no screen opens and the intent goes to the receiver as it
                // is.
                notificationReceiver.handleNotificationMessage(intent);
            }
        } else {
            // Unknown types are logged and otherwise dropped.
            Log.d(TAG, "Notification type not recognized: " + mytimeTagValue);
        }
    }

    /**
     * This method will bring up an article given the id of that article.
     *
     * @param activity the activity
     * @param options the options
     */
    public void showKnowledgeBaseArticleByGuid(Activity activity, HashMap<String, String> options) {
        // Here options must be non-null. Without the key, only an error is logged and no screen
        // opens.
        if (options.containsKey("CSMT_KB_ARTICLE_ID")) {
            Intent launchArticleDetail = new Intent(activity, FAQAnswerActivity.class);
            launchArticleDetail.putExtra("FAQ_INTENT_FAQ_ID", options.get("CSMT_KB_ARTICLE_ID"));
            activity.startActivity(launchArticleDetail);
        } else {
            Log.e(TAG, "Article ID not specified. Must use SDKConstants.KB_ARTICLE_ID as key.");
        }
    }

    /**
     * Show knowledge base.
     *
     * @param activity
     *            the activity
     * @param options
     *            key value pairs specific to action
     */
    public void showKnowledgeBase(final Activity activity, final HashMap<String, String> options) {
        if (options.containsKey("CSMT_KB_SEARCH_REFERENCE")) {
            new SearchArticlesTask(activity).setSearchArticlesTaskListener(
                    new SearchArticlesTask.SearchArticlesTaskListener() {

                        public void handleEvent(Article[] faqs) {
                            // An empty or null result opens nothing. A single match opens that
                            // article directly, and several matches open the list for the same
                            // search reference.
                            if (faqs != null && faqs.length > 0) {
                                if (faqs.length == 1) {
                                    Intent launchArticleDetail = new Intent(activity, FAQAnswerActivity.class);
                                    // The article is put in the intent as an extra, so Article has
                                    // to be Parcelable or Serializable.
                                    launchArticleDetail.putExtra("FAQ_INTENT_PAYLOAD", faqs[0]);
                                    activity.startActivity(launchArticleDetail);

                                } else {
                                    Intent launchFaqActivity = new Intent(activity, FAQActivity.class);
                                    launchFaqActivity.putExtra("FAQ_INTENT_SEARCH_REFERENCE",
                                            options.get("CSMT_KB_SEARCH_REFERENCE"));
                                    activity.startActivity(launchFaqActivity);
                                }
                            }
                        }
                    }).execute(options.get("CSMT_KB_SEARCH_REFERENCE"));
        } else {
            Log.e(TAG, "Article reference string not specified. Must use SDKConstants.KB_SEARCH_KEY as key.");
        }
    }

    /**
     * This method will bring up the chat history screen.
     *
     * @param activity the activity
     * @param options the options
     */
    public void showHistory(Activity activity, HashMap<String, String> options) {
        Intent launchHistory = new Intent(activity, ChatHistoryActivity.class);
        activity.startActivity(launchHistory);
    }

    /**
     * This method shows a list of notifications.
     *
     * @param activity the activity
     * @param options the options
     */
    public void showNotifications(Activity activity, HashMap<String, String> options) {
        Intent launchActivity = new Intent(activity, NotificationsActivity.class);
        activity.startActivity(launchActivity);
    }

    /**
     * This method presents the client with full screen self service
     * functionality.
     *
     * @param activity the activity
     * @param options the options
     */
    public void startSelfService(Activity activity, HashMap<String, String> options) {
        Intent launchActivity = new Intent(activity, SelfServiceActivity.class);
        launchActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(launchActivity);
    }

    /**
     * This method gets the latest message and alert badge data from the
     * backend.
     *
     * @return the badge data
     */
    public Map<String, String> getBadgeData() {
        BadgeData badgeData;
        Map<String, String> map = new HashMap<String, String>();
        // The map starts as a failure result, and every error path returns it with only "success"
        // set to "false".
        map.put("success", "false");
        try {

            // The lookup uses the session GUID stored at login. A null reply is treated as a
            // failure.
            badgeData = MyTimeRuntimeData.getInstance().getApi().getBadgeData(
                    MyTimeRuntimeData.getInstance().getSessionGuid());
            if (badgeData == null) {
                return map;
            }
        } catch (MyTimeRestAPIRequestException bre) {
            Log.e(TAG, "Error - CODE: " + bre.getError().getStatusCode() + " STATUS: "
                    + bre.getError().getStatusText());
            return map;
        } catch (Throwable t) {
            Log.e(TAG, "Internal Error: " + t);
            return map;
        }
        map.put("success", "true");
        // Counts are stored as strings, e.g. 3 becomes "3".
        map.put("messages", badgeData.getMessage() + "");
        map.put("alerts", badgeData.getAlert() + "");

        return map;
    }

    /* (non-Javadoc)
     * @see com.normebex.mytime.sdk.delegate.ISDKServiceDelegate#getSessionExpirationActivityTarget()
     */
    public Class getSessionExpirationActivityTarget() {
        return sessionExpirationActivityTarget;
    }

    /**
     * Is there a conversation in an engagement
     * session where another person is chatting
     * with the customer at this time?
     *
     * @param conversationGUID the conversation guid
     * @return true, if is active conversation
     */
    @Override
    public boolean isActiveConversation(String conversationGUID) {
        Log.d(TAG, "isActiveConversation( " + conversationGUID + " ) called.");
        // No session check is made here; the answer comes from ActiveConversationService alone.
        return ActiveConversationService.isActiveLiveChatConversation(conversationGUID);
    }
}
