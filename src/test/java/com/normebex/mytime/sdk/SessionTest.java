/*
 * Checks the SDK session. A known subscriber gets session and user guids, an unknown one is
 * refused with 401, and a session older than the timeout fails checkSession. RetrieveBadgeDataTask
 * is then run on the expired session. It cancels itself, finishes its activity and starts
 * LoginActivity, or MainActivity when no SDK service instance exists.
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.normebex.StandInServerTest;
import com.normebex.bg.activities.LoginActivity;
import com.normebex.bg.activities.MainActivity;
import com.normebex.mytime.mobile.api.IMyTimeAPI;
import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.sdk.task.RetrieveBadgeDataTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class SessionTest extends StandInServerTest {

    @Test
    public void knownSubscriberStartsASession() {
        assertTrue(loginSubscriber(LoginActivity.class));
        assertNotNull(MyTimeRuntimeData.getInstance().getSessionGuid());
        assertNotNull(MyTimeRuntimeData.getInstance().getUserGuid());
        assertTrue(MyTimeSDKService.getInstance().checkSession());
    }

    @Test
    public void unknownSubscriberIsRefusedWith401() {
        assertTrue(loginSubscriber(LoginActivity.class));
        MyTimeSDKService service = MyTimeSDKService.getInstance();
        // The status code is reset to 0 first, so the 401 read afterwards can only come from this
        // startSession call.
        service.setStatusCode(0);
        // The server matches no subscriber to these attributes, so the start returns false and the
        // service keeps the HTTP status.
        assertFalse(service.startSession(RuntimeEnvironment.getApplication(), "device-1", new UserAttrs[] { attr("houseNum", "12", "id"),
                attr("addrEmail", "nobody@example.com", "id"), attr("accessNum", "4000123456", "id") }, LoginActivity.class));
        assertEquals(401, service.getStatusCode());
        // A refused start leaves checkSession false.
        assertFalse(service.checkSession());
    }

    /** A session lasts R.string.mytime_session_timeout hours; past that, a task sends the user to the expiration target. */
    @Test
    public void sessionExpiresAfterTheTimeout() {
        assertTrue(loginSubscriber(LoginActivity.class));
        IMyTimeAPI api = MyTimeRuntimeData.getInstance().getApi();
        // 3600000 ms is one hour, the timeout the API holds.
        assertEquals(3600000L, api.getMytimeSessionTimeout());
        long now = System.currentTimeMillis();
        // A start 3590000 ms ago is 10 s inside the hour, so the session still counts. One 3610000
        // ms ago is 10 s past it, so it does not.
        api.setSessionTimestamp(now - 3590000L);
        assertTrue(MyTimeSDKService.getInstance().checkSession());
        api.setSessionTimestamp(now - 3610000L);
        assertFalse(MyTimeSDKService.getInstance().checkSession());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RetrieveBadgeDataTask task = new RetrieveBadgeDataTask(activity);
        task.execute();
        idle();
        // On the expired session the task is cancelled, its activity finishes, and LoginActivity,
        // the class given to loginSubscriber, is started.
        assertTrue(task.isCancelled());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MyTimeSDKService sdk = MyTimeSDKService.getInstance();
        ReflectionHelpers.setStaticField(MyTimeSDKService.class, "instance", null); // no SDK yet: no target, the app's start
        try {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            new RetrieveBadgeDataTask(activity).execute();
            idle();
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restoring the saved instance in finally keeps later tests on the same SDK service
            // even when an assertion fails.
            ReflectionHelpers.setStaticField(MyTimeSDKService.class, "instance", sdk);
        }
    }
}
