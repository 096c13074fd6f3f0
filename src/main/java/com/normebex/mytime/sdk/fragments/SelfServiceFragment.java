/*
 * Runs a scripted self-service chat screen: it loads or starts a conversation, shows its messages
 * in a list, and puts up an input panel (menu buttons, free text, spinner list or date picker)
 * that matches the mime type of the newest server message. onCreateView picks one of three start
 * paths from the fragment arguments, and each path's async task feeds its result into
 * processConversation. Each answer the user gives is built into a LiveChatMessage and sent with
 * SendMessageTask. The reply goes to processLiveChatMessage, which appends messages, builds the
 * next panel, or hands the conversation to LiveChatFragment. Conversation GUID, session GUID and
 * state data live in the MyTimeRuntimeData singleton between these steps.
 */
package com.normebex.mytime.sdk.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.normebex.mytime.mobile.model.Button;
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
import com.normebex.mytime.sdk.task.NewSelfServiceTask;
import com.normebex.mytime.sdk.task.NewSelfServiceTask.NewSelfServiceTaskListener;
import com.normebex.mytime.sdk.task.RetrieveConversationTask;
import com.normebex.mytime.sdk.task.RetrieveConversationTask.RetrieveConversationTaskEventListener;
import com.normebex.mytime.sdk.task.SendMessageTask;
import com.normebex.mytime.sdk.task.SendMessageTask.SendMessageTaskListener;
import com.normebex.mytime.sdk.task.StartNewLiveChatConversationAsyncTask;
import com.normebex.mytime.sdk.task.StartNewLiveChatConversationAsyncTask.StartNewLiveChatConversationAsyncTaskListener;
import com.normebex.mytime.sdk.view.DialogDatePicker;
import com.normebex.mytime.sdk.view.DialogOk;
import com.normebex.mytime.sdk.view.DialogYesNo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Implements ProcessLiveChatMessage, so every server reply is handled by processLiveChatMessage,
 * whether it comes from a button, a text field or the date picker. The fragment itself is also
 * passed to SpinnerMenuAdapter as its third constructor argument.
 */
public class SelfServiceFragment extends MyTimeFragment implements ProcessLiveChatMessage {
    public final static String FRAGMENT_TAG = "SelfServiceFragment";
    protected final static String TAG = FRAGMENT_TAG;
    /**
     * Inflated layout root, set in onCreateView; all panel lookups and ViewStub inflations search
     * under it, so none of the process methods can run before onCreateView.
     */
    protected View rootView;
    /**
     * Stays null unless setActionBar is called; every title and subtitle helper does nothing while
     * it is null.
     */
    private ActionBar actionBar;
    /**
     * Backing list shared with conversationAdapter; code that appends to it calls
     * notifyDataSetChanged afterwards so the ListView redraws.
     */
    protected List<ChatMessage> messageList = new ArrayList<ChatMessage>();
    protected ConversationAdapter conversationAdapter;
    protected ListView listView;
    /**
     * Only the most recently started instance of each task type is kept in these fields, and
     * onStop cancels just those.
     */
    private RetrieveConversationTask retrieveConversationTask;
    private NewSelfServiceTask newSelfServiceTask;
    /**
     * Reassigned on every send, so an earlier send that is still running is no longer reachable
     * for cancellation.
     */
    private SendMessageTask sendMessageTask;
    /**
     * The Z is a quoted literal in the pattern, not a zone offset. The format is passed to
     * ConversationAdapter together with a US-locale display format.
     */
    protected final SimpleDateFormat sdfZulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public SelfServiceFragment() {
        super();
    }

    /**
     * Builds the list and adapter, then chooses a start path from the arguments: a conversation id
     * is fetched with RetrieveConversationTask, a serialized Conversation under the pinning key is
     * started with StartNewLiveChatConversationAsyncTask, and a null or empty bundle starts a new
     * self-service conversation with subject "Main Menu". A non-empty bundle that holds neither
     * key starts nothing, so the list stays empty.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.selfservice_frag, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list is already showing its
        // last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // The adapter reads messageList directly, so later adds to that list show up after
        // notifyDataSetChanged without building a new adapter.
        conversationAdapter = new ConversationAdapter(this.getActivity(), R.id.listView, messageList, sdfZulu, new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.US)); //TODO fix date format to be generic
        if (listView != null) {
            listView.setAdapter(conversationAdapter);
        }
        Bundle bundle = this.getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            // Checked before the pinning key, so a bundle that holds both keys only loads the
            // existing conversation.
            if (bundle.containsKey("CONVERSATION_INTENT_CONVERSATION_ID")) {
                String conversationGuid = bundle.getString("CONVERSATION_INTENT_CONVERSATION_ID");
                // The spinner is turned off in the task callback even when the fetched
                // conversation is null, so a failed load does not leave it running.
                this.getActivity().setProgressBarIndeterminateVisibility(true);
                retrieveConversationTask = new RetrieveConversationTask(getActivity()).setRetrieveConversationTaskEventListener(new RetrieveConversationTaskEventListener() {
                    @Override
                    public void handleEvent(Conversation conversation) {
                        if (conversation != null) {
                            processConversation(conversation);
                        }
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
                retrieveConversationTask.execute(conversationGuid);
            }
            else if (bundle.containsKey("CONVERSATION_INTENT_PINNING")) {
                // The pinning path never turns the progress spinner on, and its task is not kept
                // in a field, so onStop cannot cancel it.
                Conversation conversation = (Conversation) bundle.getSerializable("CONVERSATION_INTENT_PINNING");
                Log.d(TAG, "CONVERSATION_INTENT_PINNING ");
                // The callback passes the response straight to processConversation, which logs and
                // returns on null.
                new StartNewLiveChatConversationAsyncTask(getActivity(), false, false).setStartNewLiveChatConversationAsyncTaskListener(new StartNewLiveChatConversationAsyncTaskListener() {

                    @Override
                    public void handleEvent(Conversation conversationResponse) {
                        processConversation(conversationResponse);
                    }
                }).execute(conversation);
            }
        }
        else {
            Log.d(TAG, "new live chat");
            // A fresh Conversation carries only the subject; the server reply supplies the GUID
            // and state data that processConversation stores.
            Conversation conversation = new Conversation();
            conversation.setSubject("Main Menu");
            this.getActivity().setProgressBarIndeterminateVisibility(true);
            newSelfServiceTask =
                    new NewSelfServiceTask(getActivity(), false).setNewSelfServiceTaskListenerListener(new NewSelfServiceTaskListener() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void handleEvent(Conversation conversationResponse) {
                            // processConversation runs before the spinner is hidden. A null
                            // response only logs there, so the spinner is still hidden.
                            processConversation(conversationResponse);
                            getActivity().setProgressBarIndeterminateVisibility(false);
                        }
                    });
            newSelfServiceTask.execute(conversation);
        }
        // Resets the subtitle to null; processConversation later sets it to the id of the message
        // data.
        if (actionBar != null) {
            actionBar.setTitle(R.string.cs_sdk_landing_page_label_customer_service);
            actionBar.setSubtitle(null);
        }
        // Needed for onCreateOptionsMenu below to be called at all.
        this.setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items that earlier fragments or the activity added before the superclass adds
        // its own, so this screen shows only what MyTimeFragment puts in.
        menu.clear();
        Log.d(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stores the conversation's state data and GUID in MyTimeRuntimeData, because every later send
     * reads them from there. It then appends every message to the list. Only the last message
     * decides which input panel is built. For example, with three messages count runs 1, 2, 3 and
     * only the third one's mime type is checked.
     */
    protected void processConversation(Conversation conversation) {

        if (conversation == null) {
            Log.e(TAG, "conversation response == null");
            return;
        }
        // State data is echoed back in each outgoing ConversationData, so it must be stored before
        // any panel's send handler runs.
        MyTimeRuntimeData.getInstance().setStateData(conversation.getStateData());
        MyTimeRuntimeData.getInstance().setConversationGuid((conversation.getConversationGuid()));
        // Used with count to find the last message without indexing the array; an empty array
        // skips the loop, so no panel is built.
        int lastIndex = conversation.getMessages().length;
        int count = 1;
        for (Message message : conversation.getMessages()) {
            messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(message));
            // Hides every panel already inflated, once per message, so by the time the last
            // message builds its panel nothing older is visible.
            cleanSelfServicePanels();
            if (message.getMessageDataObj() != null) {
                // Runs for each message that has data, so the subtitle ends up as the id of the
                // last such message.
                setSubTitle(message.getMessageDataObj().getId());
            }
            if (count == lastIndex) {

                if (message.getMimeType().equals("application/vnd.cs.mobile.menu")) {
                    processMessageForMenu(message);
                }
                else
                    if (message.getMimeType().equals("application/vnd.cs.mobile.alphanum")) {
                        processMessageForAlphanum(message);
                    }
                    else
                        if (message.getMimeType().equals("application/vnd.cs.mobile.picker.date")) {
                            processMessageForPickerDate(message);
                        }
                        else
                            if (message.getMimeType().equals("application/vnd.cs.mobile.spinner")) {
                                // For this mime type both the subject and the id of the spinner
                                // details come from the message data id.
                                SpinnerItem spinnerMsgDetails = new SpinnerItem();
                                spinnerMsgDetails.setSubject(message.getMessageDataObj().getId());
                                spinnerMsgDetails.setMimeType(message.getMimeType());
                                spinnerMsgDetails.setLocale(message.getLocale());
                                //TODO SpinnerPickerAdapter may take advantage of spinnerDetails instead of itemList in messageData
                                MessageData msgData = message.getMessageDataObj();
                                spinnerMsgDetails.setId(msgData.getId());
                                processMessageForSpinner(message.getMessageDataObj(), spinnerMsgDetails);
                            }
            }
            count++;
        }
        // The conversation's messages are now all in messageList; one refresh redraws them
        // together.
        conversationAdapter.notifyDataSetChanged();
        // Scrolls to the newest row. With an empty list this passes -1.
        listView.smoothScrollToPosition(messageList.size() - 1);
        // A terminated conversation hides the whole input area, so the user cannot send anything
        // more.
        if (conversation.getUserState().equals("term")) {
            rootView.findViewById(R.id.userInputLayoutLiveChat).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the inflated panels but keeps them in the tree, so later panel methods can find and
     * reuse them by id. Before a ViewStub is inflated its panel id does not resolve, so that panel
     * is skipped.
     */
    protected void cleanSelfServicePanels() {
        if (rootView.findViewById(R.id.buttonPanelViewStub) != null) {
            rootView.findViewById(R.id.buttonPanelViewStub).setVisibility(View.GONE);
        }
        if (rootView.findViewById(R.id.alphanumInputViewStub) != null) {
            rootView.findViewById(R.id.alphanumInputViewStub).setVisibility(View.GONE);
        }
        if (rootView.findViewById(R.id.spinnerPanelViewStub) != null) {
            rootView.findViewById(R.id.spinnerPanelViewStub).setVisibility(View.GONE);
        }
        if (rootView.findViewById(R.id.pickerDatePanelViewStub) != null) {
            rootView.findViewById(R.id.pickerDatePanelViewStub).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the number from whichever alphanum input field findViewById finds first under
     * rootView, and asks for confirmation before the call starts.
     */
    public void callNumber(View v) {
        String number = ((EditText) rootView.findViewById(R.id.alphanum_input_field)).getText().toString();
        Log.d(TAG, "number: " + number);
        // ACTION_CALL places the call directly rather than opening the dialer, so the yes/no
        // dialog is the only confirmation step in this code.
        final Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + number));
        showPhoneCallPrompt(intent);
    }

    /**
     * Yes starts the given intent and then dismisses; No only dismisses. Nothing happens until the
     * user picks one.
     */
    public void showPhoneCallPrompt(final Intent intent) {
        final DialogYesNo dialog = new DialogYesNo(getActivity());
        dialog.setTitleText(this.getResources().getString(R.string.mytime_call_dialog_title));
        dialog.setMessageText(this.getResources().getString(R.string.mytime_call_dialog_message));
        dialog.setYesOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNoOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds one button per server-supplied Button and prebuilds the full reply message for each,
     * storing it in the button's tag. A missing message data object or an empty button array
     * leaves the panel untouched.
     */
    protected void processMessageForMenu(Message message) {
        MessageData messageDataObj = message.getMessageDataObj();
        if (messageDataObj != null) {
            if (messageDataObj.getButton() != null && messageDataObj.getButton().length > 0) {
                View buttonPanel;
                // A ViewStub removes itself from the tree when inflated. If no panel is found
                // under buttonPanelViewStub the stub is inflated the first time; later calls reuse
                // the found panel and clear its old buttons.
                if (rootView.findViewById(R.id.buttonPanelViewStub) == null) {
                    buttonPanel = ((ViewStub) rootView.findViewById(R.id.button_panel_stub)).inflate();
                    buttonPanel.setVisibility(View.VISIBLE);
                }
                else {
                    buttonPanel = rootView.findViewById(R.id.buttonPanelViewStub);
                    buttonPanel.setVisibility(View.VISIBLE);
                    ((ViewGroup) buttonPanel).removeAllViews();
                }

                LayoutInflater inflator = getActivity().getLayoutInflater();
                for (Button button : messageDataObj.getButton()) {
                    android.widget.Button buttonView = (android.widget.Button) inflator.inflate(R.layout.self_service_button, null);
                    // Each button gets its own message instance because the tag keeps it until the
                    // click, and the listener reads the message back from the tag rather than from
                    // loop variables.
                    final LiveChatMessage liveChatMessage = new LiveChatMessage();
                    ConversationData conversationData = new ConversationData();
                    conversationData.setSubject(messageDataObj.getId());
                    conversationData.setUserState("auto");
                    // State data is read when the panel is built, not when the button is clicked.
                    conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
                    liveChatMessage.setConversationData(conversationData);
                    LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
                    messageFromUser.setMessageType("Mobile");
                    messageFromUser.setMimeType(message.getMimeType());
                    messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
                    messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
                    // The button's label becomes the visible chat text, while its value goes to
                    // the server as the input.
                    messageFromUser.setMessageText(button.getName());
                    MessageData msgData = new MessageData();
                    msgData.setId(messageDataObj.getId());
                    msgData.setAction("response");
                    msgData.setInput(button.getValue());
                    messageFromUser.createMessageDataToString(msgData);
                    messageFromUser.setEncrypted("0");
                    // This stamp is from panel build time; the click handler overwrites it with
                    // the send time.
                    messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
                    liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] { messageFromUser });
                    buttonView.setTag(liveChatMessage);
                    buttonView.setText(button.getName());
                    ((ViewGroup) buttonPanel).addView(buttonView);
                    buttonView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatMessage lcm = (LiveChatMessage) view.getTag();
                            if (lcm.getMessagesFromUser()[0].getMessageText().equalsIgnoreCase("Calendar")) {
                                Toast.makeText(getActivity(), "Not Implemented yet.", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Restamps so the sent message carries the click time rather than
                                // the time the panel was built.
                                lcm.getMessagesFromUser()[0].setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
                                getActivity().setProgressBarIndeterminateVisibility(true);
                                // The reply is routed through processLiveChatMessage, which echoes
                                // the user's message and builds whatever panel comes next.
                                sendMessageTask = new SendMessageTask(getActivity(), false).setListener(new SendMessageTaskListener() {

                                    @Override
                                    public void handleMessageEvent(LiveChatMessage messageResponse) {
                                        processLiveChatMessage(messageResponse);
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                    }
                                });
                                // Session and conversation GUIDs are read from MyTimeRuntimeData
                                // when the click happens, so the values stored by
                                // processConversation are the ones sent.
                                sendMessageTask.execute(lcm, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a server reply after a send. It hides the current panels, appends the echoed user
     * messages, then branches on the conversation's user state. In "auto" mode each message to the
     * user is appended and drives a new panel. In "app2agent" mode the screen is handed to
     * LiveChatFragment. In "term" mode messages are only shown, plus any call prompt.
     */
    @Override
    public void processLiveChatMessage(LiveChatMessage liveChatMessage) {
        // Panels are cleared once here, not per message, so when a reply has several messages to
        // the user a later panel call can reuse or refill an earlier one's container.
        cleanSelfServicePanels();
        if (liveChatMessage.getMessagesFromUser() != null && liveChatMessage.getMessagesFromUser().length > 0) {
            for (LiveChatMessageFromUser liveChatMessageFromUser : liveChatMessage.getMessagesFromUser()) {
                messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageFromUser));
            }
        }
        // Each state is compared with equals on the reply's ConversationData, so that data must be
        // present in every reply.
        if (liveChatMessage.getConversationData().getUserState().equals("auto")) {
            for (LiveChatMessageToUser liveChatMessageToUser : liveChatMessage.getMessagesToUser()) {
                messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageToUser));
                // Subtitle follows the id of the last message to the user in the reply.
                setSubTitle(liveChatMessageToUser.createMessageDataObj().getId());
                // One panel type per mime type. Menu and date messages are first wrapped into a
                // Message because their panel methods take a Message.
                if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.alphanum")) {
                    processMessageForAlphanum(liveChatMessageToUser);
                }
                else
                    if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.spinner")) {
                        // Unlike processConversation, the subject here comes from the conversation
                        // data, while the id still comes from the message data.
                        SpinnerItem spinnerMsgDetails = new SpinnerItem();
                        spinnerMsgDetails.setSubject(liveChatMessage.getConversationData().getSubject());
                        spinnerMsgDetails.setMimeType(liveChatMessageToUser.getMimeType());
                        spinnerMsgDetails.setLocale(liveChatMessageToUser.getLocale());
                        MessageData msgData = liveChatMessageToUser.createMessageDataObj();
                        spinnerMsgDetails.setId(msgData.getId());
                        processMessageForSpinner(msgData, spinnerMsgDetails);
                    }
                    else
                        if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.calendar")) {
                            Log.e(TAG, "mimetype: " + liveChatMessageToUser.getMimeType() + " - Not implemented.");
                        }
                        else
                            if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.menu")) {
                                // The menu panel reads its buttons from the message data, so the
                                // data object is written into the new Message with
                                // setMessageDataToString.
                                Message message = new Message();
                                message.setMimeType(liveChatMessageToUser.getMimeType());
                                message.setLocale(liveChatMessageToUser.getLocale());
                                message.setMessageDataToString(liveChatMessageToUser.createMessageDataObj());
                                processMessageForMenu(message);
                            }
                            else
                                if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.picker.date")) {
                                    Message message = new Message();
                                    message.setMimeType(liveChatMessageToUser.getMimeType());
                                    message.setLocale(liveChatMessageToUser.getLocale());
                                    MessageData msgData = liveChatMessageToUser.createMessageDataObj();
                                    message.setMessageDataToString(msgData);
                                    processMessageForPickerDate(message);
                                }

                // Checked apart from the chain above, so a telephone message always gets the call
                // prompt.
                if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.telephone")) {
                    // Every "+" in the URL is removed literally, Pattern.quote keeping it from
                    // acting as a regex quantifier; for example tel:+123 becomes tel:123.
                    Intent intent =
                            new Intent(android.content.Intent.ACTION_CALL, Uri.parse(liveChatMessageToUser.createMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "")));
                    showPhoneCallPrompt(intent);
                }
            }
        }
        else
            if (liveChatMessage.getConversationData().getUserState().equals("app2agent")) {
                // Swaps this fragment for a LiveChatFragment that reloads the same conversation by
                // GUID through its arguments.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                getActivity().supportInvalidateOptionsMenu();
                // Removes any LiveChatFragment already present, so only one holds the tag after
                // the commit.
                Fragment fragment = fragmentManager.findFragmentByTag("LiveChatFragment");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                // Receives the same action bar, so title handling carries over to the new screen.
                LiveChatFragment liveChatFragment = new LiveChatFragment();
                liveChatFragment.setActionBar(actionBar);
                Bundle bundle = new Bundle();
                // Uses the key that onCreateView checks for, so the new fragment fetches the
                // existing conversation instead of starting one.
                bundle.putString("CONVERSATION_INTENT_CONVERSATION_ID", MyTimeRuntimeData.getInstance().getConversationGuid());
                liveChatFragment.setArguments(bundle);
                // No addToBackStack call, so Back does not return to this fragment after the swap.
                fragmentTransaction.remove(this).add(R.id.content_frame, liveChatFragment, "LiveChatFragment").commit();
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
            else
                if (liveChatMessage.getConversationData().getUserState().equals("live")) {
                    // TODO create processing code for this type of message.
                    Log.e(TAG, "Userstate: live - Not implemented.");
                }
                else
                    if (liveChatMessage.getConversationData().getUserState().equals("term")) {
                        // A terminated conversation builds no input panel; it only shows the final
                        // messages and, for a telephone message, the call prompt.
                        for (LiveChatMessageToUser liveChatMessageToUser : liveChatMessage.getMessagesToUser()) {
                            messageList.add(LiveChatMessageProcessor.processLiveChatListMessage(liveChatMessageToUser));
                            // Null-checked here before the subtitle is set.
                            if (liveChatMessageToUser.createMessageDataObj() != null) {
                                setSubTitle(liveChatMessageToUser.createMessageDataObj().getId());
                            }
                            if (liveChatMessageToUser.getMimeType().equals("application/vnd.cs.mobile.telephone")) {
                                Intent intent =
                                        new Intent(android.content.Intent.ACTION_CALL,
                                                Uri.parse(liveChatMessageToUser.createMessageDataObj().getUrl().replaceAll(Pattern.quote("+"), "")));
                                showPhoneCallPrompt(intent);
                            }
                        }
                    }

        // One refresh covers every message appended in any branch above.
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a date picker dialog bounded by the message's minimum and maximum dates and set to its
     * default date. OK sends the choice as a reply; Cancel or Back closes the dialog and pops the
     * back stack at once.
     */
    @SuppressLint("NewApi")
    protected void processMessageForPickerDate(final Message message) {
        // Declared final so the OK listener can read the id from it.
        final MessageData messageDataObj = message.getMessageDataObj();
        final DialogDatePicker datePickerDialog = new DialogDatePicker(getActivity());
        final DatePicker datePicker = datePickerDialog.getDatePicker();

        Calendar calendarMin;
        Calendar calendarMax;

        int year;
        int month;
        int day;

        try {
            // set the dropdown picker to default date
            Calendar cal = new GregorianCalendar();
            // The default, maximum and minimum dates are all parsed with AppConstants.sdfGUI, so
            // the server must send them in that format.
            cal.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDefaultDate()));
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

            // set the max and min dates of the possible selectable dates
            calendarMax = new GregorianCalendar();
            calendarMax.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDateMax()));
            calendarMin = new GregorianCalendar();
            calendarMin.setTime(AppConstants.sdfGUI.parse(messageDataObj.getDateMin()));
            // The maximum is set before the minimum.
            datePicker.setMaxDate(calendarMax.getTimeInMillis());
            datePicker.setMinDate(calendarMin.getTimeInMillis());
            // init sets the starting date; the change listener does nothing, and the chosen date
            // is read only when OK is clicked.
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                }
            });
        } catch (ParseException e) {
            // Any parse failure or other Throwable returns before the listeners are set and before
            // show, so no dialog appears and no reply is sent for this message.
            e.printStackTrace();
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        // Builds an "auto" reply whose id matches the request, using the picker's date at the
        // moment OK is clicked.
        datePickerDialog.setOkOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final LiveChatMessage liveChatMessage = new LiveChatMessage();
                ConversationData conversationData = new ConversationData();
                conversationData.setSubject(messageDataObj.getId());
                conversationData.setUserState("auto");
                conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
                liveChatMessage.setConversationData(conversationData);
                LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
                messageFromUser.setMessageType("Mobile");

                int day = datePicker.getDayOfMonth();
                // DatePicker months start at zero, so one is added; picker month 2 becomes 3.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();

                messageFromUser.setMimeType(message.getMimeType());
                messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
                messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
                // Visible text is month/day/year without zero padding; day 5 of picker month 2 in
                // year Y gives 3/5/Y.
                String msgTxtDate = month + "/" + day + "/" + year;
                Log.d(TAG, "selected birthdate: " + msgTxtDate);
                messageFromUser.setMessageText((msgTxtDate));
                MessageData msgData = new MessageData();
                msgData.setId(messageDataObj.getId());
                msgData.setAction("response");
                // Server input is year-month-day, also unpadded, so the same choice is sent as
                // Y-3-5.
                String formatedDate = year + "-" + month + "-" + day;
                Log.d(TAG, "formatted date: " + formatedDate);
                msgData.setInput(formatedDate);
                messageFromUser.createMessageDataToString(msgData);
                messageFromUser.setEncrypted("0");
                // Unlike the alphanum replies, the date reply's encrypted flag is set to "0".
                messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
                liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] { messageFromUser });

                getActivity().setProgressBarIndeterminateVisibility(true);
                sendMessageTask = new SendMessageTask(getActivity(), false).setListener(new SendMessageTaskListener() {

                    @Override
                    public void handleMessageEvent(LiveChatMessage messageResponse) {
                        processLiveChatMessage(messageResponse);
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                });
                // The dialog is dismissed right after the send starts; the reply arrives later
                // through processLiveChatMessage.
                sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
                datePickerDialog.dismiss();
            }
        });

        // Cancel closes the dialog and also pops the fragment back stack.
        datePickerDialog.setCancelOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
                // popBackStackImmediate runs the pop now rather than queuing it.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // The cancel listener does nothing, so a cancel reported there (not through the Cancel
        // button or the back handler) leaves the back stack alone.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The title is the message data id, the same value the reply uses as subject and id.
        datePickerDialog.setTitleText(messageDataObj.getId());
        datePickerDialog.setOnBackPressedListener(new DialogDatePicker.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                datePickerDialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        datePickerDialog.show();
    }

    /**
     * Fills the spinner list panel with the message's items, copying the action, subject, id,
     * locale and mime type from spinnerDetails onto each item. A null data object leaves the panel
     * as it was.
     */
    protected void processMessageForSpinner(MessageData messageDataObj, SpinnerItem spinnerDetails) {

        if (messageDataObj != null) {
            View spinnerInputStubPanel;
            List<SpinnerItem> listItems;
            // While the ViewStub is still in the tree the panel is inflated and given a new
            // adapter over a new list. After inflation the stub id no longer resolves, so later
            // calls take the else branch.
            if (rootView.findViewById(R.id.spinner_panel_stub) != null) {
                spinnerInputStubPanel = ((ViewStub) rootView.findViewById(R.id.spinner_panel_stub)).inflate();
                spinnerInputStubPanel.setVisibility(View.VISIBLE);
                listItems = new ArrayList<SpinnerItem>();
                SpinnerMenuAdapter sma = new SpinnerMenuAdapter(getActivity(), listItems, this);
                ((ListView) spinnerInputStubPanel).setAdapter(sma);
            }
            else {
                // Reuses the already-inflated list; it is made visible again because
                // cleanSelfServicePanels set it to GONE.
                spinnerInputStubPanel = rootView.findViewById(R.id.spinnerPanelViewStub);
                spinnerInputStubPanel.setVisibility(View.VISIBLE);
                // Gets the adapter's own item list and clears it, so the new items replace the old
                // ones instead of being appended.
                listItems = ((SpinnerMenuAdapter) ((ListView) spinnerInputStubPanel).getAdapter()).getItems();
                listItems.clear();
            }

            // The items are the ones from the message data; they are changed in place and then
            // added to the adapter's list.
            for (SpinnerItem spinnerItem : messageDataObj.getSpinnerList()) {
                spinnerItem.setAction(spinnerDetails.getAction());
                spinnerItem.setSubject(spinnerDetails.getSubject());
                spinnerItem.setId(spinnerDetails.getId());
                spinnerItem.setLocale(spinnerDetails.getLocale());
                spinnerItem.setSubject(spinnerDetails.getSubject());
                spinnerItem.setMimeType(spinnerDetails.getMimeType());
                listItems.add(spinnerItem);
            }

            ((SpinnerMenuAdapter) ((ListView) spinnerInputStubPanel).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Builds a text input panel for a Message, either inflating the stub the first time or reusing
     * the inflated panel. A fresh input layout is inflated into it each time.
     */
    protected void processMessageForAlphanum(final Message message) {
        final MessageData messageDataObj = message.getMessageDataObj();
        if (messageDataObj != null) {
            LayoutInflater inflator;
            View alphanumInputStubPanel;
            // The stub id resolves only until the stub is inflated, so this branch runs once;
            // later calls take the else branch.
            if (rootView.findViewById(R.id.alphanum_input_panel_stub) != null) {
                alphanumInputStubPanel = ((ViewStub) rootView.findViewById(R.id.alphanum_input_panel_stub)).inflate();
                alphanumInputStubPanel.setVisibility(View.VISIBLE);
            }
            else {
                // Unlike the stub branch, this branch does not set the visibility.
                alphanumInputStubPanel = rootView.findViewById(R.id.alphanumInputViewStub);
            }
            // Removes the previous input layout so only one text field is in the panel.
            if (((ViewGroup) alphanumInputStubPanel).getChildCount() > 0) {
                ((ViewGroup) alphanumInputStubPanel).removeAllViews();
            }

            inflator = getActivity().getLayoutInflater();

            RelativeLayout relativeLayoutAlphanumPanel = (RelativeLayout) inflator.inflate(R.layout.alphanum_input_layout, null);
            final EditText inputFieldEditText = ((EditText) relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_field));

            // Focus is asked for before the layout is attached to the panel.
            inputFieldEditText.requestFocus();
            inputFieldEditText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The IME send action submits the same way the button does, and returning true
                    // tells the editor the action was handled.
                    if (actionId == EditorInfo.IME_ACTION_SEND) { // send key on the soft keyboard
                        sendMessageForAlphaNum(message, inputFieldEditText);
                        handled = true;
                    }
                    return handled;
                }
            });

            // Numeric-only input switches the keyboard to digits and caps the length when a
            // maximum is given; isAlphaNumValid still checks the text before it is sent.
            if (messageDataObj.isNumericOnly()) {
                inputFieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (messageDataObj.getLengthMax() != 0) { // zero means no rule as to maximum length
                    inputFieldEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(messageDataObj.getLengthMax()) });
                }
            }

            // The send button gets a listener only when the action is "request", matched without
            // regard to case; otherwise only the keyboard send action submits.
            if (messageDataObj.getAction().equalsIgnoreCase("request")) {
                View alpanumInputButton = relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_btn);
                alpanumInputButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessageForAlphaNum(message, inputFieldEditText);
                    }
                });
            }

            ((ViewGroup) alphanumInputStubPanel).addView(relativeLayoutAlphanumPanel);
        }
    }

    /**
     * Returns false if any rule fails; a length of 0 turns off that length rule. For example, with
     * numeric only, min 4 and max 6, "123" fails on length and "12a4" fails the number check,
     * while "1234" passes.
     */
    public boolean isAlphaNumValid(String textEntry, boolean isNumericOnly, int minimumLength, int maximumLength) {
        boolean valid = true;
        // NumberUtils.isNumber accepts Java number forms such as 1.5, so numeric-only allows more
        // than plain digits; it returns false for an empty string.
        if (isNumericOnly && !NumberUtils.isNumber(textEntry)) {
            valid = false;
        }
        // Length counts characters of the text exactly as typed, with no trimming.
        if (minimumLength != 0) { // zero means no rule as to minimum length
            if (textEntry.length() < minimumLength) {
                valid = false;
            }
        }
        if (maximumLength != 0) { // zero means no rule as to maximum length
            if (textEntry.length() > maximumLength) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Sends text typed for a server message that arrived in a reply. Invalid input only shows an
     * OK dialog and sends nothing, so the user can correct it and try again.
     */
    @SuppressWarnings("unchecked")
    protected void sendMessageForAlphaNum(final LiveChatMessageToUser lctu, EditText inputFieldEditText) {
        final LiveChatMessage liveChatMessage = new LiveChatMessage();
        final MessageData messageDataObj = lctu.createMessageDataObj();
        // The rules come from the server's message data: numeric only, minimum length and maximum
        // length.
        if (!isAlphaNumValid(inputFieldEditText.getText().toString(), messageDataObj.isNumericOnly(), messageDataObj.getLengthMin(), messageDataObj.getLengthMax())) {
            final DialogOk okDialog = new DialogOk(getActivity());
            okDialog.setTitleText(getActivity().getString(R.string.cs_sdk_alert));
            okDialog.setMessageText(getActivity().getString(R.string.cs_sdk_invalid_entry_remote));
            okDialog.setOkOnClickListener(new OnClickListener() {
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
            messageFromUser.setMimeType(lctu.getMimeType());
            messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
            messageFromUser.setMessageText(inputFieldEditText.getText().toString());
            messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
            MessageData msgData = new MessageData();
            msgData.setId(messageDataObj.getId());
            msgData.setAction("response");
            msgData.setInput(inputFieldEditText.getText().toString());
            messageFromUser.createMessageDataToString(msgData);
            // This overload copies the encrypted flag from the incoming message, while the Message
            // overload always sends "1".
            messageFromUser.setEncrypted(lctu.getEncrypted());
            messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
            liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] { messageFromUser });
            getActivity().setProgressBarIndeterminateVisibility(true);
            sendMessageTask = new SendMessageTask(getActivity(), false).setListener(new SendMessageTaskListener() {
                @Override
                public void handleMessageEvent(LiveChatMessage messageResponse) {
                    processLiveChatMessage(messageResponse);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            });
            // Session and conversation GUIDs come from MyTimeRuntimeData, as set by
            // processConversation.
            sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
            // The list's window token is used to close the soft keyboard opened for the text
            // field.
            hideKeyboard(listView);
        }
    }

    /**
     * Same checks and reply as the overload above, for a Message from the initial conversation
     * load. The difference is the encrypted flag, which is fixed at "1".
     */
    @SuppressWarnings("unchecked")
    protected void sendMessageForAlphaNum(final Message message, EditText inputFieldEditText) {
        final MessageData messageDataObj = message.getMessageDataObj();
        if (!isAlphaNumValid(inputFieldEditText.getText().toString(), messageDataObj.isNumericOnly(), messageDataObj.getLengthMin(), messageDataObj.getLengthMax())) {
            final DialogOk okDialog = new DialogOk(getActivity());
            okDialog.setTitleText(getActivity().getString(R.string.cs_sdk_alert));
            okDialog.setMessageText(getActivity().getString(R.string.cs_sdk_invalid_entry_remote));
            okDialog.setOkOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    okDialog.dismiss();
                }
            });
            okDialog.show();
        }
        else {
            final LiveChatMessage liveChatMessage = new LiveChatMessage();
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
            // Always "1" here, whatever the incoming message carried.
            messageFromUser.setEncrypted("1");
            messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
            liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] { messageFromUser });
            getActivity().setProgressBarIndeterminateVisibility(true);
            sendMessageTask = new SendMessageTask(getActivity(), false).setListener(new SendMessageTaskListener() {

                @Override
                public void handleMessageEvent(LiveChatMessage messageResponse) {
                    processLiveChatMessage(messageResponse);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            });
            sendMessageTask.execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());
            hideKeyboard(listView);
        }

    }

    /**
     * Closes the soft keyboard for the window that holds v; flag 0 sets no extra hide conditions.
     */
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the fragment's window works, since only its window token is used.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Builds the text input panel for a message that arrived in a reply. It tries three containers
     * in turn: the stub, the inflated alphanum panel, then the inflated button panel. A null data
     * object builds nothing.
     */
    protected void processMessageForAlphanum(final LiveChatMessageToUser liveChatMessageToUser) {
        Log.d(TAG, "processMessageForAlphanum: liveChatMessageToUser: -" + liveChatMessageToUser.getMessageText() + " - processing...");
        final MessageData messageDataObj = liveChatMessageToUser.createMessageDataObj();
        if (messageDataObj != null) {
            LayoutInflater inflator;
            View alphanumInputStubPanel;
            // The stub id resolves only before the first inflation.
            if (rootView.findViewById(R.id.alphanum_input_panel_stub) != null) {
                Log.d(TAG, "findViewById(R.id.alphanum_input_panel_stub) != null");
                alphanumInputStubPanel = ((ViewStub) rootView.findViewById(R.id.alphanum_input_panel_stub)).inflate();
                alphanumInputStubPanel.setVisibility(View.VISIBLE);
            }
            else
                if (rootView.findViewById(R.id.alphanumInputViewStub) != null) {
                    Log.d(TAG, "findViewById(R.id.alphanumInputViewStub) == null");
                    // Reuses the inflated panel and shows it again after cleanSelfServicePanels
                    // hid it.
                    alphanumInputStubPanel = rootView.findViewById(R.id.alphanumInputViewStub);
                    alphanumInputStubPanel.setVisibility(View.VISIBLE);
                }
                else {
                    Log.d(TAG, "findViewById(R.id.alphanum_input_panel_stub) == null");
                    // Falls back to the button panel container, so the input layout replaces any
                    // menu buttons in it.
                    alphanumInputStubPanel = rootView.findViewById(R.id.buttonPanelViewStub);
                    alphanumInputStubPanel.setVisibility(View.VISIBLE);
                    Log.d(TAG, "alphanumInputStubPanel " + (alphanumInputStubPanel == null ? "== null" : "!= null"));
                }
            // Clears whatever the chosen container holds, including buttons from the fallback
            // case, before adding the new input layout.
            if (((ViewGroup) alphanumInputStubPanel).getChildCount() > 0) {
                ((ViewGroup) alphanumInputStubPanel).removeAllViews();
            }
            inflator = getActivity().getLayoutInflater();
            RelativeLayout relativeLayoutAlphanumPanel = (RelativeLayout) inflator.inflate(R.layout.alphanum_input_layout, null);
            final EditText inputFieldEditText = ((EditText) relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_field));
            inputFieldEditText.requestFocus();
            if (messageDataObj.isNumericOnly()) {
                inputFieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (messageDataObj.getLengthMax() != 0) { // zero means no rule as to maximum length
                    inputFieldEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(messageDataObj.getLengthMax()) });
                }
            }
            inputFieldEditText.setOnEditorActionListener(new OnEditorActionListener() {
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
            // As in the Message overload, the button submits only when the action is "request".
            if (messageDataObj.getAction().equalsIgnoreCase("request")) {
                View alpanumInputButton = relativeLayoutAlphanumPanel.findViewById(R.id.alphanum_input_btn);
                alpanumInputButton.setOnClickListener(new OnClickListener() {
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
     * Cancels the tracked tasks with interruption before the fragment stops, so their callbacks do
     * not touch a stopped fragment. Only the last instance of each task type is held.
     */
    @Override
    public void onStop() {
        if (retrieveConversationTask != null) {
            // cancel(true) may interrupt the task's background thread if it is running.
            retrieveConversationTask.cancel(true);
        }
        if (newSelfServiceTask != null) {
            newSelfServiceTask.cancel(true);
        }
        if (sendMessageTask != null) {
            sendMessageTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Does nothing until setActionBar has given this fragment an action bar.
     */
    protected void setSubTitle(String subtitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Like setSubTitle, a no-op when no action bar has been set.
     */
    protected void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Sets the title and then the subtitle, both through the null-checked helpers.
     */
    protected void setTitle(String title, String subtitle) {
        setTitle(title);
        setSubTitle(subtitle);
    }

    /**
     * Reports the self-service fragment type from AppConstants.
     */
    @Override
    public int getMyTimeFragmentType() {
        return AppConstants.FRAGMENT_TYPE_SELF_SERVICE;
    }

    /**
     * Returns null until setActionBar is called.
     */
    public ActionBar getActionBar() {
        return actionBar;
    }

    /**
     * Returns this so it can be chained after the constructor. It must be called before
     * onCreateView for the title set there to appear.
     */
    public SelfServiceFragment setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        return this;
    }
}
