package com.normebex.mytime.sdk.model;

import android.util.Base64;
import android.util.Log;

import com.normebex.mytime.mobile.model.ILiveChatListMessageProcessor;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.mobile.model.MessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Turns a message of a conversation (a Message, LiveChatMessageFromUser or LiveChatMessageToUser) into a row of the chat list.
 */
public class LiveChatMessageProcessor {
	private static final String TAG = "LiveChatMessageProcessor";

	public static ChatMessage processLiveChatListMessage(ILiveChatListMessageProcessor liveChatListMessage) {
		// Every argument must be a Message, or this cast throws ClassCastException.
		Message message = (Message) liveChatListMessage;
		// message types: 1 = user, 2 = agent, 3 = auto response
		int type = Message.MESSAGE_TYPE_MOBILE.equals(message.getMessageType()) ? 1 : Message.MESSAGE_TYPE_AGENT.equals(message.getMessageType()) ? 2 : 3;
		// viewable types: 1 = text (also the self-service widgets, shown by their text), 2 = image, 3 = audio
		String mimeType = StringUtils.defaultString(message.getMimeType());
		// defaultString turns a null MIME type into "", which counts as text. For example,
		// "image/jpeg" gives 2, "audio/mp4" gives 3, and null gives 1.
		int viewableType = mimeType.startsWith("image/") ? 2 : mimeType.startsWith("audio/") ? 3 : 1;
		String url = null;
		if (viewableType != 1) {
			MessageData messageData = message.getMessageDataObj();
			url = messageData.getUrl();
			// A URL from the server is used as is. Only a blank one falls back to the encoded
			// bytes.
			if (StringUtils.isBlank(url)) {
				url = saveEncodedData(messageData.getEncodedData());
			}
		}
		return new ChatMessage(type, viewableType, message.getCreateTstamp(), message.getMessageText(), url);
	}

	/**
	 * A photo or recording sent as Base64 in messageData.encodedData is written to a file; its file: URL is what the chat
	 * list plays (MediaPlayer) or shows (ImageViewActivity). The file is named after its content, so a message loaded
	 * again reuses it.
	 */
	private static String saveEncodedData(String encodedData) {
		try {
			byte[] data = Base64.decode(encodedData, Base64.DEFAULT);
			// nameUUIDFromBytes gives equal bytes the same name, so a reload overwrites the file
			// with identical content.
			File file = new File(System.getProperty("java.io.tmpdir"), "mytime" + UUID.nameUUIDFromBytes(data) + ".tmp");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file.toURI().toString();
		} catch (Throwable t) {
			Log.e(TAG, "No media in message data: " + t);
			return null;
		}
	}
}
