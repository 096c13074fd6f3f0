/*
 * Logs the current session out on the server and, when the server confirms, clears local sign-in
 * state and closes the activity. The background step builds the request from the stored session
 * GUID, and the UI-thread step calls signOut only on a confirming result.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Logout;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;

public class LogoutTask extends AbstractNetworkRequestAsyncTask<Void, Void, Response> {

	private static final String TAG = "LogoutTask";

	private String errorMessage;

	public LogoutTask(Activity context) {
		super(context);
		errorMessage = null;
	}

	@Override
	protected Response doNetworkRequestInBackground(Void... param) {
		Log.d(TAG, "Sending logout request");
		Response response = null;
		Logout logout = new Logout();
		logout.setSessionGuid(MyTimeRuntimeData.getInstance().getSessionGuid());
		// Failures leave the response null and store a readable error message, exposed through
		// getErrorMessage, so nothing is signed out locally.
		try {
			response = MyTimeRuntimeData.getInstance().getApi().logout(logout);
		} catch (MyTimeRestAPIRequestException bre) {
			errorMessage = bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
			Log.e(TAG, "Error logging out: " + errorMessage);
		} catch (Throwable t) {
			errorMessage = " 99 - " + t.toString();
			Log.e(TAG, "Error logging out: " + t);
		}

		return response;
	}

	@Override
	protected void onPostNetworkRequestExecute(Response logoutResponse) {
		if (logoutResponse != null) {
			// The result is compared as the text "true", so any other value keeps the local
			// session.
			if (logoutResponse.getResult().equals("true")) {
				signOut();
			}
		}
	}

	private void signOut() {
		Context appContext = this.getContext();
		SharedPreferences sp = appContext.getSharedPreferences(appContext.getString(R.string.cs_sdk_runtime_prefs), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Clears every entry in the SDK runtime preferences file and writes it synchronously
		// before resetting the in-memory session, user and state data.
		edit.clear();
		edit.commit();
		MyTimeRuntimeData.getInstance().setStateData(null);
		MyTimeRuntimeData.getInstance().setSessionGuid(null);
		MyTimeRuntimeData.getInstance().setUserGuid(null);
		MyTimeRuntimeData.getInstance().setSignedOut(true);
		this.getContext().finish();
	}


	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
