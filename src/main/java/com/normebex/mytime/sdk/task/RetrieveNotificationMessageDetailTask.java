/*
 * Reuses UpdateNotificationMessageTask's network call, but always sends the message held in
 * MyTimeRuntimeData, whatever parameters execute received. It also adapts the parent's listener to
 * a simpler one.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;

import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.NotificationMessage;

/**
 * Marks the notification message being shown (MyTimeRuntimeData.getNotificationMessage()) as read.
 */
public class RetrieveNotificationMessageDetailTask extends UpdateNotificationMessageTask {

	public RetrieveNotificationMessageDetailTask(Activity ctx) {
		super(ctx);
	}

	@Override
	protected Boolean doNetworkRequestInBackground(NotificationMessage... params) {
		// The message is read on the background thread when the task runs, so it must be set in
		// MyTimeRuntimeData before execute.
		return super.doNetworkRequestInBackground(MyTimeRuntimeData.getInstance().getNotificationMessage());
	}

	public RetrieveNotificationMessageDetailTask setNotificationMessageDetailTaskListener(final RetrieveNotificationMessageDetailTaskListener listener) {
		setListener(new UpdateNotificationMessageTaskListener() {
			@Override
			public void handleMessageEvent(Boolean success) {
				// The Boolean from the update reaches the caller unchanged.
				listener.handleEvent(success);
			}
		});
		return this;
	}

	public interface RetrieveNotificationMessageDetailTaskListener {
		public void handleEvent(Boolean response);
	}
}
