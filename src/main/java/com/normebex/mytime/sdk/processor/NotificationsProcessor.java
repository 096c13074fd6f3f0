/*
 * Contract for a single call that triggers notification syncing.
 */
package com.normebex.mytime.sdk.processor;

public interface NotificationsProcessor {

    public void syncNotifications();

}
