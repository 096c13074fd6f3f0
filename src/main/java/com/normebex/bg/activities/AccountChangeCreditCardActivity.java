/*
 * Lets the user replace the card on their account. A card number field and a spinner of month/year
 * expiration dates are combined into a Payment, which AccountPayMethodAsyncTask sends along with
 * the current session GUID. The save button stays disabled until the field holds 15 or 16
 * characters, and each click checks the number against a card-pattern regex before any request
 * starts. The task's listener then either shows a success dialog that closes the screen or marks
 * both inputs as errors.
 */
package com.normebex.bg.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.bg.tasks.AccountPayMethodAsyncTask;
import com.normebex.mytime.sdk.view.DialogOk;
import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.cs.mobile.mytime_1_6.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountChangeCreditCardActivity extends BostonGlobeActivity {
    private final String TAG = "ChangeCCActivity";
    /**
     * Set in onCreate and read again when saving and by applyErrorMessages, so those paths rely on
     * onCreate having run.
     */
    private Spinner datesSpinner = null;
    private ArrayAdapter<String> adp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_cc);
        // Runs before getApi() is used by the save handler.
        setupApi();

        final EditText editTextCC = (EditText) findViewById(R.id.editTextCC);

        adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getExpirationDates());
        adp.setDropDownViewResource(R.layout.subscription_spinner_row);
        datesSpinner = (Spinner)findViewById(R.id.expiration_date_spinner);
        datesSpinner.setAdapter(adp);

        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateCreditCard(editTextCC.getText().toString())) {
                    // The listener is attached before execute so the response is always delivered
                    // to it.
                    AccountPayMethodAsyncTask task = new AccountPayMethodAsyncTask(AccountChangeCreditCardActivity.this, getApi(), true);
                    task.setAccountPayMethodAsyncTaskListener(new AccountPayMethodAsyncTask.AccountPayMethodAsyncTaskListener() {
                        @Override
                        public void handleEvent(final AccountInfo messageResponse) {
                            // A null response is ignored, so no dialog or error marking appears.
                            if(messageResponse != null) {
                                // Compared case-insensitively, so "SUCCESS" also counts; any other
                                // status is treated as a failure.
                                if (messageResponse.getStatus().equalsIgnoreCase("Success")) {
                                    editTextCC.setText("");

                                    final DialogOk dialogOk = new DialogOk(AccountChangeCreditCardActivity.this);
                                    dialogOk.setTitleText(getString(R.string.acct_change_cc_save_success_title));
                                    dialogOk.setMessageText(getString(R.string.acct_change_cc_save_success_msg));
                                    dialogOk.setOkOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Pressing OK both closes this screen and removes the
                                            // dialog.
                                            AccountChangeCreditCardActivity.this.finish();
                                            dialogOk.dismiss();
                                        }
                                    });
                                    dialogOk.show();
                                } else {
                                    Log.d(TAG, "response: " + messageResponse.toString());
                                    // A failed save marks both the card field and the expiration
                                    // spinner, since the response is not used to tell which input
                                    // was wrong.
                                    applyErrorMessages();
                                }
                            }
                        }
                    });
                    Payment payment = new Payment();
                    payment.setSessionGuid(MyTimeRuntimeData.getInstance().getSessionGuid());
                    payment.setCardNumber(editTextCC.getText().toString());
                    // The selected item is the "MM/yyyy" text built by getExpirationDates.
                    payment.setExpDate(datesSpinner.getSelectedItem().toString());

                    Log.d(TAG, "Change CC: " + payment.toString());
                    task.execute(payment);
                } else {
                    showCCError();
                    //TODO add error message
                    editTextCC.requestFocus();
                }
            }
        });

        editTextCC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                Button saveBtn = (Button) findViewById(R.id.saveBtn);
                // Only the length is checked here; the digits are checked by validateCreditCard
                // when save is pressed.
                if (s.length() == 16 || s.length() == 15) {
                    saveBtn.setEnabled(true);
                } else {
                    saveBtn.setEnabled(false);
                }
            }
        });

        // Needed because afterTextChanged only fires once the text changes, so an empty field
        // would otherwise start with save enabled.
        findViewById(R.id.saveBtn).setEnabled(false);
    }


    /**
     * The whole string must match one branch of the pattern, so spaces or dashes make it fail; for
     * example, a 15-digit number starting with 34 matches the branch beginning 3[47].
     */
    private boolean validateCreditCard(String cardNumber) {
        /**
         * Amex: ^3[47][0-9]{13}$
         * Visa: ^4[0-9]{12}(?:[0-9]{3})?$
         * MasterCard: ^5[1-5][0-9]{14}$
         * Discover: ^6(?:011|5[0-9][0-9])[0-9]{12}$
         * JCB: ^(?:2131|1800|35\d{3})\d{11}$
         * Diners: ^3(?:0[0-5]|[68][0-9])[0-9]{11}$
         * EnRoute: ^(2014|2149)
         */
        Pattern p = Pattern.compile("^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14}|6(?:011|5[0-9][0-9])[0-9]{12}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|(?:2131|1800|35\\d{3})\\d{11})$");
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }


    private void applyErrorMessages() {
        datesSpinner.setBackgroundResource(R.drawable.red_spinner_shape);
        // Re-applies the left padding, because changing the background can replace the spinner's
        // padding.
        datesSpinner.setPadding(20, 0, 0, 0);
        showCCError();
        findViewById(R.id.error_expiration_date).setVisibility(View.VISIBLE);
    }


    private void showCCError() {
        ((EditText)findViewById(R.id.editTextCC)).setBackgroundResource(R.drawable.red_error_border);
        findViewById(R.id.errorCC).setVisibility(View.VISIBLE);
    }


    /**
     * Builds "MM/yyyy" entries from the current month through December twelve years later.
     */
    private ArrayList<String> getExpirationDates() {
        ArrayList<String> dates = new ArrayList<String>();
        NumberFormat formatter = DecimalFormat.getInstance();
        formatter.setMinimumIntegerDigits(2);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        // Runs for i = 0 through 12, which covers thirteen calendar years.
        for (int i = 0; i + year <= year + 12; i++) {
            for (int j = month; j <= 12; j++) {
                // The formatter pads the month to two digits, for example 3 becomes "03". The year
                // is joined as a plain int, so it gets no grouping.
                String date = formatter.format(j) + "/" + (i + year);
                dates.add(date);
            }
            // Only the first year starts at the current month. For example, starting in October
            // gives 3 entries in the first year plus 12 × 12 after it, 147 in all.
            month = 1;
        }
        return dates;
    }
}
