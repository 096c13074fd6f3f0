/*
 * Fetches the session's FAQ documents in the background, optionally narrowed to a label, while a
 * cancelable progress dialog is on screen, and then passes the resulting array to a registered
 * listener. onPreExecute builds and shows the dialog in the inherited progressDialog field. The
 * background step gets the API and session GUID from the MyTimeRuntimeData singleton. The post
 * step dismisses the dialog before calling the listener. Any request failure leaves the result
 * null, so the listener must accept null.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.FAQDocument;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class RetrieveAllFaqsDocumentTask extends AbstractNetworkRequestAsyncTask<Void, Void, FAQDocument[]> {
    private static final String TAG = "RetrieveAllFaqsDocumentTask";

    /**
     * Set to "statusCode - statusText" for API errors, or to " 99 - " plus the throwable's text
     * for any other failure.
     */
    private String errorMessage = "";
    private boolean isLabel;
    private String label_guid;

    private RetrieveAllFaqsDocumentTaskListener retrieveAllFaqsDocumentTaskListener;

    /**
     * The if/else only copies the flag; label_guid is stored unchanged and forwarded to the API
     * alongside it.
     */
    public RetrieveAllFaqsDocumentTask(Activity ctx, boolean isLabel, String label_guid) {
        super(ctx);
        if (isLabel)
            this.isLabel = true;
        else
            this.isLabel = false;
        this.label_guid = label_guid;
    }

    @Override
    protected void onCancelled() {
        // The field is set to null after cancelling so the dialog reference is not kept by a
        // cancelled task.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = new CustomProgress(getContext());
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    @Override
    protected FAQDocument[] doNetworkRequestInBackground(Void... params) {
        FAQDocument[] resp = null;
        // A task cancelled before this point sends no request and returns null.
        if (!isCancelled()) {
            try {
                resp = MyTimeRuntimeData.getInstance().getApi().getAllFAQDocument(MyTimeRuntimeData.getInstance().getSessionGuid(), isLabel, label_guid);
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
    protected void onPostNetworkRequestExecute(FAQDocument[] result) {

        progressDialog.dismiss();

        if (retrieveAllFaqsDocumentTaskListener != null) {
            retrieveAllFaqsDocumentTaskListener.handleEvent(result);
        }

    }

    public RetrieveAllFaqsDocumentTaskListener getRetrieveAllFaqsDocumentTaskListener() {
        return retrieveAllFaqsDocumentTaskListener;
    }

    public RetrieveAllFaqsDocumentTask setRetrieveAllFaqsDocumentTaskListener(RetrieveAllFaqsDocumentTaskListener retrieveAllFaqsDocumentTaskListener) {
        this.retrieveAllFaqsDocumentTaskListener = retrieveAllFaqsDocumentTaskListener;
        return this;
    }

    /**
     * Receives the fetched array, or null when the request failed or was skipped.
     */
    public static interface RetrieveAllFaqsDocumentTaskListener {
        public void handleEvent(FAQDocument[] faqDocuments);
    }

}
