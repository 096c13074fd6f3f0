/*
 * Fetches every article label for the current session and delivers the array to a listener, with a
 * cancelable progress dialog shown while it runs. onPreExecute creates and shows the dialog. The
 * request step skips the call if the task is already cancelled, and it records a formatted error
 * instead of throwing. The post-request step dismisses the dialog before passing the result on,
 * and onCancelled closes and clears the dialog.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Label;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveAllFaqsLargeTask extends AbstractNetworkRequestAsyncTask<Void, Void, Label[]> {
	private static final String TAG = "RetrieveAllFaqsTask";
	
	private String errorMessage;
	
	private RetrieveAllFaqsLargeTaskListener retrieveAllFaqsLargeTaskListener;
	
	public RetrieveAllFaqsLargeTask(Activity ctx) {
		super(ctx);
	}
	
    @Override
	protected void onCancelled() {
		// The null check covers a cancel that arrives before onPreExecute created the dialog, and
		// clearing the field stops a second call from closing it again.
		if (progressDialog != null) {
			progressDialog.cancel();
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
	protected Label[] doNetworkRequestInBackground(Void... params) {
		Label[] resp = null;
		// A task cancelled before this point returns null without calling the API, and
		// errorMessage stays unset.
		if (!isCancelled()) {	
			try {
				resp = MyTimeRuntimeData.getInstance().getApi().getAllArticleLabels(MyTimeRuntimeData.getInstance().getSessionGuid());
			} catch (MyTimeRestAPIRequestException re) {
				// Stored as "status code - status text", e.g. 404 and "Not Found" give "404 - Not
				// Found".
				errorMessage = re.getError().getStatusCode() + " - " + re.getError().getStatusText();
			} catch (Throwable e) {
				Log.e(TAG, "Error: " + e);
				errorMessage = " 99 - " + e.toString();
			}
		}
		
		// Null on cancellation or on any failure, and it reaches the listener as is.
		return resp;
	}

	
	@Override
	protected void onPostNetworkRequestExecute(Label[] result) {

		progressDialog.dismiss();
		
		if (retrieveAllFaqsLargeTaskListener != null) {
			retrieveAllFaqsLargeTaskListener.handleEvent(result);
		}
		
	}
	
	public RetrieveAllFaqsLargeTaskListener getRetrieveAllFaqsLargeTaskListener() {
		return retrieveAllFaqsLargeTaskListener;
	}

	public RetrieveAllFaqsLargeTask setRetrieveAllFaqsLargeTaskListener(RetrieveAllFaqsLargeTaskListener retrieveAllFaqsLargeTaskListener) {
		this.retrieveAllFaqsLargeTaskListener = retrieveAllFaqsLargeTaskListener;
		return this;
	}

	public static interface RetrieveAllFaqsLargeTaskListener {
		public void handleEvent(Label[] articles);
	}	

}
