/*
 * Fetches a single conversation by GUID for the current session and reports it to an event
 * listener, with a configurable waiting indicator. onPreExecute creates both a progress and a
 * no-progress dialog and shows at most one, preferring the progress dialog when both flags are
 * true. The request step refuses a null GUID, skips the call when cancelled, and stores any
 * failure in errorMessage, which callers read through getErrorMessage after the result arrives.
 * The listener is not called if the task was cancelled.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveConversationTask extends AbstractNetworkRequestAsyncTask<String, Void, Conversation> {
	private static final String TAG = "RetrieveConversationTask";
	private String errorMessage;
	private RetrieveConversationTaskEventListener retrieveConversationTaskEventListener;
	/**
	 * Defaults show the progress dialog; passing false for both flags runs the task with no
	 * visible dialog.
	 */
	private boolean showProgress = true;
	private boolean showNoProgress = false;
	
	public RetrieveConversationTask(Activity ctx) {
		super(ctx);
	}

	public RetrieveConversationTask(Activity ctx, boolean showProgress) {
		super(ctx);
		this.showProgress = showProgress;
	}

	public RetrieveConversationTask(Activity ctx, boolean showProgress, boolean showNoProgress) {
		super(ctx);
		this.showProgress = showProgress;
		this.showNoProgress = showNoProgress;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();

		this.progressDialog = new CustomProgress(getContext());
		this.progressDialog.setCancelable(true);

		this.noProgressDialog = new CustomNoProgress(getContext());
		this.noProgressDialog.setCancelable(true);

		if (this.showProgress) {
			this.progressDialog.show();
		} else if (this.showNoProgress) {
			this.noProgressDialog.show();
		}
	}

	@Override
	protected Conversation doNetworkRequestInBackground(String... conversationGuid) {
		Conversation conversation = null;
		if (!isCancelled()) {	
			// A null GUID only logs and returns null; the first argument must still exist, because
			// it is read before any try block.
			if (conversationGuid[0] == null) {
				Log.e(TAG, "Conversation ID required.");
			} else {
				try {
					conversation = MyTimeRuntimeData.getInstance().getApi().getConversationByGuid(MyTimeRuntimeData.getInstance().getSessionGuid(), conversationGuid[0]);
				} catch (MyTimeRestAPIRequestException re) {
					// Formatted as "status code - status text", e.g. 401 and "Unauthorized" give
					// "401 - Unauthorized".
					errorMessage = re.getError().getStatusCode() + " - " + re.getError().getStatusText();
				} catch (Throwable e) {
					Log.e(TAG, "Error: " + e);
					errorMessage = " 99 - " + e.toString();
				}
			}
		}
		
		return conversation;
	}

	@Override
	protected void onPostNetworkRequestExecute(Conversation conversationResponse) {
		// Dismissed unconditionally because onPreExecute created it whether or not it was shown.
		progressDialog.dismiss();
		
		// Rechecking isCancelled keeps a late result from reaching the listener after
		// cancellation.
		if (!isCancelled() && retrieveConversationTaskEventListener != null) {
			retrieveConversationTaskEventListener.handleEvent(conversationResponse);
		}
	}
	
	/**
	 * Null after a success and also after a cancelled or null-GUID run, so a null result with a
	 * null message means the request was never made.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public RetrieveConversationTaskEventListener getRetrieveConversationTaskEventListener() {
		return retrieveConversationTaskEventListener;
	}

	public RetrieveConversationTask setRetrieveConversationTaskEventListener(RetrieveConversationTaskEventListener retrieveConversationTaskEventListener) {
		this.retrieveConversationTaskEventListener = retrieveConversationTaskEventListener;
		return this;
	}

	public static interface RetrieveConversationTaskEventListener {
		public void handleEvent(Conversation result);
	}	
	
}
