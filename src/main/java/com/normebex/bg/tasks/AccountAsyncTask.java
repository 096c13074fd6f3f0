/*
 * Fetches account data as a task. In onPreExecute it shows one of two cancelable dialogs, chosen
 * by the constructor flags. In doNetworkRequestInBackground it fills a Request from the shared
 * runtime session values and calls the API. After the request, it passes the result to an optional
 * listener, or null when the request failed, and then cancels the dialogs. The listener is read
 * only after the request finishes, so it must be set before then or the result is dropped.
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

public class AccountAsyncTask extends AbstractNetworkRequestAsyncTask<Void, Void, AccountInfo> {

    private final String TAG = "AccountAsyncTask";
    private AccountAsyncTaskListener accountAsyncTaskListener;
    private MyTimeBostonGlobeAPI api;

    /**
     * The three-argument constructor leaves showNoProgress false, so with it only the progress
     * dialog or no dialog can appear.
     */
    private boolean showProgress = true;
    private boolean showNoProgress = false;

    public AccountAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.api = api;
    }

    public AccountAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress, boolean showNoProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.showNoProgress = showNoProgress;
        this.api = api;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both dialogs are always created, even when neither is shown; if both flags are true,
        // only the progress dialog appears.
        progressDialog = new CustomProgress(getContext());
        progressDialog.setCancelable(true);
        noProgressDialog = new CustomNoProgress(getContext());
        noProgressDialog.setCancelable(true);
        if (showProgress) {
            progressDialog.show();
        } else if (showNoProgress) {
            noProgressDialog.show();
        }
    }

    @Override
    protected AccountInfo doNetworkRequestInBackground(Void... arg0) {
        Log.d(TAG, "Sending account data request");
        // Stays null when the API throws, so on failure the listener receives null.
        AccountInfo messageResponse = null;
        try {
            Request request = new Request();
            // The values are read from the runtime singleton when the task runs, so the request
            // carries whatever they hold at that moment.
            request.setStateData(MyTimeRuntimeData.getInstance().getStateData());
            request.setSessionGuid(MyTimeRuntimeData.getInstance().getSessionGuid());
            request.setLocale(MyTimeRuntimeData.getInstance().getLocale());
            request.setGeolocation(MyTimeRuntimeData.getInstance().getLocation());
            messageResponse = api.getAccountData(request);
        } catch (MyTimeRestAPIRequestException e) {
            // The error is only logged here; the caller learns of it only through the null result.
            Log.d(TAG, "Status code: " + e.getError().getStatusCode() + " msg: " + e.getError().getStatusText());
        }
        return messageResponse;
    }

    @Override
    protected void onPostNetworkRequestExecute(AccountInfo messageResponse) {

        // The listener runs before the dialogs are cancelled, so any dialog is still showing while
        // it handles the result.
        if (accountAsyncTaskListener != null) {
            accountAsyncTaskListener.handleEvent(messageResponse);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (noProgressDialog != null) {
            noProgressDialog.cancel();
        }
    }

    public AccountAsyncTaskListener getAccountAsyncTaskListener() {
        return accountAsyncTaskListener;
    }

    /**
     * Returns this, so the call can be chained directly onto the constructor before the task is
     * started.
     */
    public AccountAsyncTask setAccountAsyncTaskListener(AccountAsyncTaskListener accountAsyncTaskListener) {
        this.accountAsyncTaskListener = accountAsyncTaskListener;
        return this;
    }

    /**
     * Callback that receives the AccountInfo result, or null when the request failed.
     */
    public static interface AccountAsyncTaskListener {
        public void handleEvent(AccountInfo messageResponse);
    }

}
