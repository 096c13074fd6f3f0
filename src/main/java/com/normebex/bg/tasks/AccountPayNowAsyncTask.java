/*
 * Sends one Payment to the pay-now endpoint through the given api in the background and hands the
 * AccountInfo result to an optional listener. onPreExecute builds both dialogs, and the flags
 * decide which one, if any, is shown. The base task passes the background result to
 * onPostNetworkRequestExecute. That method notifies the listener and then cancels both dialogs. A
 * request error arrives as a null result.
 */
package com.normebex.bg.tasks;

import android.app.Activity;
import android.util.Log;

import com.normebex.bg.api.MyTimeBostonGlobeAPI;
import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.sdk.task.AbstractNetworkRequestAsyncTask;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class AccountPayNowAsyncTask extends AbstractNetworkRequestAsyncTask<Payment, Void, AccountInfo> {

    private final String TAG = "AccountPayNowAsyncTask";
    private AccountPayNowAsyncTaskListener accountPayNowAsyncTaskListener;
    private MyTimeBostonGlobeAPI api;

    /**
     * Defaults matter for the three-argument constructor, which leaves showNoProgress false;
     * showProgress false there means no dialog.
     */
    private boolean showProgress = true;
    private boolean showNoProgress = false;

    public AccountPayNowAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.api = api;
    }

    /**
     * showProgress wins when both flags are true; the no-progress dialog is shown only when
     * showProgress is false.
     */
    public AccountPayNowAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress, boolean showNoProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.showNoProgress = showNoProgress;
        this.api = api;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both dialogs are always built, so cancelling them later needs no record of which one was
        // shown.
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
    protected AccountInfo doNetworkRequestInBackground(Payment... params) {
        Log.d(TAG, "Sending account payment post");
        AccountInfo messageResponse = null;
        try {
            // Only params[0] is posted; execute with no Payment fails with
            // ArrayIndexOutOfBoundsException before the request is made.
            messageResponse = api.getPayNow(params[0]);
        } catch (MyTimeRestAPIRequestException e) {
            // The error's status code and text are only logged, and the null result still goes on
            // to the listener.
            Log.d(TAG, "Status code: " + e.getError().getStatusCode() + " msg: " + e.getError().getStatusText());
        }
        return messageResponse;
    }

    @Override
    protected void onPostNetworkRequestExecute(AccountInfo messageResponse) {

        // The listener runs before the dialogs are cancelled.
        if (accountPayNowAsyncTaskListener != null) {
            accountPayNowAsyncTaskListener.handleEvent(messageResponse);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (noProgressDialog != null) {
            noProgressDialog.cancel();
        }
    }

    public AccountPayNowAsyncTaskListener getAccountPayNowAsyncTaskListener() {
        return accountPayNowAsyncTaskListener;
    }

    public AccountPayNowAsyncTask setAccountPayNowAsyncTaskListener( AccountPayNowAsyncTaskListener accountPayNowAsyncTaskListener) {
        this.accountPayNowAsyncTaskListener = accountPayNowAsyncTaskListener;
        // Returns this so construction, listener setup and execute can be chained.
        return this;
    }

    /**
     * Callback for the payment reply; a null argument means the API request failed.
     */
    public static interface AccountPayNowAsyncTaskListener {
        public void handleEvent(AccountInfo messageResponse);
    }

}
