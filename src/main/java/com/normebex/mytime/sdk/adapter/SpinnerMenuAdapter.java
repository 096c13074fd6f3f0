/*
 * Shows each SpinnerItem as a button in a spinner and turns a tap into a live chat message.
 * getView tags each button with its item, and the click handler reads that tag back in
 * sendLiveChatMessage. That method fills the request from the item and from the shared
 * MyTimeRuntimeData singleton, then sends it on a SendMessageTask with the session and
 * conversation GUIDs. The reply goes to the ProcessLiveChatMessage given at construction.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.normebex.mytime.mobile.model.ConversationData;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.LiveChatMessageFromUser;
import com.normebex.mytime.mobile.model.MessageData;
import com.normebex.mytime.mobile.model.SpinnerItem;
import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.common.AppConstants;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.ProcessLiveChatMessage;
import com.normebex.mytime.sdk.task.SendMessageTask;

import java.util.Date;
import java.util.List;

public class SpinnerMenuAdapter extends BaseAdapter {
	private static final String TAG = SpinnerMenuAdapter.class.getSimpleName();
	private List<SpinnerItem> items;
	private Activity context;
	private ProcessLiveChatMessage lcmProcessor;

	public SpinnerMenuAdapter(Activity context, List<SpinnerItem> items, ProcessLiveChatMessage lcmProcessor) {
		this.context = context;
		this.items = items;
		this.lcmProcessor = lcmProcessor;
	}

	public List<SpinnerItem> getItems() {
		return items;
	}

	public void setItems(List<SpinnerItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null when the list is null or empty; otherwise pos must be a valid index.
		return (items != null && items.size() > 0) ? items.get(pos) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpinnerItem spinnerItem = items.get(position);
		final LayoutInflater inflator = context.getLayoutInflater();
		// convertView is ignored, so every call inflates a fresh button, and no parent is passed
		// to the inflater.
		final Button buttonView = (Button) inflator.inflate(R.layout.self_service_button, null);
		buttonView.setText(spinnerItem.getName());
		// The item rides on the view as its tag, so the click handler needs only the clicked view
		// to rebuild the request.
		buttonView.setTag(spinnerItem);
		buttonView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendLiveChatMessage(v);
			}

		});
		return buttonView;
	}

	protected void sendLiveChatMessage(View v) {
		SpinnerItem spinnerItem = (SpinnerItem) v.getTag();

		LiveChatMessage liveChatMessage = new LiveChatMessage();

		ConversationData conversationData = new ConversationData();
		conversationData.setSubject(spinnerItem.getSubject());
		conversationData.setUserState("auto");
		// State data, locale, location and both GUIDs are read from the singleton at click time,
		// not when the adapter was built.
		conversationData.setStateData(MyTimeRuntimeData.getInstance().getStateData());
		liveChatMessage.setConversationData(conversationData);

		LiveChatMessageFromUser messageFromUser = new LiveChatMessageFromUser();
		messageFromUser.setMessageType("Mobile");
		messageFromUser.setMimeType(spinnerItem.getMimeType());
		messageFromUser.setLocale(MyTimeRuntimeData.getInstance().getLocale());
		messageFromUser.setGeoLocation(MyTimeRuntimeData.getInstance().getLocation());
		// The button label doubles as the message text the user appears to have sent.
		messageFromUser.setMessageText(spinnerItem.getName());

		MessageData msgData = new MessageData();
		msgData.setId(spinnerItem.getId());
		msgData.setAction("response");
		msgData.setInput(spinnerItem.getValue());
		// The item's id and value, with action "response", are passed into the message through
		// createMessageDataToString.
		messageFromUser.createMessageDataToString(msgData);

		messageFromUser.setEncrypted("0");

		messageFromUser.setCreateTstamp(AppConstants.sdfZuluMilli.format(new Date()));
		liveChatMessage.setMessagesFromUser(new LiveChatMessageFromUser[] { messageFromUser });

		// Only the task's response reaches lcmProcessor; this adapter does nothing with it itself.
		new SendMessageTask(context).setListener(new SendMessageTask.SendMessageTaskListener() {

			public void handleMessageEvent(LiveChatMessage messageResponse) {
				lcmProcessor.processLiveChatMessage(messageResponse);
			}

		}).execute(liveChatMessage, MyTimeRuntimeData.getInstance().getSessionGuid(), MyTimeRuntimeData.getInstance().getConversationGuid());

	}

}
