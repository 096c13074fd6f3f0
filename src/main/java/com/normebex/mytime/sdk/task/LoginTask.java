/*
 * Logs a user in by passing the first Login argument to the API and handing the resulting
 * LoginResponse to an optional listener. A failure does not yield null: a fresh LoginResponse is
 * kept, and its result is set to an error text. The same text is stored for getErrorMessage.
 * onPreExecute creates and shows a progress dialog before the request.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Login;
import com.normebex.mytime.mobile.model.LoginResponse;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class LoginTask extends AbstractNetworkRequestAsyncTask<Login, Void, LoginResponse> {

    private static final String TAG = "LoginTask";

    private String errorMessage;
    private LoginTaskEventListener loginEventListener;

    public LoginTask(Activity context) {
        super(context);
        // Starts as null, so getErrorMessage returns null unless a request fails.
        errorMessage = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgress(getContext());
        progressDialog.show();
    }

    @Override
    protected LoginResponse doNetworkRequestInBackground(Login... login) {
        // Created up front so the catch blocks have an object to write the error into; on success
        // the API's response replaces it.
        LoginResponse loginResponse = new LoginResponse();
        try {
            loginResponse = MyTimeRuntimeData.getInstance().getApi().login(login[0]);
        } catch (MyTimeRestAPIRequestException bre) {
            Log.e(TAG, "Bad Request. HTTP CODE: " + bre.getError().getStatusCode() + " STATUS: " + bre.getError().getStatusText());
            // For example, a 401 error with status text "Unauthorized" gives "Internal Error. 401
            // - Unauthorized".
            errorMessage = "Internal Error. " + bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
            loginResponse.setResult(errorMessage);
        } catch (Throwable t) {
            Log.e(TAG, "Internal Error: " + t);
            t.printStackTrace();
            errorMessage = "Internal Error. Please try again.";
            loginResponse.setResult(errorMessage);
        }
        return loginResponse;
    }

    @Override
    protected void onPostNetworkRequestExecute(LoginResponse loginResponse) {
        if (loginEventListener != null) {
            loginEventListener.handleLoginEvent(loginResponse);
        }
    }


    //getter/setters

    public LoginTaskEventListener getLoginEventListener() {
        return loginEventListener;
    }

    public LoginTask setLoginEventListener(LoginTaskEventListener loginEventListener) {
        this.loginEventListener = loginEventListener;
        return this;
    }

    /**
     * Null after a successful login; otherwise it holds the same text that was written into the
     * response's result.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public interface LoginTaskEventListener {
        void handleLoginEvent(LoginResponse response);
    }
}
