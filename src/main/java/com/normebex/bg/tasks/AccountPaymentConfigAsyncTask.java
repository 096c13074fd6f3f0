/*
 * Fetches the account's payment configuration off the UI thread and hands it to an optional
 * listener. onPreExecute builds both progress dialogs but shows at most one of them.
 * doNetworkRequestInBackground fills a Request with the session state, session id, locale and
 * location from the MyTimeRuntimeData singleton, then calls getPayConfig on the API.
 * onPostNetworkRequestExecute gives the result, which can be null, to the listener and then
 * cancels both dialogs.
 */
package com.normebex.bg.tasks;

import android.app.Activity;
import android.util.Log;

import com.normebex.bg.api.MyTimeBostonGlobeAPI;
import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Request;
import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.task.AbstractNetworkRequestAsyncTask;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class AccountPaymentConfigAsyncTask extends AbstractNetworkRequestAsyncTask<Void, Void, AccountInfo>{
	
	private final String TAG = "AccountAsyncTask";
	
	private AccountPaymentConfigAsyncTaskListener accountPaymentConfigAsyncTaskListener;
	
	/**
	 * Takes precedence over showNoProgress; if both flags are false, no dialog is shown.
	 */
	private boolean showProgress = true;
	
	private boolean showNoProgress = false;
	
	private MyTimeBostonGlobeAPI api;
	
	/**
	 * Leaves showNoProgress at false, so the only dialog this form can show is the full progress
	 * one.
	 */
	public AccountPaymentConfigAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api,boolean showProgress) {
		super(ctx);
		this.showProgress = showProgress;
		this.api = api;
	}
	
	public AccountPaymentConfigAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api,boolean showProgress, boolean showNoProgress) {
		super(ctx);
		this.showProgress = showProgress;
		this.showNoProgress = showNoProgress;
		this.api = api;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute(); 
		// Both dialogs are built on every run, even when neither is shown, so the non-null checks
		// in onPostNetworkRequestExecute can cancel them.
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		
		noProgressDialog = new CustomNoProgress(getContext());
		noProgressDialog.setCancelable(true);
		if(showProgress){
			progressDialog.show();
		}
		else if(showNoProgress){
			noProgressDialog.show();
		}
	}
	
	@Override
	protected AccountInfo doNetworkRequestInBackground(Void... arg) {		
		Log.d(TAG, "Sending account pay config request");		
		
		AccountInfo messageResponse = null;
		// A MyTimeRestAPIRequestException is only logged, so a failed request returns null and the
		// listener receives null.
		try {
			Request request = new Request();
			request.setStateData(MyTimeRuntimeData.getInstance().getStateData());
			request.setSessionGuid(MyTimeRuntimeData.getInstance().getSessionGuid());
			request.setLocale(MyTimeRuntimeData.getInstance().getLocale());
			request.setGeolocation(MyTimeRuntimeData.getInstance().getLocation());
			messageResponse = api.getPayConfig(request);
		} catch (MyTimeRestAPIRequestException e) {
			Log.d(TAG, "Status code: "+e.getError().getStatusCode()+" msg: "+ e.getError().getStatusText());
		}
		
		return messageResponse;
	}
	
	@Override
	protected void onPostNetworkRequestExecute(AccountInfo messageResponse) {
		if(accountPaymentConfigAsyncTaskListener != null){
			accountPaymentConfigAsyncTaskListener.handleEvent(messageResponse);
		}

		// Dialogs are cancelled after the listener has run, so the listener's work happens while
		// any dialog is still on screen.
		if(progressDialog != null){
			progressDialog.cancel();
		}
		if(noProgressDialog != null){
			noProgressDialog.cancel();
		}
	}


	public AccountPaymentConfigAsyncTaskListener getAccountPaymentConfigAsyncTaskListener() {
		return accountPaymentConfigAsyncTaskListener;
	}

	/**
	 * Returns this so the setter can be chained onto the constructor call; the listener is read
	 * only when the request finishes.
	 */
	public AccountPaymentConfigAsyncTask setAccountPaymentConfigAsyncTaskListener(AccountPaymentConfigAsyncTaskListener accountPaymentConfigAsyncTaskListener) {
		this.accountPaymentConfigAsyncTaskListener = accountPaymentConfigAsyncTaskListener;
		return this;
	}


	public interface AccountPaymentConfigAsyncTaskListener{
		public void handleEvent(AccountInfo info);
	}



}
