/*
 * Requests a new conversation from the MyTime API while a cancelable progress dialog is shown. The
 * request carries the session id held by MyTime runtime data, plus an optional conversation passed
 * as the first parameter. When it finishes, the dialog is closed and the listener, if set,
 * receives the conversation, or null when the request failed.
 */
package com.normebex.bg.tasks;

import android.app.Activity;
import android.util.Log;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.task.AbstractNetworkRequestAsyncTask;
import com.normebex.mytime.sdk.view.CustomProgress;

public class NewConversationTask extends AbstractNetworkRequestAsyncTask<Conversation, Void, Conversation> {

    private static final String TAG = "NewConversationTask";
    private NewConversationTaskListener newConversationTaskListener;
    private String errorMessage;


	public NewConversationTask(Activity ctx) {
		super(ctx);
	}


	@Override
	protected void onCancelled() {
		// The null check covers a dialog that was never created or was already cleared.
		if(progressDialog != null){
			progressDialog.cancel();
			progressDialog=null;
		}
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute(); 
		
		// The dialog is created after the superclass setup. Being cancelable, it can be dismissed
		// by the user while the request runs.
		progressDialog = new CustomProgress(getContext());
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	@Override
	protected Conversation doNetworkRequestInBackground(Conversation... params) {    	

        Conversation conversation;
        try {
            // With no argument, only the session id is sent. Otherwise only params[0] is used, and
            // any further values are ignored.
            if (params.length == 0) {
                conversation = MyTimeRuntimeData.getInstance().getApi()
                        .sendNewConversationRequest(MyTimeRuntimeData.getInstance().getSessionGuid());
            } else {
                conversation = MyTimeRuntimeData.getInstance().getApi()
                        .sendNewConversationRequest(MyTimeRuntimeData.getInstance().getSessionGuid(), params[0]);
            }
        }
        catch(MyTimeRestAPIRequestException e){
        	// An API error is stored as code and text, so 404 with Not Found gives "404 - Not
        	// Found". Any other error gets the " 99 - " prefix.
        	errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
        	return null;
        }
        catch(Throwable t){
        	Log.e(TAG, "Error: "+t);
        	errorMessage = " 99 - "+t.toString();
        	return null;
        }
		return conversation;
	}
	
	@Override
	protected void onPostNetworkRequestExecute(Conversation result) {
		progressDialog.cancel();
		if(newConversationTaskListener!=null){
			newConversationTaskListener.handleEvent(result);
		}		
	}

    public NewConversationTaskListener getNewConversationTaskListener() {
        return newConversationTaskListener;
    }

    public NewConversationTask setNewConversationTaskListener(NewConversationTaskListener newConversationTaskListener) {
        this.newConversationTaskListener = newConversationTaskListener;
        return this;
    }

    public interface NewConversationTaskListener{
        public void handleEvent(Conversation conversation);
    }
	
	
	

}
