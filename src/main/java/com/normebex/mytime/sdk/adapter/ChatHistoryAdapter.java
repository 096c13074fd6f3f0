/*
 * Fills rows from a list of conversations, each row showing the subject, a relative or calendar
 * time, the last message text and an unread marker. Each row view carries its Conversation as its
 * tag, and every click handler reads that tag rather than a position. A tap goes either to a
 * handler passed to the constructor or to onSingleClickHandler, which sends two analytics events
 * and opens the live-chat or self-service activity according to the conversation's user state. A
 * long press opens an archive dialog. Confirming it archives the conversation on the server,
 * downloads the conversation list again, passes it to the ChatHistoryProcessor and redraws the
 * list.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.Response;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.processor.ChatHistoryProcessor;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.task.ArchiveConversationTask;
import com.normebex.mytime.sdk.task.RetrieveConversationsTask;
import com.normebex.mytime.sdk.view.CustomArchiveDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ChatHistoryAdapter extends BaseAdapter   {

	private static final String TAG = ChatHistoryAdapter.class.getSimpleName();
	
	/**
	 * Shared by every adapter instance; getDateTime sets the time zone on sdfHourAMPM before each
	 * use, while sdfMonthDayYear keeps its default zone.
	 */
	private static SimpleDateFormat sdfHourAMPM = new SimpleDateFormat("h:mm a");
	private static SimpleDateFormat sdfMonthDayYear = new SimpleDateFormat("MMM dd, yyyy");
			
	private Activity context;
	private List<Conversation> messageList;
	private ChatHistoryProcessor responseProcessor;

	private String errorMessage;
	private View.OnClickListener listItemOnClickEventHandler;
	
	private CustomArchiveDialog.ArchiveButtonOnClickListener buttonOnClickListener = new CustomArchiveDialog.ArchiveButtonOnClickListener() {		
		@Override
		public void onButtonClick(View itemView) {
			// Expects the clicked view to carry the Conversation that the long-click handler
			// stored with setButtonTag.
			final Conversation conversation = (Conversation)itemView.getTag();

			new ArchiveConversationTask(context).setArchiveConversationTaskListener(new ArchiveConversationTask.ArchiveConversationTaskListener() {				
				@Override
				public void handleEvent(Response response) {
					// Only a non-null response whose result is the text "true" counts as success;
					// anything else is logged and the list is left as it is.
					if (response != null && response.getResult().equals("true")) {
						HashMap<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("Source", "Activity Log");
						eventMap.put("Category", "Interaction");
						eventMap.put("Conversation ID", conversation.getConversationGuid());
						eventMap.put("Event", "Conversation Archive");
						EventBroadcastService.broadcast(context, eventMap);
						
						// After a successful archive, the whole list is fetched again and handed
						// to the processor, and only then is the list asked to redraw.
						new RetrieveConversationsTask(context).setRetrieveConversationsTaskEventListener(new RetrieveConversationsTask.RetrieveConversationsTaskEventListener() {
							@Override
							public void handleEvent(Conversation[] conversations) {
								responseProcessor.processResponseMessage(conversations);
								notifyDataSetChanged();
							}
						}).execute();
					} else {
						Log.e(TAG, "Archive failed.");
					}
				}
			}).execute(conversation.getConversationGuid());
		}
	};
	
	/**
	 * Lets a caller of the four-argument constructor replace the default tap behaviour; with the
	 * three-argument constructor, listItemOnClickEventHandler is null and onSingleClickHandler
	 * runs.
	 */
	private View.OnClickListener onClickEventHandler = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if (listItemOnClickEventHandler == null) {
				onSingleClickHandler(v);
			} else {
				listItemOnClickEventHandler.onClick(v);
			}
		}
	};

	/**
	 * Returning true marks the long press as consumed, so the row's click listener does not also
	 * fire on release.
	 */
	private View.OnLongClickListener onLongClickEventHandler = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Conversation conversation = (Conversation)v.getTag();
			CustomArchiveDialog archiveDialog = new CustomArchiveDialog(context, conversation.getSubject());
			archiveDialog.setButtonOnClickListener(buttonOnClickListener);
			archiveDialog.setButtonTag(conversation);
			archiveDialog.show();
			return true;
		}
	};

	public ChatHistoryAdapter(Activity context, List<Conversation> messageList, ChatHistoryProcessor responseProcessor) {
		this.context = context;
		this.messageList = messageList;
		this.responseProcessor = responseProcessor;
	}
	
	/**
	 * Works like the three-argument form but also stores the tap handler that onClickEventHandler
	 * prefers.
	 */
	public ChatHistoryAdapter(Activity context, List<Conversation> messageList, ChatHistoryProcessor responseProcessor, View.OnClickListener onClickEventHandler) {
		this.context = context;
		this.messageList = messageList;
		this.responseProcessor = responseProcessor;
		this.listItemOnClickEventHandler = onClickEventHandler;
	}
	
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
		Conversation inboxConversation = messageList.get(position);
 
		// Recycled rows are reused as they are; every text, the tag and both listeners are set
		// again below, so a reused row never shows the previous conversation.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.chat_history_row, parent, false);
		}
		
		// The tag must be refreshed on every bind because the click, long-click and archive
		// handlers all read the conversation from it.
		convertView.setTag(inboxConversation);
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.row_title);
 
		txtTitle.setText(inboxConversation.getSubject());
		
		TextView txtDate = (TextView) convertView.findViewById(R.id.row_date);
		txtDate.setText(getDateTime(inboxConversation));
 		
		TextView txtDescription = (TextView) convertView.findViewById(R.id.row_description);
		txtDescription.setText(inboxConversation.getLastMsgText());
		
		// INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or not
		// they have unread messages.
		if (inboxConversation.getUnread() > 0) {
			((RelativeLayout)convertView.findViewById(R.id.history_unread_message_indicator)).setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout)convertView.findViewById(R.id.history_unread_message_indicator)).setVisibility(View.INVISIBLE);
		}
		
		convertView.setClickable(true);
		convertView.setOnClickListener(onClickEventHandler);
		convertView.setOnLongClickListener(onLongClickEventHandler);
		
		return convertView;
	}
	
	/**
	 * Turns the last-message timestamp, parsed as UTC, into a short label. A message 150000 ms old
	 * gives 150000 / 60000 = 2 and shows "2m ago", and one under 60000 ms shows "just now".
	 * Anything an hour or more old, or in the future, shows the local time of day if it falls on
	 * today's day and year, and a date otherwise.
	 */
	protected String getDateTime(Conversation inboxConversation) {
		TimeZone utc = TimeZone.getTimeZone("Zulu");
		GregorianCalendar nowTime = new GregorianCalendar();

		Date date = new Date();
		long currentMilliseconds = date.getTime();
		String displayTime = "";
		
		try {

			AppConstants.sdfZuluMilli.setTimeZone(utc);
			date = AppConstants.sdfZuluMilli.parse(inboxConversation.getLastMsgTstamp());
			
			long diffMilliseconds = currentMilliseconds - date.getTime();
			
			// The lower bound sends timestamps at or after the current time into the calendar
			// branch; a difference of exactly 3600000 ms also falls through there.
			if (diffMilliseconds > 0 && diffMilliseconds < 3600000) {
				if (diffMilliseconds < 60000) {
					displayTime = "just now";
				} else {
					displayTime = (diffMilliseconds / 60000) + "m ago";
				}
			} else {
				GregorianCalendar lastRcvdTime = new GregorianCalendar();
				lastRcvdTime.setTime(date);

				if (nowTime.get(GregorianCalendar.DAY_OF_YEAR) == lastRcvdTime.get(GregorianCalendar.DAY_OF_YEAR) && nowTime.get(GregorianCalendar.YEAR) == lastRcvdTime.get(GregorianCalendar.YEAR)) {
					sdfHourAMPM.setTimeZone(TimeZone.getDefault());
					displayTime = sdfHourAMPM.format(date);
				} else {
					displayTime = sdfMonthDayYear.format(date);
				}
			}
		} catch (ParseException pe) {
			// A parse failure happens before displayTime is assigned, so the label returned is
			// still its initial empty text.
			Log.e(TAG, "Error parsing timestamp:  " + displayTime + ": \n" + pe);
		} catch (Throwable t) {
			Log.e(TAG, "Error parsing timestamp:  " + displayTime + ": \n" + t);
		}

		return displayTime;
	}

	@Override
	public Conversation getItem(int position) {
		// An empty or null list gives null for any position; a non-empty list is indexed directly.
		return (messageList != null && messageList.size() > 0) ? messageList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Sends the select and resume analytics events before navigating, so they go out even when the
	 * user state matches neither branch and no activity starts.
	 */
	public void onSingleClickHandler(View v) {
		Conversation conversation = (Conversation)v.getTag();
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("Source", "Activity Log");
		eventMap.put("Category", "Navigation");
		eventMap.put("Conversation ID", conversation.getConversationGuid());
		eventMap.put("Unread", conversation.getUnread() > 0 ? "True" : "False");
		eventMap.put("UnreadCount", conversation.getUnread() + "");
		eventMap.put("Event", "Conversation Select");
		EventBroadcastService.broadcast(context, eventMap);

		eventMap = new HashMap<String, String>();
		eventMap.put("Source", "Conversation");
		eventMap.put("Conversation ID", conversation.getConversationGuid());
		eventMap.put("Category", "Communication");
		eventMap.put("Event", "Conversation Resume");
		EventBroadcastService.broadcast(context, eventMap);

		// "app2agent" and "live" open live chat, while "auto" and "term" open self service, each
		// passing the conversation GUID under its own extra name; any other state starts nothing.
		if (conversation.getUserState().equals("app2agent") || conversation.getUserState().equals("live")) {
			Intent conversationIntent = new Intent(context, LiveChatActivity.class);
			conversationIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
			context.startActivity(conversationIntent);
		} else if (conversation.getUserState().equals("auto") || conversation.getUserState().equals("term")) {
			Intent conversationIntent = new Intent(context, SelfServiceActivity.class);
			conversationIntent.putExtra("SELF_SERVICE_INTENT_CONVERSATION_ID", conversation.getConversationGuid());
			context.startActivity(conversationIntent);
		}
	}
}
