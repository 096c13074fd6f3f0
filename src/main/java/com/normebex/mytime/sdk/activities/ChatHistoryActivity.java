/*
 * Lists the user's conversations in a ListView. The list object is created once and shared with
 * ChatHistoryAdapter. Every onResume starts a RetrieveConversationsTask, whose listener replaces
 * the list's contents through processResponseMessage and then tells the adapter that the data
 * changed. The screen therefore shows fresh server data each time it comes back to the front.
 */
package com.normebex.mytime.sdk.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.ChatHistoryAdapter;
import com.normebex.mytime.sdk.processor.ChatHistoryProcessor;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's conversations; a tap opens one (ChatHistoryAdapter), a long press archives it.
 */
public class ChatHistoryActivity extends MyTimeActivity implements ChatHistoryProcessor {

	/**
	 * The adapter keeps this same list instance, so the list must be changed in place and never
	 * replaced with a new one.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private ChatHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytime_list);
		setHeaderTitle(getString(R.string.mytime_history_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);

		// The activity is passed twice, once as the Context and once as the ChatHistoryProcessor.
		adapter = new ChatHistoryAdapter(this, conversations, this);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so returning from a conversation reloads
		// the list.
		new RetrieveConversationsTask(this).setRetrieveConversationsTaskEventListener(new RetrieveConversationsTask.RetrieveConversationsTaskEventListener() {
			@Override
			public void handleEvent(Conversation[] result) {
				processResponseMessage(result);
				// The notify call has to follow the update of the list, or the ListView keeps
				// drawing the old rows.
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	public void processResponseMessage(Conversation[] result) {
		// The list is cleared first, so a null result leaves it empty rather than showing stale
		// conversations.
		conversations.clear();
		if (result != null) {
			conversations.addAll(Arrays.asList(result));
		}
	}

}
