package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.normebex.mytime.sdk.common.Utility;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

import java.util.HashMap;

/**
 * Base for SDK network tasks. It checks the session before running, skips the request when
 * offline, hides any progress dialog afterwards, and passes the result to
 * onPostNetworkRequestExecute only when a connection was found.
 */
public abstract class AbstractNetworkRequestAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "AbstractNAsyncTask";
    protected boolean hasInternetConnection = true;
    protected Activity context;
    protected CustomNoProgress noProgressDialog;
    protected CustomProgress progressDialog;

    public AbstractNetworkRequestAsyncTask(Activity context) {
        super();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // When the session check fails, the end-session event and the jump to the target activity
        // happen only if a target is configured. The activity is finished and the task cancelled
        // either way, so onCancelled runs instead of onPostExecute.
        if (MyTimeSDKService.getInstance() != null) {
            // This branch assumes context is non-null; only the no-SDK branch below guards against
            // null.
            if (!MyTimeSDKService.getInstance().checkSession()) {
                // session expiration
                if (MyTimeSDKService.getInstance().getSessionExpirationTargetActivity() != null) {
                    broadcastEndSessionEvent();
                    Intent goToLogin = new Intent(context, MyTimeSDKService.getInstance().getSessionExpirationTargetActivity());
                    context.startActivity(goToLogin);
                }

                context.finish();
                this.cancel(true);

            }
        }

        if (MyTimeSDKService.getInstance() == null) {
            if (context != null) {
                // no SDK, so no expiration target: back to the app's start, which leads to its login
                Intent goToLogin = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(goToLogin);
                context.finish();
            }
            // The task is cancelled even when context is null, so no request is made without an
            // SDK instance.
            this.cancel(true);
        }

    }

    @Override
    protected void onCancelled() {
        // Each dialog is cancelled in its own try block, so a failure hiding one still lets the
        // other be hidden.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (noProgressDialog != null && noProgressDialog.isShowing()) {
                noProgressDialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        Result output = null;
        if (Utility.isOnline(this.context, false)) {
            output = doNetworkRequestInBackground(params);
        }
        else {
            Log.d(TAG, "Internet connection not found.");
            hasInternetConnection = false;
        }
        return output;
    }

    /**
     * Implement your network code here.
     * This method will run in a background thread and is only called when a connection is available.
     * For UI elements: onPreExecute and onPostExecute will run in the UI thread.
     * @param params
     * @return the response representing the results from the server, or null if something went wrong.
     */
    protected abstract Result doNetworkRequestInBackground(Params... params);

    private void broadcastEndSessionEvent() {
        // All four keys are sent in one broadcast map.
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("Source","Session");
        eventMap.put("Category", "Navigation");
        eventMap.put("Event", "Session timeout");
        eventMap.put("Message", "Photo");
        EventBroadcastService.broadcast(this.context, eventMap);
    }

    @Override
    protected void onPostExecute(Result result) {
        //hide the dialog
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (noProgressDialog != null && noProgressDialog.isShowing()) {
                noProgressDialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Dialogs are hidden before this branch in both cases. Offline, only the toast is shown
        // and the subclass callback is not called. Online, result may still be null.
        if (!hasInternetConnection) {
            Toast.makeText(context, "No internet connection. Please try again.", Toast.LENGTH_SHORT).show();
        }
        else {
            onPostNetworkRequestExecute(result);
        }
    }

    /**
     * Handle your network method result here.
     * This method will run in the ui thread.
     * @param result the response from the server, or null if something went wrong.
     */
    protected abstract void onPostNetworkRequestExecute(Result result);

    //getter/setters

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

}
