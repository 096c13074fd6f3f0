/*
 * Calls the SDK's notification handler directly after a subscriber logs in. It checks that pushes
 * reach a registered listener when no screen is wanted, and that a screen opens even without a
 * back-stack class. handle passes the app context, the landing screen as back stack and a keyboard
 * option, then idles so that any started screen can be read with next().
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import android.content.Intent;

import com.normebex.bg.activities.LandingActivity;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.LiveChatActivity;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class HandleNotificationTest extends ListScreenTest {

    @Before
    public void login() {
        assertTrue(loginSubscriber(LoginActivity.class));
    }

    private static Intent push(String kind) {
        // Every push carries the same conversation id; only the kind differs.
        return new Intent().putExtra("mytime", kind).putExtra("conversationGuid", "conv-1");
    }

    private static void handle(Intent push, boolean showScreen) {
        MyTimeSDKService.getInstance().handleNotification(RuntimeEnvironment.getApplication(), push, LandingActivity.class, showScreen, map("mytime_kb_type", "small"));
        idle();
    }

    @Test
    public void aPushGoesToTheRegisteredListenerWithoutAScreen() {
        final List<Intent> heard = new ArrayList<Intent>();
        NotificationReceiver.NotificationIntentListener listener = new NotificationReceiver.NotificationIntentListener() {
            @Override
            public void handleNotification(Intent intent) {
                heard.add(intent);
            }
        };
        NotificationReceiver.addNotificationIntentListener(listener);
        try {
            handle(push("new message"), false);
            handle(push("user notification"), false);
        } finally {
            // The listener is registered through a static call, so it is removed in finally even
            // when a handle call throws.
            NotificationReceiver.removeNotificationIntentListener(listener);
        }
        // Both kinds reach the listener in order, and with showScreen false no screen starts.
        assertEquals(2, heard.size());
        assertEquals("user notification", heard.get(1).getStringExtra("mytime"));
        assertNull(next());
    }

    @Test
    public void aPushOfNoKindIsLeftAndAScreenNeedsNoBackstack() {
        // A push without a kind starts nothing.
        handle(new Intent().putExtra("conversationGuid", "conv-1"), true);
        assertNull(next());
        // A null back-stack class and null options still open live chat for a new message.
        MyTimeSDKService.getInstance().handleNotification(RuntimeEnvironment.getApplication(), push("new message"), null, true, null);
        idle();
        assertEquals(LiveChatActivity.class.getName(), next().getComponent().getClassName());
    }
}
