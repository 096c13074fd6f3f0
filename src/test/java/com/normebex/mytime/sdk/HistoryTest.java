package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.mobile.api.IMyTimeAPI;
import com.normebex.mytime.mobile.model.Conversation;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends ListScreenTest {

    private String selfService, liveChat;

    /** A finished self-service conversation, then a live chat that an agent has answered. */
    @Before
    public void conversations() throws Exception {
        assertTrue(loginSubscriber(LoginActivity.class));
        IMyTimeAPI api = MyTimeRuntimeData.getInstance().getApi();
        String session = MyTimeRuntimeData.getInstance().getSessionGuid();
        selfService = api.sendNewSelfServiceRequest(session, new Conversation()).getConversationGuid();
        liveChat = api.sendNewConversationRequest(session).getConversationGuid();
        server.postAgentMessage(liveChat, "agent-1", "How can I help?");
    }

    private static View list() throws Exception {
        MyTimeSDKService.getInstance().showHistory(host(), null);
        return open(next()).findViewById(R.id.listView);
    }

    @Test
    public void historyListsOpensAndArchives() throws Exception {
        View list = list();
        assertEquals(2, rows(list));
        assertEquals("How can I help?", ((TextView) row(list, 0).findViewById(R.id.row_description)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.history_unread_message_indicator).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.history_unread_message_indicator).getVisibility());
        row(list, 0).performClick();
        assertEquals(liveChat, next().getStringExtra("CONVERSATION_INTENT_CONVERSATION_ID"));
        row(list, 1).performClick();
        assertEquals(SelfServiceActivity.class.getName(), next().getComponent().getClassName());
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_archive_btn).performClick();
        idle();
        assertEquals(1, rows(list));
        assertEquals(1, rows(list()));
    }

    @Test
    public void fragmentsListTheInboxAndItsUnreadConversations() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyTimeSDKService.getInstance().getFragment(1), "history")
                .add(android.R.id.content, MyTimeSDKService.getInstance().getFragment(2), "notifications").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        View history = activity.getSupportFragmentManager().findFragmentByTag("history").getView().findViewById(R.id.listView);
        View unread = activity.getSupportFragmentManager().findFragmentByTag("notifications").getView().findViewById(R.id.listView);
        assertEquals(2, rows(history));
        assertEquals(1, rows(unread));
        row(unread, 0).performClick();
        assertEquals(liveChat, next().getStringExtra("SELF_SERVICE_INTENT_CONVERSATION_ID"));
    }
}
