/*
 * Handles a tap on a push notification and then closes itself. With a live MyTime session the
 * notification goes straight to MyTimeSDKService with LandingActivity as the target. Otherwise a
 * stored keep-signed-in preference decides between an automatic login through AutoLoginAsyncTask
 * and a direct move to LoginActivity. parseIncomingNotification reads the conversation guid and
 * notification id from the intent extras. StartSessionAsyncTask opens a session from stored
 * profile preferences and reports back through StartSessionOnNotificationClickListener.
 */
package com.normebex.bg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.cs.mobile.mytime_1_6.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This activity receives the notification intent when a notification is clicked.
 */
public class GCMReceiverActivity extends Activity {

    public static final String TAG = "GCMReceiverActivity";
    public static final String BROADCAST_UNREAD_NOTIFICATIONS = "BROADCAST_UNREAD_NOTIFICATIONS";
    private static final int NOTIFICATION_ID = 1230;


    /**
     * finish is called as soon as onNotificationClicked returns, which is before any auto-login it
     * started reports back; those callbacks still use this activity as their context and call
     * finish again.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null){
            onNotificationClicked(this, intent);
        } else {
            Log.d(TAG, "notif intent == null");
        }

        // finish this silent activity
        finish();
    }


    /**
     * The parsed message is not used for routing here; routing depends only on the session state
     * and the keep-signed-in preference.
     */
    private void onNotificationClicked(final Context context, final Intent intent) {

        parseIncomingNotification(intent);
        Log.d(TAG, "onNotificationClicked");

        // Both the service instance and a valid session are required; the "small" knowledge-base
        // option is passed along with the notification.
        if (MyTimeSDKService.getInstance() != null && MyTimeSDKService.getInstance().checkSession()) {
            HashMap<String, String> helpOptionsMap = new HashMap<String, String>();
            helpOptionsMap.put("mytime_kb_type", "small");

            MyTimeSDKService.getInstance().handleNotification(context, intent, LandingActivity.class, true, helpOptionsMap);
        } else {
            // The preference key comes from resources, so it must match the key written when the
            // user chose to stay signed in.
            boolean keepMeSignedIn = SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in));

            if (keepMeSignedIn) {
                // If session doesn't exist but there were credentials stored we'll try to automatically start the session for the user
                AutoLoginAsyncTask autoLogin = new AutoLoginAsyncTask(this).setAutoLoginAsyncListener(new AutoLoginAsyncTask.AutoLoginAsyncListener() {
                    // Success handles the notification exactly as the live-session branch does;
                    // failure sends the user to the login screen.
                    public void handleEvent(boolean successful) {
                        if (successful) {
                            HashMap<String, String> helpOptionsMap = new HashMap<String, String>();
                            helpOptionsMap.put("mytime_kb_type", "small");

                            MyTimeSDKService.getInstance().handleNotification(context, intent, LandingActivity.class, true, helpOptionsMap);
                            GCMReceiverActivity.this.finish();
                        } else {
                            // Login failed, we'll need to take them to the login screen
                            Intent launchLogin = new Intent(GCMReceiverActivity.this, LoginActivity.class);
                            startActivity(launchLogin);
                            GCMReceiverActivity.this.finish();
                        }
                    }
                });
                autoLogin.execute();
            } else {
                //not keeping the user logged in, so take them to the login screen
                Log.d(TAG, "onNotificationClicked ***********6***************************");
                // With no session and no remembered login, the user has to sign in and the
                // notification is not handled.
                Intent launchLogin = new Intent(this, LoginActivity.class);
                startActivity(launchLogin);
                finish();
            }
        }
    }

    /***
     * Picks the conversation guid and the notification id from the notification intent.
     * @return null if the conversation guid is not found in the intent
     */
    private NotificationMessage parseIncomingNotification(Intent intent) {
        // Stays null unless a non-blank conversation guid is found.
        NotificationMessage notificationMessage = null;

        Log.d(TAG, "intent: " + intent);


        String mtConversationGuidKey = getString(R.string.notification_conversation_guid_key);

        // verification
        String mtConversationGuid = intent.getStringExtra(mtConversationGuidKey);
        // Null, empty and whitespace-only guids all count as missing.
        if (!StringUtils.isNotBlank(mtConversationGuid)) {
            Log.d(TAG, "convGuid key: '" + mtConversationGuidKey + "' not found in notification.");
        } else {
            // The notification id defaults to 0 when the extra is absent.
            int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);

            notificationMessage = new NotificationMessage();
            notificationMessage.setConversationGuid(mtConversationGuid);
            notificationMessage.setNotificationId(notificationId);
        }

        return notificationMessage;
    }

    /**
     * Builds the user attributes from private runtime preferences off the main thread, then either
     * opens MainActivity or notifies its listener.
     */
    class StartSessionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private StartSessionOnNotificationClickListener startSessionOnNotificationClickListener;

        /**
         * Constructor, stores the context
         */
        public StartSessionAsyncTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Starts a session with the user attributes stored in the preferences.
         */
        protected Boolean doInBackground(Void... params) {
            Boolean succeeded = false;

            SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.sdk_enterprise_runtime_prefs), Context.MODE_PRIVATE);
            String name = settings.getString(context.getString(R.string.sdk_enterprise_prefs_name), null);
            String email = settings.getString(context.getString(R.string.sdk_enterprise_prefs_email), null);
            String phone = settings.getString(context.getString(R.string.sdk_enterprise_prefs_phone), null);
            String house = settings.getString(context.getString(R.string.sdk_enterprise_prefs_house), null);

            // Email and name are both required; without either, no request is sent and the result
            // stays false.
            if (email != null && name != null) {
                UserAttrs addrId = new UserAttrs();
                addrId.setName("addrEmail");
                addrId.setValue(email);
                addrId.setType("id");

                UserAttrs name_info = new UserAttrs();
                name_info.setName("fullName");
                name_info.setValue(name);
                name_info.setType("info");
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
                // the optional phone and house attributes are appended below.
                List<UserAttrs> userAttrs = new ArrayList<UserAttrs>(Arrays.asList(addrId, name_info));

                if (phone != null) {
                    UserAttrs phone_id = new UserAttrs();
                    phone_id.setName("accessNum");
                    phone_id.setValue(phone);
                    phone_id.setType("id");
                    userAttrs.add(phone_id);
                }

                if (house != null) {
                    UserAttrs id_house = new UserAttrs();
                    id_house.setName("houseNum");
                    id_house.setValue(house);
                    id_house.setType("id");
                    userAttrs.add(id_house);
                }

                Log.d(TAG, "Sending request");
                // The session is keyed by the device id from MyTimeRuntimeHelper, with
                // LoginActivity passed to the SDK along with the attributes.
                succeeded = MyTimeSDKService.getInstance().startSession(context,
                        MyTimeRuntimeHelper.getInstance().getDeviceId(),
                        userAttrs.toArray(new UserAttrs[0]),
                        LoginActivity.class);
            }
            return succeeded;
        }

        /**
         * Launches the main screen if the session did not start, otherwise notifies the registered listener.
         *
         * @param succeeded true or false, passed by the system
         */
        protected void onPostExecute(Boolean succeeded) {
            // A false result opens MainActivity; a true result notifies the listener if one is
            // registered and otherwise logs an error.
            if (!succeeded) {
                Log.d(TAG, "Start session succeeded: " + MyTimeRuntimeData.getInstance().getSessionGuid());
                Intent launchMain = new Intent(context, MainActivity.class);
                context.startActivity(launchMain);
             } else if (startSessionOnNotificationClickListener != null){
                startSessionOnNotificationClickListener.handleStartSessionOnNotificationClicked();
            }  else {
                Log.e(TAG, "No registered notification listener.");
            }
        }

        /**
         * Sets the StartSessionOnNotificationClickListener
         */
        public StartSessionAsyncTask setStartSessionOnNotificationClickListener(StartSessionOnNotificationClickListener mtListener) {
            // Returns this so the setter can be chained onto the constructor before execute.
            this.startSessionOnNotificationClickListener = mtListener;
            return this;
        }
    }

    /**
     * Notified when the session started from a notification click.
     */
    public interface StartSessionOnNotificationClickListener {
        /**
         * Called from onPostExecute only after the session start succeeds.
         */
        void handleStartSessionOnNotificationClicked();
    }
}
