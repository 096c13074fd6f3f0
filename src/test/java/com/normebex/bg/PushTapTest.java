/*
 * Taps MyTime push notifications the way Android hands them to the app and checks which screen
 * opens, depending on the notification's kind and on the sign-in state. tap builds the receiving
 * activity from an intent that carries the kind and a conversation id, and each test then reads
 * the activity that was started.
 */
package com.normebex.bg;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.GCMReceiverActivity;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.activities.NotificationsActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTapTest extends StandInServerTest {

    /** Taps a MyTime notification of the given kind, as Android delivers it to the app. */
    private static void tap(String kind) {
        Context app = RuntimeEnvironment.getApplication();
        // The conversation id travels under the key from resources, and live chat must receive it
        // as its conversation extra.
        Intent push = new Intent(app, GCMReceiverActivity.class).putExtra("mytime", kind)
                .putExtra(app.getString(R.string.notification_conversation_guid_key), "conv-7");
        Robolectric.buildActivity(GCMReceiverActivity.class, push).setup();
        idle();
    }

    @Test
    public void newMessageOpensLiveChat() throws Exception {
        LoginTest.signInPat();
        tap("new message");
        assertEquals("conv-7", started(LiveChatActivity.class).getStringExtra("CONVERSATION_INTENT_CONVERSATION_ID"));
    }

    @Test
    public void notificationOpensNotifications() throws Exception {
        LoginTest.signInPat();
        tap("user notification");
        started(NotificationsActivity.class);
    }

    @Test
    public void keptSignInStartsASessionFirst() throws Exception {
        LoginTest.signInPat();
        MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0); // the session has run out
        tap("new message");
        started(LiveChatActivity.class);
        // With a kept sign-in, the tap opens a new session before showing the chat, so the session
        // check passes afterwards.
        assertTrue(MyTimeRuntimeData.getInstance().getApi().checkSession());
    }

    @Test
    public void withoutASessionOpensLogin() {
        // Without any sign-in, the tap leads to login instead of the chat.
        tap("new message");
        started(LoginActivity.class);
    }
}
