/*
 * Fetches the session's badge data in the background and hands it, or null on failure, to a
 * registered listener. A constructor chooses the on-screen indicator: a full progress dialog, a
 * lighter no-progress dialog, or none. Both dialogs are created on every run into inherited
 * fields, and at most one is shown. The API and session GUID come from the MyTimeRuntimeData
 * singleton. Failures are caught and recorded as text, so the listener sees only a null result.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.BadgeData;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveBadgeDataTask extends AbstractNetworkRequestAsyncTask<String, Void, BadgeData> {
    private static final String TAG = "RetrieveBadgeDataTask";
    /**
     * Stays null on success; holds "statusCode - statusText" for API errors or a fixed message
     * otherwise.
     */
    private String errorMessage = null;

    /**
     * Defaults to false, so the one-argument constructor shows no indicator at all.
     */
    private boolean showProgress;
    private boolean showNoProgress = false;

    private RetrieveBadgeDataTaskListener retrieveBadgeDataTaskListener;

    public RetrieveBadgeDataTask(Activity ctx) {
        super(ctx);
    }

    public RetrieveBadgeDataTask(Activity ctx, boolean showProgress) {
        super(ctx);
        this.showProgress = showProgress;
    }

    public RetrieveBadgeDataTask(Activity ctx, boolean showProgress, boolean showNoProgress) {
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

        // showProgress wins: with both flags true, only the full progress dialog is shown.
        if (this.showProgress) {
            this.progressDialog.show();
        } else if (this.showNoProgress) {
            this.noProgressDialog.show();
        }
    }

    @Override
    protected BadgeData doNetworkRequestInBackground(String... params) {
        Log.d(TAG, "Sending unread conversation messages request");

        BadgeData badgeApiResponse = null;

        try {
            // Unlike the other tasks, this request is sent without first checking isCancelled.
            badgeApiResponse = MyTimeRuntimeData.getInstance().getApi().getBadgeData(MyTimeRuntimeData.getInstance().getSessionGuid());
        } catch (MyTimeRestAPIRequestException mtraRE) {
            this.errorMessage = mtraRE.getError().getStatusCode() + " - " + mtraRE.getError().getStatusText();
        } catch (Throwable e) {
            Log.e(TAG, "Internal Error: " + e);
            e.printStackTrace();
            this.errorMessage = "Internal Error. Please try again.";
        }
        return badgeApiResponse;
    }

    @Override
    protected void onPostNetworkRequestExecute(BadgeData badgeData) {
        // badgeData is null whenever the request threw.
        if (retrieveBadgeDataTaskListener != null) {
            retrieveBadgeDataTaskListener.handleEvent(badgeData);
        }
    }

    public RetrieveBadgeDataTaskListener getRetrieveBadgeDataTaskListener() {
        return retrieveBadgeDataTaskListener;
    }

    public RetrieveBadgeDataTask setRetrieveBadgeDataTaskListener(RetrieveBadgeDataTaskListener retrieveBadgeDataTaskListener) {
        this.retrieveBadgeDataTaskListener = retrieveBadgeDataTaskListener;
        return this;
    }

    public interface RetrieveBadgeDataTaskListener {
        void handleEvent(BadgeData result);
    }

}
