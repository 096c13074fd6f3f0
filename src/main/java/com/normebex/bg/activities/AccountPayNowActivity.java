/*
 * Shows a payment form for a subscription total passed in by intent, collects a card number and an
 * expiration month, and submits the payment in the background. onCreate needs the account-info
 * extra: without it the screen logs and closes, and with it every listener is wired up and the
 * payment extra fills the labels and amounts. The pay button stays disabled until the card field
 * holds 13 to 16 characters. A click then checks the number against a pattern, copies card and
 * expiry into the shared payment object and hands its Payment form to AccountPayNowAsyncTask,
 * whose reply opens the success screen or offers chat or a phone call. Back and edit both return
 * to AccountMakePaymentActivity carrying the same account info and payment.
 */
package com.normebex.bg.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.bg.model.TotalPayment;
import com.normebex.bg.tasks.AccountPayNowAsyncTask;
import com.normebex.bg.view.DialogYesNoLarge;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.cs.mobile.mytime_1_6.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pay now activity.
 */
public class AccountPayNowActivity extends BostonGlobeActivity {

    /**
     * Log tag used by every debug message in this activity.
     */
    private final String TAG = "PayNowActivity";

    /**
     * Subscription total read from the intent; on pay it receives the card number and expiry, and
     * it is the object passed on to both the success screen and the previous screen.
     */
    private TotalPayment payment = null;

    /**
     * Lists MM/YYYY expiration choices; its selected item's text becomes the payment's expiry when
     * pay is clicked.
     */
    private Spinner datesSpinner = null;
    /**
     * Backs the spinner with the list built by getExpirationDates, shown with a custom drop-down
     * row layout.
     */
    private ArrayAdapter<String> adp = null;

    /**
     * Kept only so onBackPressed can hand the same account info back to
     * AccountMakePaymentActivity.
     */
    private AccountInfo acctInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_pay_now);

        setHeaderTitle(getResources().getString(R.string.account_make_payment));

        // The payment extra is read before the account-info check, and the branch below uses it
        // for every label and for the pay request.
        if (getIntent().hasExtra("intent_payload_payment")) {
            payment = (TotalPayment) getIntent().getSerializableExtra("intent_payload_payment");
        }

        // Presence of the account-info extra decides whether the screen runs; setupApi must run
        // here so getApi returns a configured API when pay is clicked.
        if (getIntent().hasExtra("intent_payload_acct_info")) {
            acctInfo = (AccountInfo) getIntent().getSerializableExtra("intent_payload_acct_info");
            setupApi();

            // An offer-tip value of "N" (any case) hides the whole tip section; otherwise the tip
            // label wording depends on whether the renew-tip flag is "Y".
            if (payment.getOfferTip().equalsIgnoreCase("N")) {
                findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
            } else {
                if (payment.getRenewTip().equalsIgnoreCase("Y")) {
                    ((TextView) findViewById(R.id.tipCarrierLabel)).setText(getString(R.string.acct_pay_now_tip_paper_carrier_label_auto_renew));
                } else {
                    ((TextView) findViewById(R.id.tipCarrierLabel)).setText(getString(R.string.acct_pay_now_tip_paper_carrier_label_not_auto_renew));
                }
            }
            ((EditText) findViewById(R.id.ccEditText)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Enables pay only for lengths 13 through 16, so 12 characters keeps it disabled
                // and 16 enables it; the real card check waits for the click.
                public void afterTextChanged(Editable s) {
                    Button payNowBtn = (Button) findViewById(R.id.payNow);
                    if (s.length() >= 13 && s.length() <= 16) {
                        payNowBtn.setEnabled(true);
                    } else {
                        payNowBtn.setEnabled(false);
                    }
                }
            });

            // Starts disabled because the watcher only fires on an edit, so an empty field would
            // otherwise leave the button usable.
            findViewById(R.id.payNow).setEnabled(false);

            if (payment.getAutoRenewSubscription().equalsIgnoreCase("Y")) {
                ((TextView) findViewById(R.id.subscriptionLabel)).setText(getString(R.string.acct_pay_now_subscription_label_auto_renew));
            } else {
                ((TextView) findViewById(R.id.subscriptionLabel)).setText(getString(R.string.acct_pay_now_subscription_label_not_auto_renew));
            }

            ((TextView) findViewById(R.id.subscription_total)).setText(payment.getLength() + " Wks - $" + payment.getCost());
            ((TextView) findViewById(R.id.tipAmount)).setText(payment.getTip());
            ((TextView) findViewById(R.id.totalAmount)).setText(getString(R.string.acct_pay_now_total) + "  " + payment.getTotalAmount());

            // The expiration list is built once here, from the device clock at the time the screen
            // is created.
            adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getExpirationDates());
            adp.setDropDownViewResource(R.layout.subscription_spinner_row);

            datesSpinner = (Spinner) findViewById(R.id.expiration_date_spinner);
            datesSpinner.setAdapter(adp);

            Button payNow = (Button) findViewById(R.id.payNow);
            payNow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A failing number leaves the payment untouched and sends nothing; the field
                    // gets the error look and regains focus.
                    if (validateCreditCard(((EditText) findViewById(R.id.ccEditText)).getText().toString())) {
                        payment.setCardNumber(((EditText) findViewById(R.id.ccEditText)).getText().toString());
                        payment.setExpDate(datesSpinner.getSelectedItem().toString());

                        // The request is built from this Payment form, so the card and expiry must
                        // be set on the total before this call.
                        Payment p = payment.getPaymentObject();

                        // parse out $ signs
                        p.setCost(p.getCost().replace("$", "").trim());
                        // Strips dollar signs so a cost of "$12.50" is sent as "12.50"; the tip
                        // gets the same treatment.
                        p.setTip(p.getTip().replace("$", "").trim());

                        Log.d(TAG, "Payment: cost " + p.getCost() + ", tip " + p.getTip());

                        // The listener runs when the task finishes; a null response shows a short
                        // server-error toast, and an error action other than Chat or Phone gets no
                        // feedback here.
                        AccountPayNowAsyncTask accountPayNowAsyncTask =
                                new AccountPayNowAsyncTask(AccountPayNowActivity.this, getApi(), true).setAccountPayNowAsyncTaskListener(new AccountPayNowAsyncTask.AccountPayNowAsyncTaskListener() {
                                    public void handleEvent(final AccountInfo messageResponse) {
                                        if (messageResponse != null) {
                                            Log.d(TAG, "Paynpw response: " + messageResponse.toString());
                                            // On success the payment is passed to the success
                                            // screen, and the no-history flag keeps that screen
                                            // out of the back stack once the user leaves it.
                                            if (messageResponse.getStatus().equalsIgnoreCase("Success")) {
                                                Intent postPaymentIntent = new Intent(AccountPayNowActivity.this, AccountPaySuccessActivity.class);
                                                postPaymentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                postPaymentIntent.putExtra("intent_payload_payment", payment);
                                                startActivity(postPaymentIntent);
                                            } else if (messageResponse.getErrorAction().equalsIgnoreCase("Chat")) {
                                                // Chat error: the yes button opens a conversation
                                                // whose workflow option is the response's error
                                                // target, and the no button cancels the dialog.
                                                final DialogYesNoLarge chatDialog = new DialogYesNoLarge(AccountPayNowActivity.this);
                                                chatDialog.setTitleText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_title_label));
                                                chatDialog.setMessageText(messageResponse.getErrorMessage());
                                                chatDialog.setYesButtonText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_chat_yes_label));
                                                chatDialog.setNoButtonText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_chat_no_label));
                                                chatDialog.setYesOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        HashMap<String, String> optionsMap = new HashMap<String, String>();
                                                        optionsMap.put("CSMT_CONV_WORKFLOW", messageResponse.getErrorTarget());
                                                        MyTimeSDKService.getInstance().createConversation(AccountPayNowActivity.this, optionsMap);
                                                        chatDialog.dismiss();
                                                    }
                                                });
                                                chatDialog.setNoOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        chatDialog.cancel();
                                                    }
                                                });
                                                chatDialog.show();
                                            } else if (messageResponse.getErrorAction().equalsIgnoreCase("Phone")) {
                                                // Phone error: the yes button dials the error target
                                                // with ACTION_CALL, which places the call directly
                                                // instead of opening the dialer and needs the
                                                // call-phone permission.
                                                final DialogYesNoLarge phoneDialog = new DialogYesNoLarge(AccountPayNowActivity.this);
                                                phoneDialog.setTitleText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_title_label));
                                                phoneDialog.setMessageText(messageResponse.getErrorMessage());
                                                phoneDialog.setYesButtonText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_phone_yes_label));
                                                phoneDialog.setNoButtonText(AccountPayNowActivity.this.getString(R.string.acct_paynow_error_phone_no_label));
                                                phoneDialog.setYesOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        String uri = "tel:" + messageResponse.getErrorTarget();
                                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                                        intent.setData(Uri.parse(uri));
                                                        phoneDialog.dismiss();
                                                        startActivity(intent);
                                                    }
                                                });
                                                phoneDialog.setNoOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        phoneDialog.dismiss();
                                                    }
                                                });
                                                phoneDialog.show();
                                            }
                                        } else {
                                            Toast.makeText(AccountPayNowActivity.this, "Server error.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        // Runs the request with the dollar-free Payment built above.
                        accountPayNowAsyncTask.execute(p);

                    } else {
                        showCCError();
                        ((EditText) findViewById(R.id.ccEditText)).requestFocus();
                    }
                }
            });

            Button cancel = (Button) findViewById(R.id.cancelBtn);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Without account info nothing is wired up and the activity closes right away.
            Log.d(TAG, "No payment passed from intent.");
            finish();
        }
    }

    /**
     * Marks the card field with a red border and reveals the error label.
     */
    private void showCCError() {
        ((EditText) findViewById(R.id.ccEditText)).setBackgroundResource(R.drawable.red_error_border);
        findViewById(R.id.errorCC).setVisibility(View.VISIBLE);
    }

    /**
     * Accepts only whole digit strings of known prefix and length pairs, such as a 4 followed by
     * 12 or 15 digits, or 51 to 55 followed by 14 digits; spaces or dashes make the match fail.
     */
    private boolean validateCreditCard(String cc) {
        Pattern p = Pattern.compile("^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14}|6(?:011|5[0-9][0-9])[0-9]{12}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|(?:2131|1800|35\\d{3})\\d{11})$");
        Matcher m = p.matcher(cc);
        return m.matches();
    }

    /**
     * Public with a View parameter, the form a layout click handler takes; it goes back the same
     * way the back key does.
     */
    public void edit(View v) {
        onBackPressed();
    }

    /**
     * Builds MM/YYYY strings from the current month to December of the current year, then every
     * month of the next twelve years. If the current month is 11, the list starts "11/Y", "12/Y",
     * continues with "01/Y+1", and holds 2 + 12 × 12 = 146 entries.
     */
    private ArrayList<String> getExpirationDates() {
        ArrayList<String> dates = new ArrayList<String>();

        NumberFormat decimalFormat = DecimalFormat.getInstance();
        // Pads months to two digits, so 3 becomes "03".
        decimalFormat.setMinimumIntegerDigits(2);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Adding 1 maps the zero-based month onto 1 to 12, matching the formatted output.
        int month = now.get(Calendar.MONTH) + 1;  // Note: zero based!

        // i runs from 0 through 12, covering 13 calendar years in all.
        for (int i = 0; (i + year) <= (year + 12); i++) {
            for (int m = month; m <= 12; m++) {
                dates.add(decimalFormat.format(m) + "/" + (i + year));
            }

            // Later years start at January rather than the current month.
            month = 1;
        }

        return dates;
    }

    /**
     * The superclass is not called, so back launches AccountMakePaymentActivity with the current
     * account info and payment instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(AccountPayNowActivity.this, AccountMakePaymentActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("intent_payload_acct_info", acctInfo);
        i.putExtra("intent_payload_payment", payment);
        startActivity(i);
    }
}
