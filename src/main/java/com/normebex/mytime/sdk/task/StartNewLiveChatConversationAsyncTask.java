/*
 * Asks the server to open a new live-chat conversation for the current session and returns the
 * created conversation to a listener. onPreExecute builds both a full and a minimal wait dialog
 * and shows at most one of them according to the constructor flags. The background step posts the
 * first Conversation together with the session GUID, and onPostNetworkRequestExecute cancels the
 * full progress dialog before notifying the listener. No error text is kept: REST errors are only
 * logged and surface as a null response.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class StartNewLiveChatConversationAsyncTask extends AbstractNetworkRequestAsyncTask<Conversation, Void, Conversation> {
    private final String TAG="DisputeTransactionAsyncTask";
    /**
     * The defaults show the full spinner; the three-argument constructor selects the minimal
     * dialog instead when given false, true.
     */
    private boolean showProgress = true;
    private boolean showNoProgress = false;
    private StartNewLiveChatConversationAsyncTaskListener startNewLiveChatConversationAsyncTaskListener;

    public StartNewLiveChatConversationAsyncTask(Activity ctx) {
        super(ctx);
    }

    public StartNewLiveChatConversationAsyncTask(Activity ctx, boolean showProgress ) {
        super(ctx);
        this.showProgress = showProgress;
    }

    public StartNewLiveChatConversationAsyncTask(Activity ctx, boolean showProgress, boolean showNoProgress ) {
        super(ctx);
        this.showProgress = showProgress;
        this.showNoProgress = showNoProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new CustomProgress(getContext());
        progressDialog.setCancelable(true);
        noProgressDialog = new CustomNoProgress(getContext());
        noProgressDialog.setCancelable(true);
        if(showProgress) {
            progressDialog.show();
        }
        else if (showNoProgress){
            noProgressDialog.show();
        }
    }

    @Override
    protected Conversation doNetworkRequestInBackground(Conversation... conversations) {
        Conversation response = null;
        Log.d(TAG, "Sending notifications request");
        try {
            response = MyTimeRuntimeData.getInstance().getApi().sendNewConversationRequest(MyTimeRuntimeData.getInstance().getSessionGuid(),
                    conversations[0]);
        }
        catch (MyTimeRestAPIRequestException e) {
            // Only the API's request exception is caught; any other exception thrown by the call
            // is not handled here. The status is logged, and the still-null response is returned.
            Log.d(TAG, "Status code: " + e.getError().getStatusCode() + " msg: " + e.getError().getStatusText());
        }

        return response;
    }

    @Override
    protected void onPostNetworkRequestExecute(Conversation response) {

        // Closes the full progress dialog first, then hands the response, null after a REST error,
        // to the listener if one is set.
        progressDialog.cancel();
        if(startNewLiveChatConversationAsyncTaskListener != null)
        {
            startNewLiveChatConversationAsyncTaskListener.handleEvent(response);
        }
    }

    public StartNewLiveChatConversationAsyncTaskListener getStartNewLiveChatConversationAsyncTaskListener() {
        return startNewLiveChatConversationAsyncTaskListener;
    }

    public StartNewLiveChatConversationAsyncTask setStartNewLiveChatConversationAsyncTaskListener(StartNewLiveChatConversationAsyncTaskListener startNewLiveChatConversationAsyncTaskListener) {
        this.startNewLiveChatConversationAsyncTaskListener = startNewLiveChatConversationAsyncTaskListener;
        return this;
    }

    public interface StartNewLiveChatConversationAsyncTaskListener {
        public void handleEvent(Conversation response);
    }

}
