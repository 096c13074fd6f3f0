/*
 * Posts one Payment to the pay-method endpoint through the given api on a background thread and
 * passes the AccountInfo reply to an optional listener. onPreExecute builds both dialogs and shows
 * at most one of them. The base task runs doNetworkRequestInBackground and then delivers its
 * result to onPostNetworkRequestExecute. That method calls the listener first and then cancels
 * both dialogs. A failed request reaches the listener as null.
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

public class AccountPayMethodAsyncTask extends AbstractNetworkRequestAsyncTask<Payment, Void, AccountInfo> {

    private final String TAG = "AccountPayNowAsyncTask";
    private AccountPayMethodAsyncTaskListener accountPayMethodAsyncTaskListener;
    private MyTimeBostonGlobeAPI api;

    /**
     * The three-argument constructor leaves showNoProgress false, so passing false there shows no
     * dialog at all.
     */
    private boolean showProgress = true;
    private boolean showNoProgress = false;

    public AccountPayMethodAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.api = api;
    }

    /**
     * If both flags are true, only the progress dialog appears, because onPreExecute checks
     * showProgress first.
     */
    public AccountPayMethodAsyncTask(Activity ctx, MyTimeBostonGlobeAPI api, boolean showProgress, boolean showNoProgress) {
        super(ctx);
        this.showProgress = showProgress;
        this.showNoProgress = showNoProgress;
        this.api = api;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both dialogs are created even when neither is shown, so the post-execute step can cancel
        // them without checking which one was shown.
        progressDialog = new CustomProgress(getContext());
        // Cancelable dialogs let the user dismiss the spinner, but the request keeps running.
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
        Log.d(TAG, "Sending paymethod post");
        AccountInfo messageResponse = null;
        try {
            // Only the first Payment is sent and any extra ones are ignored; with no Payment,
            // params[0] throws ArrayIndexOutOfBoundsException.
            messageResponse = api.getPayMethod(params[0]);
        } catch (MyTimeRestAPIRequestException e) {
            // Only the API exception is caught; it is logged, and null is returned to the
            // listener.
            Log.d(TAG, "Status code: " + e.getError().getStatusCode() + " msg: " + e.getError().getStatusText());
        }
        return messageResponse;
    }

    @Override
    protected void onPostNetworkRequestExecute(AccountInfo messageResponse) {

        // The listener runs while the dialog is still showing; it is cancelled only after
        // handleEvent returns.
        if (accountPayMethodAsyncTaskListener != null) {
            accountPayMethodAsyncTaskListener.handleEvent(messageResponse);
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (noProgressDialog != null) {
            noProgressDialog.cancel();
        }
    }

    public AccountPayMethodAsyncTaskListener getAccountPayMethodAsyncTaskListener() {
        return accountPayMethodAsyncTaskListener;
    }

    public AccountPayMethodAsyncTask setAccountPayMethodAsyncTaskListener( AccountPayMethodAsyncTaskListener accountPayMethodAsyncTaskListener) {
        this.accountPayMethodAsyncTaskListener = accountPayMethodAsyncTaskListener;
        // Returning the task lets the listener be set in the same chain as construction, before
        // execute.
        return this;
    }

    /**
     * Receives the reply on the thread the base task uses for post-execute delivery, or null when
     * the request failed.
     */
    public static interface AccountPayMethodAsyncTaskListener {
        public void handleEvent(AccountInfo messageResponse);
    }

}
