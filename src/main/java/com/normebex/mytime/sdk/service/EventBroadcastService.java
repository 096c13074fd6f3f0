/*
 * Sends app events as Android broadcasts. The string constants serve as keys and values that
 * callers place in a map, and broadcast copies every map entry into an extra on a new Intent. The
 * Intent's action is read from a string resource, so only receivers filtering on that action get
 * it. No state is kept between calls.
 */
package com.normebex.mytime.sdk.service;

import android.content.Context;
import android.content.Intent;

import com.normebex.mytime.sdk.R;

import java.util.HashMap;
import java.util.Iterator;

public class EventBroadcastService {

	private static final String TAG = "EventBroadcastService";
	
	/**
	 * broadcast copies map pairs as given, without checking them against these constants.
	 */
	public static final String EVENT_KEY = "Event";
	
	public static final String EVENT_TYPE_NAVIGATION = "Navigation";
	
	/* Start Conversation (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_START = "Conversation Start";
	
	/* Stop Conversation (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_STOP = "Conversation Stop";
	
	/* Message User (event) */
	public static final String EVENT_IDENTIFIER_MESSAGE_USER = "Message User";
	
	/* Message Agent (event) */
	public static final String EVENT_IDENTIFIER_MESSAGE_AGENT = "Message Agent";
	
	/* Module Select (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_SELECT = "Conversation Select";
	
	/* Archive (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_ARCHIVE = "Conversation Archive";
	
	/* Resume (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_RESUME = "Conversation Resume";
	
	/* Exit (event) */
	public static final String EVENT_IDENTIFIER_CONVERSATION_EXIT = "Conversation Exit";
	
	/* Session timeout (event) */
	public static final String EVENT_IDENTIFIER_SESSION_TIMEOUT = "Session timeout";
	
	/* Category */
	public static final String EVENT_CATEGORY = "Category";
	
	/* Event Types */
	public static final String EVENT_TYPE_INTERACTION= "Interaction";
	public static final String EVENT_TYPE_COMMUNICATION= "Communication";
	
	/* Unread */
	public static final String EVENT_UNREAD = "Unread";

	/* Message Types */
	public static final String EVENT_MESSAGE = "Message";
	public static final String EVENT_MESSAGE_TYPE_TEXT = "Text";
	public static final String EVENT_MESSAGE_TYPE_PHOTO = "Photo";
	public static final String EVENT_MESSAGE_TYPE_VOICE = "Voice";

	/* Count */
	public static final String EVENT_COUNT = "Count";
	
	/* Source */
	public static final String EVENT_SOURCE = "Source";
	
	/* Activity log locations */
	public static final String EVENT_LOCATION_ACTIVITY_LOG = "Activity Log";
	public static final String EVENT_LOCATION_CONVERSATION = "Conversation";
	public static final String EVENT_LOCATION_ACTIVITY_LOG_LOAD = "Activity log load";
	
	public static final String EVENT_SESSION = "Session";

	/* Unread Count */
	public static final String EVENT_UNREAD_COUNT = "UnreadCount";

	/* Conversation ID */
	public static final String EVENT_DATA_CONVERSATION_ID = "Conversation ID";
	  
	/**
	 * Builds a fresh Intent for each call and sends it. A null or empty map still sends an event,
	 * just with no extras. For example, the map {Event=Conversation Start, Category=Interaction}
	 * produces two String extras under those same keys.
	 */
	public static void broadcast(Context context, HashMap<String, String> event) {
		Intent intent = new Intent();
		// Every category on an Intent must appear in a receiver's filter for it to match, so
		// receivers must declare the default category.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(context.getString(R.string.mytime_broadcast_events_identifier));
		
		if(event != null && !event.isEmpty()){
			Iterator<String> iterator = event.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				// Map keys are unique, so each entry becomes exactly one String extra.
				intent.putExtra(key, event.get(key));
			}
		}
		
		// sendBroadcast returns at once and does not wait for the receivers to run.
		context.sendBroadcast(intent);
	}
}
