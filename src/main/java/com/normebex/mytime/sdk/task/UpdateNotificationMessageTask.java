/*
 * Marks a notification message as read on the server and reports to a listener whether it
 * succeeded. The constructor flags pick the wait dialog shown in onPreExecute, and the background
 * step sends the first NotificationMessage with the session GUID. Every failure collapses to false
 * while its cause is stored for getErrorMessage.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class UpdateNotificationMessageTask extends AbstractNetworkRequestAsyncTask<NotificationMessage, Void, Boolean> {
	private static final String TAG = "UpdateNotificationMessageTask";

	private String errorMessage;
	
	private UpdateNotificationMessageTaskListener listener;

	private boolean showProgress = true;
	private boolean showNoProgress = false;

	public UpdateNotificationMessageTask(Activity ctx) {
		super(ctx);
	}

	public UpdateNotificationMessageTask(Activity ctx, boolean showProgress) {
		super(ctx);
		this.showProgress = showProgress;
	}

	public UpdateNotificationMessageTask(Activity ctx, boolean showProgress, boolean showNoProgress) {
		super(ctx);
		this.showProgress = showProgress;
		this.showNoProgress = showNoProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		noProgressDialog = new CustomNoProgress(getContext());
		noProgressDialog.setCancelable(true);
		if (showProgress) {
			progressDialog.show();
		} else if (showNoProgress) {
			noProgressDialog.show();
		}
	}

	@Override
	protected Boolean doNetworkRequestInBackground(NotificationMessage... params) {
		try {
			return MyTimeRuntimeData.getInstance().getApi().updateNotificationMessageAsRead(MyTimeRuntimeData.getInstance().getSessionGuid(), params[0]);
		} catch (MyTimeRestAPIRequestException e) {
			errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
		} catch (Throwable t) {
			Log.e(TAG, "Error: " + t);
			// Non-REST failures, such as calling with no parameters, produce the fixed prefix " 99
			// - " followed by the exception's toString.
			errorMessage = " 99 - " + t.toString();
		}

		return false;
	}

	@Override
	protected void onPostNetworkRequestExecute(Boolean result) {
		if (listener != null) {
			listener.handleMessageEvent(result);
		}
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * The background step overwrites this only on failure, so a value set here survives a
	 * successful call.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public UpdateNotificationMessageTaskListener getListener() {
		return listener;
	}

	public UpdateNotificationMessageTask setListener(UpdateNotificationMessageTaskListener listener) {
		this.listener = listener;
		return this;
	}

	public interface UpdateNotificationMessageTaskListener {
		public void handleMessageEvent(Boolean success);
	}
}
