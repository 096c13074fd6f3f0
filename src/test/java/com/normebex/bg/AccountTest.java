package com.normebex.bg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.*;
import com.normebex.mytime.sdk.activities.SelfServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My Account from the landing: the account, the no-payments screen, the past-due call and payconfig's error actions. */
public class AccountTest extends StandInServerTest {

    /**
     * Fields in the order myAccount passes them to loginSubscriber: house, email, access number,
     * full name.
     */
    static final String[] PAT = { "12", "pat.reader@example.com", "4000123456", "Pat Reader" };
    static final String[] CHRIS = { "250", "chris.auto@example.com", "4000234567", "Chris Auto" };

    /** Logs in as the given account (house, email, access number, name), taps My Account on the landing, opens the screen. */
    static <T extends Activity> T myAccount(Class<T> screen, String... who) {
        // Fails at once if the server refuses the account, before any screen is built;
        // LoginActivity is passed as the session-expiration target.
        assertTrue(loginSubscriber(LoginActivity.class, who[0], who[1], who[2], who[3]));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.iv_my_account_icon).performClick();
        // Runs the click's posted work so the started intent is recorded before follow reads it.
        idle();
        return follow(landing, screen);
    }

    /** The visible, non-empty texts of a view tree, each followed by "|". */
    static String text(View v) {
        // Hidden views and text views end the recursion; a hidden group contributes nothing, its
        // children included.
        if (v.getVisibility() != View.VISIBLE || v instanceof TextView) {
            // For example, a visible TextView showing "$32.50" gives "$32.50|", and an empty or
            // hidden one gives "".
            return v.getVisibility() != View.VISIBLE || ((TextView) v).length() == 0 ? "" : ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // A visible view that is neither a TextView nor a ViewGroup, such as an image, gives ""
        // because this loop runs zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The rows of a list of the account screen, as the adapter draws them. */
    static String rows(Activity a, int list) {
        ListView lv = a.findViewById(list);
        StringBuilder b = new StringBuilder();
        // Each row is built fresh from the adapter without a recycled view, so rows outside the
        // visible area are included too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            b.append(text(lv.getAdapter().getView(i, null, lv)));
        }
        return b.toString();
    }

    /** Taps the payment-list link with the given label. */
    static void tapLink(Activity a, String label) {
        ListView lv = a.findViewById(R.id.lv_my_payment_info);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Exact match against the flattened row, so only a row whose sole visible text is the
            // label counts as the link.
            if (text(row).equals(label + "|")) {
                // Clicks the row's row_layout child, not the row view itself.
                row.findViewById(R.id.row_layout).performClick();
                idle();
                return;
            }
        }
        // The failure message lists every row so a missing or renamed link is easy to see.
        fail("no link " + label + " in " + rows(a, R.id.lv_my_payment_info));
    }

    static String tapYes() {
        // The message is read before Yes is clicked, so the shown text is returned whatever the
        // click does to the dialog.
        String shown = text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_yes_btn).performClick();
        idle();
        return shown;
    }

    @Test
    public void myAccountShowsTheAccount() {
        AccountActivity account = myAccount(AccountActivity.class, PAT);
        assertEquals("Last Payment|$32.50|Last Payment Date|Jan 6, 2025|Make a Payment|", rows(account, R.id.lv_my_payment_info));
        ListView lv = account.findViewById(R.id.lv_my_payment_info);
        // Row 0's view is passed as convertView for row 1, which checks that a reused view gets
        // all of row 1's texts and keeps none of row 0's.
        assertEquals("Last Payment Date|Jan 6, 2025|", text(lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv))); // a row's view recycled
        assertEquals("Account #|4000123456|House/Apt|12|Phone|617-555-0101|First Name|Pat|Last Name|Reader|Email|pat.reader@example.com|",
                rows(account, R.id.lv_my_account));
    }

    @Test
    public void pastDueAccountPromptsACall() {
        AccountActivity account = myAccount(AccountActivity.class, "7B", "dana.late@example.com", "4000345678", "Dana Late");
        // contains instead of equals, so other rows may come before the past-due rows.
        assertTrue(rows(account, R.id.lv_my_payment_info).contains("Past Due Amount|$18.75|Subscription Expires|Dec 2, 2024|Make a Payment|"));
        tapLink(account, "Make a Payment");
        // Yes in the dialog places the call; the next started intent must be ACTION_CALL with the
        // same tel: number the message names.
        assertTrue(tapYes().endsWith("please call 8005550100|"));
        Intent call = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:8005550100", call.getAction() + " " + call.getData());
    }

    @Test
    public void paymentsDisabledShowTheNoPaymentsScreen() {
        // For this account, myAccount's follow expects AccountNoPaymentsActivity instead of
        // AccountActivity, and both lists still show account and payment rows.
        AccountNoPaymentsActivity account = myAccount(AccountNoPaymentsActivity.class, "88", "lee.mail@example.com", "4000456789", "Lee Mail");
        assertTrue(rows(account, R.id.lv_my_account).contains("Account #|4000456789|"));
        assertTrue(rows(account, R.id.lv_my_payment_info).contains("Last Payment|$130.00|"));
    }

    @Test
    public void payConfigErrorOffersAChat() {
        AccountActivity account = myAccount(AccountActivity.class, "3", "sam.chat@example.com", "4000567890", "Sam Chat");
        tapLink(account, "Make a Payment");
        // The exact dialog message for this account's payconfig error, returned by tapYes.
        assertEquals("Your account needs a review before a payment. Chat with us?|", tapYes());
        Intent chat = shadowOf(account).getNextStartedActivity();
        assertEquals(SelfServiceActivity.class.getName(), chat.getComponent().getClassName());
        // Yes opens the self-service chat with the workflow chosen through the CSMT_CONV_WORKFLOW
        // extra.
        assertEquals("Billing Questions", chat.getStringExtra("CSMT_CONV_WORKFLOW"));
    }

    @Test
    public void payConfigErrorOffersACall() {
        AccountActivity account = myAccount(AccountActivity.class, "41", "robin.phone@example.com", "4000678901", "Robin Phone");
        tapLink(account, "Make a Payment");
        assertEquals("Please call us to renew your subscription.|", tapYes());
        // Only the data URI is checked on this path, not the intent's action.
        assertEquals("tel:8005550100", shadowOf(account).getNextStartedActivity().getDataString());
    }
}
