package com.normebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normebex.mytime.mobile.model.UserAttrs;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.normebex.mytime.server.MyTimeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests that run the app against the stand-in MyTime server: the server runs in-process on the port the
 * settings name, and AsyncTasks run their background work inline (their onPostExecute waits for idle()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {

    protected MyTimeServer server;

    @Before
    public void startServer() throws Exception {
        // The port must be the one the app's settings point at, or the app talks to nothing.
        server = MyTimeServer.start(8089);
        // doInBackground then runs on the calling thread. onPostExecute is still posted to the
        // main looper, so it waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        // Reset before the next test, so the inline executor does not leak into it.
        ShadowPausedAsyncTask.reset();
        server.stop();
        // The runtime data is a singleton that outlives a test. Clearing the session makes each
        // test start signed out.
        MyTimeRuntimeData.getInstance().setSessionGuid(null);
        MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
    }

    /** Runs what is posted to the main thread (onPostExecute, handlers due now). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static UserAttrs attr(String name, String value, String type) {
        UserAttrs attrs = new UserAttrs();
        attrs.setName(name);
        attrs.setValue(value);
        attrs.setType(type);
        return attrs;
    }

    /** Starts a session as the app's login does, for the data file's subscriber Pat Reader. */
    protected static boolean loginSubscriber(Class<?> sessionExpirationTarget) {
        // These values must match an account in the server's data file.
        return loginSubscriber(sessionExpirationTarget, "12", "pat.reader@example.com", "4000123456", "Pat Reader");
    }

    /** Starts a session as the app's login does, with the given account's house, email, access number and name. */
    protected static boolean loginSubscriber(Class<?> sessionExpirationTarget, String house, String email, String accessNum, String fullName) {
        return MyTimeSDKService.createInstance(RuntimeEnvironment.getApplication()).startSession(RuntimeEnvironment.getApplication(), "device-1",
                new UserAttrs[] { attr("houseNum", house, "id"), attr("addrEmail", email, "id"),
                        attr("accessNum", accessNum, "id"), attr("fullName", fullName, "info") }, sessionExpirationTarget);
    }

    /** Starts the activity that the given one has just started (its next started intent), as Android would, and idles. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Class names are compared, so a wrong or missing start fails with both names shown rather
        // than a NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** A finger's tap at the view's centre, dispatched to its window: whatever the window shows on top there gets it. */
    protected static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates. For example, a 200x60 view at (100, 40) is tapped at
        // (200, 70).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the root, not the view, so a dialog or bar drawn over the spot takes the tap as
        // it would on a device.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The first view under root (depth first) showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        // contentEquals is used because getText() may return a Spanned, which String.equals would
        // never match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Launches the app as its icon does: the manifest's MAIN/LAUNCHER activity, created, started and resumed. */
    protected static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the launcher class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The next activity the app asked for (from any of its screens), checked against the expected class. */
    protected static Intent started(Class<? extends Activity> expected) {
        // The application records starts from every screen. Each call consumes one recorded start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the next activity the app asked for, as Android would: checks its class, then creates, starts and resumes it. */
    protected static <T extends Activity> T next(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }
}
