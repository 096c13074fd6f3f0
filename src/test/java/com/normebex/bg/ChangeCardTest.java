/*
 * Changes the credit card for the CHRIS account, whose payment list offers Auto-renew and Change
 * Credit Card. The first number is refused and the screen shows the expiration-date error; the
 * second is saved and confirmed in an OK dialog whose button finishes the screen. Uses
 * AccountTest's static helpers and PaymentTest.submit.
 */
package com.normebex.bg;

import static com.normebex.bg.AccountTest.*;
import static com.normebex.bg.PaymentTest.submit;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.AccountActivity;
import com.normebex.bg.activities.AccountChangeCreditCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Change the credit card, from My Account of a subscriber who renews by card. */
public class ChangeCardTest extends StandInServerTest {

    @Test
    public void aBadCardIsMarkedAndAGoodOneSaved() {
        AccountActivity account = myAccount(AccountActivity.class, CHRIS);
        assertEquals("Last Payment|$65.00|Last Payment Date|Feb 1, 2025|Subscription|Auto-renew|Change Credit Card|", rows(account, R.id.lv_my_payment_info));
        tapLink(account, "Change Credit Card");
        AccountChangeCreditCardActivity change = follow(account, AccountChangeCreditCardActivity.class);
        // After this refused number the screen stays open and makes the expiration-date error
        // visible.
        assertEquals("true true", submit(change, R.id.editTextCC, R.id.saveBtn, "4000000000000002"));
        assertEquals(View.VISIBLE, change.findViewById(R.id.error_expiration_date).getVisibility());
        submit(change, R.id.editTextCC, R.id.saveBtn, "4111111111111111");
        Dialog saved = ShadowDialog.getLatestDialog();
        // Flattens the dialog's whole window from its title's root view: title, message and button
        // text in order.
        assertEquals("Credit Card Saved|Your new credit card has been saved.|OK|", text(saved.findViewById(R.id.dialog_ok_title).getRootView()));
        saved.findViewById(R.id.dialog_ok_btn).performClick();
        // Tapping OK finishes the change screen and returns to the account.
        assertTrue(change.isFinishing());
    }
}
