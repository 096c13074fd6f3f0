/*
 * Loads inbox conversations for the current session in the background and delivers the array to a
 * registered listener unless the task was cancelled. The request uses a fixed 0 followed by
 * maxReturn, which defaults to 100. The indicator choice works as in the other tasks, except that
 * the full progress dialog is the default. After the request, the post step dismisses the dialog
 * that its flag enabled and then notifies the listener. When the result is null, getErrorMessage
 * tells why.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveConversationsTask extends AbstractNetworkRequestAsyncTask<Void, Void, Conversation[]> {
	private static final String TAG = "RetrieveConversationsTask";
	private String errorMessage;
	private RetrieveConversationsTaskEventListener retrieveConversationsTaskEventListener;
	/**
	 * Read in the background step, so setMaxReturn must be called before execute to affect the
	 * request; for example, setMaxReturn(20) sends 0 and 20.
	 */
	private int maxReturn = 100;
	/**
	 * Defaults to true, so the one-argument constructor shows the full progress dialog.
	 */
	private boolean showProgress = true;
	private boolean showNoProgress = false;
	
	public RetrieveConversationsTask(Activity ctx) {
		super(ctx);
	}

	public RetrieveConversationsTask(Activity ctx, boolean showProgress) {
		super(ctx);
		this.showProgress = showProgress;
	}

	/**
	 * With both flags true, onPreExecute shows only the full progress dialog.
	 */
	public RetrieveConversationsTask(Activity ctx, boolean showProgressDialog, boolean showNoProgressDialog) {
		super(ctx);
		this.showProgress = showProgressDialog;
		this.showNoProgress = showNoProgressDialog;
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
	protected Conversation[] doNetworkRequestInBackground(Void... params) {
		Conversation[] conversations = null;
		// A task cancelled before this point sends no request and returns null.
		if (!isCancelled()) {	
			try {
				conversations = MyTimeRuntimeData.getInstance().getApi().getInboxConversations(MyTimeRuntimeData.getInstance().getSessionGuid(), 0, maxReturn);
			} catch (MyTimeRestAPIRequestException re) {
				errorMessage = re.getError().getStatusCode() + " - " + re.getError().getStatusText();
			} catch (Throwable e) {
				Log.e(TAG, "Error: " + e);
				// Non-API failures are logged and recorded with the " 99 - " prefix; conversations
				// stays null.
				errorMessage = " 99 - " + e.toString();
			}
		}
		
		return conversations;
	}

	@Override
	protected void onPostNetworkRequestExecute(Conversation[] conversationResponse) {
		// Each dialog is dismissed only if its flag was set, which mirrors the conditions
		// onPreExecute used to show it.
		if (showProgress && progressDialog != null) {
			progressDialog.dismiss();			
		}

		if (showNoProgress && noProgressDialog != null) {
			noProgressDialog.dismiss();			
		}

		// A cancelled task delivers nothing, so the listener is called only for runs that were not
		// cancelled.
		if (!isCancelled() && retrieveConversationsTaskEventListener != null) {
			retrieveConversationsTaskEventListener.handleEvent(conversationResponse);
		}
	}
	
	/**
	 * Null unless a failure occurred, in which case it holds "statusCode - statusText" or " 99 - "
	 * plus the exception text.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public RetrieveConversationsTaskEventListener getRetrieveConversationsTaskEventListener() {
		return retrieveConversationsTaskEventListener;
	}

	public RetrieveConversationsTask setRetrieveConversationsTaskEventListener(RetrieveConversationsTaskEventListener retrieveConversationsTaskEventListener) {
		this.retrieveConversationsTaskEventListener = retrieveConversationsTaskEventListener;
		return this;
	}

    public int getMaxReturn() {
        return maxReturn;
    }

    /**
     * Returns this so it can be chained with the listener setter before execute.
     */
    public RetrieveConversationsTask setMaxReturn(int maxReturn) {
        this.maxReturn = maxReturn;
        return this;
    }

	public static interface RetrieveConversationsTaskEventListener {
		public void handleEvent(Conversation[] result);
	}	
	
}
