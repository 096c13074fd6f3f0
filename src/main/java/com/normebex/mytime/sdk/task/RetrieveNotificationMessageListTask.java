/*
 * Fetches the current session's notification messages in the background through the runtime API
 * and hands the resulting array to a listener when the task completes.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.NotificationMessage;

public class RetrieveNotificationMessageListTask extends AbstractNetworkRequestAsyncTask<Void, Void, NotificationMessage[]> {
	private static final String TAG = "RetrieveNotificationMessageListTask";

	private RetrieveNotificationMessageListTaskListener listener;

	public RetrieveNotificationMessageListTask(Activity ctx) {
		super(ctx);
	}

	@Override
	protected NotificationMessage[] doNetworkRequestInBackground(Void... params) {
		try {
			// An API error or any other throwable is logged and turns into a null result, so the
			// listener receives null on failure.
			return MyTimeRuntimeData.getInstance().getApi().getNotificationMessages(MyTimeRuntimeData.getInstance().getSessionGuid());
		} catch (MyTimeRestAPIRequestException e) {
			Log.e(TAG, "Error: " + e.getError().getStatusCode() + " - " + e.getError().getStatusText());
		} catch (Throwable t) {
			Log.e(TAG, "Error: " + t);
		}
		return null;
	}

	@Override
	protected void onPostNetworkRequestExecute(NotificationMessage[] result) {
		// Without a listener the result is dropped.
		if (listener != null) {
			listener.handleEvent(result);
		}
	}

	/**
	 * Returns this so the call can be chained before execute().
	 */
	public RetrieveNotificationMessageListTask setAllNotificationMessageListTaskListener(RetrieveNotificationMessageListTaskListener listener) {
		this.listener = listener;
		return this;
	}

	public interface RetrieveNotificationMessageListTaskListener {
		public void handleEvent(NotificationMessage[] notificationMessages);
	}
}
