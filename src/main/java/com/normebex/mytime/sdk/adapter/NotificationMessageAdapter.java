/*
 * Shows notification and conversation entries as NotificationMessageView rows and turns taps into
 * navigation. A tap on a notification marks the stored blast record read when the scope is Blast,
 * places the message in MyTimeRuntimeData and opens NotificationDetailActivity. A tap on an
 * app2agent or live conversation first runs RetrieveUnreadConversationMessagesTask and opens
 * LiveChatActivity only from that task's callback. The hosting context must implement
 * NotificationMessageAdapterListener, and for conversation taps it must also be an Activity.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.NotificationDetailActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.fragments.notification.NotificationMessageView;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.task.RetrieveUnreadConversationMessagesTask;

import java.util.HashMap;
import java.util.List;

public class NotificationMessageAdapter extends ArrayAdapter<NotificationMessage> {

	protected static final String TAG = NotificationMessageAdapter.class.getSimpleName();
	private Context context;
	/**
	 * getCount, getItem and getView all read this list, so these overrides replace ArrayAdapter's
	 * own item storage.
	 */
	private List<NotificationMessage> notificationMessages;
	private NotificationMessageAdapter.NotificationMessageAdapterListener notificationMessageAdapterListener;

	/**
	 * Implemented by the hosting context to act on a long-pressed row.
	 */
	public static interface NotificationMessageAdapterListener {
		public void onItemLongPressClickAction(NotificationMessage message);
	}

	public NotificationMessageAdapter(Context context, List<NotificationMessage> notificationMessages) {
		super(context, 0, notificationMessages);
		this.notificationMessages = notificationMessages;
		this.context = context;
		// The cast fails with ClassCastException unless the context implements the listener.
		notificationMessageAdapterListener = (NotificationMessageAdapterListener) context;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotificationMessage notificationMessage = notificationMessages.get(position);
		// A recycled row is cast straight to NotificationMessageView, because every row this
		// adapter returns is of that type.
		NotificationMessageView itemView = (NotificationMessageView) convertView;
		if (itemView == null) {
			itemView = NotificationMessageView.inflate(parent);
		}

		itemView.setNotificationItem(this.getItem(position));
		itemView.setTag(notificationMessage);
		itemView.setLongClickable(true);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(notificationMessage.getType().equalsIgnoreCase("notification")){
					String notifScope = notificationMessage.getNotificationScope();				
						
					// Only blast notifications keep a local read state; the first record stored
					// under this guid is set to "read" and written back, and an empty query leaves
					// nothing to update.
					if(notifScope != null && notifScope.equalsIgnoreCase("Blast")){
						BlastNotificationDAO blastNotifDAO = new BlastNotificationDAO(context);
						List<BlastNotificationMessage> blastNotifs = blastNotifDAO.readAllWhere("notificationGuid", notificationMessage.getNotificationGuid());
						if(blastNotifs != null && !(blastNotifs.size() == 0)){
							BlastNotificationMessage blastMessage = blastNotifs.get(0);
							blastMessage.setNotificationState("read");
							blastNotifDAO.update(blastMessage.getId(), blastMessage);
						}
					}
					
					Intent launchNotificationDetails = new Intent(context, NotificationDetailActivity.class);
					launchNotificationDetails.putExtra("notification_info", notificationMessage.getNotificationGuid());
					// The intent carries only the guid while the full message goes through the
					// runtime singleton, so it is set before the activity starts.
					MyTimeRuntimeData.getInstance().setNotificationMessage(notificationMessage);
					context.startActivity(launchNotificationDetails);
				}else if(notificationMessage.getType().equalsIgnoreCase("conversation") && (notificationMessage.getUserState().equals("app2agent") || notificationMessage.getUserState().equals("live"))){
					RetrieveUnreadConversationMessagesTask taskForGetConv = new RetrieveUnreadConversationMessagesTask((Activity) context, false);
					taskForGetConv.setRetrieveUnreadConversationMessagesTaskListener(new RetrieveUnreadConversationMessagesTask.RetrieveUnreadConversationMessagesTaskListener() {
	
						public void handleEvent(Conversation conversation) {
							// When the task reports no conversation, no events are sent and no
							// screen opens.
							if (conversation != null) {
	
								// Unread is the number of messages returned, so three messages
								// give Unread "True" and UnreadCount "3", and none give "False"
								// and "0".
								int unread = 0;
								if(conversation.getMessages() != null){
									unread = conversation.getMessages().length;
								}
								HashMap<String, String> eventMap = new HashMap<String, String>();
								eventMap.put("Source", "Activity Log");
								eventMap.put("Category", "Navigation");
								eventMap.put("Conversation ID", conversation.getConversationGuid());
								eventMap.put("Unread", unread > 0 ? "True" : "False");
								eventMap.put("UnreadCount","" + unread);
								eventMap.put("Event", "Conversation Select");
								EventBroadcastService.broadcast(context, eventMap);

								// A second event follows the navigation one, recording a resume
								// before the chat screen opens.
								HashMap<String, String> resumeEventMap = new HashMap<String, String>();
								resumeEventMap.put("Source", "Conversation");
								resumeEventMap.put("Conversation ID", conversation.getConversationGuid());
								resumeEventMap.put("Category", "Communication");
								resumeEventMap.put("Event", "Conversation Resume");
								EventBroadcastService.broadcast(context, resumeEventMap);

								Intent conversationIntent = new Intent(context, LiveChatActivity.class);
								conversationIntent.putExtra("CONVERSATION_INTENT_FROM_INBOX_CONVERSATION_ID", notificationMessage.getConversationGuid());
								context.startActivity(conversationIntent);

							}
						}
	
					});
	
					// Runs the fetch for this conversation guid; the chat screen opens only from
					// handleEvent above.
					taskForGetConv.execute(notificationMessage.getConversationGuid());
				}
			}
		});

		itemView.setOnLongClickListener(new View.OnLongClickListener() {

			// Hands the long-pressed message to the listener
			@Override
			public boolean onLongClick(View v) {
				Log.d(TAG, "Long Click Event");
				if (notificationMessageAdapterListener != null) {
                    notificationMessageAdapterListener.onItemLongPressClickAction(notificationMessage);
                }
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return itemView;
	}





	public List<NotificationMessage> getNotificationMessages() {
		return notificationMessages;
	}

	/**
	 * Replaces only this adapter's list, not ArrayAdapter's internal one, and does not refresh the
	 * view, so callers need notifyDataSetChanged afterwards.
	 */
	public void setNotificationMessages(List<NotificationMessage> notificationMessages) {
		this.notificationMessages = notificationMessages;
	}

	@Override
	public int getCount() {
		return notificationMessages.size();
	}

	@Override
	public NotificationMessage getItem(int position) {
		return notificationMessages.get(position);
	}

}
