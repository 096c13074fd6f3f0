/*
 * Shows a payment confirmation screen built from a TotalPayment passed in the launching Intent. It
 * fills in the amount, today's date and the subscription length in weeks. Its button starts an
 * AccountAsyncTask and finishes this screen. When the task's result arrives, the listener opens
 * either the no-payments or the regular account screen. Without the payment extra, it logs and
 * closes at once.
 */
package com.normebex.bg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.TotalPayment;
import com.normebex.bg.tasks.AccountAsyncTask;
import com.cs.mobile.mytime_1_6.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountPaySuccessActivity extends BostonGlobeActivity {

    private final String TAG = "PaySuccessActivity";
    private TotalPayment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_pay_success);

        setHeaderTitle(getResources().getString(R.string.account_make_payment));
        setupApi();

        // The key must match the sender's extra; when it is absent, none of the views are filled.
        if (getIntent().hasExtra("intent_payload_payment")) {
            payment = (TotalPayment) getIntent().getSerializableExtra("intent_payload_payment");

            Button successBtn = (Button) findViewById(R.id.successBtn);
            successBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    launchAccount();
                    // finish runs as soon as the task is started, not when its result arrives.
                    finish();
                }
            });

            ((TextView) findViewById(R.id.amountValue)).setText(payment.getTotalAmount());

            // The transaction date shown is the device's current date, not a value taken from the
            // payment.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            ((TextView) findViewById(R.id.transactionValue)).setText(sdf.format(new Date()));

            ((TextView) findViewById(R.id.subscriptionValue)).setText(payment.getLength() + " Wks");

            // Only "N", in any letter case, hides the suffix; any other value leaves it visible.
            if (payment.getAutoRenewSubscription().equalsIgnoreCase("N")) {
                findViewById(R.id.subscriptionValueSuffix).setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "No payment passed from intent.");
            finish();
        }
    }

    protected void launchAccount() {
        AccountAsyncTask accountTask =
                new AccountAsyncTask(AccountPaySuccessActivity.this, getApi(), true).setAccountAsyncTaskListener(new AccountAsyncTask.AccountAsyncTaskListener() {
                    public void handleEvent(AccountInfo messageResponse) {
                        if (messageResponse != null) {
                            Intent launchAccount;

                            // Only "N", ignoring case, routes to the no-payments screen; every
                            // other value goes to AccountActivity.
                            if (messageResponse.getEnablePayments().equalsIgnoreCase("N")) {
                                launchAccount = new Intent(AccountPaySuccessActivity.this, AccountNoPaymentsActivity.class);
                            } else {
                                launchAccount = new Intent(AccountPaySuccessActivity.this, AccountActivity.class);
                            }

                            launchAccount.putExtra("intent_payload_acct_info", messageResponse);
                            // If the target is already in the back stack, the activities above it
                            // are cleared instead of stacking a new copy.
                            launchAccount.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchAccount);
                        } else {
                            // A null response only shows this toast; no screen is opened.
                            Toast.makeText(AccountPaySuccessActivity.this, "Response is null.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        accountTask.execute();
    }
}
