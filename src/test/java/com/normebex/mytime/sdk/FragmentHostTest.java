/*
 * Runs the self-service bot and live chat inside the fragment host activity, after a subscriber
 * has logged in. openHost stores the host in a field and returns its content frame. Each test then
 * taps, types and reads rows within the frame, and reaches the host for fragments, dialogs and the
 * options menu.
 */
package com.normebex.mytime.sdk;

import static com.normebex.mytime.sdk.LiveChatTest.rows;
import static com.normebex.mytime.sdk.LiveChatTest.type;
import static com.normebex.mytime.sdk.SelfServiceTest.tap;
import static org.junit.Assert.*;

import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.normebex.StandInServerTest;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.SelfServiceNonAuthenticatedFragmentActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.fragments.LiveChatFragment;
import com.normebex.mytime.sdk.fragments.SelfServiceFragment;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.notification.NotificationReceiver;
import com.normebex.mytime.sdk.view.DialogOk;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class FragmentHostTest extends StandInServerTest {

    private SelfServiceNonAuthenticatedFragmentActivity host;

    /** The host with the bot's fragment (getFragment(4)) in its frame beside the drawer. */
    private View openHost() {
        assertTrue(loginSubscriber(LoginActivity.class));
        host = Robolectric.buildActivity(SelfServiceNonAuthenticatedFragmentActivity.class).setup().get();
        idle();
        // The frame starts with the bot's fragment, and the drawer is present beside it.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SelfServiceFragment);
        assertNotNull(host.findViewById(R.id.left_drawer));
        int[] at = new int[2];
        host.findViewById(android.R.id.content).getLocationInWindow(at);
        assertEquals(host.getActionBar().getHeight(), at[1]); // the action bar shows, the content below it
        return host.findViewById(R.id.content_frame);
    }

    @Test
    public void walkTheBotInTheHost() {
        View frame = openHost();
        tap(frame, "Report a delivery problem");
        // The problem is chosen from the spinner panel, then the set button confirms the date
        // picker that follows.
        tap(frame.findViewById(R.id.spinnerPanelViewStub), "Damaged paper");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_date_picker_set_btn).performClick();
        idle();
        tap(frame, "Main menu");
        tap(frame, "Billing question");
        EditText zip = frame.findViewById(R.id.alphanum_input_field);
        // Four digits are refused with an OK dialog; the five digits below pass and hand the chat
        // to a live chat fragment in the host.
        zip.setText("2134");
        frame.findViewById(R.id.alphanum_input_btn).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOk);
        zip.setText("02134");
        frame.findViewById(R.id.alphanum_input_btn).performClick();
        idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("LiveChatFragment") instanceof LiveChatFragment);
        List<String> rows = rows(frame);
        // The last row is the notice that an agent is being connected.
        assertEquals("3/1 Please hold on, we are connecting you to an agent.", rows.get(rows.size() - 1));
    }

    @Test
    public void liveChatInTheHost() {
        View frame = openHost();
        tap(frame, "Chat with an agent");
        type(frame, "Hello");
        type(frame, "Is anyone there?");
        // The user's two messages follow the three rows shown before them.
        assertEquals(List.of("1/1 Hello", "1/1 Is anyone there?"), rows(frame).subList(3, 5));
        NotificationMessage push = new NotificationMessage(); // the agent answers; the app hands the push to the SDK
        // The server posts an agent reply in the current conversation, and only its conversation
        // id travels in the push.
        push.setConversationGuid(server.postAgentMessage(MyTimeRuntimeData.getInstance().getConversationGuid(), "agent-7", "Hi, this is Sam.").getConversationGuid());
        new NotificationReceiver().handleNotificationMessage(push);
        idle();
        assertEquals("2/1 Hi, this is Sam.", rows(frame).get(5));
        LiveChatTest.pickPhoto(host, frame);
        assertEquals(2, LiveChatTest.lastRow(frame).getViewableType());
        Menu menu = new RoboMenu(host); // the options menu, as the window asks the host (and its fragments) for it
        // The menu must be created first, so that the end-chat item exists to be found and
        // selected.
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.end_chat_menu_item)));
        idle();
        // Ending the chat finishes the host and leaves the closing message as the last row.
        assertTrue(host.isFinishing());
        assertEquals("Your chat has ended. Thank you for contacting the Globe.", LiveChatTest.lastRow(frame).getText());
    }
}
