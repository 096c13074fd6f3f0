/*
 * Activity that runs a scripted self-service conversation and renders it as a chat list. onCreate
 * picks where the conversation comes from, based on which intent extra is present: a ready live
 * chat message, a serialized conversation, an id to fetch, a pinned conversation to start, a
 * workflow subject, or a new blank conversation. Every result lands in processConversation or
 * processLiveChatMessage. Both append rendered messages to messageList, the list behind
 * conversationAdapter, and then use the conversation's user state and message mime types to show
 * one input panel (buttons, text field, spinner list, date dialog or call prompt) or to hand off
 * to CalendarActivity or LiveChatActivity. Each user reply is a LiveChatMessage in state "auto"
 * carrying the state data and conversation guid kept in MyTimeRuntimeData, sent by
 * SendMessageTask, and its response re-enters processLiveChatMessage, which closes the loop.
 */
package com.normebex.mytime.sdk.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.ConversationData;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.LiveChatMessageFromUser;
import com.normebex.mytime.mobile.model.LiveChatMessageToUser;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.mobile.model.MessageData;
import com.normebex.mytime.mobile.model.SpinnerItem;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.adapter.ConversationAdapter;
import com.normebex.mytime.sdk.adapter.SpinnerMenuAdapter;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.model.LiveChatMessageProcessor;
import com.normebex.mytime.sdk.model.ProcessLiveChatMessage;
import com.normebex.mytime.sdk.service.EventBroadcastService;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.NewSelfServiceTask;
import com.normebex.mytime.sdk.task.RetrieveConversationTask;
import com.normebex.mytime.sdk.task.SendMessageTask;
import com.normebex.mytime.sdk.task.StartNewLiveChatConversationAsyncTask;
import com.normebex.mytime.sdk.view.DialogDatePicker;
import com.normebex.mytime.sdk.view.DialogOk;
import com.normebex.mytime.sdk.view.DialogYesNo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

public class SelfServiceActivity extends MyTimeActivity implements ProcessLiveChatMessage {
	protected static final String TAG = "SelfServiceActivity";	
	protected ListView listView;
	protected ConversationAdapter conversationAdapter;
	/**
	 * Backing list handed by reference to conversationAdapter in onCreate; every method appends
	 * here and then calls notifyDataSetChanged, so the adapter must keep using this same instance.
	 */
	protected List<ChatMessage> messageList = new ArrayList<ChatMessage>();
	/**
	 * Holds the most recent send task started from an alphanum input; each send replaces it.
	 */
	private SendMessageTask sendMessageTask;
	
	/**
	 * Last message passed to processMessageForMenu, null included; the call prompt replays it
	 * after Yes or No to restore the menu buttons that cleanSelfServicePanels hid.
	 */
	private Message tempMessage;

	/**
	 * The quoted 'Z' is matched as a literal character, so this formatter works in the device's
	 * default time zone unless one is set on it; it is given to the adapter to read message
	 * timestamps.
	 */
	protected final SimpleDateFormat sdfZulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	

	/**
	 * Builds the list and adapter first so any branch below can append to messageList. Exactly one
	 * branch runs, chosen by the first extra found in the order written. The branches that only
	 * have an id, a pinned conversation or a subject start an async task and call
	 * processConversation from its callback, so the screen stays empty until the task answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfservice);
		setHeaderTitle(getResources().getString(R.string.mytime_conversation_label));
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);
		
		listView = (ListView) findViewById(R.id.listView);
		// NORMAL transcript mode scrolls to the bottom on a data change only when the last row is
		// already visible; the explicit smoothScrollToPosition calls after appends cover the other
		// case.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		// init listview and adapters
		conversationAdapter = new ConversationAdapter(this, R.id.listView, messageList, sdfZulu, new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.US));		
		if (listView != null) {
			listView.setAdapter(conversationAdapter);
		}
	
		// A live chat message goes straight to processLiveChatMessage; all other sources end in
		// processConversation.
		if (getIntent().hasExtra("SELF_SERVICE_INTENT_LIVE_CHAT_PAYLOAD")) {
			Log.d(TAG, "existing live chat payload");
			LiveChatMessage liveChatMessage = (LiveChatMessage)getIntent().getSerializableExtra("SELF_SERVICE_INTENT_LIVE_CHAT_PAYLOAD");
			processLiveChatMessage(liveChatMessage);
			
		}
		else if (getIntent().hasExtra("SELF_SERVICE_INTENT_CONVERSATION_PAYLOAD")) {
			Log.d(TAG, "existing conversation payload");
			Conversation conversation = (Conversation)getIntent().getSerializableExtra("SELF_SERVICE_INTENT_CONVERSATION_PAYLOAD");
			processConversation(conversation);
		}		
		else if (getIntent().hasExtra("SELF_SERVICE_INTENT_CONVERSATION_ID")){
			
			// Only the id is known, so the conversation is fetched first; processConversation
			// receives null if the task delivers none, which sends the user to the
			// session-expiration screen.
			String convId = getIntent().getStringExtra("SELF_SERVICE_INTENT_CONVERSATION_ID");					
			new RetrieveConversationTask(this).setRetrieveConversationTaskEventListener(new RetrieveConversationTask.RetrieveConversationTaskEventListener() {
				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(convId);			
			
		}
		else if (getIntent().hasExtra("CONVERSATION_INTENT_PINNING")) {

			// get conv from extra
			Conversation conv = (Conversation)getIntent().getSerializableExtra("CONVERSATION_INTENT_PINNING");				
			
			Log.d(TAG, "CONVERSATION_INTENT_PINNING ");
			
			// The pinned conversation from the extra is passed to the task, and the task's result,
			// not the extra, is what gets rendered.
			new StartNewLiveChatConversationAsyncTask(this, false, false).setStartNewLiveChatConversationAsyncTaskListener(new StartNewLiveChatConversationAsyncTask.StartNewLiveChatConversationAsyncTaskListener() {
				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(conv);
				
		}		
		else if (getIntent().hasExtra("CSMT_CONV_WORKFLOW")) {
			
			// A workflow start differs from the default branch only in the subject, which is taken
			// from the extra's string value.
			Conversation conversation = new Conversation();
			conversation.setSubject(getIntent().getExtras().getString("CSMT_CONV_WORKFLOW"));
			
			// wait till workflow conversation is initiated to proceed
			new NewSelfServiceTask(this).setNewSelfServiceTaskListenerListener(new NewSelfServiceTask.NewSelfServiceTaskListener() {
				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(conversation);					
			
		}		
		else {			
			Log.d(TAG, "new live chat");
			
			// An empty subject marks a plain new conversation, as opposed to the workflow branch
			// above.
			Conversation conversation = new Conversation();
			conversation.setSubject("");
			
			// wait till new conversation is initiated to proceed
			new NewSelfServiceTask(this).setNewSelfServiceTaskListenerListener(new NewSelfServiceTask.NewSelfServiceTaskListener() {
				@Override
				public void handleEvent(Conversation conversation) {
					processConversation(conversation);
				}
			}).execute(conversation);					
			
		}
	}

	@Override
	protected void onResume() {	
		super.onResume();
	}

	/**
	 * A null conversation is treated as an expired session: the SDK service's target activity is
	 * launched when a service instance exists, and this screen finishes either way. Otherwise
	 * every message is appended, but only the last one decides what follows (a calendar or live
	 * chat hand-off, or an input panel). Earlier messages are display only. With an empty message
	 * array nothing is appended and no panel is shown.
	 */
	protected void processConversation(Conversation conversation) {

		if (conversation == null) {
			Log.e(TAG, "conversation response == null");
			
			if (MyTimeSDKService.getInstance() != null) {
				Intent launchActivity = new Intent(SelfServiceActivity.this, MyTimeSDKService.getInstance().getSessionExpirationTargetActivity());
				startActivity(launchActivity);
			}
			
			finish();
		}
		else {
			// Stored before anything else because every reply built later reads the state data and
			// conversation guid from this singleton, not from the conversation object.
			MyTimeRuntimeData.getInstance().setStateData(conversation.getStateData());
			MyTimeRuntimeData.getInstance().setConversationGuid(conversation.getConversationGuid());
			
			// A 1-based counter compared with the array length marks the last message: with 3
			// messages only the third iteration has counter == msgSize.
			int counter = 1;
			int msgSize = conversation.getMessages().length;
			for (Message message : conversation.getMessages()) {

				messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
				
				// Hides every inflated input panel so only the panel chosen for the last message
				// can be visible.
				cleanSelfServicePanels();				
				
				// handle the ones only in last counter if need to do something further
				if (counter == msgSize) {
					
					// In automated state, a final calendar message hands the whole conversation to
					// CalendarActivity; the early return skips the list refresh because this
					// activity is finishing.
					if (conversation.getUserState().equals("auto") &&
						message.getMimeType().equals("application/vnd.cs.mobile.calendar")) {
						
						Log.d(TAG, "Process Calendar from processConversation ");
						
						// hand the conversation to the calendar screen
						Intent launchCalendar = new Intent(SelfServiceActivity.this, CalendarActivity.class);
						// setFlags replaces any earlier flags on this intent with the read-URI
						// grant alone.
						launchCalendar.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						launchCalendar.putExtra("CALENDAR_INTENT_CONVERSATION", conversation);
						startActivity(launchCalendar);
						finish();
						
						return;
					}
					
					// launch live chat
					else if (conversation.getUserState().equals("app2agent") ||
						conversation.getUserState().equals("live")) {
						
						// Broadcasts a conversation-start event with these four keys before the
						// live chat screen takes over.
						HashMap<String, String> conversationEventMap = new HashMap<String, String>();
						conversationEventMap.put("Source", "Conversation");
						conversationEventMap.put("Conversation ID", conversation.getConversationGuid());
						conversationEventMap.put("Category", "Communication");
						conversationEventMap.put("Event", "Conversation Start");

						EventBroadcastService.broadcast(this, conversationEventMap);								
							
						// Here LiveChatActivity receives the full conversation object, whereas
						// processLiveChatMessage passes it only the conversation guid.
						Intent liveChatIntent = new Intent(SelfServiceActivity.this, LiveChatActivity.class);
						liveChatIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_PAYLOAD", conversation);
						startActivity(liveChatIntent);
						finish();
						
						return;
					}
					else if(!conversation.getUserState().equals("term")) {
					
						// Reached for any user state except "term", "app2agent" and "live" (and an
						// automated calendar message); in "term" the messages are shown with no
						// input panel. The last message's mime type picks the panel.
						if (message.getMimeType().equals("application/vnd.cs.mobile.menu")) {										
							processMessageForMenu(message);									
						}
						else if (message.getMimeType().equals("application/vnd.cs.mobile.alphanum")) {															
							processMessageForAlphanum(message);	
						}					
						else if (message.getMimeType().equals("application/vnd.cs.mobile.picker.date")) {							
							processMessageForPickerDate(message);
						}							
						else if (message.getMimeType().equals("application/vnd.cs.mobile.spinner")) {							
							// This template's subject, mime type, locale and id are copied onto
							// every spinner entry by processMessageForSpinner; here the subject is
							// the message data id, while processLiveChatMessage uses the
							// conversation subject.
							SpinnerItem spinnerMsgDetails = new SpinnerItem();
							spinnerMsgDetails.setSubject(message.getMessageDataObj().getId());
							spinnerMsgDetails.setMimeType(message.getMimeType());
							spinnerMsgDetails.setLocale(message.getLocale());
							
							MessageData msgData = message.getMessageDataObj();
							spinnerMsgDetails.setId(msgData.getId());
					        
							processMessageForSpinner(message.getMessageDataObj(), spinnerMsgDetails);	
						}
						else if (message.getMimeType().equals("application/vnd.cs.mobile.telephone")) {
							// Pattern.quote is needed because replaceAll takes a regex and a bare
							// "+" is not a valid pattern; every plus sign is removed, so "tel:+12"
							// becomes "tel:12".
							Intent intent = new Intent(Intent.ACTION_CALL);
							String uriString = message.getMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "");
							intent.setData(Uri.parse(uriString));
							showPhoneCallPrompt(intent);

						}			
					}
				}	
				counter++;
			}
			// The adapter is refreshed once after all appends, and then the list scrolls to the
			// newest row.
			conversationAdapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(messageList.size()-1);     
		}
	}
	
	/**
	 * The panel ids only exist once their ViewStubs have been inflated, so a null lookup just
	 * means that panel was never shown. GONE keeps the views for reuse by the processMessageFor
	 * methods while taking no layout space.
	 */
	protected void cleanSelfServicePanels() {
        if (findViewById(R.id.buttonPanelViewStub) != null) {
        	findViewById(R.id.buttonPanelViewStub).setVisibility(View.GONE);
        }        	
        if (findViewById(R.id.alphanumInputViewStub) != null) {
        	findViewById(R.id.alphanumInputViewStub).setVisibility(View.GONE);
        }      
        if (findViewById(R.id.spinnerPanelViewStub) != null) {
        	findViewById(R.id.spinnerPanelViewStub).setVisibility(View.GONE);
        }            
        if (findViewById(R.id.pickerDatePanelViewStub) != null) {
        	findViewById(R.id.pickerDatePanelViewStub).setVisibility(View.GONE);
        } 
	}
	
	/**
	 * Dials whatever is typed in the alphanum field, so typing 12 yields the URI tel:12. The
	 * public (View) signature is the one a layout onClick attribute requires.
	 */
	public void callNumber(View v) {
		
		String phoneNumberStr = ((EditText)findViewById(R.id.alphanum_input_field)).getText().toString();
		
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumberStr));
		showPhoneCallPrompt(intent);						
	}	
	
	/**
	 * The call is placed only on Yes; ACTION_CALL needs the CALL_PHONE permission, otherwise
	 * startActivity throws. Both buttons then rerun processMessageForMenu with tempMessage, which
	 * redraws the last menu's buttons or shows nothing when no menu came before.
	 */
	public void showPhoneCallPrompt(final Intent intent) {		
		final DialogYesNo dialog = new DialogYesNo(this);
		dialog.setTitleText(getResources().getString(R.string.mytime_call_dialog_title));
		dialog.setMessageText(getResources().getString(R.string.mytime_call_dialog_message));
		
		dialog.setYesOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
				dialog.dismiss();
				
				processMessageForMenu(tempMessage);
			}			
		});

		dialog.setNoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				processMessageForMenu(tempMessage);
			}
		});
		dialog.show();
	}
	
	/**
	 * Records the message in tempMessage, then builds one button per server button only when at
	 * least one exists. The first call inflates the stub (a ViewStub removes itself on inflate, so
	 * button_panel_stub then stops resolving), and later calls find the inflated panel under
	 * buttonPanelViewStub and clear its old buttons so they don't pile up.
	 */
	protected void processMessageForMenu(Message message) {
		tempMessage = message;
		MessageData messageDataObj = message == null ? null : message.getMessageDataObj(); // null: a call prompt came before any menu
		if (messageDataObj != null && messageDataObj.getButton() != null && messageDataObj.getButton().length > 0) {
			final View buttonPanel;
        	
        	// if no view stub yet, create one
            if (findViewById(R.id.buttonPanelViewStub) == null) {
            	buttonPanel = ((ViewStub) findViewById(R.id.button_panel_stub)).inflate();            		
            	buttonPanel.setVisibility(View.VISIBLE);                
            }
            // if a self service panel available, recycle it
            else {
            	buttonPanel = findViewById(R.id.buttonPanelViewStub);
            	buttonPanel.setVisibility(View.VISIBLE);                
            	((ViewGroup) buttonPanel).removeAllViews(); // remove existing views
            }   
            
			LayoutInflater inflator = getLayoutInflater(); // for inflating views
			// inflate buttons and add to button panel
			for (com.normebex.mytime.mobile.model.Button buttonData : messageDataObj.getButton()) {
				
				// Inflated with a null parent, so the button's own layout_ attributes are not
				// applied as layout params before it is added to the panel.
				final android.widget.Button buttonView = (android.widget.Button) inflator.inflate(R.layout.self_service_button, null);					
					
				// create the data object to eventually use to send separately for each button					
				LiveChatMessage liveChatMessage = new LiveChatMessage();
			
				// Each button carries its own prebuilt reply in state "auto", with the menu id as
				// subject and the state data current when the menu was drawn.
				ConversationData conversationData = new ConversationData();
				conversationData.setSubject(messageDataObj.getId());
				conversationData.setUserState("auto");
				conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
				liveChatMessage.setConversationData(conversationData);
					
				LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
				messageFromUser.setMessageType("Mobile");
				messageFromUser.setMimeType(message.getMimeType());
				messageFromUser.setLocale(message.getLocale());
				messageFromUser.setMessageText(buttonData.getName());
				
				MessageData msgData = new MessageData();
				msgData.setId(messageDataObj.getId());
				msgData.setAction("response");
				// The server receives the button's value as input, while the chat shows its name
				// as the message text.
				msgData.setInput(buttonData.getValue());

				// msgData must be complete before this call, which is what places it into the
				// outgoing message.
				messageFromUser.createMessageDataToString(msgData);

				// Menu replies go out marked "0"; alphanum replies use "1" or copy the flag of the
				// prompting message.
				messageFromUser.setEncrypted("0");							
				messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
				liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] {messageFromUser});		
									
				// The reply is stored as the view tag so the click listener reads the one
				// belonging to the tapped button.
				buttonView.setTag(liveChatMessage);
					
				buttonView.setText(buttonData.getName());
				((ViewGroup) buttonPanel).addView(buttonView);
    			
    			buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Log.d(TAG, "TEST SEND CLICK: ");
						final LiveChatMessage lcm = (LiveChatMessage)v.getTag();
	
						// The timestamp is refreshed at click time because the reply was built
						// when the menu was drawn; its state data is still the value captured
						// then.
						lcm.getMessagesFromUser()[0].setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
						
						// Session and conversation guids are read at click time; the server's
						// answer goes through processLiveChatMessage like every other reply.
						new SendMessageTask(SelfServiceActivity.this).setListener(new SendMessageTask.SendMessageTaskListener() {
							@Override
							public void handleMessageEvent(LiveChatMessage messageResponse) {
								processLiveChatMessage(messageResponse);								
							}
						}).execute(lcm, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());				
					}				
    			});
	        }
		}
	}	
	
	/**
	 * A null response finishes the screen. Otherwise panels are cleared, the user's own messages
	 * are echoed, and then the conversation user state decides the rest. "auto" appends every
	 * message to the user and dispatches each one by mime type, unlike processConversation, which
	 * acts only on the last. "app2agent" or "live" opens LiveChatActivity. "term" appends the
	 * final messages and reacts only to a telephone one.
	 */
	@Override
	public void processLiveChatMessage(LiveChatMessage liveChatMessage) {
							
		if (liveChatMessage == null) {
			finish();			
		}
		else {
			cleanSelfServicePanels();
			
			// add a message representing messages from user
			if (liveChatMessage.getMessagesFromUser() != null && liveChatMessage.getMessagesFromUser().length > 0) {
				for (LiveChatMessageFromUser liveChatMessageFromUser : liveChatMessage.getMessagesFromUser()) {
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageFromUser));
				}
				
				conversationAdapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(messageList.size()-1);   
			}			
			
			// Several panel-producing messages in one response are each processed in turn, so a
			// later message of the same kind redraws the panel an earlier one showed.
			if (liveChatMessage.getConversationData().getUserState().equals("auto")) {
				
				// add messages to user into list
				for (LiveChatMessageToUser liveChatMessageToUser : liveChatMessage.getMessagesToUser()) {
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageToUser));

					if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.alphanum")) {
						
						processMessageForAlphanum(liveChatMessageToUser);
						
					}
					else if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.spinner")) {
					
						SpinnerItem spinnerMsgDetails = new SpinnerItem();
						// For spinners from a live chat response, the subject comes from the
						// conversation data rather than the message id.
						spinnerMsgDetails.setSubject(liveChatMessage.getConversationData().getSubject());
						spinnerMsgDetails.setMimeType(liveChatMessageToUser.getMimeType());
						spinnerMsgDetails.setLocale(liveChatMessageToUser.getLocale());
						
						// createMessageDataObj builds a MessageData from the message to the user;
						// its id becomes the spinner entries' id.
						MessageData msgData = liveChatMessageToUser.createMessageDataObj();
						spinnerMsgDetails.setId(msgData.getId());
						
						processMessageForSpinner(msgData, spinnerMsgDetails);
					}
					else if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.calendar")) {
						
						// The calendar screen receives the whole response and this activity
						// finishes.
						processMessageForCalendar(liveChatMessage);
					}
					else if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.menu")) {
						
						// Menu and date messages are rewrapped as Message objects so the
						// Message-based panel methods can be reused.
						Message message = new Message();
						
						message.setMimeType(liveChatMessageToUser.getMimeType());
						message.setLocale(liveChatMessageToUser.getLocale());
						message.setMessageDataToString(liveChatMessageToUser.createMessageDataObj());
						
						processMessageForMenu(message);
					}
					else if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.picker.date")) {
						
						Message message = new Message();
						
						message.setMimeType(liveChatMessageToUser.getMimeType());
						message.setLocale(liveChatMessageToUser.getLocale());
						
						MessageData msgData = liveChatMessageToUser.createMessageDataObj();
						
						message.setMessageDataToString(msgData);
						
						processMessageForPickerDate(message);					
						
					}
					else if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.telephone")) {
				    	
						Intent intent = new Intent(Intent.ACTION_CALL);
		
						String uriString = liveChatMessageToUser.createMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "");
						intent.setData(Uri.parse(uriString));
						showPhoneCallPrompt(intent);					
					}						
				}
				conversationAdapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(messageList.size()-1);   
				
			}
			else if(liveChatMessage.getConversationData().getUserState().equals("app2agent") ||
				liveChatMessage.getConversationData().getUserState().equals("live")) {
				
				// launch live chat screen if state turns to transfer/live
				Intent liveChatIntent = new Intent(SelfServiceActivity.this, LiveChatActivity.class);
				// Only the conversation guid is passed here; the live chat screen works from that
				// id.
				liveChatIntent.putExtra("CONVERSATION_INTENT_CONVERSATION_ID", MyTimeRuntimeData.getInstance().getConversationGuid());
				startActivity(liveChatIntent);
				finish();
			}
			else if (liveChatMessage.getConversationData().getUserState().equals("term")) {
				
				// only show final message in the returned list and dont move any further to next screen
				for (LiveChatMessageToUser liveChatMessageToUser : liveChatMessage.getMessagesToUser()) {
					// In terminal state messages are shown but no input panel is offered; only a
					// telephone message still raises the call prompt.
					messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageToUser));					
					
					if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.telephone")) {
				    	
						Intent intent = new Intent(Intent.ACTION_CALL);
		
						String uriString = liveChatMessageToUser.createMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "");
						intent.setData(Uri.parse(uriString));
						showPhoneCallPrompt(intent);					
					}					
				}
				conversationAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Uses a different extra key from processConversation's calendar hand-off, so CalendarActivity
	 * gets a LiveChatMessage here and a Conversation there.
	 */
	protected void processMessageForCalendar(LiveChatMessage liveChatMessage) {

		Log.d(TAG, "Process Calendar msg from processLiveChatMessage - liveChatMessageToUser ");		

		// hand the message to the calendar screen
		Intent launchCalendar = new Intent(SelfServiceActivity.this, CalendarActivity.class);				
		launchCalendar.putExtra("CALENDAR_INTENT_LIVE_CHAT_MSG_TO_USER", liveChatMessage);
		startActivity(launchCalendar);

		finish();
	}

	
	/**
	 * NewApi lint is suppressed for the DatePicker min/max calls. Default, maximum and minimum
	 * dates are parsed with AppConstants.sdfGUI; any parse failure or other throwable is logged
	 * and the method returns without showing the dialog. Because panels were already cleared, the
	 * user then has no input for this step.
	 */
	@SuppressLint("NewApi")
	protected void processMessageForPickerDate(final Message message) {

		final MessageData messageDataObj = message.getMessageDataObj();

		final DialogDatePicker datePickerDialog = new DialogDatePicker(this);
		
		final DatePicker datePicker = datePickerDialog.getDatePicker();

		try {
			Calendar cal = new GregorianCalendar();
			cal.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDefaultDate()));
			
			// Calendar.MONTH is 0-based, which is the same convention DatePicker.init expects, so
			// no adjustment is needed here.
			int currYear = cal.get(Calendar.YEAR);
			int currMonth = cal.get(Calendar.MONTH);
			int currDay = cal.get(Calendar.DAY_OF_MONTH);
			
			Calendar calMax = new GregorianCalendar();
			calMax.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDateMax()));
			
			Calendar calMin = new GregorianCalendar();
			calMin.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDateMin()));
         			
			// The allowed range is applied to the picker first, and the default date from the
			// server is then set as the initial selection.
			datePicker.setMaxDate(calMax.getTimeInMillis());
			datePicker.setMinDate(calMin.getTimeInMillis());
			
			// The listener does nothing; the chosen date is read from the picker only when OK is
			// pressed.
			datePicker.init(currYear, currMonth, currDay, new DatePicker.OnDateChangedListener() {
			    @Override
			    public void onDateChanged(DatePicker view, int year, int month, int day) {
			    }
			});	       
		} catch (ParseException pe) {
			pe.printStackTrace();
			return;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return;
		}		
		
		// OK builds a reply in state "auto" with the message data id as subject and the picked
		// date as both input and visible text.
		datePickerDialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LiveChatMessage liveChatMessage = new LiveChatMessage();
			
				ConversationData conversationData = new ConversationData();
				conversationData.setSubject(messageDataObj.getId());
				conversationData.setUserState("auto");
				conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
				liveChatMessage.setConversationData(conversationData);
					
				LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
				messageFromUser.setMessageType("Mobile");
				messageFromUser.setMimeType(message.getMimeType());
				messageFromUser.setLocale(message.getLocale());
				
				MessageData msgData = new MessageData();
				msgData.setId(messageDataObj.getId());
				msgData.setAction("response");
				
				int day = datePicker.getDayOfMonth();
				// DatePicker months are 0-based, so add one. The parts are not zero-padded: month
				// index 2 and day 5 give the year followed by "-3-5".
				int month = datePicker.getMonth() + 1; // because month ranges 0-11
				int year = datePicker.getYear();
                String formatedDate = year + "-" + month + "-" + day ;
                
                Log.d(TAG, "formatted date: " + formatedDate);				
				
				msgData.setInput(formatedDate);
				
				messageFromUser.setMessageText(formatedDate);
				
				messageFromUser.createMessageDataToString(msgData);
				
				messageFromUser.setEncrypted("0");
				messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
				liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] {messageFromUser});				
				
				new SendMessageTask(SelfServiceActivity.this).setListener(new SendMessageTask.SendMessageTaskListener() {
					@Override
					public void handleMessageEvent(LiveChatMessage messageResponse) {
						processLiveChatMessage(messageResponse);								
					}
				}).execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());				
				
				// The dialog closes right after the send starts; the response arrives
				// asynchronously in processLiveChatMessage.
				datePickerDialog.dismiss();				
			}			
		});

		// Cancelling, whether by the button or by back/outside touch below, closes the whole
		// self-service screen, not just the dialog.
		datePickerDialog.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		// The dialog title is the message data id.
		datePickerDialog.setTitleText(messageDataObj.getId());
		datePickerDialog.show();
	}	
	
	/**
	 * Null data is ignored. The first call inflates the stub (after which spinner_panel_stub no
	 * longer resolves) and attaches a new adapter over a new list. Later calls reuse the inflated
	 * panel, take the adapter's item list, clear it and refill it. Each server item gets the
	 * template's action, subject, id, locale and mime type, so a tapped entry carries everything
	 * needed for its reply.
	 */
	protected void processMessageForSpinner(MessageData messageDataObj, SpinnerItem spinnerDetails) {
		if (messageDataObj != null) {
			List<SpinnerItem> listItems;
			View spinnerInputStubPanel;
			
			if (findViewById(R.id.spinner_panel_stub) != null) {
				spinnerInputStubPanel = ((ViewStub) findViewById(R.id.spinner_panel_stub)).inflate();
				spinnerInputStubPanel.setVisibility(View.VISIBLE);          				
				listItems = new ArrayList<SpinnerItem>();
				SpinnerMenuAdapter sma = new SpinnerMenuAdapter(this, listItems, this);
				((ListView)spinnerInputStubPanel).setAdapter(sma);
			}
			else {
				spinnerInputStubPanel = findViewById(R.id.spinnerPanelViewStub);
				spinnerInputStubPanel.setVisibility(View.VISIBLE);          
				listItems = ((SpinnerMenuAdapter)((ListView)spinnerInputStubPanel).getAdapter()).getItems();
				listItems.clear();
			}	
			
			for (SpinnerItem spinnerItem : messageDataObj.getSpinnerList()) {
				spinnerItem.setAction(spinnerDetails.getAction());
				spinnerItem.setSubject(spinnerDetails.getSubject());
				spinnerItem.setId(spinnerDetails.getId());
				spinnerItem.setLocale(spinnerDetails.getLocale());
				spinnerItem.setSubject(spinnerDetails.getSubject());
				spinnerItem.setMimeType(spinnerDetails.getMimeType());
				
				listItems.add(spinnerItem);				
			}	
			((SpinnerMenuAdapter)((ListView)spinnerInputStubPanel).getAdapter()).notifyDataSetChanged();					
		}	
	}	
	
	
	
	/**
	 * Shows a text input panel: inflates its stub on first use or reuses the inflated panel,
	 * removes any previous input and adds a fresh one with the server tooltip as hint.
	 * Numeric-only input gets a number keyboard and a length cap of lengthMax. The send button is
	 * wired only when the action is "request", compared case-insensitively.
	 */
	protected void processMessageForAlphanum(final Message message) {
		final MessageData messageDataObj = message.getMessageDataObj();
		if (messageDataObj != null) {
			final View alphanumInputStubPanel;
        	
        	// if no view stub yet, create one
            if (findViewById(R.id.alphanum_input_panel_stub) != null) {
            	
            	alphanumInputStubPanel = ((ViewStub) findViewById(R.id.alphanum_input_panel_stub)).inflate();            		
            	alphanumInputStubPanel.setVisibility(View.VISIBLE);      
            	
            }
            else {            	
            	alphanumInputStubPanel = findViewById(R.id.alphanumInputViewStub);                	            	
            	alphanumInputStubPanel.setVisibility(View.VISIBLE);
            }
            
            // Removes the input from a previous prompt so only one text field is present.
            if (((ViewGroup) alphanumInputStubPanel).getChildCount() > 0) { 
				((ViewGroup) alphanumInputStubPanel).removeAllViews(); // remove existing views
			}	
			LayoutInflater inflator = getLayoutInflater(); // for inflating views

			final RelativeLayout relativeLayoutAlphanumPanel = (RelativeLayout)inflator.inflate(R.layout.alphanum_input_layout, null);

			((EditText)relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_field)).setHint(messageDataObj.getTooltip());
            ((ViewGroup) alphanumInputStubPanel).addView(relativeLayoutAlphanumPanel);
            
			final EditText inputFieldEditText = (EditText)relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_field);
			// The length filter stops typing beyond lengthMax; isAlphaNumValid still checks both
			// bounds at send time.
			if (messageDataObj.isNumericOnly()) {
				inputFieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] inpFil = new InputFilter[1];
				inpFil[0] = new InputFilter.LengthFilter(messageDataObj.getLengthMax()); 				
				inputFieldEditText.setFilters(inpFil);
			}
			if (messageDataObj.getAction().equalsIgnoreCase("request")) {				
				(relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessageForAlphaNum(message, inputFieldEditText);
					}				
				});						
			}			
		}	
	}
	
	/**
	 * Invalid input shows an OK dialog and sends nothing, leaving the text in place for
	 * correction. Valid input is sent as a reply in state "auto" with the runtime locale and
	 * location, marked "1", and the title-bar progress indicator stays on until the response has
	 * been processed.
	 */
	protected void sendMessageForAlphaNum(Message message, EditText inputFieldEditText) {
		MessageData messageDataObj = message.getMessageDataObj();
		if (!isAlphaNumValid(inputFieldEditText.getText().toString(), messageDataObj.isNumericOnly(), messageDataObj.getLengthMin(), messageDataObj.getLengthMax())) {
			final DialogOk okDialog = new DialogOk(this);
			okDialog.setTitleText(getString(R.string.cs_sdk_alert));
			okDialog.setMessageText(getString(R.string.cs_sdk_invalid_entry_remote));
			okDialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okDialog.dismiss();
				}
			});			
			okDialog.show();							
		}
		else {									
			LiveChatMessage liveChatMessage = new LiveChatMessage();
		
			ConversationData conversationData = new ConversationData();
			conversationData.setSubject(messageDataObj.getId());
			conversationData.setUserState("auto");
			conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
			liveChatMessage.setConversationData(conversationData);
				
			LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
			messageFromUser.setMessageType("Mobile");
			messageFromUser.setMimeType(message.getMimeType());	
			messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
			messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
			messageFromUser.setMessageText(inputFieldEditText.getText().toString());
			MessageData msgData = new MessageData();
			msgData.setId(messageDataObj.getId());
			msgData.setAction("response");
			msgData.setInput(inputFieldEditText.getText().toString());

			messageFromUser.createMessageDataToString(msgData);

			messageFromUser.setEncrypted("1");							
			messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
			liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] {messageFromUser});	
				
						
			// Turned off in the listener only after processLiveChatMessage has handled the
			// response.
			setProgressBarIndeterminateVisibility(true);

			sendMessageTask = new SendMessageTask(this, false).setListener(new SendMessageTask.SendMessageTaskListener() {
				@Override
				public void handleMessageEvent(LiveChatMessage messageResponse) {
					processLiveChatMessage(messageResponse);			
					setProgressBarIndeterminateVisibility(false);	
				}
			});
			sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
			// listView is used only for its window token, which is the same for any view in this
			// window.
			hideKeyboard(listView);
			
		}
	}
	
	/** Hides the soft keyboard for the window of the given view. */
	protected void hideKeyboard(View v) {
		// Flag 0 passes no extra hide conditions, so the keyboard is hidden regardless of how it
		// was opened.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Returns true only if every enabled check passes; a bound of 0 disables that bound. For
	 * numeric-only input, NumberUtils.isNumber must accept the text, which allows Java-style
	 * numbers such as "-3", "1.5e2" or "0x1F" and rejects "". Example: "123456", numeric, min 0,
	 * max 5 parses as a number but is 6 long, so it returns false; "abc", not numeric, min 2, max
	 * 5 is 3 long, so it returns true.
	 */
	public boolean isAlphaNumValid(String txt, boolean isNumericOnly, int lengthMin, int lengthMax) {		
		
		boolean valid = true;

		// case of only validation
		if (isNumericOnly) {
			valid = NumberUtils.isNumber(txt);
			
			if (valid) {
				// alphanums are valid if length is within specified ranges UNLESS specified 0 is the max (0 == ignore), then it's valid
				if (lengthMin != 0 && txt.length() < lengthMin ) {
					valid = false;
				}
			}			
		}
				
		if (valid) {
			// alphanums are valid if length is within specified ranges UNLESS specified 0 is the max (0 == ignore), then it's valid
			if (lengthMin != 0 && txt.length() < lengthMin) {
				valid = false;
			}			
		}
		
		if (valid) {
			// alphanums are valid if length is within specified ranges UNLESS specified 0 is the max (0 == ignore), then it's valid
			if (lengthMax != 0  && txt.length() > lengthMax) {
				valid = false;
			}			
		}
		
		return valid;
	}		
	
	// alphanum input requested by a live chat message
	protected void processMessageForAlphanum(final LiveChatMessageToUser liveChatMessageToUser) {
		Log.d(TAG, "processMessageForAlphanum: liveChatMessageToUser: -" + liveChatMessageToUser.getMessageText() + " - processing...");
				
		// The message data is rebuilt from the live chat message; a null result means no panel is
		// shown.
		final MessageData messageDataObj = liveChatMessageToUser.createMessageDataObj();
		if (messageDataObj != null) {
			final View alphanumInputStubPanel;
        	
        	// if no view stub yet, create one
            if (findViewById(R.id.alphanum_input_panel_stub) != null) {
            	Log.d(TAG, "findViewById(R.id.alphanum_input_panel_stub) != null");
            	
            	alphanumInputStubPanel = ((ViewStub) findViewById(R.id.alphanum_input_panel_stub)).inflate();            		
            	alphanumInputStubPanel.setVisibility(View.VISIBLE);           
            	
            }    
            else if (findViewById(R.id.alphanumInputViewStub) != null) {
            	Log.d(TAG, "findViewById(R.id.alphanumInputViewStub) == null");
            	
            	alphanumInputStubPanel = findViewById(R.id.alphanumInputViewStub);
            	alphanumInputStubPanel.setVisibility(View.VISIBLE);
            }            
            else {   
            	Log.d(TAG, "findViewById(R.id.alphanum_input_panel_stub) == null");
            	
            	alphanumInputStubPanel = findViewById(R.id.buttonPanelViewStub);                	     
            	alphanumInputStubPanel.setVisibility(View.VISIBLE);
            	Log.d(TAG, "alphanumInputStubPanel " +  ((alphanumInputStubPanel == null) ? "== null" : "!= null"));
            }
            
            if (((ViewGroup) alphanumInputStubPanel).getChildCount() > 0) { 
				((ViewGroup) alphanumInputStubPanel).removeAllViews(); // remove existing views
			}	
			LayoutInflater inflator = getLayoutInflater(); // for inflating views

			final RelativeLayout relativeLayoutAlphanumPanel = (RelativeLayout)inflator.inflate(R.layout.alphanum_input_layout, null);

            final EditText inputFieldEditText = (EditText)relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_field);
            inputFieldEditText.requestFocus();
			if (messageDataObj.isNumericOnly()) {
				inputFieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] inpFil = new InputFilter[1];
				inpFil[0] = new InputFilter.LengthFilter(messageDataObj.getLengthMax()); 				
				inputFieldEditText.setFilters(inpFil);
			}
            
			// Only IME_ACTION_SEND is consumed (returns true); any other action returns false so
			// the default editor handling still runs.
			inputFieldEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						sendMessageForAlphaNum(liveChatMessageToUser, inputFieldEditText);
						handled = true;
					}
					return handled;
				}
			});
			
			if (messageDataObj.getAction().equalsIgnoreCase("request")) {				
				(relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessageForAlphaNum(liveChatMessageToUser, inputFieldEditText);
					}				
				});						
			}			
			
            ((ViewGroup) alphanumInputStubPanel).addView(relativeLayoutAlphanumPanel);    			
			
		}	

	}
	
	/**
	 * Same validation and reply as the Message variant, except that the encrypted flag is copied
	 * from the prompting message and the message data is rebuilt from it on every call.
	 */
	protected void sendMessageForAlphaNum(final LiveChatMessageToUser liveChatMessageToUser, final EditText inputFieldEditText) {
		LiveChatMessage liveChatMessage = new LiveChatMessage();
		MessageData messageDataObj = liveChatMessageToUser.createMessageDataObj();
				
		if (!isAlphaNumValid(inputFieldEditText.getText().toString(), messageDataObj.isNumericOnly(), messageDataObj.getLengthMin(), messageDataObj.getLengthMax())) {
			final DialogOk okDialog = new DialogOk(this);
			okDialog.setTitleText(getString(R.string.cs_sdk_alert));
			okDialog.setMessageText(getString(R.string.cs_sdk_invalid_entry_remote));
			okDialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okDialog.dismiss();
				}
			});			
			okDialog.show();							
		}
		else {									
		
			ConversationData conversationData = new ConversationData();
			conversationData.setSubject(messageDataObj.getId());
			conversationData.setUserState("auto");
			conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
			liveChatMessage.setConversationData(conversationData);
				
			LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
			messageFromUser.setMessageType("Mobile");
			messageFromUser.setMimeType(liveChatMessageToUser.getMimeType());	
			messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
			messageFromUser.setMessageText(inputFieldEditText.getText().toString());
			messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
			MessageData msgData = new MessageData();
			msgData.setId(messageDataObj.getId());
			msgData.setAction("response");
			msgData.setInput(inputFieldEditText.getText().toString());

			messageFromUser.createMessageDataToString(msgData);

			// The reply carries whatever encrypted flag the server set on the prompting message.
			messageFromUser.setEncrypted(liveChatMessageToUser.getEncrypted());							
			messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
			liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] {messageFromUser});	
				
						
			setProgressBarIndeterminateVisibility(true);

			sendMessageTask = new SendMessageTask(this, false).setListener(new SendMessageTask.SendMessageTaskListener() {
				@Override
				public void handleMessageEvent(LiveChatMessage messageResponse) {
					processLiveChatMessage(messageResponse);			
					setProgressBarIndeterminateVisibility(false);	
				}
			});
			sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
			hideKeyboard(listView);
			
		}	
	}
	
	
	
}
