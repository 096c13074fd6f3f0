/*
 * Loads all enabled knowledge-base articles for the current session and hands the array to a
 * listener, under a cancelable progress dialog. The dialog is created and shown in onPreExecute,
 * dismissed after the request, and cancelled and cleared in onCancelled. The request itself is
 * skipped once the task is cancelled. API errors become errorMessage as "status code - status
 * text", other throwables as " 99 - " plus their text, and in both cases the listener receives
 * null.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveAllFaqsTask extends AbstractNetworkRequestAsyncTask<Void, Void, Article[]> {
	private static final String TAG = "RetrieveAllFaqsTask";
	
	private String errorMessage;
	
	private RetrieveAllFaqsTaskListener retrieveAllFaqsTaskListener;
	
	public RetrieveAllFaqsTask(Activity ctx) {
		super(ctx);
	}
	
    @Override
	protected void onCancelled() {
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
	protected Article[] doNetworkRequestInBackground(Void... params) {
		Article[] resp = null;
		// Cancellation checked here means no API call is made, and the method returns null.
		if (!isCancelled()) {	
			try {
				resp = MyTimeRuntimeData.getInstance().getApi().getAllEnabledArticles(MyTimeRuntimeData.getInstance().getSessionGuid());
			} catch (MyTimeRestAPIRequestException re) {
				errorMessage = re.getError().getStatusCode() + " - " + re.getError().getStatusText();
			} catch (Throwable e) {
				Log.e(TAG, "Error: " + e);
				errorMessage = " 99 - " + e.toString();
			}
		}
		
		return resp;
	}

	
	@Override
	protected void onPostNetworkRequestExecute(Article[] result) {

		// Dismissed even when result is null, so the dialog closes on failure as well as on
		// success.
		progressDialog.dismiss();
		
		if (retrieveAllFaqsTaskListener != null) {
			retrieveAllFaqsTaskListener.handleEvent(result);
		}
		
	}
	
	public RetrieveAllFaqsTaskListener getRetrieveAllFaqsTaskListener() {
		return retrieveAllFaqsTaskListener;
	}

	public RetrieveAllFaqsTask setRetrieveAllFaqsTaskListener(RetrieveAllFaqsTaskListener retrieveAllFaqsTaskListener) {
		this.retrieveAllFaqsTaskListener = retrieveAllFaqsTaskListener;
		return this;
	}

	public static interface RetrieveAllFaqsTaskListener {
		public void handleEvent(Article[] articles);
	}	

}
