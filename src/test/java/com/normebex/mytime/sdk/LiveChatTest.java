/*
 * Drives the live chat screen after a subscriber login. Text, a gallery photo and a recorded clip
 * go out and come back as rows, an agent reply arrives by polling, and ending the chat finishes
 * the screen. Rows are ChatMessage items from the list adapter. Across these tests, type 1 is the
 * user's, 2 an agent's and 3 automatic, while viewable type 1 is text, 2 an image and 3 audio.
 * openChat asks the SDK service for a new conversation from a plain host activity and follows it
 * to LiveChatActivity. The last test feeds LiveChatMessageProcessor and ConversationAdapter
 * directly.
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normebex.StandInServerTest;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.mobile.model.LiveChatMessageToUser;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.sdk.activities.ImageViewActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.adapter.ConversationAdapter;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.model.ChatMessage;
import com.normebex.mytime.sdk.model.LiveChatMessageProcessor;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class LiveChatTest extends StandInServerTest {

    /** The chat list's rows as "type/viewableType text". */
    static List<String> rows(View screen) {
        // The list is looked up by id under the given view, so callers may pass the decor view or
        // the content view.
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessage m = (ChatMessage) adapter.getItem(i);
            rows.add(m.getType() + "/" + m.getViewableType() + " " + m.getText());
        }
        return rows;
    }

    static ChatMessage lastRow(View screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        // Expects at least one row; with an empty adapter the index would be -1.
        return (ChatMessage) adapter.getItem(adapter.getCount() - 1);
    }

    /** A plain screen of the app from which the SDK is called. */
    static Activity app() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LiveChatActivity openChat() {
        assertTrue(loginSubscriber(LoginActivity.class));
        Activity app = app();
        // An empty map starts the conversation with no extra parameters.
        MyTimeSDKService.getInstance().createNewLiveChatConversation(app, new HashMap<String, String>());
        return follow(app, LiveChatActivity.class);
    }

    static void type(View screen, String text) {
        ((EditText) screen.findViewById(R.id.live_chat_text_field)).setText(text);
        // Sending is a button press after filling the field, and idle lets the send finish before
        // the rows are read.
        screen.findViewById(R.id.live_chat_send_text_btn).performClick();
        idle();
    }

    /** Taps Photo and the gallery, and answers the gallery's pick with a photo. */
    static void pickPhoto(Activity activity, View screen) {
        screen.findViewById(R.id.tab_header_chat_photo).performClick();
        screen.findViewById(R.id.live_chat_get_photo).performClick();
        // The gallery is started for a result. The pick intent is therefore taken from the
        // started-for-result queue and answered through receiveResult, as the gallery would answer
        // it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registering bytes for this content URI lets the screen read the photo through its
        // content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }

    @Test
    public void chatWithAnAgent() {
        MyTimeRuntimeData.getInstance().setNotificiationEnabled(false); // no pushes: the screen polls
        LiveChatActivity chat = openChat();
        View screen = chat.getWindow().getDecorView();
        type(screen, "My paper did not come");
        type(screen, "Can you help?");
        server.postAgentMessage(chat.getConversationGuid(), "agent-7", "Sure, a new one is on its way.");
        // Ten seconds of main-looper time lets the screen's polling run and pick up the posted
        // agent message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The greeting comes first as type 3. The two typed lines follow as type 1 in the order
        // sent, and the agent's reply comes last as type 2.
        assertEquals(List.of("3/1 Hi Pat, thank you for contacting the Globe. An agent will be with you shortly.", "1/1 My paper did not come",
                "1/1 Can you help?", "2/1 Sure, a new one is on its way."), rows(screen));
    }

    @Test
    public void sendAPhotoFromTheGallery() throws Exception {
        LiveChatActivity chat = openChat();
        pickPhoto(chat, chat.findViewById(android.R.id.content));
        ChatMessage sent = lastRow(chat.findViewById(android.R.id.content));
        assertEquals(1, sent.getType());
        assertEquals(2, sent.getViewableType());
        assertTrue(new File(new URI(sent.getUrl())).length() > 0); // the photo came back from the server
        chat.findViewById(R.id.userMessagePhotoImage).performClick();
        // Tapping the photo in its row opens ImageViewActivity, whose image view must then hold a
        // drawable.
        ImageView full = follow(chat, ImageViewActivity.class).findViewById(R.id.image_view);
        assertNotNull(full.getDrawable());
    }

    @Test
    public void sendARecordedClip() throws Exception {
        // The record path runs with the microphone feature reported as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        LiveChatActivity chat = openChat();
        chat.findViewById(R.id.tab_header_chat_audio).performClick();
        View record = chat.findViewById(R.id.live_chat_record_button);
        record.performClick();
        // The screen keeps its recorder in the private field mediaRecorder, and reflection reads
        // it to check the sampling rate set on it.
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mediaRecorder");
        assertEquals(8000, shadowOf(recorder).getAudioSamplingRate()); // a voice, not 8 Hz
        File clip = new File(chat.getCacheDir(), "audiorecordtest.m4a"); // what the recorder writes, kept to the app
        // Known bytes go into the clip file before the second tap stops recording, so the sent
        // clip can be compared byte for byte.
        Files.write(clip.toPath(), new byte[] { 9, 8, 7, 6 });
        record.performClick();
        chat.findViewById(R.id.live_chat_send_button).performClick();
        idle();
        ChatMessage sent = lastRow(chat.findViewById(android.R.id.content));
        assertEquals(3, sent.getViewableType());
        // The sent row's URL names a local file whose bytes match the ones written above.
        assertArrayEquals(new byte[] { 9, 8, 7, 6 }, Files.readAllBytes(new File(new URI(sent.getUrl())).toPath()));
        ImageButton play = chat.findViewById(R.id.MessageAudioPlayPause); // the clip's row: no player knows these bytes
        play.performClick();
        // The player belongs to the list adapter, in its private field mediaPlayer, so it is read
        // from the adapter rather than from the activity.
        MediaPlayer player = ReflectionHelpers.getField(((ListView) chat.findViewById(R.id.listView)).getAdapter(), "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device's player does
        idle();
        assertEquals(R.drawable.ic_media_play_blue, shadowOf(play.getDrawable()).getCreatedFromResId()); // back to play
    }

    @Test
    public void recordingStopsAtTheLimit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        LiveChatActivity chat = openChat();
        // Setting maxRecordTime to 2 makes the recording thread reach its limit and stop on its
        // own, without a second tap.
        ReflectionHelpers.setField(chat, "maxRecordTime", 2);
        chat.findViewById(R.id.tab_header_chat_audio).performClick();
        chat.findViewById(R.id.live_chat_record_button).performClick();
        ((Thread) ReflectionHelpers.getField(chat, "audioRecordingThread")).join(5000);
        idle();
        assertNull(ReflectionHelpers.getField(chat, "mediaRecorder")); // stopped and released
        // Once recording stops at the limit, the send button shows so the clip can be sent.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.live_chat_send_button).getVisibility());
    }

    @Test
    public void endTheChat() {
        LiveChatActivity chat = openChat();
        touch(chat.findViewById(R.id.header_right_button)); // "End chat", on screen
        assertTrue(chat.isFinishing());
        assertEquals("Your chat has ended. Thank you for contacting the Globe.", lastRow(chat.findViewById(android.R.id.content)).getText());
    }

    @Test
    public void messagesBecomeRowsByTheirSenderAndKind() throws Exception {
        Message agent = new Message();
        agent.setMessageType(Message.MESSAGE_TYPE_AGENT);
        agent.setMimeType(Message.MIME_TYPE_IMAGE_JPEG);
        // The image URL comes from the url key of the JSON message data. The create timestamp is
        // carried into the row unchanged.
        agent.setMessageData("{\"url\":\"http://127.0.0.1/p.jpg\"}");
        agent.setCreateTstamp("2026-01-02T03:04:05.678Z");
        ChatMessage row = LiveChatMessageProcessor.processLiveChatListMessage(agent);
        assertEquals("2 2 http://127.0.0.1/p.jpg 2026-01-02T03:04:05.678Z", row.getType() + " " + row.getViewableType() + " " + row.getUrl() + " " + row.getTimestamp());
        LiveChatMessageToUser bot = new LiveChatMessageToUser();
        bot.setMessageType(Message.MESSAGE_TYPE_AUTO);
        bot.setMimeType(Message.MIME_TYPE_AUDIO_MP4);
        // The encodedData string is decoded and written to a file. The assertion below reads bytes
        // 1, 2, 3 back through the row's URL.
        bot.setMessageData("{\"encodedData\":\"AQID\"}");
        row = LiveChatMessageProcessor.processLiveChatListMessage(bot);
        assertEquals(3, row.getType());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(new URI(row.getUrl())).toPath()));
        Message user = new Message();
        user.setMessageType(Message.MESSAGE_TYPE_MOBILE);
        user.setMimeType(Message.MIME_TYPE_MENU);
        user.setMessageText("Billing question");
        // A menu choice sent by the user becomes a plain text row: type 1, viewable type 1, no
        // URL.
        row = LiveChatMessageProcessor.processLiveChatListMessage(user);
        assertEquals("1 1 Billing question null", row.getType() + " " + row.getViewableType() + " " + row.getText() + " " + row.getUrl());
        // An adapter built on an empty list gets its rows later through setMessages.
        ConversationAdapter adapter = new ConversationAdapter(app(), R.id.listView, new ArrayList<ChatMessage>(), null, new SimpleDateFormat("MMMM d, yyyy hh:mm a"));
        adapter.setMessages(List.of(new ChatMessage(3, 1, "2026-01-02T03:04:05.678Z", "Save 20% today", null))); // a bot's text, a stray %
        assertEquals(1, adapter.getCount());
        // The row shows the text exactly as given, % included.
        assertEquals("Save 20% today", ((TextView) adapter.getView(0, null, new ListView(app())).findViewById(R.id.autoMessage)).getText().toString());
    }
}
