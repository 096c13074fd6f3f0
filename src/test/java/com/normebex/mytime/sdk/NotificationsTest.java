package com.normebex.mytime.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normebex.bg.activities.LoginActivity;
import com.normebex.mytime.sdk.activities.NotificationDetailActivity;
import com.normebex.mytime.sdk.adapter.NotificationMessageAdapter;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.db.dao.BlastNotificationDAO;
import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.normebex.mytime.sdk.service.MyTimeSDKService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends ListScreenTest {

    @Before
    public void login() {
        assertTrue(loginSubscriber(LoginActivity.class));
    }

    private static View list() throws Exception {
        MyTimeSDKService.getInstance().showNotifications(host(), null);
        return open(next()).findViewById(R.id.listView);
    }

    private static boolean unread(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.tv_notification_subject)).getTypeface();
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    private static String state(String guid) throws Exception {
        MyTimeRuntimeData data = MyTimeRuntimeData.getInstance();
        for (NotificationMessage n : data.getApi().getNotificationMessages(data.getSessionGuid())) {
            if (n.getNotificationGuid().equals(guid)) {
                return n.getNotificationState();
            }
        }
        return null;
    }

    @Test
    public void openingAUserNotificationMarksItReadOnTheServer() throws Exception {
        View list = list();
        assertEquals(3, rows(list));
        assertTrue(unread(row(list, 2)));
        row(list, 2).performClick();
        Activity detail = open(next());
        assertTrue(detail instanceof NotificationDetailActivity);
        assertEquals("Renewal reminder", ((TextView) detail.findViewById(R.id.notif_message_subject)).getText().toString());
        assertEquals("read", state("note-renew"));
        assertEquals(Boolean.TRUE, NotificationDetailActivity.isNotificationMessageOpen()); // the server's answer
        assertFalse(unread(row(list(), 2)));
    }

    @Test
    public void aTouchAfterTheSessionEndsLeavesOnce() throws Exception {
        row(list(), 2).performClick();
        Activity detail = open(next());
        MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
        touch(detail.findViewById(R.id.notif_message_subject));
        assertTrue(detail.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theDetailWithoutANotificationOpensEmpty() {
        MyTimeRuntimeData.getInstance().setNotificationMessage(null);
        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class).setup().get();
        assertEquals("", ((TextView) detail.findViewById(R.id.notif_message_subject)).getText().toString());
    }

    @Test
    public void openingABlastMarksItReadOnTheDevice() throws Exception {
        row(list(), 0).performClick();
        open(next());
        assertEquals("unread", state("note-storm"));
        assertEquals("Read", new BlastNotificationDAO(RuntimeEnvironment.getApplication()).readAllWhere("notificationGuid", "note-storm").get(0).getNotificationState());
        View list = list();
        assertFalse(unread(row(list, 0)));
        assertTrue(unread(row(list, 1)));
    }

    @Test
    public void archivingRemovesANotification() throws Exception {
        row(list(), 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_archive_btn).performClick();
        idle();
        assertEquals("archived", state("note-renew"));
        View list = list();
        assertEquals(2, rows(list));
        NotificationMessageAdapter adapter = (NotificationMessageAdapter) ((ListView) list).getAdapter();
        adapter.setNotificationMessages(new ArrayList<NotificationMessage>()); // a list handed over: the adapter shows it
        assertEquals(0, rows(list));
    }

    @Test
    public void blastStateOutlivesTheDao() {
        BlastNotificationDAO dao = new BlastNotificationDAO(RuntimeEnvironment.getApplication());
        BlastNotificationMessage blast = new BlastNotificationMessage();
        blast.setNotificationGuid("note-storm");
        blast.setNotificationState("unread");
        blast.setId(dao.create(blast));
        blast.setNotificationState("read");
        dao.update(blast.getId(), blast);
        dao.close();
        List<BlastNotificationMessage> kept = new BlastNotificationDAO(RuntimeEnvironment.getApplication()).readAllWhere("notificationGuid", "note-storm");
        assertEquals(1, kept.size());
        assertEquals("read", kept.get(0).getNotificationState());
    }
}
