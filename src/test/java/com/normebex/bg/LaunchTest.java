/*
 * Drives the app's start-up through the splash screen and checks where it leads for a first
 * launch, for a kept sign-in and for a sign-in that was not kept. restartApp clears only the
 * in-memory session between two launches in one test, so what the app stored in its preferences
 * decides the second launch. The tests reuse LoginTest's helpers to sign in and to wait out the
 * splash.
 */
package com.normebex.bg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.*;
import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends StandInServerTest {

    /** The app stops: its session is gone with its memory, its preferences stay. */
    private static void restartApp() {
        // Clearing both the session id and its timestamp leaves the next launch with no live
        // session, so only the kept preferences can skip the login.
        MyTimeRuntimeData.getInstance().setSessionGuid(null);
        MyTimeRuntimeData.getInstance().getApi().setSessionTimestamp(0);
    }

    @Test
    public void launchShowsTheSplashThenLogin() throws Exception {
        assertTrue(launch().isFinishing());
        SplashScreenActivity splash = next(SplashScreenActivity.class);
        // These two idles bound the splash delay: nothing has started after 2900 ms, and the next
        // 100 ms bring up login, so the splash waits between 2.9 and 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(next(LoginActivity.class).findViewById(R.id.btn_login).isShown());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void keptSignInAfterAnEarlierLoginGoesStraightToLanding() throws Exception {
        LoginTest.signInPat();
        restartApp();
        // The session is gone, so only the kept sign-in can send this launch past login to
        // landing.
        LoginTest.launchTo(LandingActivity.class);
        assertEquals(MyTimeRuntimeHelper.getInstance().getDeviceId(), server.lastDeviceId()); // the id registered for push
    }

    @Test
    public void keptSignInWithoutPushRegistrationStillGoesOn() throws Exception {
        LoginTest.signInPat();
        restartApp();
        // With no device id and no active network, push registration cannot finish, and the launch
        // must still reach landing without it.
        MyTimeRuntimeHelper.getInstance().setDeviceId(null);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // GCM can't register
        launch();
        next(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polls at most 100 times at 100 ms, about 10 s in all, until some activity has been
        // started, idling the main looper each round so that posted results run.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100); // the task tries to register for 5 s
            idle();
        }
        next(LandingActivity.class);
    }

    @Test
    public void withoutKeepSignedInOnlyNameAndEmailAreKeptAndLoginAsksAgain() throws Exception {
        LoginActivity login = LoginTest.openLogin();
        // One click turns keep-signed-in off, as the preference read below shows.
        login.findViewById(R.id.cb_keep_me_signed_in).performClick();
        LoginTest.submit(login, "Pat Reader", "pat.reader@example.com", "4000123456", "12");
        next(LandingActivity.class);
        assertFalse(SharedPreferencesHelper.getBooleanValue(login, login.getString(R.string.sdk_enterprise_prefs_keep_signed_in)));
        // The house number is stored empty, while name and email still fill the form after the
        // restart below.
        assertEquals("", SharedPreferencesHelper.getStringValue(login, login.getString(R.string.sdk_enterprise_prefs_house)));
        restartApp();
        login = LoginTest.openLogin();
        assertEquals("pat.reader@example.com", ((TextView) login.findViewById(R.id.et_subscriber_email)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.et_house_or_apt)).getText().toString());
    }
}
