/*
 * Sends a login request in the background and passes the login response, or null on any failure,
 * to an optional listener on the UI thread. A progress dialog is shown only when a splash dialog
 * was given and is not currently showing, and the base post-execute step closes it. Failures are
 * logged and kept as a message, with API errors carrying their status code and text.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Login;
import com.normebex.mytime.mobile.model.LoginResponse;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class LoginNotificationTask extends AbstractNetworkRequestAsyncTask<Login, Void, LoginResponse> {

    private static final String TAG = "LoginNotificationTask";

    private String errorMessage;
    private Dialog splashDialog;
    private LoginNotificationTaskEventListener loginEventListener;

    public LoginNotificationTask(Activity context, Dialog splashDialog) {
        super(context);
        errorMessage = null;
        this.splashDialog = splashDialog;
    }

    @Override
    protected LoginResponse doNetworkRequestInBackground(Login... login) {
        try {
            return MyTimeRuntimeData.getInstance().getApi().login(login[0]);
        } catch (MyTimeRestAPIRequestException bre) {
            Log.e(TAG, "Bad Request. HTTP CODE: " + bre.getError().getStatusCode() + " STATUS: " + bre.getError().getStatusText());
            errorMessage = "Internal Error. " + bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
        } catch (Throwable t) {
            Log.e(TAG, "Internal Error: " + t);
            errorMessage = "Internal Error. Please try again.";
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (splashDialog != null && !splashDialog.isShowing()) {
            progressDialog = new CustomProgress(getContext());
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostNetworkRequestExecute(LoginResponse result) {
        if (loginEventListener != null) {
            loginEventListener.handleLoginNotificationEvent(result);
        }
    }

    //getter/setters

    public LoginNotificationTaskEventListener getLoginEventListener() {
        return loginEventListener;
    }

    public void setLoginEventListener(LoginNotificationTaskEventListener loginEventListener) {
        this.loginEventListener = loginEventListener;
    }

    public interface LoginNotificationTaskEventListener {
        void handleLoginNotificationEvent(LoginResponse response);
    }
}
