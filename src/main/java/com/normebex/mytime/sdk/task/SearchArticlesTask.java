/*
 * Runs an article search off the UI thread and reports the matching articles to a registered
 * listener. onPreExecute shows a cancelable spinner, doNetworkRequestInBackground sends the first
 * parameter as the query together with the current session GUID, and onPostNetworkRequestExecute
 * closes the spinner and hands the array on. Failures never reach the listener as exceptions; they
 * arrive as a null array.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Article;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class SearchArticlesTask extends AbstractNetworkRequestAsyncTask<String, Void, Article[]> {
	private static final String TAG = "RetrieveAllFaqsTask";

	/**
	 * Set on the background thread when the search fails, e.g. status 500 with text "Error" gives
	 * "500 - Error".
	 */
	private String errorMessage;

	private SearchArticlesTaskListener searchArticlesTaskListener;

	public SearchArticlesTask(Activity ctx) {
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
	protected Article[] doNetworkRequestInBackground(String... params) {
		Article[] activeArticles = null;

		if (isCancelled() == false) {
			try {
				activeArticles = MyTimeRuntimeData.getInstance().getApi()
						.searchAllEnabledArticles(MyTimeRuntimeData.getInstance().getSessionGuid(),
								params[0]);
			} catch (MyTimeRestAPIRequestException e) {
				errorMessage = e.getError().getStatusCode() + " - "
						+ e.getError().getStatusText();
			} catch (Throwable t) {
				Log.e(TAG, "Error: " + t);
				errorMessage = " 99 - " + t.toString();
			}
		}
		return activeArticles;
	}

	@Override
	protected void onPostNetworkRequestExecute(Article[] eligibleArticle) {
		progressDialog.dismiss();
		if (searchArticlesTaskListener != null) {
			searchArticlesTaskListener.handleEvent(eligibleArticle);
		}
	}

	public SearchArticlesTaskListener getSearchArticlesTaskListener() {
		return searchArticlesTaskListener;
	}

	public SearchArticlesTask setSearchArticlesTaskListener(
			SearchArticlesTaskListener searchArticlesTaskListener) {
		this.searchArticlesTaskListener = searchArticlesTaskListener;
		return this;
	}

	public interface SearchArticlesTaskListener {
		public void handleEvent(Article[] eligibleArticles);
	}

}
