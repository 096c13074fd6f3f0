/*
 * Lists the user's conversations. RetrieveConversationsTask fetches them again on every resume,
 * and ChatHistoryAdapter draws them from the shared conversations list. The row click listener
 * reads the Conversation from the clicked view's tag and asks MyTimeSDKService to open it for the
 * current user guid. processResponseMessage, the ChatHistoryProcessor callback, replaces the
 * list's contents, and the caller then notifies the adapter.
 */
package com.normebex.mytime.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.ChatHistoryAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.processor.ChatHistoryProcessor;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's conversations; a tap opens one, a long press archives it.
 */
public class ChatHistoryFragment extends MyTimeFragment implements ChatHistoryProcessor {

	/**
	 * Refilled in place, never reassigned, because the adapter keeps a reference to this list.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private ChatHistoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mytime_list_frag, container, false);
		adapter = new ChatHistoryAdapter(getActivity(), conversations, this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on each clicked row view carrying its Conversation as its tag.
				MyTimeSDKService.getInstance().showConversation(getActivity(), MyTimeRuntimeData.getInstance().getUserGuid(),
						((Conversation) v.getTag()).getConversationGuid());
			}
		});
		((ListView) rootView.findViewById(R.id.listView)).setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		new RetrieveConversationsTask(getActivity()).setRetrieveConversationsTaskEventListener(new RetrieveConversationsTask.RetrieveConversationsTaskEventListener() {
			@Override
			public void handleEvent(Conversation[] result) {
				// The list is replaced before the adapter is told, so the redraw sees the new
				// data.
				processResponseMessage(result);
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	public void processResponseMessage(Conversation[] result) {
		// Cleared even when result is null, so a failed fetch shows an empty history, not stale
		// rows.
		conversations.clear();
		if (result != null) {
			conversations.addAll(Arrays.asList(result));
		}
	}

	@Override
	public int getMyTimeFragmentType() {
		// The type constant that marks this fragment as the history screen.
		return AppConstants.FRAGMENT_TYPE_HISTORY;
	}

}
