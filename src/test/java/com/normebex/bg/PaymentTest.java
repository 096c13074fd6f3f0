/*
 * Walks the payment flow that starts from My Account: choosing a subscription, a tip and renewals,
 * paying by card, and coming back to a refreshed account. makePayment and toPayNow reach the
 * payment and pay-now screens through AccountTest's helpers. Each pay-now screen is then built
 * from the captured intent, so one intent can open several fresh screens. submit reports two facts
 * in one string, whether the button was enabled and whether the card error shows, so the card
 * checks of pay-now and change-card can be compared side by side.
 */
package com.normebex.bg;

import static com.normebex.bg.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cs.mobile.mytime_1_6.R;
import com.normebex.StandInServerTest;
import com.normebex.bg.activities.*;
import com.normebex.bg.model.AccountInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Make a payment and pay now, from My Account's "Make a Payment" link, and the rules they rest on. */
public class PaymentTest extends StandInServerTest {

    static AccountMakePaymentActivity makePayment() {
        AccountActivity account = myAccount(AccountActivity.class, PAT);
        tapLink(account, "Make a Payment");
        return follow(account, AccountMakePaymentActivity.class);
    }

    /** The texts of the given views, each followed by "|". */
    static String shown(Activity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // A bar follows each text, so three views give e.g. "$65.00|$2.50|$67.50|", and an
            // empty text still leaves its bar.
            b.append(((TextView) screen.findViewById(id)).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void makePaymentChoosesSubscriptionTipAndRenewals() {
        AccountMakePaymentActivity pay = makePayment();
        ((Spinner) pay.findViewById(R.id.subscription_spinner)).setSelection(1);
        idle();
        EditText tip = pay.findViewById(R.id.tip);
        // The tip field takes its digits as cents: typing 2, 5 and 0 one at a time gives 250
        // cents, shown as $2.50.
        tip.append("2");
        tip.append("5");
        tip.append("0");
        pay.findViewById(R.id.switchAutoRenewSub).performClick();
        // Turning subscription renewal on asks for confirmation; once it is confirmed, tip renewal
        // must be both enabled and on.
        tapYes();
        Switch renewTip = pay.findViewById(R.id.switchAutoRenewTip);
        assertTrue(renewTip.isEnabled() && renewTip.isChecked());
        // The total adds plan and tip: 65.00 + 2.50 = 67.50.
        assertEquals("$65.00|$2.50|$67.50|", shown(pay, R.id.subscription_price, R.id.tip, R.id.totalAmount));
        pay.findViewById(R.id.next).performClick();
        // The pay-now labels carry the renewal choices: the subscription renews, and the tip is
        // added to each renewal.
        assertEquals("Subscription (renews automatically)|26 Wks - $65.00|Carrier tip (added to each renewal)|$2.50|Total:  $67.50|",
                shown(follow(pay, AccountPayNowActivity.class), R.id.subscriptionLabel, R.id.subscription_total, R.id.tipCarrierLabel, R.id.tipAmount, R.id.totalAmount));
    }

    static Intent toPayNow() {
        AccountMakePaymentActivity pay = makePayment();
        pay.findViewById(R.id.next).performClick();
        // Only the intent is kept; the tests build the pay-now screen from it with Robolectric.
        return shadowOf(pay).getNextStartedActivity();
    }

    /** Enters the card and taps the button; tells whether the button was on and whether the card is marked wrong. */
    static String submit(Activity screen, int field, int button, String card) {
        ((EditText) screen.findViewById(field)).setText(card);
        boolean on = screen.findViewById(button).isEnabled();
        screen.findViewById(button).performClick();
        idle();
        // For example, "true false" means the button was enabled and the card was accepted.
        return on + " " + (screen.findViewById(R.id.errorCC).getVisibility() == View.VISIBLE);
    }

    static String pay(Activity now, String card) {
        return submit(now, R.id.ccEditText, R.id.payNow, card);
    }

    @Test
    public void payNowPaysAndReturnsToTheRefreshedAccount() {
        AccountPayNowActivity now = Robolectric.buildActivity(AccountPayNowActivity.class, toPayNow()).setup().get();
        ((EditText) now.findViewById(R.id.ccEditText)).setText("411111111111");
        assertFalse(now.findViewById(R.id.payNow).isEnabled());
        assertEquals("true false", pay(now, "4111111111111111"));
        AccountPaySuccessActivity done = follow(now, AccountPaySuccessActivity.class);
        Date today = new Date();
        // The default plan pays $32.50 for 13 weeks. The success screen dates the transaction with
        // a zero-padded day in the default locale, while the account row below uses an unpadded
        // day in US English.
        assertEquals("$32.50|" + new SimpleDateFormat("MMM dd, yyyy").format(today) + "|13 Wks|",
                shown(done, R.id.amountValue, R.id.transactionValue, R.id.subscriptionValue));
        done.findViewById(R.id.successBtn).performClick();
        idle();
        // The done button leads back to a newly started account screen, whose payment rows now
        // give today as the last payment date.
        assertTrue(rows(follow(done, AccountActivity.class), R.id.lv_my_payment_info)
                .contains("Last Payment Date|" + new SimpleDateFormat("MMM d, yyyy", Locale.US).format(today)));
    }

    @Test
    public void payNowRefusesAnInvalidOrDeclinedCard() {
        AccountPayNowActivity now = Robolectric.buildActivity(AccountPayNowActivity.class, toPayNow()).setup().get();
        // A number that fails the card check still has the button enabled, but it shows the error
        // and starts nothing.
        assertEquals("true true", pay(now, "1234567812345678"));
        assertNull(shadowOf(now).getNextStartedActivity());
        // A declined card passes the check; the refusal then shows a yes/no message, and its yes
        // dials the support number.
        pay(now, "4000000000000002");
        assertEquals("We could not take this payment. Please call customer service.|", tapYes());
        assertEquals("tel:8005550100", shadowOf(now).getNextStartedActivity().getDataString());
    }

    @Test
    public void bothCardScreensAcceptTheSameCardsAndOfferExpiriesFromThisMonth() {
        Intent toPayNow = toPayNow();
        Calendar now = Calendar.getInstance();
        // The first expiry is this month, as two digits, with this year, and the last is December
        // twelve years on: month 3 of year Y gives "03/Y..12/Y+12".
        String expiries = String.format(Locale.US, "%02d/%d..12/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + 12);
        for (String card : new String[] { "4111111111111111", "5555555555554444", "378282246310005", "6011111111111117", "3530111333300000",
                "1234567812345678" }) {
            // Fresh screens are built each round, so no earlier entry or error carries over.
            AccountPayNowActivity payNow = Robolectric.buildActivity(AccountPayNowActivity.class, toPayNow).setup().get();
            AccountChangeCreditCardActivity change = Robolectric.buildActivity(AccountChangeCreditCardActivity.class).setup().get();
            // Every listed card except the one starting with 1 is accepted, and both screens must
            // agree on each card.
            String refused = "true " + card.startsWith("1");
            assertEquals(card, refused, pay(payNow, card));
            assertEquals(card, refused, submit(change, R.id.editTextCC, R.id.saveBtn, card));
        }
        for (Activity screen : new Activity[] { Robolectric.buildActivity(AccountPayNowActivity.class, toPayNow).setup().get(),
                Robolectric.buildActivity(AccountChangeCreditCardActivity.class).setup().get() }) {
            Spinner dates = screen.findViewById(R.id.expiration_date_spinner);
            assertEquals(expiries, dates.getItemAtPosition(0) + ".." + dates.getItemAtPosition(dates.getCount() - 1));
        }
    }

    @Test
    public void totalAddsTheTipOnlyWhenOffered() {
        String seen = "";
        for (String offerTip : new String[] { "Y", "N" }) {
            // From this JSON the account offers one 8-week plan at $20.00, while the tip offer
            // switches between Y and N.
            AccountInfo offer = new Gson().fromJson("{offerTip:" + offerTip + ",renewTip:N,availableSubscriptions:[{cost:'20.00',term:Weeks,length:'8'}]}",
                    AccountInfo.class);
            AccountMakePaymentActivity pay = Robolectric.buildActivity(AccountMakePaymentActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AccountMakePaymentActivity.class).putExtra("intent_payload_acct_info", offer)).setup().get();
            ((EditText) pay.findViewById(R.id.tip)).append("5");
            seen += shown(pay, R.id.subscription_plan_label, R.id.subscription_price, R.id.totalAmount) + text(pay.findViewById(R.id.tipSection1))
                    + (pay.findViewById(R.id.tipSection2).getVisibility() == View.VISIBLE) + "\n";
        }
        // When the tip is offered it adds in, 20.00 + 0.05 = 20.05, and the first tip section
        // shows its text. Without the offer the total stays 20.00 and that section shows nothing.
        // The second section is hidden in both cases.
        assertEquals("8 Weeks|$20.00|$20.05|Tip for your carrier|$0.05|false\n8 Weeks|$20.00|$20.00|false\n", seen);
    }
}
