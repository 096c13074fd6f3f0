/*
 * Hides a conversation or archives a notification for the current session. The first parameter
 * picks which API call to make, and the second is passed as the item's guid. A cancelable progress
 * dialog is shown in onPreExecute and dismissed when the result arrives. The optional listener
 * then gets the Response, which is null when the type matches neither keyword or when the API
 * throws MyTimeRestAPIRequestException. The listener is set through the chaining setter.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class ArchiveNotificationOrConversationRequestAsyncTask extends
		AbstractNetworkRequestAsyncTask<String, Void, Response> {

	final static String TAG = ArchiveNotificationOrConversationRequestAsyncTask.class
			.getSimpleName();
	/**
	 * Holds "statusCode - statusText" from a failed API call, for example "404 - Not Found", and
	 * stays null when the call succeeds.
	 */
	String errorMessage;

	ArchiveNotificationOrConversationRequestAsyncTaskListener archiveNotificationOrConversationRequestAsyncTaskListener;

	public interface ArchiveNotificationOrConversationRequestAsyncTaskListener {
		void handleEvent(Response response);
	}

	public ArchiveNotificationOrConversationRequestAsyncTask(Activity context) {
		super(context);
	}


	@Override
	protected Response doNetworkRequestInBackground(String... params) {
		Response messageResponse = null;
		try {
			// params needs at least two strings, with the type at index 0 and the guid at index 1;
			// fewer throws ArrayIndexOutOfBoundsException, which this catch does not handle.
			String notificationType = params[0];
			String guid = params[1];
			// Matching ignores case, so "Conversation" and "CONVERSATION" both hide a
			// conversation; any other type leaves messageResponse null.
			if (notificationType.equalsIgnoreCase("conversation")) {
				// Both branches send the session guid stored in MyTimeRuntimeData, so the request
				// goes out under whichever session is current.
				messageResponse = MyTimeRuntimeData.getInstance().getApi().hideConversation(
						MyTimeRuntimeData.getInstance().getSessionGuid(), guid);
			}
			else if (notificationType.equalsIgnoreCase("notification")){
			  messageResponse = MyTimeRuntimeData.getInstance().getApi().archiveNotification(
						MyTimeRuntimeData.getInstance().getSessionGuid(), guid);
			}
		} catch (MyTimeRestAPIRequestException bre) {
			errorMessage = bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
		}
		return messageResponse;
	}


	@Override
	protected void onPostNetworkRequestExecute(Response messageResponse) {
		// The dialog is dismissed before the listener runs, so it closes whether or not a listener
		// is set.
		progressDialog.dismiss();
		if (archiveNotificationOrConversationRequestAsyncTaskListener != null) {
			archiveNotificationOrConversationRequestAsyncTaskListener.handleEvent(messageResponse);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		progressDialog.show();
	}


	public ArchiveNotificationOrConversationRequestAsyncTaskListener getArchiveNotificationOrConversationRequestAsyncTaskListener() {
		return archiveNotificationOrConversationRequestAsyncTaskListener;
	}

	/**
	 * Returns this so the listener can be attached in the same expression that creates the task,
	 * before it is executed.
	 */
	public ArchiveNotificationOrConversationRequestAsyncTask setArchiveNotificationOrConversationRequestAsyncTaskListener(
			ArchiveNotificationOrConversationRequestAsyncTaskListener archiveNotificationOrConversationRequestAsyncTaskListener) {
		this.archiveNotificationOrConversationRequestAsyncTaskListener = archiveNotificationOrConversationRequestAsyncTaskListener;
		return this;
	}
}
