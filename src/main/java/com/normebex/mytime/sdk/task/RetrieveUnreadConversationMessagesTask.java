/*
 * Fetches the unread messages of one conversation, given by the GUID passed to execute, through
 * the runtime API for the current session, and passes the Conversation to a listener. onPreExecute
 * builds a spinner dialog and a no-progress dialog and shows at most one of them. The request runs
 * in doNetworkRequestInBackground, and onPostNetworkRequestExecute then dismisses the spinner and
 * notifies the listener. A failure leaves the result null and records its text in errorMessage.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveUnreadConversationMessagesTask extends AbstractNetworkRequestAsyncTask<String, Void, Conversation> {

	private static final String TAG = "RetrieveUnreadConversationMessagesTask";

	private String errorMessage;
	private RetrieveUnreadConversationMessagesTaskListener retrieveUnreadConversationMessagesTaskListener;
	/**
	 * By default the spinner is shown and the no-progress dialog is not; the constructors override
	 * these flags.
	 */
	private boolean showProgress = true;
	private boolean showNoProgress = false;

	public interface RetrieveUnreadConversationMessagesTaskListener {
		void handleEvent(Conversation conversation);
	}

	public RetrieveUnreadConversationMessagesTask(Activity context) {
		super(context);
	}

	public RetrieveUnreadConversationMessagesTask(Activity context, boolean showProgress) {
		super(context);
		this.showProgress = showProgress;
	}

	public RetrieveUnreadConversationMessagesTask(Activity context, boolean showProgress, boolean showNoProgress) {
		super(context);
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
		// showProgress takes precedence, so with both flags true only the spinner appears.
		if (showProgress) {
			progressDialog.show();
		}
		else if (showNoProgress) {
			noProgressDialog.show();
		}
	}

	@Override
	protected Conversation doNetworkRequestInBackground(String... conversationGuid) {
		Conversation conversation = null;
		// A task cancelled before it runs skips the request and returns null.
		if (!isCancelled()) {
			if (conversationGuid[0] == null) {
				Log.e(TAG, "Conversation ID required.");
			}
			else {
				try {
					conversation = MyTimeRuntimeData.getInstance().getApi().getUnreadMessagesByConversation(
							MyTimeRuntimeData.getInstance().getSessionGuid(), conversationGuid[0]);
				} catch (MyTimeRestAPIRequestException bre) {
					// API errors are recorded as "code - text" without logging; status 404 with
					// text "Not Found" gives "404 - Not Found".
					errorMessage = bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
				} catch (Throwable t) {
					Log.e(TAG, "Error: " + t);
					// Any other failure is logged and recorded under code 99 with a leading space,
					// e.g. " 99 - java.net.SocketTimeoutException".
					errorMessage = " 99 - " + t.toString();
				}
			}
		}
		return conversation;
	}

	@Override
	protected void onPostNetworkRequestExecute(Conversation conv) {
		// The spinner is dismissed even after cancellation.
		progressDialog.dismiss();
		// The listener is skipped after cancellation or when none is set. Otherwise it gets null
		// on any failure, and getErrorMessage holds the cause.
		if (!isCancelled() && retrieveUnreadConversationMessagesTaskListener != null) {
			retrieveUnreadConversationMessagesTaskListener.handleEvent(conv);
		}
	}

	//getter/setters

	public String getErrorMessage() {
		// Null until a failure. The background thread writes it, so read it from the listener
		// after completion.
		return errorMessage;
	}

	public RetrieveUnreadConversationMessagesTaskListener getRetrieveUnreadConversationMessagesTaskListener() {
		return retrieveUnreadConversationMessagesTaskListener;
	}

	public RetrieveUnreadConversationMessagesTask setRetrieveUnreadConversationMessagesTaskListener(RetrieveUnreadConversationMessagesTaskListener retrieveUnreadConversationMessagesTaskListener) {
		this.retrieveUnreadConversationMessagesTaskListener = retrieveUnreadConversationMessagesTaskListener;
		return this;
	}
}
