/*
 * Checks the help screen that showHelp opens after a subscriber login: its unread badge, the
 * screen each icon opens, and whether the FAQ icon shows for a given mytime_kb_type. The helpers
 * work as a chain. landing starts the screen through the SDK service, badge reads the label, and
 * opens taps an icon and returns the class of the activity that tap started. The third test reads
 * the same counts through getBadgeData instead of the screen, and checks that a changed session
 * guid makes it report failure.
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.ChatHistoryActivity;
import com.normebex.mytime.sdk.activities.NotificationsActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class HelpLandingTest extends ListScreenTest {

    @Before
    public void login() {
        assertTrue(loginSubscriber(LoginActivity.class));
    }

    /**
     * showHelp starts the landing screen from a host activity, and open builds it from that
     * intent. The 200 ms of main-looper time lets posted work run before the caller reads the
     * screen.
     */
    private static Activity landing(String kbType) throws Exception {
        MyTimeSDKService.getInstance().showHelp(host(), map("mytime_kb_type", kbType));
        Activity landing = open(next());
        idleFor(200);
        return landing;
    }

    private static String badge(Activity landing) {
        TextView badge = (TextView) landing.findViewById(R.id.tv_badge_label);
        // A badge that is not shown counts as "", whatever text it holds.
        return badge.isShown() ? badge.getText().toString() : "";
    }

    private static String opens(Activity landing, int icon) {
        landing.findViewById(icon).performClick();
        idle();
        // next() takes the next started intent off the queue, so each call must follow exactly one
        // started activity or it reads the wrong one.
        return next().getComponent().getClassName();
    }

    @Test
    public void landingIconsOpenTheScreensAndTheBadgeCountsUnreadNotifications() throws Exception {
        Activity landing = landing("large");
        assertEquals("3", badge(landing));
        assertEquals(NotificationsActivity.class.getName(), opens(landing, R.id.iv_notifications_icon));
        assertEquals(ChatHistoryActivity.class.getName(), opens(landing, R.id.iv_chat_history_icon));
        assertEquals(SelfServiceActivity.class.getName(), opens(landing, R.id.iv_customer_service_icon));
        assertTrue(landing.findViewById(R.id.iv_faqs_icon).isShown());
        landing.findViewById(R.id.iv_faqs_icon).performClick();
        // The FAQ tap passes the landing's kb type on, unchanged, to the screen it starts.
        assertEquals("large", next().getStringExtra("mytime_kb_type"));
    }

    @Test
    public void badgeLeavesOutReadAndArchivedNotificationsAndKbNoneHidesFaqs() throws Exception {
        BlastNotificationMessage read = new BlastNotificationMessage();
        read.setNotificationGuid("note-storm");
        read.setNotificationState("read");
        // A local row marks one notification read, and an archive call on the server removes
        // another. Each one drops out of the badge, so 3 becomes 1.
        new BlastNotificationDAO(RuntimeEnvironment.getApplication()).create(read);
        MyTimeRuntimeData data = MyTimeRuntimeData.getInstance();
        data.getApi().archiveNotification(data.getSessionGuid(), "note-renew");
        Activity landing = landing("none");
        assertEquals("1", badge(landing));
        assertFalse(landing.findViewById(R.id.iv_faqs_icon).isShown());
    }

    @Test
    public void badgeDataCountsUnreadMessagesAndNotifications() throws Exception {
        MyTimeRuntimeData data = MyTimeRuntimeData.getInstance();
        // A new conversation with one posted agent message gives the single unread item counted
        // under "messages".
        server.postAgentMessage(data.getApi().sendNewConversationRequest(data.getSessionGuid()).getConversationGuid(), "agent-1", "Hello");
        Map<String, String> badge = MyTimeSDKService.getInstance().getBadgeData();
        assertEquals("true", badge.get("success"));
        assertEquals("1", badge.get("messages"));
        assertEquals("3", badge.get("alerts"));
        // Overwriting the session guid makes the next badge request report success "false" instead
        // of throwing.
        data.setSessionGuid("expired");
        assertEquals("false", MyTimeSDKService.getInstance().getBadgeData().get("success"));
    }
}
