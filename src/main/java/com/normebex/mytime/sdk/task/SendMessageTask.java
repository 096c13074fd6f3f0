/*
 * Sends one live-chat message in the background and passes the server's reply to a listener. The
 * constructors choose which wait indicator onPreExecute shows, the background step calls the API's
 * sendMessage with three positional parameters, and any failure becomes a null reply plus a text
 * readable through getErrorMessage.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomNoProgress;
import com.normebex.mytime.sdk.view.CustomProgress;

public class SendMessageTask extends AbstractNetworkRequestAsyncTask<Object, Void, LiveChatMessage> {
	private static final String TAG = "SendMessageTask";

	private String errorMessage;
	
	private SendMessageTaskListener listener;

	private boolean showProgress = true;
	private boolean showNoProgress = false;

	public SendMessageTask(Activity ctx) {
		super(ctx);
	}

	public SendMessageTask(Activity ctx, boolean showProgress) {
		super(ctx);
		this.showProgress = showProgress;
	}

	public SendMessageTask(Activity ctx, boolean showProgress, boolean showNoProgress) {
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
		// Both dialogs are always built, but at most one is shown: showProgress wins when both
		// flags are true, and with both false neither appears.
		if (showProgress) {
			progressDialog.show();
		} else if (showNoProgress) {
			noProgressDialog.show();
		}
	}

	@Override
	protected LiveChatMessage doNetworkRequestInBackground(Object... params) {
		LiveChatMessage response = null;

		try {
			// Expects a LiveChatMessage, then two Strings; a wrong type or a shorter array throws,
			// is caught by the Throwable branch, and yields null with a " 99 - ..." message.
			response = MyTimeRuntimeData.getInstance().getApi().sendMessage((LiveChatMessage)params[0], (String)params[1], (String)params[2]);
		} catch (MyTimeRestAPIRequestException e) {
			// For example, status 404 with text "Not Found" becomes "404 - Not Found".
			errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
		} catch (Throwable t) {
			Log.e(TAG, "Error: " + t);
			errorMessage = " 99 - " + t.toString();
		}

		return response;
	}

	@Override
	protected void onPostNetworkRequestExecute(LiveChatMessage result) {
		if (listener != null) {
			listener.handleMessageEvent(result);
		}
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public SendMessageTaskListener getListener() {
		return listener;
	}

	public SendMessageTask setListener(SendMessageTaskListener listener) {
		this.listener = listener;
		return this;
	}

	public interface SendMessageTaskListener {
		public void handleMessageEvent(LiveChatMessage lcm);
	}
}
