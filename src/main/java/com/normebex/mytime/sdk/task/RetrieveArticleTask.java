/*
 * Fetches one knowledge-base article by its GUID, passed as the first execute argument, and
 * returns it to a listener. A cancelable progress dialog covers the request: it is shown in
 * onPreExecute, dismissed after the request, and cancelled and cleared by onCancelled. A cancelled
 * task skips the API call. Failures set errorMessage and leave the result null, which is then
 * passed to the listener unchanged.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveArticleTask extends AbstractNetworkRequestAsyncTask<String, Void, Article> {
	private static final String TAG = "RetrieveArticleTask";
	
	private String errorMessage;
	
	private RetrieveArticleTaskListener retrieveArticleTaskListener;
	
	public RetrieveArticleTask(Activity ctx) {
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
	protected Article doNetworkRequestInBackground(String... articleGuid) {
		Article article = null;
		if (!isCancelled()) {	
			try {
				article = MyTimeRuntimeData.getInstance().getApi().getKnowledgeBaseArticle(MyTimeRuntimeData.getInstance().getSessionGuid(), articleGuid[0]);
			} catch (MyTimeRestAPIRequestException re) {
				errorMessage = re.getError().getStatusCode() + " - " + re.getError().getStatusText();
			} catch (Throwable e) {
				Log.e(TAG, "Error: " + e);
				errorMessage = " 99 - " + e.toString();
			}
		}
		
		return article;
	}

	
	@Override
	protected void onPostNetworkRequestExecute(Article result) {

		progressDialog.dismiss();
		
		if (retrieveArticleTaskListener != null) {
			retrieveArticleTaskListener.handleEvent(result);
		}
		
	}
	
	public RetrieveArticleTaskListener getRetrieveArticleTaskListener() {
		return retrieveArticleTaskListener;
	}

	/**
	 * Returns this so task creation, listener registration and execution can be chained.
	 */
	public RetrieveArticleTask setRetrieveArticleTaskListener(RetrieveArticleTaskListener retrieveArticleTaskListener) {
		this.retrieveArticleTaskListener = retrieveArticleTaskListener;
		return this;
	}

	public static interface RetrieveArticleTaskListener {
		public void handleEvent(Article article);
	}	

}
