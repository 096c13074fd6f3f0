/*
 * Runs three conversation tasks in turn on one conversation. NewConversationTask creates it,
 * SendMessageTask sends a user text into it, and RetrieveUnreadConversationMessagesTask reads back
 * an agent reply posted to it. Each task reports through a listener, and idle after each execute
 * lets the task finish before its result is read.
 */
package com.normebex.mytime.sdk.task;

import static org.junit.Assert.*;

import android.app.Activity;

import com.normebex.StandInServerTest;
import com.normebex.bg.tasks.NewConversationTask;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.mobile.model.LiveChatMessage;
import com.normebex.mytime.mobile.model.LiveChatMessageFromUser;
import com.normebex.mytime.mobile.model.Message;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConversationTasksTest extends StandInServerTest {

    @Test
    public void liveChatRoundTrip() {
        assertTrue(loginSubscriber(LoginActivity.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lambdas cannot assign local variables, so results go into array slots. got[0] holds the
        // new conversation, got[1] the unread messages, and sent[0] the sent message.
        Conversation[] got = new Conversation[2];
        LiveChatMessage[] sent = new LiveChatMessage[1];

        Conversation request = new Conversation();
        request.setSubject("Delivery");
        new NewConversationTask(activity).setNewConversationTaskListener(c -> got[0] = c).execute(request);
        idle();
        String guid = got[0].getConversationGuid();
        assertEquals("Delivery", got[0].getSubject());
        // A new conversation starts in the app-to-agent state and keeps the subject it was given.
        assertEquals(Conversation.USER_STATE_APP2AGENT, got[0].getUserState());

        LiveChatMessage message = new LiveChatMessage();
        LiveChatMessageFromUser text = new LiveChatMessageFromUser();
        text.setMessageType(Message.MESSAGE_TYPE_MOBILE);
        text.setMimeType(Message.MIME_TYPE_TEXT_PLAIN);
        text.setMessageText("My paper was wet");
        message.setMessagesFromUser(new LiveChatMessageFromUser[] { text });
        new SendMessageTask(activity).setListener(m -> sent[0] = m)
                .execute(message, MyTimeRuntimeData.getInstance().getSessionGuid(), guid);
        idle();
        assertEquals("My paper was wet", sent[0].getMessagesFromUser()[0].getMessageText());

        server.postAgentMessage(guid, "agent-1", "Sorry about that, we will credit you.");
        new RetrieveUnreadConversationMessagesTask(activity).setRetrieveUnreadConversationMessagesTaskListener(c -> got[1] = c).execute(guid);
        idle();
        // Exactly one unread message comes back: the agent's reply, not the user's own text.
        assertEquals(1, got[1].getMessages().length);
        assertEquals("Sorry about that, we will credit you.", got[1].getMessages()[0].getMessageText());
        assertEquals(Message.MESSAGE_TYPE_AGENT, got[1].getMessages()[0].getMessageType());
    }
}
