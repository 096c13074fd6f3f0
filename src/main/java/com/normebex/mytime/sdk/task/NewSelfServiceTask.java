/*
 * Sends a new self-service Conversation to the API under the current session and hands the
 * server's reply to a registered listener. onPreExecute builds both dialog kinds and shows at most
 * one of them, chosen by the constructor flags. The request step calls the API with the first
 * argument and turns any failure into errorMessage and a null result. The post-request step
 * cancels the progress dialog and forwards the result, which may be null, to the listener, so the
 * listener must be set before the task runs.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

/**
 * @see NewSelfServiceTaskListener
 */
public class NewSelfServiceTask extends AbstractNetworkRequestAsyncTask<Conversation, Void, Conversation> {

    private static final String TAG = "NewConversationTask";
    /**
     * With the defaults the plain progress dialog is shown; showProgress wins over showNoProgress,
     * and with both false no dialog appears.
     */
    private boolean showProgress = true;
    private boolean showNoProgress = false;
    private String errorMessage;
    private NewSelfServiceTaskListener newSelfServiceTaskListener;

    public NewSelfServiceTask(Activity ctx) {
        super(ctx);
    }

    public NewSelfServiceTask(Activity ctx, boolean showProgress) {
        super(ctx);
        this.showProgress = showProgress;
    }

    public NewSelfServiceTask(Activity ctx, boolean showProgress, boolean showNoProgress) {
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

        if (this.showProgress) {
            this.progressDialog.show();
        } else if (this.showNoProgress) {
            this.noProgressDialog.show();
        }
    }

    @Override
    protected Conversation doNetworkRequestInBackground(Conversation... conversations) {
        Conversation conversation = null;

        try {
            conversation = MyTimeRuntimeData.getInstance().getApi().sendNewSelfServiceRequest(MyTimeRuntimeData.getInstance().getSessionGuid(), conversations[0]);
        } catch (MyTimeRestAPIRequestException e) {
            Log.e(TAG, "Error: " + e);
            // API failures become "code - text"; for example, status 500 with text "Server Error"
            // gives "500 - Server Error".
            errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
        } catch (Throwable e) {
            Log.e(TAG, "Error: " + e);
            // Any other failure, including an empty argument list reaching conversations[0], is
            // reported with a leading space and code 99, e.g. " 99 - java.io.IOException".
            errorMessage = " 99 - " + e.toString();
        }

        // Null whenever the request failed, so listeners must accept null.
        return conversation;
    }

    @Override
    protected void onPostNetworkRequestExecute(Conversation conversation) {
        // The progress dialog is present here even when it was never shown, because onPreExecute
        // creates it regardless of the flags.
        this.progressDialog.cancel();

        if (newSelfServiceTaskListener != null) {
            newSelfServiceTaskListener.handleEvent(conversation);
        }
    }

    public NewSelfServiceTaskListener getNewSelfServiceTaskListener() {
        return newSelfServiceTaskListener;
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the task.
     */
    public NewSelfServiceTask setNewSelfServiceTaskListenerListener(NewSelfServiceTaskListener newSelfServiceTaskListener) {
        this.newSelfServiceTaskListener = newSelfServiceTaskListener;
        return this;
    }

    public static interface NewSelfServiceTaskListener {
        public void handleEvent(Conversation conversation);
    }
}
