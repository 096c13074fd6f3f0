/*
 * Archives one conversation on the server in the background, using the stored session GUID, while
 * a cancelable progress dialog is shown. It then hands the server response to an optional listener
 * on the UI thread. The listener is set through a chainable setter before execute, and a failed
 * request yields a null response.
 */
package com.normebex.mytime.sdk.task;

import android.app.Activity;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.CustomProgress;

public class ArchiveConversationTask extends AbstractNetworkRequestAsyncTask<String, Void, Response> {

	private static final String TAG = "ArchiveConversationTask";

	private String errorMessage;
	private ArchiveConversationTaskListener archiveConversationTaskListener;

	public interface ArchiveConversationTaskListener {
		void handleEvent(Response response);
	}

	public ArchiveConversationTask(Activity context) {
		super(context);
	}


	@Override
	protected Response doNetworkRequestInBackground(String... conversationGuid) {
		Response messageResponse = null;
		try {
			// Only the first argument is used as the conversation GUID; an API error leaves the
			// response null and records its status code and text.
			messageResponse = MyTimeRuntimeData.getInstance().getApi().archiveConversation(
					MyTimeRuntimeData.getInstance().getSessionGuid(), conversationGuid[0]);
		} catch (MyTimeRestAPIRequestException bre) {
			errorMessage = bre.getError().getStatusCode() + " - " + bre.getError().getStatusText();
		}
		return messageResponse;
	}

	@Override
	protected void onPreExecute() {
		// The base check runs first and may cancel the task and finish the activity before the
		// dialog is created.
		super.onPreExecute();
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected void onPostNetworkRequestExecute(Response messageResponse) {
		progressDialog.dismiss();
		if (archiveConversationTaskListener != null) {
			archiveConversationTaskListener.handleEvent(messageResponse);
		}
	}


	public ArchiveConversationTaskListener getArchiveConversationTaskListener() {
		return archiveConversationTaskListener;
	}

	public ArchiveConversationTask setArchiveConversationTaskListener(ArchiveConversationTaskListener archiveConversationTaskListener) {
		this.archiveConversationTaskListener = archiveConversationTaskListener;
		return this;
	}
}
