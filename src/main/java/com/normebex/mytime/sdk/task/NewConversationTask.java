/*
 * Asks the API to start a new conversation under the stored session guid. The returned
 * Conversation, or null on any failure, goes to an optional listener. onPreExecute shows a
 * cancelable progress dialog. onCancelled cancels that dialog and clears the reference, while
 * onPostNetworkRequestExecute cancels it before notifying the listener.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class NewConversationTask extends AbstractNetworkRequestAsyncTask<Void, Void, Conversation> {

	private static final String TAG = "NewConversationTask";

	private String errorMessage;
	private NewConversationTaskListener newConversationTaskListener;

	public interface NewConversationTaskListener {
		void handleEvent(Conversation conversation);
	}

	//constructor
	public NewConversationTask(Activity context) {
		super(context);
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null) {
			progressDialog.cancel();
			// Cleared so that a repeated cancellation skips the cancel call.
			progressDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected Conversation doNetworkRequestInBackground(Void... param) {
		Conversation response = null;
		try {
			response = MyTimeRuntimeData.getInstance().getApi().sendNewConversationRequest(
					MyTimeRuntimeData.getInstance().getSessionGuid());
		} catch (MyTimeRestAPIRequestException bre) {
			// API errors become "statusCode - statusText"; any other throwable below gets the
			// prefix " 99 - " followed by its toString.
			errorMessage = bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
		} catch (Throwable t) {
			Log.e(TAG, "Error: " + t);
			errorMessage = " 99 - " + t.toString();
		}
		// Null whenever either catch ran, since response is assigned only when the API call
		// succeeds.
		return response;
	}

	@Override
	protected void onPostNetworkRequestExecute(Conversation result) {
		progressDialog.cancel();
		if (newConversationTaskListener != null) {
			newConversationTaskListener.handleEvent(result);
		}
	}


	//getter/setters

	public NewConversationTaskListener getNewConversationTaskListener() {
		return newConversationTaskListener;
	}

	/**
	 * Returns this for chaining; the listener is called only if it has been set before the result
	 * arrives.
	 */
	public NewConversationTask setNewConversationTaskListener(NewConversationTaskListener newConversationTaskListener) {
		this.newConversationTaskListener = newConversationTaskListener;
		return this;
	}
}
