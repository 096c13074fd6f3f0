/*
 * Drives a live customer-service chat screen: it shows the conversation, sends the user's text,
 * photo and audio messages, and pulls in new messages when a push notification for the same
 * conversation arrives. Outgoing messages go through SendMessageTask with the session and
 * conversation ids held by the MyTimeRuntimeData singleton. Each reply's state data is written
 * back to that singleton, and the returned messages are appended to messageList, which the
 * ConversationAdapter renders. Audio runs as a small state machine (INIT, RECORDING, PLAYBACK)
 * driven by processEvent, with one cache file written by MediaRecorder and read by MediaPlayer.
 * Background threads tick the progress bar once a second through a main-thread Handler. Initial
 * content comes from the fragment arguments: either a ready LiveChatMessage, or a conversation id
 * fetched with RetrieveConversationTask.
 */
package com.normebex.mytime.sdk.fragments;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.normebex.mytime.sdk.task.AbstractNetworkRequestAsyncTask;
import com.normebex.mytime.sdk.task.RetrieveConversationTask;
import com.normebex.mytime.sdk.task.RetrieveUnreadConversationMessagesTask;
import com.normebex.mytime.sdk.task.SendMessageTask;
import com.normebex.mytime.sdk.view.DialogOk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Implements OnCompletionListener so the media player can report the end of playback, and
 * NotificationListener so NotificationReceiver can deliver push alerts; it registers itself in
 * onCreateView and removes itself in onDetach. The lint suppression covers the SimpleDateFormat
 * instances built without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class LiveChatFragment extends MyTimeFragment implements MediaPlayer.OnCompletionListener, NotificationReceiver.NotificationListener {

    /**
     * Public tag under which hosts can add or find this fragment; TAG below holds the same text
     * but is used for logging.
     */
    public static final String FRAGMENT_TAG = "LiveChatFragment";

	protected static final String TAG = "LiveChatFragment";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them, so
	 * the two values must stay distinct.
	 */
	private static final int REQUEST_CODE_CAMERA_PIC = 1337;
	private static final int REQUEST_CODE_IMAGE_GALLERY = 0;

	/**
	 * Inflated layout; every view lookup in this class goes through it, so onCreateView must set
	 * it before any handler or tab method runs.
	 */
	private View rootView;
	private ActionBar actionBar;
	/**
	 * Captured when the menu is built or the item is selected, so that a terminated conversation
	 * can hide the end-chat item.
	 */
	private MenuItem endChatMenuItem;



	/**
	 * Written on the main thread and polled by the playback and recording progress threads as
	 * their loop-stop signal; volatile makes each change visible to those threads.
	 */
	private volatile boolean playingAudio = false;
	private volatile boolean recordingAudio = false;

	/* Audio recordings */
	private MediaPlayer mediaPlayer;
	private Handler playbackHandler;
	private Thread playbackThread;
	/**
	 * secondsRecorded counts up during recording and then serves as the upper bound for the
	 * playback ticks counted in playbackRecording; it returns to zero only in initRecordingAudio.
	 */
	private int playbackRecording = 0;
	private int secondsRecorded = 0;
	/**
	 * Recording limit in seconds, also used as the progress bar maximum; onCreateView replaces
	 * this default with the integer read from a string resource.
	 */
	protected int maxRecordTime = 180;
	private MediaRecorder mediaRecorder;
	private Handler audioRecordingHandler;
	private Thread audioRecordingThread;

	/**
	 * Each recording overwrites this same path, and both playback and the encoding of the audio
	 * message read it back.
	 */
	private String audioRecordFileName; // in the app's own cache, set in onCreateView()

	/**
	 * State variable
	 */
	private RecordingStateType recordingState = RecordingStateType.INIT;

	/**
	 * Error message
	 */
	private String errorMessage;


	/**
	 * Camera output location; the camera branch of onActivityResult reads the picture from here
	 * and treats null as no picture taken.
	 */
	private Uri tempImagePath = null;

	/**
	 * Main list of messages received from server
	 */
	protected List<ChatMessage> messageList = new ArrayList<ChatMessage>();
	/**
	 * Any code that appends to messageList must call notifyDataSetChanged on this adapter
	 * afterwards so the list view refreshes.
	 */
	protected ConversationAdapter conversationAdapter;

	/**
	 * handleNotification reads this receiver's static isScreenOn flag to decide whether to play an
	 * alert sound.
	 */
	private ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();

	/**
	 * Copied from the server data and echoed in the ConversationData of every outgoing message.
	 */
	protected String currentSubject;
	protected ListView listView;

	/**
	 * The pattern writes a literal Z, so onCreateView sets this formatter to UTC to make the
	 * output a true UTC stamp; it formats each createTstamp and is also passed to the adapter.
	 */
	protected final SimpleDateFormat sdfZulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Most recent task of each kind, kept so onStop can cancel them.
     */
    private RetrieveConversationTask retrieveConversationTask;
	private SendMessageTask sendMessageTask;
    private RetrieveUnreadConversationMessagesTask retrieveUnreadConversationMessagesTask;


	/**
	 * Listener for updated messages list
	 */
	private SendMessageTask.SendMessageTaskListener sendMessageTaskListener = new SendMessageTask.SendMessageTaskListener() {

		// Handles the server reply for every send in this class. The reply's state data replaces
		// the runtime copy so the next outgoing message carries it. The echoed user messages and
		// then any agent replies are appended, and the list scrolls to the last entry.
		@Override
		public void handleMessageEvent(LiveChatMessage message) {
			if (message != null && message.getConversationData() != null) {

				MyTimeRuntimeData.getInstance().setStateData(message.getConversationData().getStateData());

				LiveChatMessageFromUser[] messagesFromUser= message.getMessagesFromUser();
				if (messagesFromUser != null && messagesFromUser.length > 0) {
					for (LiveChatMessageFromUser msg: messagesFromUser) {
						messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(msg));
						conversationAdapter.notifyDataSetChanged();
						// Exact, case-sensitive match on the echoed text; when it equals "End
						// chat" the host activity finishes.
						if ("End chat".equals(msg.getMessageText()))	{
							getActivity().finish();
						}
					}
				}


				LiveChatMessageToUser[] messagesToUser = message.getMessagesToUser();
				if (messagesToUser != null && messagesToUser.length > 0) {
					for (LiveChatMessageToUser msg: messagesToUser) {
						messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(msg));
						conversationAdapter.notifyDataSetChanged();
					}
				}

				listView.smoothScrollToPosition(messageList.size()-1);

			}

			// Runs even when the reply is null, so the busy indicator shown before each send is
			// cleared.
			getActivity().setProgressBarIndeterminateVisibility(false);

		}
	};

	/**
	 * Receives the unread messages fetched after a push notification and appends them all before a
	 * single refresh and scroll; a null or empty conversation changes nothing.
	 */
	private RetrieveUnreadConversationMessagesTask.RetrieveUnreadConversationMessagesTaskListener retrieveUnreadConversationMessagesTaskListener = new RetrieveUnreadConversationMessagesTask.RetrieveUnreadConversationMessagesTaskListener() {

		@Override
		public void handleEvent(Conversation conversation) {
			if (conversation != null && conversation.getMessages() != null && conversation.getMessages().length > 0) {
				for (Message message : conversation.getMessages()) {
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
				}
				conversationAdapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(messageList.size() - 1);
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	};


	/**
	 * Builds the chat screen each time the view is created. Because setRetainInstance(true) is set
	 * below, the fragment object and its fields survive configuration changes while this method
	 * runs again for the new view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate ");
		// Fixed file name inside the cache directory, so only one recording exists at a time.
		audioRecordFileName = getActivity().getCacheDir().getAbsolutePath() + "/audiorecordtest.m4a";
		sdfZulu.setTimeZone(TimeZone.getTimeZone("UTC"));

		rootView = inflater.inflate(R.layout.live_chat_frag, container, false);

		// Hide the keyboard when views other than the input controls are touched.
		setupUIToHideKeyboard(rootView.findViewById(R.id.listViewLayout));

		// Register ScreenStateReceiver to monitor screen on/off events.
		initializeScreenStateReceiver();
		NotificationReceiver.addNotificationListener(this);

		// Integer.parseInt throws NumberFormatException if the resource text is not a plain
		// integer.
		maxRecordTime = Integer.parseInt(getResources().getString(R.string.cs_sdk_audio_recording_max_time));

		// set up the list view, list adapter, attach adapter
		listView = (ListView) rootView.findViewById(R.id.listView);
		// In normal transcript mode the list scrolls to new items only when it is already showing
		// the bottom.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// The adapter gets the UTC formatter for message timestamps and a US-locale display
		// format: full month name, day, year and 12-hour time with AM/PM.
		conversationAdapter = new ConversationAdapter(getActivity(), R.id.listView, messageList, sdfZulu, new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.US));

		if (listView != null) {
			listView.setAdapter(conversationAdapter);
		}

		EditText liveChatEditText = (EditText) rootView.findViewById(R.id.live_chat_text_field);

		if (liveChatEditText != null) {

			// send button event  (listener on EditText view for soft keyboard text submission)
			liveChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)	{
					// send on go, done, search, send, unspecified and none actions
					if (actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
							|| actionId == EditorInfo.IME_ACTION_NONE) {
						String userText = v.getText().toString();

                        // Blank or whitespace-only input is not sent; the field is cleared either
                        // way.
                        if (!StringUtils.isBlank(userText)) {

                            LiveChatMessage message = createTextMessageFromUser(userText);

                            getActivity().setProgressBarIndeterminateVisibility(true);
                            sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
                            // Argument order that SendMessageTask expects: the message, then the
                            // session id, then the conversation id, both ids read from the runtime
                            // singleton at send time.
                            sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());

                            // reset text to empty
                            v.setText("");

                            hideKeyboard(v);

                        } else {
                            v.setText("");
                        }

					} else {
						Log.d(TAG, "not recognized actionId: " + actionId);
					}
					// Returning true consumes every action, including unrecognised ones, so the
					// default IME handling does not run.
					return true;
				}
			});

		}

		// Listeners are attached after rootView is inflated because setUIHandlers looks up every
		// view through it.
		setUIHandlers();

		Bundle bundle = getArguments();

		// The message key takes precedence; a conversation id is used only when no ready message
		// was passed.
		if (bundle != null && !bundle.isEmpty()) {

			if (bundle.containsKey("mytime_livechat_message")) {
				processLiveChatMessage((LiveChatMessage) bundle.get("mytime_livechat_message"));
			}  else if (bundle.containsKey("CONVERSATION_INTENT_CONVERSATION_ID")) {
				final String conversationGuid = bundle.getString("CONVERSATION_INTENT_CONVERSATION_ID");
				// Stored before the fetch, so notifications for this conversation already match in
				// handleNotification while the request is in flight.
				MyTimeRuntimeData.getInstance().setConversationGuid(conversationGuid);

				getActivity().setProgressBarIndeterminateVisibility(true);
				retrieveConversationTask = new RetrieveConversationTask(getActivity(), false).setRetrieveConversationTaskEventListener(new RetrieveConversationTask.RetrieveConversationTaskEventListener() {
					@Override
					public void handleEvent(Conversation conversation) {
						if (conversation != null) {
							// processConversation runs only on a non-null result; the busy
							// indicator is cleared either way.
							processConversation(conversation);
						}
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
				retrieveConversationTask.execute(conversationGuid);
			}
		}

		// Set up the action bar if present
		if (actionBar != null) {
			// Applies only if setActionBar was called before the view was created.
			actionBar.setTitle(R.string.cs_sdk_landing_page_label_customer_service);
			actionBar.setSubtitle(null);
		}

		// Without this call the options-menu callbacks below are not invoked for this fragment.
		setHasOptionsMenu(true);

		// keep configuration accross re-creation and orientation changes
		setRetainInstance(true);

		return rootView;
	}

	/**
	 * Matches the end-chat item by its title text, ignoring case, rather than by its id. Selecting
	 * it sends the end-chat string as an ordinary text message through the shared send listener
	 * and then backs out of the screen; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		Log.d(TAG, "onOptionsItemSelected() title: " + item.getTitle().toString());

        boolean handled;
		if (item.getTitle().toString().equalsIgnoreCase(getActivity().getString(R.string.cs_sdk_end_chat))) {
            Log.d(TAG, "End chat menu item");
            endChatMenuItem = item;
            sendTextMessage(getActivity().getString(R.string.cs_sdk_end_chat));
            hideKeyboard(listView);

            getActivity().onBackPressed();
			handled = true;
		}
        else {
            handled = super.onOptionsItemSelected(item);
        }

		return handled;

	}


	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Removes items already in the menu before inflating, so the end-chat item appears once.
		menu.clear();

		Log.d(TAG, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.end_chat_menu, menu);
		// Kept so that processConversation and processLiveChatMessage can hide the item when the
		// conversation has ended.
		endChatMenuItem = menu.findItem(R.id.end_chat_menu_item);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu()");
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Wires each tab header and control to its handler; the found views are used without null
	 * checks, so every id must exist in the layout. The audio and photo tabs are hidden when the
	 * SDK config disables them.
	 */
	public void setUIHandlers()		{

		LinearLayout textHeader = (LinearLayout)rootView.findViewById(R.id.tab_header_chat_text);
		textHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextTabContent(v);
			}
		});

		LinearLayout audioHeader = (LinearLayout)rootView.findViewById(R.id.tab_header_chat_audio);
		audioHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAudioTabContent(v);
			}
		});
		if (!SDKConfig.mytimeMsgVoiceEnabled) {
			audioHeader.setVisibility(View.GONE);
		}

		LinearLayout photoHeader = (LinearLayout)rootView.findViewById(R.id.tab_header_chat_photo);
		photoHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoTabContent(v);
			}
		});
		if (!SDKConfig.mytimeMsgPhotoEnabled) {
			photoHeader.setVisibility(View.GONE);
		}

		TextView cancelButton = (TextView) rootView.findViewById(R.id.live_chat_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAudioRecording(v);
			}
		});

		// Only the starting listener: the record button's listener is replaced as the recording
		// state moves between record, stop and play.
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio(v);
			}
		});

		TextView sendAudioRecordingButton = (TextView) rootView.findViewById(R.id.live_chat_send_button);
		sendAudioRecordingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				sendAudioRecording(v);
			}
		});

		Button sendTextMessageButton = (Button) rootView.findViewById(R.id.live_chat_send_text_btn);
		sendTextMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextMessage(v);
			}
		});

		RelativeLayout getGalleryPhoto = (RelativeLayout) rootView.findViewById(R.id.live_chat_get_photo);
		getGalleryPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				sendToPhotoGallery(v);
			}
		});

		RelativeLayout getCameraPhoto = (RelativeLayout) rootView.findViewById(R.id.live_chat_take_photo);
		getCameraPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				sendToCamera(v);
			}
		});

	}


	/**
	 * Register ScreenStateReceiver with IntentFilter(screen on/off).
	 */
	protected void initializeScreenStateReceiver()	{
		// Screen on and off broadcasts reach only receivers registered in code, which is why this
		// is done at runtime rather than in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		getActivity().registerReceiver(screenStateReceiver, intentFilter);
	}

	/**
	 * Undoes both registrations made in onCreateView, so the receiver stops getting screen
	 * broadcasts and NotificationReceiver stops calling this fragment once it leaves its activity.
	 */
	@Override
	public void onDetach() {

		super.onDetach();
		// unregister screen state receiver
		getActivity().unregisterReceiver(screenStateReceiver);
		NotificationReceiver.removeNotificationListener(this);

	}


	/**
	 * Loads a full conversation fetched by id: stores its state data and id in the runtime
	 * singleton, appends every message, then refreshes and scrolls. Expects getMessages() and
	 * getUserState() to be non-null, since the loop and the equals call dereference them.
	 */
	protected void processConversation(Conversation conversation) {

		MyTimeRuntimeData.getInstance().setStateData(conversation.getStateData());
		MyTimeRuntimeData.getInstance().setConversationGuid(conversation.getConversationGuid());
		currentSubject = conversation.getSubject();
		for (Message message :conversation. getMessages()) {
			messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
		}
		conversationAdapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(messageList.size()-1);
		// if end of Conversation hide inputLayout and menu item
		if (conversation.getUserState().equals("term")) {
			// A user state of "term" removes the input area and hides the end-chat item, leaving a
			// read-only transcript.
			rootView.findViewById(R.id.userInputLayoutLiveChat).setVisibility(View.GONE);
			if (endChatMenuItem != null && endChatMenuItem.isVisible()) {
				endChatMenuItem.setVisible(false);
			}
		}

	}

	/**
	 * Loads a message passed in the arguments. Unlike processConversation it keeps the stored
	 * conversation id and appends only the to-user messages. It requires getConversationData() and
	 * getMessagesToUser() to be non-null.
	 */
	protected void processLiveChatMessage(LiveChatMessage liveChatMessage) {
		MyTimeRuntimeData.getInstance().setStateData(liveChatMessage.getConversationData().getStateData());
		currentSubject = liveChatMessage.getConversationData().getSubject();
		for (LiveChatMessageToUser lcmToUser : liveChatMessage.getMessagesToUser()) {
			messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(lcmToUser));
		}
		conversationAdapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(messageList.size()-1);

		// Check the user state to see if it needs to be changed
		Log.d(TAG, "userState: " + liveChatMessage.getConversationData().getUserState());

		if (liveChatMessage.getConversationData().getUserState().equals("term")) {
			rootView.findViewById(R.id.userInputLayoutLiveChat).setVisibility(View.GONE);
			if (endChatMenuItem != null && endChatMenuItem.isVisible()) {
				endChatMenuItem.setVisible(false);
			}
		}
	}

	/**
	 * Handles camera and gallery results. The image is decoded, re-compressed to JPEG,
	 * Base64-encoded, wrapped by createImageMessageFromUser and sent; a cancelled pick shows a
	 * toast. The superclass call at the end runs for every request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()- requestCode: " + requestCode + " RESULT_CODE: " + resultCode);

		if (requestCode == REQUEST_CODE_CAMERA_PIC) {
			Log.d(TAG, "onActivityResult()- requestCode: REQUEST_CODE_CAMERA_PIC " + requestCode);
			if (resultCode == Activity.RESULT_OK && tempImagePath != null) {
				try {
					// openInputStream throws FileNotFoundException when the Uri cannot be opened,
					// and the catch below reports that as no picture.
					Bitmap imageBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(tempImagePath));

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Camera shots use JPEG quality 90 out of 100; gallery images below use 25,
					// which gives much smaller payloads.
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

					LiveChatMessage message = createImageMessageFromUser(encoded);

					getActivity().setProgressBarIndeterminateVisibility(true);
					sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
					sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());

				} catch (FileNotFoundException e) {
					Toast.makeText(getActivity(), "No picture taken.", Toast.LENGTH_LONG).show();
					Log.d(TAG, "onActivityResult() NOT OK - requestCode: REQUEST_CODE_CAMERA_PIC " + requestCode + "\n" + e);
				}
			} else {
				Toast.makeText(getActivity(), "No picture taken.", Toast.LENGTH_LONG).show();
				Log.d(TAG, "onActivityResult() NOT OK - requestCode: REQUEST_CODE_CAMERA_PIC " + requestCode + " RESULT_CODE: " + resultCode);
			}
		} else if (requestCode == REQUEST_CODE_IMAGE_GALLERY) {
			Log.d(TAG, "onActivityResult()- requestCode: REQUEST_CODE_IMAGE_GALLERY " + requestCode);
			if (resultCode == Activity.RESULT_OK) {

				// Read only on RESULT_OK, where the picker returns the chosen image's Uri.
				Uri targetUri = data.getData();

				try {
					InputStream in = getActivity().getContentResolver().openInputStream(targetUri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
					String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

					LiveChatMessage message = createImageMessageFromUser(encoded);

					getActivity().setProgressBarIndeterminateVisibility(true);
					sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
					sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());

				} catch (Throwable e) {
					// Any failure, including a decode that yields no bitmap, lands here: nothing
					// is sent and the stored last chosen image is cleared.
					MyTimeRuntimeData.getInstance().setLiveChatLastChosenImage(null);
					Log.e(TAG, "Error retrieving image: " + e);
				}

				Log.d(TAG, "gallery image: " + MyTimeRuntimeData.getInstance().getLiveChatLastChosenImage());
			} else {
				Toast.makeText(getActivity(), "No photo selected.", Toast.LENGTH_LONG).show();
				Log.d(TAG, "onActivityResult() NOT OK - requestCode: REQUEST_CODE_IMAGE_GALLERY " + requestCode);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// called when send audio recording button is pressed
	public void sendAudioRecording(View v) 	{
		Log.d(TAG, "sendAudioRecording ... ");

		// The message, including the recording's bytes, is built before the SEND_BUTTON event
		// resets the audio controls; createAudioMessageFromUser also stops any playback first.
		LiveChatMessage message = createAudioMessageFromUser();

		getActivity().setProgressBarIndeterminateVisibility(true);
		sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
		sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());


		// reset ui
		processEvent(RecordingEventType.SEND_BUTTON);
	}

	// called when the photo gallery button is pressed
	public void sendToPhotoGallery(View v) {

		Log.d(TAG, "Sending to photo gallery");

		// ACTION_PICK on the external images collection opens a picker, and the chosen image comes
		// back to onActivityResult under the gallery request code.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_GALLERY);
	}


	// Called when the camera button is pressed
	public void sendToCamera(View v) {

	}

	/**
	 * Called by MediaPlayer when the file finishes playing. The flag check restores the play
	 * controls only if the user has not already stopped playback, and clearing the flag afterwards
	 * ends the progress thread's loop.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		if (playingAudio) {
			stopAudioPlayback();
		}

		playingAudio = false;
	}

	/**
	 * Utility for processing events
	 * @param event
	 */
	protected void processEvent(RecordingEventType event) {


		// State machine for the audio controls. In INIT a PLAY_BUTTON starts recording. In
		// RECORDING a STOP_BUTTON or PLAY_BUTTON stops recording and enters PLAYBACK. In PLAYBACK,
		// CANCEL_BUTTON or SEND_BUTTON return to INIT, STOP_BUTTON stops playback and PLAY_BUTTON
		// plays. Any other pair is ignored, and the state changes before the action runs.
		switch (recordingState) {

			case INIT :
				switch (event) {
					case PLAY_BUTTON:
						recordingState = RecordingStateType.RECORDING;

						// record
						startRecordingAudio();

						break;
					default:
						// do nothing, ignore event
				}
				break;


			case RECORDING:
				switch (event) {
					case STOP_BUTTON:
					// PLAY_BUTTON is accepted here because the record button keeps its recordAudio
					// listener while recording, so a second tap arrives as PLAY_BUTTON.
					case PLAY_BUTTON:
						recordingState = RecordingStateType.PLAYBACK;
						stopRecordingAudio();

						break;
					default:
				}
				break;


			case PLAYBACK:
				switch (event) {
					case CANCEL_BUTTON:
					case SEND_BUTTON:
						recordingState = RecordingStateType.INIT;
						initRecordingAudio();
						break;

					case STOP_BUTTON:
						// stop playing
						stopAudioPlayback();

						break;
					case PLAY_BUTTON:
						// play
						playAudioRecording();
						break;
					default:
						break;
				}
				break;

			default:
		}
	}


	/**
	 * Set up the audio control box to just record
	 */
	protected void initRecordingAudio() {

		// Returns the controls to ready-to-record: the record icon is wired to recordAudio, cancel
		// and send are removed from the layout, and the progress bar and timer read zero. The
		// seconds counter is reset so the next recording counts from zero.
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_recordd);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio(v);
			}
		});
		TextView cancelText = (TextView) rootView.findViewById(R.id.live_chat_cancel_button);
		cancelText.setVisibility(View.GONE);
		TextView sendText = (TextView) rootView.findViewById(R.id.live_chat_send_button);
		sendText.setVisibility(View.GONE);

		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.live_chat_progressBar);
		progressBar.setProgress(0);

		TextView textTimer = (TextView) rootView.findViewById(R.id.live_chat_text_timer);
		textTimer.setText("00:00");

		// reset seconds recorded
		secondsRecorded = 0;

	}


	/**
	 * Check for camera
	 *
	 * @param context
	 * @return
	 */
	private boolean isCameraPresent(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Check if microphone present
	 *
	 * @param context
	 * @return
	 */
	private boolean isMicrophonePresent(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * Record audio from the microphone
	 *
	 * @param v
	 */
	public void recordAudio(View v)	{

		// Without a microphone feature no event is raised and the recording state stays unchanged.
		if (isMicrophonePresent(getActivity())) {

			processEvent(RecordingEventType.PLAY_BUTTON);

		} else {
			Toast.makeText(getActivity(), "No microphone present.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Plays the cached recording and shows the elapsed seconds. The record button becomes a stop
	 * button that clears playingAudio before sending STOP_BUTTON. Cancel and send become invisible
	 * but keep their space in the layout.
	 */
	protected void playAudioRecording() {

		// set up the audio control box
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_stop);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playingAudio = false;
				processEvent(RecordingEventType.STOP_BUTTON);
			}
		});
		TextView cancelText = (TextView) rootView.findViewById(R.id.live_chat_cancel_button);
		cancelText.setVisibility(View.INVISIBLE);
		TextView sendText = (TextView) rootView.findViewById(R.id.live_chat_send_button);
		sendText.setVisibility(View.INVISIBLE);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.live_chat_progressBar);
		progressBar.setProgress(0);
		final TextView textTimer = (TextView) rootView.findViewById(R.id.live_chat_text_timer);
		textTimer.setText("00:00");

		// set up the media player
		playingAudio = true;
		mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.setDataSource(audioRecordFileName);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepare();

			// now play the audio
			mediaPlayer.start();

			// update progress bar
			playbackRecording = 0;

			playbackHandler = new Handler();
			playbackThread = new Thread(new Runnable() {
				@Override
				public void run() {

					// The pre-increment makes the first tick 1 and ends the loop once the counter
					// reaches secondsRecorded; with secondsRecorded at 10 the display shows 1
					// through 9 seconds. Clearing playingAudio also ends the loop.
					while (++playbackRecording < secondsRecorded && playingAudio) {
						try {
							Thread.sleep(1000);
							playbackHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(playbackRecording);
									int minutes = playbackRecording / 60;
									// Seconds are taken modulo 60 only from the first full minute
									// on: 75 gives 1 minute and 15 seconds, shown as "01:15",
									// while 42 gives "00:42".
									int seconds = minutes > 0 ? playbackRecording % 60 : playbackRecording;
									String time = String.format("%02d", minutes);
									time += ":" + String.format("%02d", seconds);
									textTimer.setText(time);
								}
							});
						} catch (InterruptedException e) {
							Log.e(TAG, "Error updating progressBar: " + e);
						}
					}
				}
			});

			playbackThread.start();

		} catch (Throwable t) {
			// On any failure in setup or start, stopAudioPlayback puts the controls back in the
			// play state and releases the player.
			Log.e(TAG, "playAudioRecording() failed: " + t);
			stopAudioPlayback();
		}

	}

	/**
	 * Stop recording audio and reset the audio launch button
	 *
	 */
	protected void stopRecordingAudio() {
		// Order matters here. The recorder is stopped and released, then recordingAudio is cleared
		// before the interrupt so the progress loop's condition fails once it wakes from its
		// sleep. join waits for that thread to exit before the controls switch to play. This is
		// also reached from startRecordingAudio's failure path, with mediaRecorder already null.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}

		// signal progression has ended
		recordingAudio = false;

		if (audioRecordingThread != null) {
			audioRecordingThread.interrupt();
			try {
				audioRecordingThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "Error waiting for audioThread: " + e);
			}
		}
		audioRecordingThread = null;

		// turn the record button into a play button
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_play);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processEvent(RecordingEventType.PLAY_BUTTON);
			}
		});
		TextView cancelText = (TextView) rootView.findViewById(R.id.live_chat_cancel_button);
		cancelText.setVisibility(View.VISIBLE);
		TextView sendText = (TextView) rootView.findViewById(R.id.live_chat_send_button);
		sendText.setVisibility(View.VISIBLE);
	}


	/**
	 * Switches the button back to play, shows cancel and send, releases the player, then
	 * interrupts and waits for the playback progress thread. Works with a null player or thread,
	 * and both references end as null.
	 */
	protected void stopAudioPlayback() {

		// turn the stop button back to play
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_play);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processEvent(RecordingEventType.PLAY_BUTTON);
			}
		});
		TextView cancelText = (TextView) rootView.findViewById(R.id.live_chat_cancel_button);
		cancelText.setVisibility(View.VISIBLE);
		TextView sendText = (TextView) rootView.findViewById(R.id.live_chat_send_button);
		sendText.setVisibility(View.VISIBLE);


		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = null;

		// wait for progress thread to finish
		if (playbackThread != null) {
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
	 * Starts a new recording into the cache file, together with a progress thread. A failure
	 * anywhere in setup releases the recorder and falls through to stopRecordingAudio, which
	 * leaves the controls in the play state.
	 */
	protected void startRecordingAudio() {

		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_stop);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.live_chat_progressBar);
		progressBar.setIndeterminate(false);
		final TextView textTimer = (TextView) rootView.findViewById(R.id.live_chat_text_timer);

		try {
			mediaRecorder = new MediaRecorder();
			// Records mono AAC in an MPEG-4 container at 16000 bits per second and 8000 Hz
			// sampling. MediaRecorder requires these setters before prepare and start, with the
			// output format set before the encoder.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(audioRecordFileName);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioEncodingBitRate(16000);
			mediaRecorder.setAudioSamplingRate(8000);

			// prep and record
			mediaRecorder.prepare();
			mediaRecorder.start();

			// signal as started
			recordingAudio = true;

			// update progress bar
			progressBar.setMax(maxRecordTime);

			// The Handler is created on the calling main thread, so runnables posted from the
			// background thread update the views there.
			audioRecordingHandler = new Handler();
			audioRecordingThread = new Thread(new Runnable() {
				@Override
				public void run() {

					// With maxRecordTime at 180, the loop ticks seconds 1 through 179 and exits
					// when the counter reaches 180, after 179 one-second sleeps.
					while (++secondsRecorded < maxRecordTime && recordingAudio) {
						try {
							Thread.sleep(1000);
							audioRecordingHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(secondsRecorded);
									int minutes = secondsRecorded / 60;
									int seconds = minutes > 0 ? secondsRecorded % 60 : secondsRecorded;
									String time = String.format("%02d", minutes);
									time += ":" + String.format("%02d", seconds);
									textTimer.setText(time);
								}
							});
						} catch (InterruptedException e) {
							Log.e(TAG, "Error updating progressBar: " + e);
						}
					}
					// Posts STOP_BUTTON to the main thread, which moves RECORDING to PLAYBACK
					// through stopRecordingAudio; when a user stop has already cleared
					// recordingAudio, nothing is posted.
					if (recordingAudio) { // the maximum recording time is up
						audioRecordingHandler.post(new Runnable() {
							@Override
							public void run() {
								processEvent(RecordingEventType.STOP_BUTTON);
							}
						});
					}
				}
			});

			audioRecordingThread.start();

		} catch (Throwable t) {
			Log.e(TAG, "Audio capture: " + t);
			if (mediaRecorder != null) {
				mediaRecorder.release(); // not recording: nothing to stop
				mediaRecorder = null;
			}
			stopRecordingAudio();
		}
	}

	/**
	 * Shows the photo panel, marks its header as selected and enables every view in it, undoing
	 * the disabling done by showAudioTabContent.
	 */
	public void showPhotoTabContent(View v) {

		hideKeyboard(v);

		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.drawable.bg_tab_selected);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.color.chat_tab_header_bg);
		rootView.findViewById(R.id.live_chat_text_content).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.live_chat_audio_content)).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.live_chat_photo_content)).setVisibility(View.VISIBLE);
		// Asks the window to keep the soft keyboard hidden while this panel shows.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		hideKeyboard(v);
		LinearLayout photoLayout = (LinearLayout) rootView.findViewById(R.id.live_chat_photo_content);
		enableComponents(photoLayout, true);
	}

	/**
	 * Shows the text panel and clears the field; 50 ms later it shows the keyboard and focuses the
	 * field.
	 */
	public void showTextTabContent(View v) {
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.drawable.bg_tab_selected);
		((LinearLayout) rootView.findViewById(R.id.live_chat_photo_content)).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.live_chat_audio_content)).setVisibility(View.GONE);
		rootView.findViewById(R.id.live_chat_text_content).setVisibility(View.VISIBLE);

		final EditText liveChatEditText = (EditText) rootView.findViewById(R.id.live_chat_text_field);

		liveChatEditText.setText("");


		liveChatEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(liveChatEditText, 0);

				liveChatEditText.setText("");
				liveChatEditText.requestFocus();

				// The field was just emptied, so if these synthetic Enter presses reach the
				// editor-action listener, it finds blank text and sends nothing.
				liveChatEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				liveChatEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

			}
		}, 50L);

	}

	/**
	 * Sends a given string as a text message without touching the input field, as the end-chat
	 * menu item does; blank text is not filtered here.
	 */
	protected void sendTextMessage(String textMessage) {

		LiveChatMessage message = createTextMessageFromUser(textMessage);

		getActivity().setProgressBarIndeterminateVisibility(true);
		sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
		sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
		hideKeyboard(listView);
	}

	/**
	 * Send button handler: sends the field's text as typed unless it is null, empty or only
	 * whitespace, then clears the field; otherwise it asks for an entry.
	 */
	public void sendTextMessage(View v) {

		EditText liveChatEditText = (EditText) rootView.findViewById(R.id.live_chat_text_field);

		// check for null and make sure no entry was made before sending to the server
		if (liveChatEditText.getText() != null && !StringUtils.isBlank(liveChatEditText.getText().toString())) {


			LiveChatMessage message = createTextMessageFromUser(liveChatEditText.getText().toString());

			getActivity().setProgressBarIndeterminateVisibility(true);
			sendMessageTask = new SendMessageTask(getActivity(), false).setListener(sendMessageTaskListener);
			sendMessageTask.execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());

			// reset text to empty
			liveChatEditText.setText("");

			// Hide the keyboard
			hideKeyboard(listView);

		} else {
			Toast.makeText(getActivity(), "Please make an entry.", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Builds a one-message envelope: ConversationData with the current subject, the runtime state
	 * data and user state "app2agent", plus one LiveChatMessageFromUser with a plain-text MIME
	 * type, the runtime locale and location, no message data and a UTC creation stamp. The image
	 * and audio builders below follow the same shape.
	 */
	protected LiveChatMessage createTextMessageFromUser(final String messageText) {

		LiveChatMessage message = new LiveChatMessage();

		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);

		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("text/plain");
		messagesFromUser.setMessageText(messageText);
		messagesFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
		messagesFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
		messagesFromUser.setEncrypted("0");
		messagesFromUser.setMessageData(null);
		messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
		message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
		return message;
	}

	/**
	 * Same envelope as the text builder, but with MIME type image/jpeg, no message text, and the
	 * Base64 image handed to createMessageDataToString inside a MessageData.
	 */
	protected LiveChatMessage createImageMessageFromUser(final String encodedData) {
		LiveChatMessage message = new LiveChatMessage();

		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);

		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("image/jpeg");

		messagesFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
		messagesFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());

		// do the message data
		MessageData messageDataObj = new MessageData();

		messageDataObj.setEncodedData(encodedData);
		messagesFromUser.createMessageDataToString(messageDataObj);

		messagesFromUser.setEncrypted("0");
		messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
		message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
		return message;
	}

	/**
	 * Same envelope with MIME type audio/mp4. Playback is stopped and released before the cache
	 * file is read and Base64-encoded. A read failure is only logged, and the message is still
	 * built and returned with a MessageData that has no encoded data.
	 */
	protected LiveChatMessage createAudioMessageFromUser() {
		LiveChatMessage message = new LiveChatMessage();

		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(currentSubject);
		conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
		conversationData.setUserState("app2agent");
		message.setConversationData(conversationData);

		LiveChatMessageFromUser messagesFromUser = new LiveChatMessageFromUser();
		messagesFromUser.setMessageType("Mobile");
		messagesFromUser.setMimeType("audio/mp4");

		// do the message data
		MessageData messageDataObj = new MessageData();
		File file = new File(audioRecordFileName);
		try {

			// make sure to stop audio playback
			stopAudioPlayback();

			// encode audio string
			String encoded = Base64.encodeToString(Utility.getFileBytes(file), Base64.DEFAULT);
			messageDataObj.setEncodedData(encoded);
		} catch (Throwable t) {
			Log.e(TAG, "Error sending audio: " + t);
		}
		messagesFromUser.createMessageDataToString(messageDataObj);
		messagesFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
		messagesFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
		messagesFromUser.setEncrypted("0");
		messagesFromUser.setCreateTstamp(sdfZulu.format(new Date()));
		message.setMessagesFromUser(new LiveChatMessageFromUser[]{messagesFromUser});
		return message;
	}

	/**
	 * Shows the audio panel, disables the views of the hidden photo panel, and forces the recorder
	 * back to INIT with fresh controls; recordingState is set directly here rather than through
	 * processEvent.
	 */
	public void showAudioTabContent(View v) {

		hideKeyboard(v);

		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_photo)).setBackgroundResource(R.color.chat_tab_header_bg);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_audio)).setBackgroundResource(R.drawable.bg_tab_selected);
		((LinearLayout)rootView.findViewById(R.id.tab_header_chat_text)).setBackgroundResource(R.color.chat_tab_header_bg);
		LinearLayout photoLayout = (LinearLayout) rootView.findViewById(R.id.live_chat_photo_content);
		photoLayout.setVisibility(View.GONE);
		enableComponents(photoLayout, false);
		rootView.findViewById(R.id.live_chat_text_content).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.live_chat_audio_content)).setVisibility(View.VISIBLE);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		hideKeyboard(v);

		// set the start state as ready to record
		recordingState = RecordingStateType.INIT;
		initRecordingAudio();
	}

	/**
	 * Sets the enabled flag on the view and then on every descendant, depth first.
	 */
	protected void enableComponents(View v, boolean enable) {
		v.setEnabled(enable);

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View innerView = ((ViewGroup) v).getChildAt(i);
				enableComponents(innerView, enable);
			}
		}
	}

	/**
	 * Uses the given view's window token, so any view attached to the same window can be passed.
	 */
	protected void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	/**
	 * Resets the record button even when the state machine ignores the cancel, as it does outside
	 * PLAYBACK; in PLAYBACK, CANCEL_BUTTON returns to INIT and initRecordingAudio resets the rest.
	 */
	public void cancelAudioRecording(View v) {

		// reset record button
		ImageButton recordButton = (ImageButton) rootView.findViewById(R.id.live_chat_record_button);
		recordButton.setBackgroundResource(R.drawable.btn_recordd);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordAudio(v);
			}
		});

		// change UI
		processEvent(RecordingEventType.CANCEL_BUTTON);
	}

	/**
	 * States of the audio control box, advanced by processEvent apart from the direct reset in
	 * showAudioTabContent.
	 */
	private enum RecordingStateType {
		INIT, RECORDING, PLAYBACK
	}

	/**
	 * Inputs to processEvent, named after the button that raises them, though PLAY_BUTTON also
	 * starts recording from INIT.
	 */
	private enum RecordingEventType {
		PLAY_BUTTON, STOP_BUTTON, CANCEL_BUTTON, SEND_BUTTON
	}

	/**
	 * Hide the keyboard when a view other than the input controls is touched
	 */
	public void setupUIToHideKeyboard(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view.getId() == R.id.live_chat_send_text_btn ||
				view.getId() == R.id.tab_header_chat_audio ||
				view.getId() == R.id.chat_tab_image_audio ||
				view.getId() == R.id.chat_tab_text_audio ||
				view.getId() == R.id.tab_header_chat_photo ||
				view.getId() == R.id.chat_tab_image_photo ||
				view.getId() == R.id.chat_tab_text_photo ||
				view.getId() == R.id.live_chat_text_field)) {
			// The listed ids are skipped, so touching the send button, the audio and photo tab
			// parts or the text field does not hide the keyboard. Returning false leaves the touch
			// unconsumed, so the view still gets its normal handling, such as clicks and list
			// scrolling.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(v);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// The recursion covers every descendant present now, so this must run after inflation;
			// views added later get no listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUIToHideKeyboard(innerView);
			}
		}
	}

	/**
	 * Notification listener for incoming message alert
	 *
	 */
    @Override
	public void handleNotification(NotificationMessage notificationMessage) {

		// Only a notification whose conversation id equals the current one, ignoring case,
		// triggers a fetch of unread messages, removal of its status-bar entry and, when the
		// screen is off, the default notification sound. Notifications for other conversations are
		// only logged.
		Log.d(TAG, "received notification - screen is on: " + ScreenStateReceiver.isScreenOn);

		Log.d(TAG, "notifMsg.convGuid: " + notificationMessage.getConversationGuid() + " current convGuid: " + MyTimeRuntimeData.getInstance().getConversationGuid());

		// If a message belonging to a different conversation is notified, skip this one.
		if (notificationMessage != null && notificationMessage.getConversationGuid().equalsIgnoreCase(MyTimeRuntimeData.getInstance().getConversationGuid())) {

			Log.d(TAG, "***************** notifMsg.convGuid: " + notificationMessage.getConversationGuid() + " ==  current convGuid: " + MyTimeRuntimeData.getInstance().getConversationGuid());
            getActivity().setProgressBarIndeterminateVisibility(true);

            retrieveUnreadConversationMessagesTask = new RetrieveUnreadConversationMessagesTask(getActivity(), false).setRetrieveUnreadConversationMessagesTaskListener(retrieveUnreadConversationMessagesTaskListener);
            retrieveUnreadConversationMessagesTask.execute(notificationMessage.getConversationGuid());



			// Remove the notification from the status bar.
			if (Context.NOTIFICATION_SERVICE != null) {

				Log.d(TAG, "Removing notif from status bar.");
                NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels by the notification's own id, so only that status-bar entry is removed.
                notificationManager.cancel(notificationMessage.getNotificationId());

				// Ringtone failures are caught and logged, so they do not interrupt the handling
				// of the message.
				try {
					if (!ScreenStateReceiver.isScreenOn) {
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
						r.play();
					}
				} catch (Throwable e) {
					Log.e(TAG, "" + e);
				}

			} else {
				Log.d(TAG, "Could not remove notif from status bar.");
			}

		}
		else {
			final String conversationGuid = MyTimeRuntimeData.getInstance().getConversationGuid();
			final String receivedGuid = notificationMessage.getConversationGuid();
			Log.d(TAG, "****************   Current convId:" + conversationGuid + " != received convId: " + receivedGuid);
		}
	}

	@Override
	public void onStop() {

		// Cancelling with true also interrupts each pending request's background work when the
		// fragment stops.
		if (retrieveUnreadConversationMessagesTask != null) retrieveUnreadConversationMessagesTask.cancel(true);

		if (sendMessageTask != null) sendMessageTask.cancel(true);

		if(retrieveConversationTask != null) retrieveConversationTask.cancel(true);


		super.onStop();
	}

	@Override
	public int getMyTimeFragmentType() {
		return AppConstants.FRAGMENT_TYPE_LIVE_CHAT;
	}


	/**
	 * Shows a modal message with a single OK button that cancels the dialog.
	 */
	public void showAlertOk(String title, String message) {

		final DialogOk dialog = new DialogOk(getActivity());
		dialog.setTitleText(title);
		dialog.setMessageText(message);

		// close the dialog when OK is pressed
		dialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * Returns this for chaining; it must be called before onCreateView for the title to be
	 * applied.
	 */
	public LiveChatFragment setActionBar(ActionBar actionBar) {
		this.actionBar = actionBar;
		return this;
	}


	/**
	 * Background request for the single message named by a notification's conversation and message
	 * ids. On failure it writes the fragment's errorMessage field and returns null, and the
	 * post-execute step shows that text in an alert unless the task was cancelled.
	 */
	class RetrieveNotificationMessageAsyncTask extends AbstractNetworkRequestAsyncTask<NotificationMessage, Void, Message> {

		public RetrieveNotificationMessageAsyncTask(Activity ctx) {
			super(ctx);
		}

		@Override
		protected Message doNetworkRequestInBackground(NotificationMessage... params) {
			Message message = null;

			if (isCancelled()) {
				return message;
			}

			Log.d(TAG, "Sending notification message retrieval request");

			try {

				// GET message (returns a single message)
				message = MyTimeRuntimeData.getInstance().getApi().sendNotificationMessageRetrievalRequest(MyTimeRuntimeData.getInstance().getSessionGuid(), params[0].getConversationGuid(), params[0].getMessageGuid());

			} catch (MyTimeRestAPIRequestException e) {
				// For example, status 404 with text "Not Found" yields "404 - Not Found".
				errorMessage = e.getError().getStatusCode() + " - " + e.getError().getStatusText();
			} catch (Throwable t) {

				// Non-API failures get the code " 99" with a leading space, giving text such as "
				// 99 - " followed by the exception's toString.
				String errorCode = " 99";
				Log.e(TAG, "Error: " + t);

				errorMessage = errorCode + " - " + t.toString();
			}

			return message;
		}


		@Override
		protected void onPostNetworkRequestExecute(Message messageResponse) {

			// on failure
			if (!isCancelled() && messageResponse == null && errorMessage != null) {
				showAlertOk("Alert!", errorMessage);
			}
		}
	}

}
