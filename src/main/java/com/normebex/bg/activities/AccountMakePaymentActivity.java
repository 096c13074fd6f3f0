/*
 * Lets the user pick a subscription plan, enter an optional tip and set auto-renew switches while
 * a running total is shown, then hands the choices to the pay-now screen. onCreate needs account
 * info in the launch intent and finishes without it. It fills the plan list through
 * processResponseMessage and then restores an earlier TotalPayment through processPayment if one
 * was passed. The spinner listener, the tip watcher and the switch handlers all update the shared
 * amount fields and the payment object, and each calls calcTotal, which reads accountInfo. Next
 * sends payment and accountInfo under the same extra keys that onCreate reads.
 */
package com.normebex.bg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.AvailableSubscriptions;
import com.normebex.bg.model.TotalPayment;
import com.normebex.bg.tasks.AccountPaymentConfigAsyncTask;
import com.normebex.mytime.sdk.view.DialogYesNo;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.cs.mobile.mytime_1_6.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountMakePaymentActivity extends BostonGlobeActivity {
    private static final String TAG = "MakePaymentActivity";
    private AccountPaymentConfigAsyncTask paymentConfigAsyncTask;
    private Spinner subscriptionSpinner = null;
    private ArrayList<String> subscriptionStringArrayList = new ArrayList<>();
    private ArrayAdapter<String> adp = null;
    /**
     * Maps each spinner label of the form "length term" to its subscription, so a selected label
     * can be turned back into the plan's cost, term and length.
     */
    private HashMap<String, AvailableSubscriptions> subscriptionItemsMap = new HashMap<>();
    /**
     * Formats amounts as currency in the device's default locale.
     */
    private static final NumberFormat numberFormatInstance = NumberFormat.getCurrencyInstance();
    /**
     * The tip text as last formatted; the tip watcher compares the field's text against it to skip
     * text that is already formatted.
     */
    private String tipAmount = "";
    /**
     * Plan price in dollars, parsed from the subscription's cost string.
     */
    private double subscriptionAmountDouble = 0.00;
    /**
     * Tip in cents, not dollars: "$5.25" is stored as 525, and calcTotal divides it by 100.
     */
    private double tipAmountDouble = 0.00;
    private double totalAmountDouble = 0.00;
    private AccountInfo accountInfo;
    private boolean autoSubscriptionEnabled = false;
    private boolean autoTipEnabled = false;
    private TextWatcher tipTextWatcher;
    /**
     * Collects the plan, tip, renewal flags and total as the user edits, and is passed to the
     * pay-now screen.
     */
    private TotalPayment payment = new TotalPayment();


    /**
     * Reads a formatted tip as cents by dropping "$", "," and "." and parsing the digits left, so
     * "$5.25" becomes 525 and is shown again as "$5.25". It also enables the auto-renew tip switch
     * only for a positive tip.
     */
    private void parseTipAmount(String tip) {
        String cleanString = tip.replaceAll("[$,.]", "");
        double parsed = Double.parseDouble(cleanString);
        String formatted = numberFormatInstance.format((parsed / 100));

        tipAmount = formatted;
        tipAmountDouble = parsed;  //let's work with doubles...

        if (tipAmountDouble > 0.00) {
            ((Switch)findViewById(R.id.switchAutoRenewTip)).setEnabled(true);
        } else {
            ((Switch)findViewById(R.id.switchAutoRenewTip)).setEnabled(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_payment);
        setHeaderTitle(getResources().getString(R.string.account_make_payment));

        Log.d(TAG, "onCreate()");

        final EditText tipEditText = (EditText) findViewById(R.id.tip);

        tipTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed digits shift in from the right as cents: with "$0.05" showing, typing "0"
                // gives "$0.050", which cleans to "0050" = 50 and is shown as "$0.50".
                if (!s.toString().equals(tipAmount)) {
                    // Detached so that writing the formatted text back does not call this watcher
                    // again; it is attached again once the text and cursor are set.
                    tipEditText.removeTextChangedListener(this);

                    String tip = s.toString();  //grab the new incoming string
                    String cleanString = tip.replaceAll("[$,.]", "");
                    // an emptied field counts as a zero tip
                    double parsed = cleanString.isEmpty() ? 0.00 : Double.parseDouble(cleanString);
                    String formatted = numberFormatInstance.format((parsed / 100));

                    tipAmount = formatted;
                    tipEditText.setText(formatted);
                    // Moves the cursor to the end so the next digit is appended after the last
                    // cent.
                    tipEditText.setSelection(formatted.length());

                    tipEditText.addTextChangedListener(this);

                    tipAmountDouble = parsed;  //let's work with doubles...
                    payment.setTip(tipAmount);

                    calcTotal();

                    Switch autoTipSwitch = (Switch)findViewById(R.id.switchAutoRenewTip);
                    // Auto-renewing the tip only makes sense alongside subscription auto-renew and
                    // a nonzero tip; in any other case the tip switch is cleared and locked and
                    // the flag set to "N".
                    if (tipAmountDouble > 0.00 && ((Switch)findViewById(R.id.switchAutoRenewSub)).isChecked()) {
                        autoTipSwitch.setEnabled(true);
                        autoTipSwitch.setChecked(true);
                        payment.setRenewTip("Y");
                    } else {
                        autoTipSwitch.setChecked(false);
                        autoTipSwitch.setEnabled(false);
                        payment.setRenewTip("N");
                    }

                    Log.d(TAG, "tipAmountDouble: " + tipAmountDouble);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        tipEditText.addTextChangedListener(tipTextWatcher);
        // tipAmount is set before the text so that the watcher sees equal strings and skips this
        // first write.
        tipAmount = "$0.00";
        tipEditText.setText(tipAmount);
        tipEditText.setSelection(tipAmount.length());
        payment.setTip(tipAmount);

        setupApi();

        subscriptionSpinner = (Spinner)findViewById(R.id.subscription_spinner);
        adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subscriptionStringArrayList);
        adp.setDropDownViewResource(R.layout.subscription_spinner_row);
        subscriptionSpinner.setAdapter(adp);

        subscriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is the key into subscriptionItemsMap built in
                // processResponseMessage.
                String item = subscriptionSpinner.getSelectedItem().toString();

                AvailableSubscriptions subscription = subscriptionItemsMap.get(item);

                String subscriptionCost = subscription.getCost().trim();
                TextView priceTextView = (TextView)findViewById(R.id.subscription_price);
                priceTextView.setText("$" + subscriptionCost);

                // A cost that does not parse counts as zero, but the finally block still copies
                // the plan into payment and refreshes the total.
                try {
                    subscriptionAmountDouble = Double.parseDouble(subscriptionCost);
                } catch (Throwable t) {
                    Log.e(TAG, "Error calcing new total: subscription cost: " + subscriptionCost);
                    subscriptionAmountDouble = 0.00;
                } finally {
                    payment.setTerm(subscription.getTerm());
                    payment.setCost(subscription.getCost());
                    payment.setLength(subscription.getLength());
                    calcTotal();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                String item = subscriptionSpinner.getItemAtPosition(1).toString();
                TextView priceTextView = (TextView)findViewById(R.id.subscription_price);
                priceTextView.setText(item);

                AvailableSubscriptions subscription = subscriptionItemsMap.get(item);
                payment.setTerm(subscription.getTerm());
                payment.setCost(subscription.getCost());
                payment.setLength(subscription.getLength());

                calcTotal();
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextPaymentIntent = new Intent(AccountMakePaymentActivity.this, AccountPayNowActivity.class);
                // With this flag the pay-now screen is not kept on the back stack once the user
                // leaves it.
                nextPaymentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // These extra keys match the ones onCreate reads, so an activity started with them
                // shows the same choices.
                nextPaymentIntent.putExtra("intent_payload_payment", payment);
                nextPaymentIntent.putExtra("intent_payload_acct_info", accountInfo);
                startActivity(nextPaymentIntent);
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payment.setSessionGuid(MyTimeRuntimeData.getInstance().getSessionGuid());
        // Both renewal flags start at "N" and become "Y" only through the switch handlers or a
        // restored payment.
        payment.setRenewTip("N");
        payment.setAutoRenewSubscription("N");

        /**
         * Process existing payment data (if passed in via intent)
         */
        if (getIntent().hasExtra("intent_payload_acct_info")) {
            // Account info must be handled first: it fills the adapter that processPayment selects
            // from and sets accountInfo, which calcTotal reads.
            processResponseMessage((AccountInfo)getIntent().getSerializableExtra("intent_payload_acct_info"));
            if (getIntent().hasExtra("intent_payload_payment")) {
                processPayment((TotalPayment)getIntent().getSerializableExtra("intent_payload_payment"));
            }

            // processPayment may have enabled the tip switch for a positive tip, so the switch is
            // locked again when subscription auto-renew is off.
            if (!((Switch)findViewById(R.id.switchAutoRenewSub)).isChecked()) {
                findViewById(R.id.switchAutoRenewTip).setEnabled(false);
            }
        } else {
            Log.d(TAG, "No payment passed from intent.");
            finish();
        }
    }


    /**
     * Restores a TotalPayment into the screen: it selects the matching "length term" plan, sets
     * both switches from the "Y"/"N" flags and puts the tip back into the field. The passed object
     * then replaces the current payment, and calcTotal writes a fresh total into it.
     */
    public void processPayment(TotalPayment payment) {
        Log.d(TAG, "payment: " + payment.toString());

        subscriptionSpinner.setSelection(adp.getPosition(payment.getLength() + " " + payment.getTerm()));

        if (payment.getAutoRenewSubscription().equalsIgnoreCase("Y")) {
            ((Switch) findViewById(R.id.switchAutoRenewSub)).setChecked(true);
        } else {
            ((Switch) findViewById(R.id.switchAutoRenewSub)).setChecked(false);
        }

        if (payment.getRenewTip().equalsIgnoreCase("Y")) {
            ((Switch)findViewById(R.id.switchAutoRenewTip)).setChecked(true);
        } else {
            ((Switch)findViewById(R.id.switchAutoRenewTip)).setChecked(false);
        }

        final EditText tipEditText = (EditText) findViewById(R.id.tip);
        // The watcher is detached while the saved tip is written, so the text is not re-parsed or
        // turned into fresh payment changes; parseTipAmount updates the tip fields directly.
        tipEditText.removeTextChangedListener(tipTextWatcher);
        tipEditText.setText(payment.getTip());
        parseTipAmount(payment.getTip());
        tipEditText.addTextChangedListener(tipTextWatcher);

        this.payment = payment;

        calcTotal();
    }


    /**
     * Adds the plan price and the tip converted from cents, unless the account does not offer
     * tips. Example: price 12.50 and tip 250 give 15.00, shown and stored as "$15.00". accountInfo
     * must already be set.
     */
    private void calcTotal() {
        TextView totalAmountTextview = (TextView)findViewById(R.id.totalAmount);
        double totalAmount = 0.00;

        if (accountInfo.getOfferTip().equalsIgnoreCase("N")) {
            totalAmount = subscriptionAmountDouble;
        } else {
            totalAmount = subscriptionAmountDouble + (tipAmountDouble / 100);
        }
        String totalString = numberFormatInstance.format(totalAmount);
        totalAmountTextview.setText(totalString);
        payment.setTotalAmount(totalString);
    }


    /**
     * UI listener
     * @param view
     */
    public void onToggleAutoRenewSub(View view) {
        // The switch already shows its new state, so "on" is the state the user has just chosen.
        final boolean on = ((Switch) view).isChecked();
        Log.d(TAG, "Auo Renew Sub: " + on);

        if (on) {
            //Hey doods! I turned on auto renew! That means I should be able to turn on auto renew tip if I like!
            final DialogYesNo dialogYesNo = new DialogYesNo(this);
            dialogYesNo.setTitleText(getString(R.string.acct_auto_renew_dialog_title));
            dialogYesNo.setMessageText(getString(R.string.acct_auto_renew_dialog_msg));
            dialogYesNo.setYesButtonText(getString(R.string.acct_auto_renew_dialog_yes));
            dialogYesNo.setNoButtonText(getString(R.string.acct_auto_renew_dialog_no));
            dialogYesNo.setNoOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payment.setAutoRenewSubscription("N");
                    payment.setRenewTip("N");

                    findViewById(R.id.switchAutoRenewTip).setEnabled(false);
                    ((Switch)findViewById(R.id.switchAutoRenewSub)).setChecked(false);
                    ((Switch)findViewById(R.id.switchAutoRenewTip)).setChecked(false);

                    dialogYesNo.dismiss();
                }
            });

            dialogYesNo.setYesOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoSubscriptionEnabled = true;
                    payment.setAutoRenewSubscription("Y");
                    Log.d(TAG, "Tip amount: " + tipAmountDouble);
                    // The tip switch is turned on along with the subscription only when there is a
                    // tip to renew.
                    if (tipAmountDouble > 0.00) {
                        findViewById(R.id.switchAutoRenewTip).setEnabled(true);
                        ((Switch)findViewById(R.id.switchAutoRenewTip)).setChecked(true);
                        payment.setRenewTip("Y");
                    }

                    dialogYesNo.dismiss();
                }
            });
            dialogYesNo.show();
        } else {
            ((Switch)findViewById(R.id.switchAutoRenewSub)).setChecked(false);
            ((Switch)findViewById(R.id.switchAutoRenewTip)).setChecked(false);
            findViewById(R.id.switchAutoRenewTip).setEnabled(false);

            // Turning subscription renewal off also turns off tip renewal, since the tip switch is
            // only usable with it.
            payment.setRenewTip("N");
            payment.setAutoRenewSubscription("N");
        }
    }


    /**
     * UI listener
     * @param view
     */
    public void onToggleAutoRenewTip(View view) {
        // Copies the switch state into payment as "Y" or "N".
        final boolean on = ((Switch) view).isChecked();
        Log.d(TAG, "Auo Renew Tip: " + on);
        if (on) {
            payment.setRenewTip("Y");
        } else {
            payment.setRenewTip("N");
        }
    }


    /**
     * Stores the account and lays out the plan choice. A single plan replaces the spinner with a
     * fixed label and is priced and totalled at once. Several plans fill the label list and map,
     * and the spinner's selection listener prices them.
     */
    private void processResponseMessage(AccountInfo response) {
        accountInfo = response;

        Log.d(TAG, "accountInfo: " + accountInfo.toString());
        // Cleared so the list holds only this account's plans.
        subscriptionStringArrayList.clear();

        if (accountInfo.getAvailableSubscriptions().length == 1) {
            AvailableSubscriptions sub = accountInfo.getAvailableSubscriptions()[0];
            findViewById(R.id.subscription_spinner).setVisibility(View.GONE);
            TextView subscriptionPlanLabel = (TextView)findViewById(R.id.subscription_plan_label);
            subscriptionPlanLabel.setVisibility(View.VISIBLE);

            TextView selectSubscriptionLabel = (TextView)findViewById(R.id.select_subscription_label);
            selectSubscriptionLabel.setText(getString(R.string.acct_make_payment_select_subscription_single));

            subscriptionPlanLabel.setText(sub.getLength() + " " + sub.getTerm());
            // Only this single-plan branch prices a plan here, since the spinner listener does not
            // run when the spinner is hidden.
            subscriptionAmountDouble = Double.parseDouble(sub.getCost().trim());

            TextView priceTextView = (TextView)findViewById(R.id.subscription_price);
            priceTextView.setText("$" + sub.getCost().trim());
            payment.setTerm(sub.getTerm());
            payment.setCost(sub.getCost());
            payment.setLength(sub.getLength());

            calcTotal();
        } else {
            for (AvailableSubscriptions sub : accountInfo.getAvailableSubscriptions()) {
                String item = sub.getLength() + " " + sub.getTerm();
                subscriptionItemsMap.put(item, sub);
                subscriptionStringArrayList.add(item);
            }
        }

        payment.setOfferTip(accountInfo.getOfferTip());

        // Tip sections are hidden when the account does not offer tips, and only the second one
        // when tip renewal is not offered.
        if (accountInfo.getOfferTip().equalsIgnoreCase("N")) {
            findViewById(R.id.tipSection1).setVisibility(View.GONE);
            findViewById(R.id.tipSection2).setVisibility(View.GONE);
            findViewById(R.id.tipSection3).setVisibility(View.GONE);
        }

        if (accountInfo.getRenewTip().equalsIgnoreCase("N")) {
            findViewById(R.id.tipSection2).setVisibility(View.GONE);
        }

        // The adapter shares subscriptionStringArrayList, so it must be told the list has changed
        // before the spinner shows the new labels.
        adp.notifyDataSetChanged();
    }
}
