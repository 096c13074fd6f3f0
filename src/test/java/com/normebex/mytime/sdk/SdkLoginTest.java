/*
 * Checks the SDK's own login screen. A blank or malformed email is refused with the invalid-format
 * dialog and starts nothing, while a first name and a well-formed email open LandingActivity.
 * signIn fills the email field, taps startSession and runs the looper. alert reads the message of
 * the most recent dialog.
 */
package com.normebex.mytime.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.normebex.mytime.sdk.activities.LandingActivity;
import com.normebex.mytime.sdk.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SdkLoginTest extends ListScreenTest {

    private static void signIn(Activity login, String email) {
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        login.findViewById(R.id.startSession).performClick();
        idle();
    }

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_message)).getText().toString();
    }

    @Test
    public void emptyOrMalformedEmailIsRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This screen offers startSession, and btn_login stays hidden.
        assertFalse(login.findViewById(R.id.btn_login).isShown());
        signIn(login, " ");
        assertEquals(login.getString(R.string.cs_sdk_invalid_email_format), alert());
        signIn(login, "sam.example.com");
        assertEquals(login.getString(R.string.cs_sdk_invalid_email_format), alert());
        // Neither refused attempt started a screen.
        assertNull(next());
    }

    @Test
    public void goodLoginReachesTheHelpLanding() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.startSession).isShown());
        ((EditText) login.findViewById(R.id.firstNameEditText)).setText("Sam");
        signIn(login, "sam.new@example.com");
        Activity landing = open(next());
        // 200 ms of looper time lets the landing screen settle. It must still be running rather
        // than finished at once.
        idleFor(200);
        assertTrue(landing instanceof LandingActivity);
        assertFalse(landing.isFinishing());
    }
}
