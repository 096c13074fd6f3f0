/*
 * Signs a subscriber in through the login form and checks its validation, its failure prompts and
 * its links to the terms and privacy pages. The static helpers are shared with other tests:
 * launchTo waits out the splash, openLogin and signInPat build on it, and submit fills the form
 * and idles so that the reply is handled before the caller checks the result. alert and page read
 * what the screen then shows.
 */
package com.normebex.bg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends StandInServerTest {

    /** Fills the login form as a user types it (null leaves a field as it is) and taps Login. */
    static void submit(LoginActivity login, String name, String email, String phone, String house) {
        String[] values = { name, email, phone, house };
        int[] ids = { R.id.et_first_last_name, R.id.et_subscriber_email, R.id.et_account_or_phone, R.id.et_house_or_apt };
        for (int i = 0; i < ids.length; i++) {
            // Only non-null values are written, so a later submit can change one field and keep
            // the others from the previous attempt.
            if (values[i] != null) ((TextView) login.findViewById(ids[i])).setText(values[i]);
        }
        login.findViewById(R.id.btn_login).performClick();
        // Idling after the tap lets the login request and its reply run before the caller asserts
        // anything.
        idle();
    }

    /** Launches the app and waits out the splash: the screen that follows must be the given one. */
    static <T extends Activity> T launchTo(Class<T> screen) throws Exception {
        launch();
        next(SplashScreenActivity.class);
        // Three seconds covers the splash delay, which LaunchTest bounds between 2.9 and 3 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return next(screen);
    }

    static LoginActivity openLogin() throws Exception {
        return launchTo(LoginActivity.class);
    }

    static LandingActivity signInPat() throws Exception {
        submit(openLogin(), "Pat Reader", "pat.reader@example.com", "4000123456", "12");
        return next(LandingActivity.class);
    }

    /** The message of the alert on screen, which the user then closes. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The OK tap closes the alert before its message is read; the message view still holds its
        // text afterwards.
        d.findViewById(R.id.dialog_ok_btn).performClick();
        return ((TextView) d.findViewById(R.id.dialog_ok_message)).getText().toString();
    }

    /** The page a terms or privacy screen shows. */
    static String page(Activity screen) {
        assertFalse(screen.isFinishing());
        // Checking first that the screen is not finishing ties the last loaded URL to a screen
        // that stayed open.
        return shadowOf((WebView) screen.findViewById(R.id.wv_toscontent)).getLastLoadedUrl();
    }

    @Test
    public void subscriberWhoMatchesAnAccountReachesLanding() throws Exception {
        LandingActivity landing = signInPat();
        assertEquals("Main Menu", ((TextView) landing.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void formIsCheckedNameThenEmailThenHomeDelivery() throws Exception {
        LoginActivity login = openLogin();
        // Each submit gets past one more check. First the empty name is refused, then the
        // malformed email. After that, a phone without a house number and a house number without a
        // phone both give the same message.
        submit(login, "", "bad", "", "");
        assertEquals(login.getString(R.string.noFirstLastName), alert());
        submit(login, "Pat Reader", "pat.reader@", null, null);
        assertEquals(login.getString(R.string.invalid_email_format), alert());
        submit(login, null, "pat.reader@example.com", "4000123456", "");
        assertEquals(login.getString(R.string.invalid_support), alert());
        submit(login, null, null, "", "12");
        assertEquals(login.getString(R.string.invalid_support), alert());
        // None of the refused attempts may move on from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongSubscriberGetsTheServersCodeThenTheSupportCallPrompt() throws Exception {
        LoginActivity login = openLogin();
        submit(login, "Pat Reader", "pat.reader@example.com", "4000999999", "12");
        // On the first refusal the server's status code is appended to the message; resubmitting
        // the same unknown account brings up a yes/no prompt to call support instead.
        assertEquals(login.getString(R.string.invalid_please_verify) + " code: 401", alert());
        submit(login, null, null, "4000999999", "12");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.invalid_contact_support), ((TextView) prompt.findViewById(R.id.dialog_yesno_message)).getText().toString());
        prompt.findViewById(R.id.dialog_yesno_yes_btn).performClick();
        // Yes starts an intent whose data is a tel: link to the support number from resources.
        assertEquals("tel:" + login.getString(R.string.customer_support_phone_number), shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutHomeDeliveryNameAndEmailLogIn() throws Exception {
        LoginActivity login = openLogin();
        // Unchecking home delivery disables the house field, so name and email alone pass the
        // checks.
        login.findViewById(R.id.checkbox_home_subscriber).performClick();
        assertFalse(login.findViewById(R.id.et_house_or_apt).isEnabled());
        submit(login, "Alex Online", "alex@example.com", null, null);
        next(LandingActivity.class);
    }

    @Test
    public void termsAndPrivacyOpenFromLogin() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.b_terms_of_service).performClick();
        // Each link opens its own screen, whose web view loads a page ending in the matching path.
        assertTrue(page(next(TermsOfServiceActivity.class)).endsWith("user-agreement"));
        login.findViewById(R.id.b_pp_button).performClick();
        assertTrue(page(next(PrivacyPolicyActivity.class)).endsWith("privacy-policy"));
    }
}
