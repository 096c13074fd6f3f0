/*
 * Runs a live chat screen between the app user and an agent. It opens or creates a conversation
 * through background network tasks and shows its messages in a ListView fed from messageList by
 * ConversationAdapter. It sends text, JPEG photo and recorded audio messages with SendMessageTask,
 * broadcasting an analytics event map before each send. New agent messages arrive by a 10-second
 * polling Runnable, scheduled only while notifications are disabled, or by push notifications
 * matched to the current conversation GUID. Audio capture is a small state machine in
 * processEvent, whose worker threads tick once a second and post timer updates through Handlers.
 */
package com.normebex.mytime.sdk.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normebex.mytime.mobile.exception.MyTimeRestAPIRequestException;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.ConversationData;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.LiveChatMessageFromUser;
import com.normebex.mytime.mobile.model.LiveChatMessageToUser;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.mobile.model.MessageData;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.ConversationAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.common.SDKConfig;
import com.normebex.mytime.sdk.common.Utility;
import com.normebex.mytime.sdk.intent.ScreenStateReceiver;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.model.LiveChatMessageProcessor;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.service.ActiveConversationService;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.task.AbstractNetworkRequestAsyncTask;
import com.normebex.mytime.sdk.task.NewConversationTask;
import com.normebex.mytime.sdk.task.RetrieveConversationTask;
import com.normebex.mytime.sdk.task.RetrieveUnreadConversationMessagesTask;
import com.normebex.mytime.sdk.task.SendMessageTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its MediaPlayer's completion callback, as a push-notification listener and as an
 * active-conversation monitor. The last two are registered in onResume and removed in onPause, so
 * the screen reacts to them only while it is in the foreground.
 */
public class LiveChatActivity extends MyTimeActivity  implements MediaPlayer.OnCompletionListener, NotificationReceiver.NotificationIntentListener, ActiveConversationService.ActiveLiveChatConversationMonitorInterface {
	protected static final String TAG = LiveChatActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells a camera result from
	 * a gallery pick only by comparing against these two values, so they must stay distinct.
	 */
	private static final int REQUEST_CODE_CAMERA_PIC  = 1337;
	private static final int REQUEST_CODE_IMAGE_GALLERY  = 0;
	private MediaPlayer mediaPlayer;

	/**
	 * Built in onCreate over messageList; every listener that appends to the list then calls
	 * notifyDataSetChanged on it so the rows are redrawn.
	 */
	protected ConversationAdapter conversationAdapter; 
	/**
	 * Worker threads that tick once a second during playback and recording; the matching stop
	 * method interrupts and joins each one, then sets it to null.
	 */
	private Thread playbackThread, audioRecordingThread;
	/**
	 * Created on the main thread inside playAudioRecording and startRecordingAudio, so the worker
	 * threads can post timer and progress updates to views, which may only be changed on that
	 * thread.
	 */
	private Handler playbackHandler, audioRecordingHandler;
	private MediaRecorder mediaRecorder;

	/**
	 * Set in processConversation and null until a conversation is loaded; the GUID targets sends,
	 * unread polls and notification matching, while state data and subject are copied into every
	 * outgoing message.
	 */
	protected String currentConversationGuid, currentStateData, currentSubject;

	/**
	 * Both flags are volatile because worker threads read them in their loop conditions while the
	 * main thread clears them to end those loops.
	 */
	private volatile boolean playingAudio = false;
	private volatile boolean recordingAudio = false;

	/**
	 * Whole seconds counted during playback and during the current recording; secondsRecorded also
	 * bounds how many ticks playback runs, and initRecordingAudio resets it to 0.
	 */
	private int playbackRecording = 0;
	private int secondsRecorded = 0;

	protected ListView listView;
	
	/**
	 * Overwritten in onCreate from a string resource parsed as an integer; it is also the progress
	 * bar maximum while recording.
	 */
	protected int maxRecordTime = 180; // seconds - default 3 minutes
	
	/**
	 * One fixed file reused for every recording, so each recording replaces the last, and both
	 * playback and audio sends read whatever was recorded most recently.
	 */
	private String audioRecordFileName; // in the app's own cache, set in onCreate()
	
	/**
	 * Messages in the chat list
	 */
	protected List<ChatMessage> messageList = new ArrayList<ChatMessage>();

	/**
	 * Polling bookkeeping: startTime is set in onResume, timeInMilliseconds is the time since then
	 * as of the last tick, timeSwapBuff adds it up across pauses, and updatedTime is their sum.
	 */
	private long startTime = 0L;
	private Handler timerHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	/**
	 * Formats outgoing timestamps with a literal Z; onCreate sets the UTC zone on it, without
	 * which the Z would label local time.
	 */
	protected final SimpleDateFormat sdfZulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/**
	 * Current step of the audio state machine; processEvent drives it, and stopRecordingAudio and
	 * showAudioTabContent also set it directly.
	 */
	private RecordingStateType recordingState = RecordingStateType.INIT;

	/**
	 * Registers for screen on and off broadcasts; onDestroy unregisters the same receiver, which
	 * relies on this having run during onCreate.
	 */
	protected void initializeScreenStateReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenStateReceiver);
		// Releases any MediaPlayer and joins the playback thread so no tick is posted after the
		// activity is gone.
		stopAudioPlayback();
	}
	
	/**
	 * Initialised with the instance, so it exists before onCreate registers it; its isScreenOn
	 * flag is logged in handleNotification.
	 */
	private ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
	
    /**
     * Handles the server reply to every send. The reply's state data replaces the shared runtime
     * copy, then the user's echoed messages and any agent messages in it are appended, in that
     * order, and the list scrolls to its last row.
     */
    private SendMessageTask.SendMessageTaskListener sendMessageTaskListener = new SendMessageTask.SendMessageTaskListener() {

		@Override
		public void handleMessageEvent(LiveChatMessage message) {
			MyTimeRuntimeData.getInstance().setStateData(message.getConversationData().getStateData()); // just in case
			LiveChatMessageFromUser[] messagesFromUser = message.getMessagesFromUser();
			if ( messagesFromUser != null && messagesFromUser.length > 0 ) {
				for ( LiveChatMessageFromUser msg : messagesFromUser ) {
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(msg));
					conversationAdapter.notifyDataSetChanged();
					// The echoed text equal to what the header End chat button sends closes the
					// screen, but only once that text has come back from the server.
					if ("End chat".equals(msg.getMessageText())){
						finish();
					}
				}
				
			}

			LiveChatMessageToUser[] messagesToUser = message.getMessagesToUser();
			if ( messagesToUser != null && messagesToUser.length > 0 ) {
				for ( LiveChatMessageToUser msg : messagesToUser ) {
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(msg));
					conversationAdapter.notifyDataSetChanged();
				}
			}
			// On KitKat and earlier the list jumps straight to the last row; newer versions scroll
			// to it smoothly.
			if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
				listView.setSelection( messageList.size() - 1);
			else
				listView.smoothScrollToPosition( messageList.size() - 1);
        }
    };

    /**
     * Handles unread messages fetched by polling or after a matching notification; each message
     * gets its own analytics event and is appended, and the adapter is refreshed once after the
     * loop.
     */
    private RetrieveUnreadConversationMessagesTask.RetrieveUnreadConversationMessagesTaskListener retrieveUnreadConversationMessagesTaskListener = new RetrieveUnreadConversationMessagesTask.RetrieveUnreadConversationMessagesTaskListener() {

		@Override
		public void handleEvent(Conversation conversation) {
			if ( conversation != null && conversation.getMessages() != null && conversation.getMessages().length > 0 ) {
				for ( Message message : conversation.getMessages() ) {
					
        			// for analytics tracking
					HashMap<String, String> eventMap = new HashMap<String, String>();
    				eventMap.put("Source", "Conversation");
    				eventMap.put("Conversation ID", currentConversationGuid);
    				eventMap.put("Category", "Communication");
    				eventMap.put("Event", "Message Agent");
					// MIME groups: text/plain gives Text, the four audio types give Voice, the
					// four image types give Photo. Any other type leaves no Message key, so the
					// event is logged instead of broadcast, yet the message is still added to the
					// list.
					if ( message.getMimeType().equals("text/plain") ) {
						eventMap.put("Message", "Text");
					} else if ( message.getMimeType().equals("audio/m4a") || message.getMimeType().equals("audio/wav") || message.getMimeType().equals("audio/mp4") || message.getMimeType().equals("audio/plain")) {
						eventMap.put("Message", "Voice");
					} else if ( message.getMimeType().equals("image/png") || message.getMimeType().equals("image/bmp") || message.getMimeType().equals("image/jpeg") || message.getMimeType().equals("image/gif") ) {
						eventMap.put("Message", "Photo");
					}
					if(!eventMap.containsKey("Message")){
						Log.e(TAG, "Could not determine if audio or voice or text: " + message.getMimeType());
					} else {
						EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);
					}
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
				}
				conversationAdapter.notifyDataSetChanged();
				if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
					listView.setSelection( messageList.size() - 1);
				else
					listView.smoothScrollToPosition( messageList.size() - 1);
			}
		}
    };
    
    /**
     * Does nothing until processConversation has set the GUID, so polls that fire before the
     * conversation loads are skipped.
     */
    private void requestUnreadMessages() {
    	if ( currentConversationGuid != null ) {
    		new RetrieveUnreadConversationMessagesTask(LiveChatActivity.this)
    			.setRetrieveUnreadConversationMessagesTaskListener(retrieveUnreadConversationMessagesTaskListener).execute(currentConversationGuid);
    	}
    }

	/**
	 * The cache file path and the UTC zone are set first, before anything can record or timestamp.
	 * The conversation comes from the first intent extra present, in this order: a serialized
	 * Conversation, a conversation id, an inbox conversation id; with none, a new one is
	 * requested. The task routes call processConversation only after their network call returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioRecordFileName = getCacheDir().getAbsolutePath() + "/audiorecordtest.m4a";
		sdfZulu.setTimeZone(TimeZone.getTimeZone("UTC"));
		setContentView(R.layout.live_chat);
		setHeaderTitle(getResources().getString(R.string.mytime_conversation_label));
		// Broadcasts the stop event and sends the End chat text; the screen closes later, when
		// sendMessageTaskListener sees that text echoed back.
		setHeaderRightButton(getResources().getString(R.string.cs_sdk_end_chat), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// for analytics tracking
    			HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("Source", "Conversation");
				eventMap.put("Conversation ID", currentConversationGuid);
				eventMap.put("Category", "Interaction");
				eventMap.put("Event", "Conversation Stop");
				EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);
			
				sendTextMessage("End chat");
			}
		}, R.drawable.states_header_right_button);

		initializeScreenStateReceiver();
		
		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer,
		// which would abort onCreate.
		maxRecordTime = Integer.parseInt(getResources().getString(R.string.cs_sdk_audio_recording_max_time));
		
		listView = (ListView)findViewById(R.id.listView);
		// With TRANSCRIPT_MODE_NORMAL the list follows new rows only when its last row is already
		// visible; the explicit scrolls after each update cover the other case.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		conversationAdapter = new ConversationAdapter(this, R.id.listView, messageList, sdfZulu, new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.US));
		if ( listView != null )
			listView.setAdapter(conversationAdapter);
		EditText text = (EditText)findViewById(R.id.live_chat_text_field);
		
		// Extras are checked in order, so a payload wins over an id when both are present.
		if ( getIntent().hasExtra("CONVERSATION_INTENT_CONVERSATION_PAYLOAD") ) {
			Conversation conversation = (Conversation)getIntent().getSerializableExtra("CONVERSATION_INTENT_CONVERSATION_PAYLOAD");
			processConversation(conversation);
		} else if ( getIntent().hasExtra("CONVERSATION_INTENT_CONVERSATION_ID") ) {
			String convId = getIntent().getStringExtra("CONVERSATION_INTENT_CONVERSATION_ID");
			// A null or empty id returns from onCreate at once, which also skips hiding the
			// disabled photo and voice tabs below.
			if ( convId == null || convId.equals("") ) {
				return;
			}
			new RetrieveConversationTask(LiveChatActivity.this)
			.setRetrieveConversationTaskEventListener(new RetrieveConversationTask.RetrieveConversationTaskEventListener () {

				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(convId);
		} else if ( getIntent().hasExtra("CONVERSATION_INTENT_FROM_INBOX_CONVERSATION_ID") ) {
			String convId = getIntent().getStringExtra("CONVERSATION_INTENT_FROM_INBOX_CONVERSATION_ID");
			if ( convId == null || convId.equals("") ) {
				return;
			}
			new RetrieveConversationTask(LiveChatActivity.this)
			.setRetrieveConversationTaskEventListener(new RetrieveConversationTask.RetrieveConversationTaskEventListener () {

				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(convId);
		} else {

			// No extras: a new conversation is created on the server. A result gets a Conversation
			// Start event before being shown; a null result is only logged and the list stays
			// empty.
			new NewConversationTask(LiveChatActivity.this).setNewConversationTaskListener(new NewConversationTask.NewConversationTaskListener() {

				@Override
				public void handleEvent(Conversation conversation) {
					if ( conversation != null ) {
		
						 // for analytics tracking
						HashMap<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("Source",
								"Conversation");
						eventMap.put(
								"Conversation ID", conversation
										.getConversationGuid());
						eventMap.put("Category",
								"Communication");
						eventMap.put("Event",
								"Conversation Start");
						EventBroadcastService.broadcast(
								LiveChatActivity.this, eventMap);
						processConversation(conversation); 
					} else {
						Log.d(TAG, "No conversation returned.");
					}
				}

			}).execute();
		}
		
		// SDKConfig flags hide the photo and voice tab headers when those message kinds are turned
		// off.
		if ( !SDKConfig.mytimeMsgPhotoEnabled ) {
			((LinearLayout)findViewById(R.id.tab_header_chat_photo)).setVisibility(View.GONE);
		}
		if ( !SDKConfig.mytimeMsgVoiceEnabled ) {
			((LinearLayout)findViewById(R.id.tab_header_chat_audio)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Registers both listeners; when notifications are disabled it records the start time and
	 * schedules the first poll 10000 ms later, and each poll then reschedules itself.
	 */
	public void onResume() {
		super.onResume();
		NotificationReceiver.addNotificationIntentListener(this);
		ActiveConversationService.register(this);
		if (!MyTimeRuntimeData.getInstance().getNotificiationEnabled()) {
			startTime = SystemClock.uptimeMillis();
			timerHandler.postDelayed(updateTimerThread, 10000);
		}
	}

	/**
	 * Mirrors onResume: removes both listeners, stops an active recording so the recorder is
	 * released, adds up the timer, cancels any pending poll and stops adapter playback.
	 */
	public void onPause() {
		NotificationReceiver.removeNotificationIntentListener(this);
		ActiveConversationService.unregister(this);
		
		super.onPause();
		if ( recordingState == RecordingStateType.RECORDING ) {
			stopRecordingAudio();
		}
		if (!MyTimeRuntimeData.getInstance().getNotificiationEnabled()) {
			// timeInMilliseconds only changes on a tick. Resuming, ticking at 10 s and 20 s, then
			// pausing at 25 s adds 20000 here, not 25000.
			timeSwapBuff += timeInMilliseconds;
			try {
				timerHandler.removeCallbacks(updateTimerThread);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		conversationAdapter.stopAudioPlayback();
	}

	// Stops any recording and broadcasts the conversation exit event
	public void onBackPressed() {
		if (recordingState == RecordingStateType.RECORDING) {
			stopRecordingAudio();
		}
		
		HashMap<String, String> eventMap = new HashMap<String, String>(); 
		eventMap.put("Source", "Conversation");
		eventMap.put("Conversation ID", currentConversationGuid);
		eventMap.put("Category", "Navigation");
		eventMap.put("Event", "Conversation Exit");
		EventBroadcastService.broadcast(this, eventMap);
		super.onBackPressed();
		
	}

	/**
	 * Runs on the main thread through timerHandler. Each run polls for unread messages and updates
	 * the elapsed-time fields, and reposts itself 10000 ms later only while notifications stay
	 * disabled.
	 */
	private Runnable updateTimerThread = new Runnable() {
		public void run() {
			requestUnreadMessages();
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

			updatedTime = timeSwapBuff + timeInMilliseconds;

			// For updatedTime 125400: secs 125, minutes 2, seconds 5, millis 400.
			int secs = (int) (updatedTime / 1000);
			int minutes = secs / 60;
			int seconds = secs % 60;
			int millis = (int) (updatedTime % 1000);

			if (!MyTimeRuntimeData.getInstance().getNotificiationEnabled()) {
				timerHandler.postDelayed(this, 10000);
			}
		}
	};
	
	protected void processConversation(Conversation conversation) {
		if ( conversation == null ) { // abort if no conversation returned by server
			finish();
			return;
		}
        // save the current state data for subsequent message exchange
        MyTimeRuntimeData.getInstance().setStateData(conversation == null ? null : conversation.getStateData());
		// These three fields feed every message built by the create*MessageFromUser methods.
		currentConversationGuid = conversation.getConversationGuid();
		currentStateData = conversation.getStateData();
		currentSubject = conversation.getSubject();
		// Messages are appended after any rows already shown; getMessages must not return null
		// here, as the loop has no check.
		for ( Message message: conversation.getMessages() ) {
				messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
		}
    	conversationAdapter.notifyDataSetChanged();
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
			listView.setSelection( messageList.size() - 1);
		else
			listView.smoothScrollToPosition( messageList.size() - 1);
		if ( conversation.getUserState().equals("term") ) { // terminated conversation, don't let them send messages anymore
			// Hides both the input area and the header button that ends the chat.
			findViewById(R.id.userInputLayoutLiveChat).setVisibility(View.GONE);
			setRightButtonVisibility(View.GONE);
		}
		
	}
	
	// for sending photos from the camera or the gallery
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
		Log.d(TAG, "onActivityResult()- requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "post super() onActivityResult()- requestCode: " + requestCode);
        // Camera path: the Bitmap in the data extra is compressed to JPEG, Base64-encoded, wrapped
        // by createImageMessageFromUser, announced with a Photo event and sent.
        if (requestCode == REQUEST_CODE_CAMERA_PIC) {
			Log.d(TAG, "onActivityResult()- requestCode: REQUEST_CODE_CAMERA_PIC " + requestCode);
			if (resultCode == RESULT_OK) {
	            // ACTION_IMAGE_CAPTURE with no output URI returns only a small thumbnail Bitmap in
	            // this extra, so that thumbnail is what gets sent.
	            Bitmap image = (Bitmap) data.getExtras().get("data");
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            // Quality 25 of 100 keeps the payload small; Base64 then grows it by about 4/3, so
	            // a 30000-byte JPEG becomes 40000 characters plus the line breaks Base64.DEFAULT
	            // inserts.
	            image.compress(Bitmap.CompressFormat.JPEG, 25, baos);
	            String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	            LiveChatMessage message = createImageMessageFromUser(encoded);
	            
	            // for analytics tracking
	            HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("Source", "Conversation");
				eventMap.put("Conversation ID", currentConversationGuid);
				eventMap.put("Category", "Communication");
				eventMap.put("Event", "Message User");
				eventMap.put("Message", "Photo");
				EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);
	            
	            // send the message to the server
	            new SendMessageTask(this).setListener(sendMessageTaskListener).execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), currentConversationGuid);
			} else {
				Toast.makeText(this, "No picture taken.", Toast.LENGTH_LONG).show();
				 Log.d(TAG, "onActivityResult() NOT OK - requestCode: REQUEST_CODE_CAMERA_PIC " + requestCode);
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_GALLERY) {
			Log.d(TAG, "onActivityResult()- requestCode: REQUEST_CODE_IMAGE_GALLERY " + requestCode);
			if (resultCode == RESULT_OK) {
				Uri targetUri = data.getData();
				Bitmap bitmap;
				try {
					InputStream in = getContentResolver().openInputStream(targetUri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
		            String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		            LiveChatMessage message = createImageMessageFromUser(encoded);
		            
		            // for analytics tracking
		            HashMap<String, String> eventMap = new HashMap<String, String>();
					eventMap.put("Source", "Conversation");
					eventMap.put("Conversation ID", currentConversationGuid);
					eventMap.put("Category", "Communication");
					eventMap.put("Event", "Message User");
					eventMap.put("Message", "Photo");
					EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);

		            // send the message to the server
		            new SendMessageTask(this).setListener(sendMessageTaskListener).execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), currentConversationGuid);
				} catch (Throwable e) {
					MyTimeRuntimeData.getInstance().setLiveChatLastChosenImage(null);
					Log.e(TAG, "Error retrieving image: " + e);
				}
				// Logs the runtime's last chosen image, which this method itself only ever sets to
				// null.
				Log.d(TAG, "gallery image: " + MyTimeRuntimeData.getInstance().getLiveChatLastChosenImage());
			} else {
				Toast.makeText(this, "No photo selected.", Toast.LENGTH_LONG).show();
				 Log.d(TAG, "onActivityResult() NOT OK - requestCode: REQUEST_CODE_IMAGE_GALLERY " + requestCode);
			}
		}
    }
	
	/**
	 * Reads the recorded file into the message, which also stops playback, then broadcasts and
	 * sends. SEND_BUTTON then returns the state machine to INIT; the file's bytes are already
	 * encoded into the message by then.
	 */
	public void sendAudioRecording(View v) {
		Log.d(TAG, "sendAudioRecording ... ");
    	LiveChatMessage message = createAudioMessageFromUser();
    	// for analytics tracking
        HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("Source", "Conversation");
		eventMap.put("Conversation ID", currentConversationGuid);
		eventMap.put("Category", "Communication");
		eventMap.put("Event", "Message User");
		eventMap.put("Message", "Voice");
		EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);
    	
        // send the message to the server
    	new SendMessageTask(this).setListener(sendMessageTaskListener).execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), currentConversationGuid);
		processEvent(RecordingEventType.SEND_BUTTON);
	}
	
	/**
	 * Opens the system image picker; the chosen image returns to onActivityResult under
	 * REQUEST_CODE_IMAGE_GALLERY.
	 */
	public void sendToPhotoGallery(View v) {
		Log.d(TAG, "Sending to photo gallery");
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_GALLERY);
	}
	
	/**
	 * Starts the camera only if the device reports a camera feature; otherwise a toast is shown.
	 */
	public void sendToCamera(View v) {
		if ( isCameraPresent(this) ) {
			Log.d(TAG, "sendToCamera using requestCode " + REQUEST_CODE_CAMERA_PIC);
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_PIC);
		} else {
			Toast.makeText(this, "Camera not found.", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Called when playback reaches the end; if still marked as playing, stopAudioPlayback restores
	 * the play button, releases the player and joins the tick thread.
	 */
	public void onCompletion(MediaPlayer mp) {
		if ( playingAudio )
			stopAudioPlayback();
		playingAudio = false;
	}
	
	/**
	 * INIT shows the record button, RECORDING captures into the cache file, PLAYBACK holds a
	 * finished recording that can be played, cancelled or sent.
	 */
	private enum RecordingStateType {
		INIT,
		RECORDING, 
		PLAYBACK, 
	}
	
	/**
	 * PLAY_BUTTON stands for the one round button whatever its current icon, so it also starts
	 * recording from INIT.
	 */
	private enum RecordingEventType {
		PLAY_BUTTON,
		STOP_BUTTON,
		CANCEL_BUTTON,
		SEND_BUTTON,
	}
	
	
	/**
	 * Transition table: INIT with PLAY starts recording; RECORDING with STOP or PLAY stops it and
	 * moves to PLAYBACK; PLAYBACK with CANCEL or SEND resets to INIT, with STOP stops playback and
	 * with PLAY plays the file, both staying in PLAYBACK. Every other pair is ignored.
	 */
	protected void processEvent(RecordingEventType event) {
		switch ( recordingState ) {
			case INIT:
				switch ( event ) {
					case PLAY_BUTTON:
						// The state is set before startRecordingAudio, so if that fails its catch
						// calls stopRecordingAudio, which moves it on to PLAYBACK.
						recordingState = RecordingStateType.RECORDING;
						startRecordingAudio();
						break;
				}
				break;
			case RECORDING:
				switch ( event ) {
					case STOP_BUTTON:
					case PLAY_BUTTON:
						recordingState = RecordingStateType.PLAYBACK;
						stopRecordingAudio();
						break;
				}
				break;
			case PLAYBACK: 
				switch ( event ) {
					case CANCEL_BUTTON:
					case SEND_BUTTON:
						recordingState = RecordingStateType.INIT;
						initRecordingAudio(); 
						break;
					case STOP_BUTTON:
						stopAudioPlayback();
						break;
					case PLAY_BUTTON:
						playAudioRecording();
						break;
				}
				break;
		}
		
	}
		
	/**
	 * Restores the audio tab to its starting look: record icon, cancel and send hidden, empty
	 * progress and 00:00. Zeroing secondsRecorded makes the next recording count from 0.
	 */
	protected void initRecordingAudio() {
		 
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_recordd);
		 recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio(v);
			}
		});
		 
		 TextView cancelText = (TextView)findViewById(R.id.live_chat_cancel_button);
		 cancelText.setVisibility(View.GONE);
		 
		 TextView sendText = (TextView)findViewById(R.id.live_chat_send_button);
		 sendText.setVisibility(View.GONE);
		 
	     ProgressBar progressBar = (ProgressBar)findViewById(R.id.live_chat_progressBar);
		 progressBar.setProgress(0);
		 
		 TextView textTimer = (TextView)findViewById(R.id.live_chat_text_timer);
		 textTimer.setText("00:00");
		 
		 secondsRecorded = 0;
		 
	}
	
	private boolean isCameraPresent(Context context) {
	    return context.getPackageManager()
	            .hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	private boolean isMicrophonePresent(Context context) {
	    return context.getPackageManager()
	            .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}
	
	/**
	 * Entry point of the record button; requires the microphone feature before feeding PLAY_BUTTON
	 * to the state machine.
	 */
	public void recordAudio(View v) {
		if ( isMicrophonePresent(this) ) {
			processEvent(RecordingEventType.PLAY_BUTTON);
		} else {
			Toast.makeText(this, "No microphone present.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Switches the button to stop and hides cancel and send (INVISIBLE keeps their layout space),
	 * plays the cache file and starts a one-second tick thread for the timer.
	 */
	protected void playAudioRecording() {
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_stop);
		 recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playingAudio = false;
				processEvent(RecordingEventType.STOP_BUTTON);
			}
		});
		 
		 TextView cancelText = (TextView)findViewById(R.id.live_chat_cancel_button);
		 cancelText.setVisibility(View.INVISIBLE);
		 
		 TextView sendText = (TextView)findViewById(R.id.live_chat_send_button);
		 sendText.setVisibility(View.INVISIBLE);

		 final ProgressBar progressBar = (ProgressBar)findViewById(R.id.live_chat_progressBar);
	     progressBar.setProgress(0);
	     
	     final TextView textTimer = (TextView)findViewById(R.id.live_chat_text_timer);
		 textTimer.setText("00:00");
		 
        playingAudio = true;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioRecordFileName);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
            
            playbackRecording = 0;
            playbackHandler = new Handler();
            playbackThread = new Thread(new Runnable() {
            	@Override
            	 public void run() {
					// Pre-increment bounds the ticks: with secondsRecorded 5, playbackRecording
					// takes 1 to 4, each after a one-second sleep, and the loop ends when it
					// reaches 5, so the timer stops at 00:04.
					while ( ++playbackRecording < secondsRecorded && playingAudio ) {
						try {
							Thread.sleep(1000);
							playbackHandler.post(new Runnable() {
								@Override
							    public void run() {
									progressBar.setProgress(playbackRecording);
									// A count of 75 gives minutes 1 and seconds 15, shown as
									// 01:15; 42 gives 00:42.
									int minutes = (playbackRecording/60);
									int seconds = playbackRecording;
									if ( minutes > 0 )
										seconds = playbackRecording % 60;
									String time = String.format("%02d", minutes);
									time = time + ":" + String.format("%02d", seconds);
									textTimer.setText(time);
							}});
	                    } catch (InterruptedException e) {
							Log.e(TAG, "Error updating progressBar: " + e);
	                    }
	                }
	            }
	        });
            playbackThread.start();
		} catch ( Throwable e ) {
			Log.e(TAG, "playAudioRecording() failed: " + e);
			stopAudioPlayback();
		}
		
	}
	
	/**
	 * Order matters: the state moves to PLAYBACK, the recorder is stopped and released, the flag
	 * is cleared, then the tick thread is interrupted and joined so no tick lands after the UI
	 * switches to play with cancel and send shown.
	 */
	protected void stopRecordingAudio() {
		recordingState = RecordingStateType.PLAYBACK;
		if ( mediaRecorder != null ) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
		}
		
	    recordingAudio = false;
	    if ( audioRecordingThread != null ) {
	    	audioRecordingThread.interrupt();
	    	try {
	    		audioRecordingThread.join();
	    	} catch (InterruptedException e) {
				Log.e(TAG, "Error waiting for audioThread: " + e);
	    	}
	    }
	    audioRecordingThread = null;
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_play);
		 recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processEvent(RecordingEventType.PLAY_BUTTON);
			}
		});
		 
		 TextView cancelText = (TextView)findViewById(R.id.live_chat_cancel_button);
		 cancelText.setVisibility(View.VISIBLE);
		 
		 TextView sendText = (TextView)findViewById(R.id.live_chat_send_button);
		 sendText.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Called on user stop, on completion, on destroy and before an audio send. The flag is cleared
	 * first so the interrupted tick thread exits its loop, then the player is released and the
	 * thread joined.
	 */
	protected void stopAudioPlayback() {
		playingAudio = false;
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_play);
		 recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processEvent(RecordingEventType.PLAY_BUTTON);
			}
		});
		 
		 TextView cancelText = (TextView)findViewById(R.id.live_chat_cancel_button);
		 cancelText.setVisibility(View.VISIBLE);
		 TextView sendText = (TextView)findViewById(R.id.live_chat_send_button);
		 sendText.setVisibility(View.VISIBLE);
		if ( mediaPlayer != null )
			mediaPlayer.release();
		mediaPlayer = null;
		if ( playbackThread != null ) {
	    	playbackThread.interrupt();
	    	try {
	    		playbackThread.join();
	    	} catch (InterruptedException e) {
				Log.e(TAG, "Error waiting for playbackThread: " + e);
	    	}
		}
		playbackThread = null;
	}
	
	/**
	 * Configures the recorder in the order it accepts: source, container, output file, then
	 * encoder; the result is mono AAC in MPEG-4 at 16000 bps and 8000 Hz, written to the cache
	 * file.
	 */
	protected void startRecordingAudio() {
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_stop);
		 
		 final ProgressBar progressBar = (ProgressBar)findViewById(R.id.live_chat_progressBar);
		 progressBar.setIndeterminate(false);

		 final TextView textTimer = (TextView)findViewById(R.id.live_chat_text_timer);
		 
        try {
    		mediaRecorder = new MediaRecorder();
    		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    		mediaRecorder.setOutputFile(audioRecordFileName);
    		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    		mediaRecorder.setAudioChannels(1);
    		mediaRecorder.setAudioEncodingBitRate(16000);
    		mediaRecorder.setAudioSamplingRate(8000); 
    		mediaRecorder.prepare();
    		mediaRecorder.start();
    		recordingAudio = true;
    		// The progress maximum is set in seconds, matching the per-second counter.
    		progressBar.setMax(maxRecordTime);
    		audioRecordingHandler = new Handler();
    		audioRecordingThread = new Thread(new Runnable() {
            	@Override
            	 public void run() {
					// secondsRecorded starts at 0. With maxRecordTime 180 the ticks show 1 to 179,
					// and the loop ends when the counter reaches 180, after about 179 seconds.
					while ( ++secondsRecorded < maxRecordTime && recordingAudio ) {
						try {
							Thread.sleep(1000);
							audioRecordingHandler.post(new Runnable() {
								@Override
							    public void run() {
									progressBar.setProgress(secondsRecorded);
									int minutes = (secondsRecorded/60);
									int seconds = secondsRecorded;
									if ( minutes > 0 )
										seconds = secondsRecorded % 60;
									String time = String.format("%02d", minutes);
									time = time + ":" + String.format("%02d", seconds);
									textTimer.setText(time);
							}});
	                    } catch (InterruptedException e) {
							Log.e(TAG, "Error updating progressBar: " + e);
	                    }
	                }
					if ( recordingAudio ) { // the maximum recording time is up
						// Posted to the main thread because stopRecordingAudio changes views and
						// joins this very thread; calling it from here would have the thread wait
						// on itself.
						audioRecordingHandler.post(new Runnable() {
							@Override
							public void run() {
								processEvent(RecordingEventType.STOP_BUTTON);
							}});
					}
	            }
	        });
    		audioRecordingThread.start();
        } catch ( Throwable e ) {
           	Log.e(TAG, "Audio capture: " + e);
           	if ( mediaRecorder != null ) {
           		mediaRecorder.release(); // not recording: nothing to stop
           		mediaRecorder = null;
           	}
           	// Leaves the screen as after a normal stop: state PLAYBACK with play, cancel and send
           	// shown.
           	stopRecordingAudio();
        }
		
	}
	
	/**
	 * Stops an active recording first, since the audio controls are about to be hidden, then
	 * selects the photo tab and hides the keyboard.
	 */
	public void showPhotoTabContent(View v) {
		if ( recordingState == RecordingStateType.RECORDING )
			stopRecordingAudio();
		// select header
		((LinearLayout)findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.drawable.bg_tab_selected);
		((LinearLayout)findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.color.chat_tab_header_bg);
		// show content
		findViewById(R.id.live_chat_text_content).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.live_chat_audio_content)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.live_chat_photo_content)).setVisibility(View.VISIBLE);
		
		// hide keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		hideKeyboard(v);
	}
	
	/**
	 * Stops an active recording, shows the text panel and clears the field, so any draft is
	 * discarded. The keyboard is requested 50 ms later, once the panel has been made visible.
	 */
	public void showTextTabContent(View v) {
		if ( recordingState == RecordingStateType.RECORDING )
			stopRecordingAudio();
		// select header
		((LinearLayout)findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.drawable.bg_tab_selected);
		// show content
		((LinearLayout)findViewById(R.id.live_chat_photo_content)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.live_chat_audio_content)).setVisibility(View.GONE);
		findViewById(R.id.live_chat_text_content).setVisibility(View.VISIBLE);
		
		// show keyboard
        final EditText liveChatEditText = (EditText)findViewById(R.id.live_chat_text_field);
        liveChatEditText.setText("");
        liveChatEditText.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(liveChatEditText, 0);
                liveChatEditText.setText("");
                liveChatEditText.requestFocus();
            }
        }, 50);
        liveChatEditText.requestFocus();
		
	}
	
	/**
	 * Used by the End chat button with fixed text; unlike the view handler below, it does no blank
	 * check.
	 */
	protected void sendTextMessage(String textMessage) {
		LiveChatMessage message = createTextMessageFromUser(textMessage);
		
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("Source", "Conversation");
		eventMap.put("Conversation ID", currentConversationGuid);
		eventMap.put("Category", "Communication");
		eventMap.put("Event", "Message User");
		eventMap.put("Message", "Text");
		EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);
	
		new SendMessageTask(this).setListener(sendMessageTaskListener).execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), currentConversationGuid);
	}
	
	/**
	 * Rejects an empty or whitespace-only entry with a toast. The field is cleared as soon as the
	 * send task starts, not when the server replies.
	 */
	public void sendTextMessage(View v) {
		EditText liveChatEditText = (EditText)findViewById(R.id.live_chat_text_field);
		if ( liveChatEditText.getText() == null || StringUtils.isBlank(liveChatEditText.getText().toString()) ) {
			Toast.makeText(this, "Please make an entry.", Toast.LENGTH_SHORT).show();
		} else {
			LiveChatMessage message = createTextMessageFromUser(liveChatEditText.getText().toString());
			
			HashMap<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("Source", "Conversation");
			eventMap.put("Conversation ID", currentConversationGuid);
			eventMap.put("Category", "Communication");
			eventMap.put("Event", "Message User");
			eventMap.put("Message", "Text");
			EventBroadcastService.broadcast(LiveChatActivity.this, eventMap);

			new SendMessageTask(this).setListener(sendMessageTaskListener).execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), currentConversationGuid);
			liveChatEditText.setText("");
		}
	}

	/**
	 * Builds a single-item message with userState app2agent, locale en-US, no message data and a
	 * UTC timestamp from sdfZulu; subject and state data come from the fields set in
	 * processConversation.
	 */
	protected LiveChatMessage createTextMessageFromUser(String messageText) {
		LiveChatMessage message = new LiveChatMessage();
		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(currentStateData);
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);
		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("text/plain");
		messagesFromUser.setLocale("en-US");
		messagesFromUser.setMessageText(messageText);
        messagesFromUser.setGeoLocation(null);
        messagesFromUser.setEncrypted("0");
        messagesFromUser.setMessageData(null);
        messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
        message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
        return message;
	}
	
	/**
	 * Same envelope as a text message but typed image/jpeg, with the Base64 JPEG passed to
	 * createMessageDataToString instead of message text.
	 */
	protected LiveChatMessage createImageMessageFromUser(String encodedData) {
		LiveChatMessage message = new LiveChatMessage();
		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(currentStateData);
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);
		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("image/jpeg");
		messagesFromUser.setLocale("en-US");
		MessageData messageDataObj = new MessageData();
		messageDataObj.setEncodedData(encodedData);
        messagesFromUser.createMessageDataToString(messageDataObj);
        messagesFromUser.setGeoLocation(null);
        messagesFromUser.setEncrypted("0");
        messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
        message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
        return message;
	}
	
	/**
	 * Same envelope typed audio/mp4. Playback is stopped before the cache file is read; if reading
	 * or encoding fails, the error is logged and the message is still built and returned without
	 * encoded data.
	 */
	protected LiveChatMessage createAudioMessageFromUser() {
		LiveChatMessage message = new LiveChatMessage();
		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(currentStateData);
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);
		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("audio/mp4");
		messagesFromUser.setLocale("en-US");
		MessageData messageDataObj = new MessageData();
		File file = new File(audioRecordFileName);
		try {
			stopAudioPlayback();
			// Base64.DEFAULT turns every 3 bytes into 4 characters and adds line breaks, so the
			// payload grows by about a third.
			String encoded = Base64.encodeToString(Utility.getFileBytes(file), Base64.DEFAULT);
			messageDataObj.setEncodedData(encoded);
		} catch ( Throwable t ) {
			Log.e(TAG, "Error sending audio: " + t);
		}
        messagesFromUser.createMessageDataToString(messageDataObj);
        messagesFromUser.setGeoLocation(null);
        messagesFromUser.setEncrypted("0");
        messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
        message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
        return message;
	}
	
	/**
	 * Selects the audio tab, hides the keyboard and resets the state machine to INIT with the
	 * record controls, so a finished but unsent recording's controls are cleared; the file stays
	 * until the next recording overwrites it.
	 */
	public void showAudioTabContent(View v) {
		// select header
		((LinearLayout)findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.drawable.bg_tab_selected);
		((LinearLayout)findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.color.chat_tab_header_bg);
		// show content
		((LinearLayout)findViewById(R.id.live_chat_photo_content)).setVisibility(View.GONE);
		findViewById(R.id.live_chat_text_content).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.live_chat_audio_content)).setVisibility(View.VISIBLE);
		// hide keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		hideKeyboard(v);
		
		recordingState = RecordingStateType.INIT;
		initRecordingAudio();
		
	}

	/**
	 * Needs a view attached to the window, since the keyboard is hidden by that view's window
	 * token.
	 */
	protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Sets the button back to record, then feeds CANCEL_BUTTON; only in PLAYBACK does that reset
	 * the state to INIT and the rest of the audio UI, and in other states only the button changes.
	 */
	public void cancelAudioRecording(View v) {
		 ImageButton recordButton = (ImageButton)findViewById(R.id.live_chat_record_button);
		 recordButton.setBackgroundResource(R.drawable.btn_recordd);
		 recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio(v);
			}
		});
		processEvent(RecordingEventType.CANCEL_BUTTON);
	}

	/**
	 * Make tapping on any blank area in the screen deselect + hide keyboard
	 * 
	 * @param view the root of the views to set up
	 */
	public void setupUIToHideKeyboard(View view) {
		
		// Every view except an EditText and the send text button gets a touch listener that hides
		// the keyboard. Returning false lets the touch carry on to the view's own handling, and
		// any earlier touch listener on that view is replaced.
		if ( !(view instanceof EditText) && view.getId() != R.id.live_chat_send_text_btn ) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(v);
					return false;
				}
			});
		}

		// Walks the whole tree recursively, so calling this once on the root covers every
		// descendant.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUIToHideKeyboard(innerView);
			}
		}
	}

	/**
	 * Acts only on notifications for the open conversation, comparing GUIDs without regard to
	 * case; a null currentConversationGuid never matches. It fetches unread messages, removes the
	 * status bar notification and plays the default notification sound, whose errors are only
	 * logged.
	 */
	@Override
	public void handleNotification(Intent intent) {
		Log.d(TAG, "received notification - screen is on: " + ScreenStateReceiver.isScreenOn + " Received intent handleNotification()");
		String mtConversationGuidKey = getString(R.string.notification_conversation_guid_key);
		String convGuid = intent.getStringExtra(mtConversationGuidKey);

		if (intent != null	&& convGuid != null	&& convGuid.equalsIgnoreCase(currentConversationGuid)) {
			new RetrieveUnreadConversationMessagesTask(LiveChatActivity.this)
				.setRetrieveUnreadConversationMessagesTaskListener(retrieveUnreadConversationMessagesTaskListener)
				.execute(convGuid);
			
			// remove notification from the status bar
			Log.d(TAG, "Removing notification from status bar:");
			NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(AppConstants.NOTIFICATION_STATUS_BAR_KEY_NOTIFICATION_ID);
			
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				r.play();
			} catch (Throwable e) {
				Log.e(TAG, "" + e);
			}
			
		}
	}
	
	/**
	 * Fetches one message by the conversation and message GUIDs of params[0]; on failure it shows
	 * the stored error in an alert, and on success it does not add the message to the list.
	 */
	class RetrieveNotificationMessageAsyncTask extends AbstractNetworkRequestAsyncTask<NotificationMessage, Void, Message> {

		public RetrieveNotificationMessageAsyncTask(Activity ctx) {
			super(ctx);
		}

		@Override
		protected Message doNetworkRequestInBackground(NotificationMessage... params) {
			if ( isCancelled() ) {
				return null;
			}
			Log.d(TAG, "Sending notification message retrieval request");
			Message message = null;
			try {
				message = MyTimeRuntimeData.getInstance().getApi().sendNotificationMessageRetrievalRequest(MyTimeRuntimeData.getInstance().getSessionGuid(), params[0].getConversationGuid(), params[0].getMessageGuid());
			} catch (MyTimeRestAPIRequestException e) {
				// API errors are stored as status code, dash, status text; any other failure gets
				// a fixed numeric prefix and the exception text.
				errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
			} catch (Throwable t) {
				Log.e(TAG, "Error: " + t);
				errorMessage = " 99 - " + t.toString();
			}
			return message;
		}

		@Override
		protected void onPostNetworkRequestExecute(Message messageResponse) {
			if ( isCancelled() ) {
				return;
			}
			// Only the failure case is handled; a returned message is not shown by this task.
			if ( messageResponse == null && errorMessage != null ) {
				showAlertOk("Alert!", errorMessage);
			}
		}
	}

	/**
	 * Lets ActiveConversationService ask which conversation is open; null until
	 * processConversation has run.
	 */
	@Override
	public String getConversationGuid() {
		return currentConversationGuid;
	}
	
}
