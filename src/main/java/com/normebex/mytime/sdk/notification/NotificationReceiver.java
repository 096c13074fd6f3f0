/*
 * Fans incoming notifications out to listeners kept in two static lists. Intent listeners get the
 * raw Intent, and the deprecated message listeners get a NotificationMessage. Registration is
 * static, so every receiver instance shares both lists. The handle methods are instance methods
 * that walk the matching list in the order listeners were added and call each one synchronously on
 * the calling thread. printNotification logs an Intent's action data and each extra at debug
 * level.
 */
package com.normebex.mytime.sdk.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.normebex.mytime.sdk.model.NotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utility class to handle notifications for MyTime.
 * 
 */
public class NotificationReceiver {

    private static final String TAG = "NotificationReceiver";
    
    /**
     * Both lists are shared across instances and kept in insertion order with duplicates allowed,
     * so a listener added twice is called twice per notification.
     */
    private static List<NotificationListener> notificationListeners = new ArrayList<NotificationReceiver.NotificationListener>();
    private static List<NotificationIntentListener> notificationIntentListeners = new ArrayList<NotificationReceiver.NotificationIntentListener>();
    
    public static interface NotificationListener {
        void handleNotification(NotificationMessage notificationMessage);
    }
    
    public static interface NotificationIntentListener {
        void handleNotification(Intent intent);
    }
    
    public static void addNotificationIntentListener(NotificationIntentListener notificationListener) {
        notificationIntentListeners.add(notificationListener);
    }
    
    public static void removeNotificationIntentListener(NotificationIntentListener notificationListener) {
        // List.remove matches by equals and drops only the first matching entry; removing a
        // listener that was never added leaves the list unchanged.
        notificationIntentListeners.remove(notificationListener);
    }
    
    /**
     * @deprecated Use {@link #addNotificationIntentListener(NotificationIntentListener)}
     */
    @Deprecated
    public static void addNotificationListener(NotificationListener notificationListener) {
        notificationListeners.add(notificationListener);
    }
    
    /**
     * @deprecated Use {@link #removeNotificationIntentListener(NotificationIntentListener)}
     */
    @Deprecated
    public static void removeNotificationListener(NotificationListener notificationListener) {
        notificationListeners.remove(notificationListener);
    }
    
    /**
     * Handles a notification Intent.
     * 
     * @param intent the Intent that contains the notification
     */
    public void handleNotificationMessage(Intent intent) {
        // Overload resolution picks the private Intent variant here, so only
        // NotificationIntentListener instances are notified.
        handleNotification(intent);
    }
    
    /**
     * Handles a NotificationMessage (SDK Specific).
     * 
     * @param notification NotificationMessage
     * @deprecated Use {@link #handleNotificationMessage(Intent)}
     */
    @Deprecated
    public void handleNotificationMessage(NotificationMessage notification) {
        handleNotification(notification);
    }
    
    /**
     * Passes the NotificationMessage to every registered NotificationListener.
     * 
     * @param notification NotificationMessage
     * @deprecated Use {@link #handleNotification(Intent)}
     */
    @Deprecated
    private void handleNotification(NotificationMessage notification) {
        for (NotificationListener notificationListener : notificationListeners) {
            notificationListener.handleNotification(notification);
        }
    }
    
    private void handleNotification(Intent notificationIntent) {
        // Listeners must not add or remove listeners from inside this callback, since changing the
        // list during the for-each loop makes its iterator throw ConcurrentModificationException.
        for (NotificationIntentListener notificationListener : notificationIntentListeners) {
            notificationListener.handleNotification(notificationIntent);
        }
    }
    
    private void printNotification(Intent notificationIntent) {
        Log.d(TAG, "Notification received:\n" + notificationIntent.toString());
        // getExtras can return null when the Intent carries no extras, which is why the bundle is
        // checked before its keys are read.
        Bundle bundle = notificationIntent.getExtras();
        if (bundle != null) {
            Log.d(TAG, "Extras:\n");
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d(TAG, key + ": " + bundle.get(key).toString());
            }
        }
    }
}
