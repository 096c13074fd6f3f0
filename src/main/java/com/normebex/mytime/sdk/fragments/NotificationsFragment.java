package com.normebex.mytime.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.NotificationsAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.processor.NotificationsProcessor;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;
import com.normebex.mytime.sdk.view.NotificationItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations holding unread messages; a tap opens one, a long press archives it.
 */
public class NotificationsFragment extends MyTimeFragment implements NotificationsProcessor {

	/**
	 * The adapter calls this with the tapped row's conversation guid.
	 */
	public interface NotificationClickHandler {
		public void handleClick(String conversationGuid);
	}

	private List<NotificationItemHolder> notifications = new ArrayList<NotificationItemHolder>();
	private NotificationsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mytime_list_frag, container, false);
		adapter = new NotificationsAdapter(getActivity(), notifications, this, new NotificationClickHandler() {
			@Override
			public void handleClick(String conversationGuid) {
				MyTimeSDKService.getInstance().showConversation(getActivity(), MyTimeRuntimeData.getInstance().getUserGuid(), conversationGuid);
			}
		});
		((ListView) rootView.findViewById(R.id.listView)).setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return, so conversations read meanwhile leave the list.
		syncNotifications();
	}

	@Override
	public void syncNotifications() {
		new RetrieveConversationsTask(getActivity()).setRetrieveConversationsTaskEventListener(new RetrieveConversationsTask.RetrieveConversationsTaskEventListener() {
			@Override
			public void handleEvent(Conversation[] result) {
				// Refilled in place; the adapter holds this same list. A null result leaves it
				// empty.
				notifications.clear();
				for (int i = 0; result != null && i < result.length; i++) {
					// Only conversations with at least one unread message become rows.
					if (result[i].getUnread() > 0) {
						NotificationItemHolder holder = new NotificationItemHolder();
						holder.conversation = result[i];
						notifications.add(holder);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	@Override
	public int getMyTimeFragmentType() {
		return AppConstants.FRAGMENT_TYPE_NOTIFICATIONS;
	}

}
