/*
 * Tests the landing screen after LoginTest.signInPat: the menu drawer opening and closing, drawer
 * rows that open terms and privacy, the icons that start the SDK screens, the unread badge and
 * sign-out. The drawer animates, so helpers advance the main looper's clock after each tap instead
 * of only idling. Started screens are checked through started and next against the application's
 * queue of started intents.
 */
package com.normebex.bg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.*;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.mytime.sdk.activities.ChatHistoryActivity;
import com.normebex.mytime.sdk.activities.FAQActivity;
import com.normebex.mytime.sdk.activities.NotificationsActivity;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.view.MenuDrawerContainer.MenuState;

import java.time.Duration;

import org.junit.Test;

public class LandingTest extends StandInServerTest {

    /**
     * Moves the paused main looper's clock forward and runs tasks that fall due in that time; idle
     * alone would run only the tasks already due.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the hamburger and lets the drawer slide. */
    private static void hamburger(LandingActivity landing) {
        landing.findViewById(R.id.header_left_image_button).performClick();
        // 1500 ms is allowed for the slide, so the drawer is at rest when the helper returns.
        wait(1500);
    }

    /** Opens the drawer and taps the row with the given text. */
    private static void drawerRow(LandingActivity landing, int text) {
        hamburger(landing);
        ListView list = landing.findViewById(R.id.lv_menu_drawer);
        // getChildCount counts only the rows laid out in the list, so the wanted row must be among
        // the visible ones.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_menu_title)).getText().toString().equals(landing.getString(text))) {
                // The row's index is passed as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
                wait(1500);
                return;
            }
        }
        fail("no drawer row " + landing.getString(text));
    }

    @Test
    public void drawerOpensAndCloses() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        hamburger(landing);
        assertEquals(MenuState.OPEN, landing.getMenuDrawer().getMenuCurrentState());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.lv_menu_drawer).getVisibility());
        // While the drawer is open the customer-service icon is disabled; it is enabled again once
        // the drawer closes.
        assertFalse(landing.findViewById(R.id.iv_customer_service_icon).isEnabled());
        hamburger(landing);
        assertEquals(MenuState.CLOSED, landing.getMenuDrawer().getMenuCurrentState());
        assertTrue(landing.findViewById(R.id.iv_customer_service_icon).isEnabled());
    }

    @Test
    public void termsAndPrivacyOpenFromTheDrawer() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        drawerRow(landing, R.string.menu_terms_of_use);
        TermsOfServiceActivity terms = next(TermsOfServiceActivity.class);
        // Terms and privacy are separate screens; only the end of each page address is checked.
        assertTrue(LoginTest.page(terms).endsWith("user-agreement"));
        // Sent as a real touch at the Home text, so the action bar's own handling runs and
        // finishes the screen.
        touch(withText(terms.getWindow().getDecorView(), "Home")); // the action bar's Home
        assertTrue(terms.isFinishing());
        drawerRow(landing, R.string.menu_privacy_policy);
        assertTrue(LoginTest.page(next(PrivacyPolicyActivity.class)).endsWith("privacy-policy"));
        // Choosing a drawer row leaves the drawer closed.
        assertEquals(MenuState.CLOSED, landing.getMenuDrawer().getMenuCurrentState());
    }

    @Test
    public void customerServiceStartsTheConversation() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        landing.findViewById(R.id.iv_customer_service_icon).performClick();
        idle();
        // Only the workflow extra of the started chat is checked.
        assertEquals("Customer Service Menu", started(SelfServiceActivity.class).getStringExtra("CSMT_CONV_WORKFLOW"));
    }

    @Test
    public void notificationsHistoryAndFaqsOpenTheSdkScreens() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        landing.findViewById(R.id.iv_notifications_icon).performClick();
        started(NotificationsActivity.class);
        landing.findViewById(R.id.iv_chat_history_icon).performClick();
        started(ChatHistoryActivity.class);
        landing.findViewById(R.id.iv_faqs_icon).performClick();
        // FAQs open with the "small" knowledge-base type.
        assertEquals("small", started(FAQActivity.class).getStringExtra("mytime_kb_type"));
    }

    @Test
    public void badgeShowsUnreadNotificationsAndMessages() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        // 200 ms lets the landing's initial unread fetch post its result.
        wait(200);
        TextView badge = landing.findViewById(R.id.tv_badge_label);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString()); // two for everyone, one for Pat
        // Opens a conversation in the current session straight through the API, so the server has
        // a chat to post the agent message into.
        String chat = MyTimeRuntimeData.getInstance().getApi().sendNewConversationRequest(MyTimeRuntimeData.getInstance().getSessionGuid()).getConversationGuid();
        server.postAgentMessage(chat, "agent-7", "Your paper is on its way.");
        landing.syncNotifications(); // as a push makes it
        // The one new agent message raises the badge from 3 to 4.
        wait(200);
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void signOutReturnsToLoginAndClearsTheKeptCredentials() throws Exception {
        LandingActivity landing = LoginTest.signInPat();
        touch(landing.findViewById(R.id.header_right_button)); // on screen, not under a title bar
        assertTrue(landing.isFinishing());
        LoginActivity login = next(LoginActivity.class);
        assertNull(MyTimeRuntimeData.getInstance().getSessionGuid());
        // Both kept credentials read back as empty strings after sign-out.
        assertEquals("", SharedPreferencesHelper.getStringValue(login, login.getString(R.string.sdk_enterprise_prefs_house)));
        assertEquals("", SharedPreferencesHelper.getStringValue(login, login.getString(R.string.sdk_enterprise_prefs_phone)));
        LoginTest.launchTo(LoginActivity.class); // the next start asks again
    }
}
