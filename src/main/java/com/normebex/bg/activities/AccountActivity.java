/*
 * Shows a subscriber's account profile and payment details in two list views and sends the user on
 * to payment actions. An AccountInfo passed in the starting intent is turned by
 * processResponseMessage into AccountRow entries in two shared lists, accountValues and
 * paymentValues, which AccountAdapter and PaymentAdapter render. renderListViews must run first so
 * that both adapters exist to be notified. Which payment rows appear depends on whether there is a
 * positive past-due amount or a credit payment method, and link rows carry click handlers that
 * open a call dialog, the change-card screen, or a payment configuration request. A single
 * infoGraphicVisible flag toggles the subscription message and resizes the payment list.
 */
package com.normebex.bg.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.tasks.AccountAsyncTask;
import com.normebex.bg.tasks.AccountPaymentConfigAsyncTask;
import com.normebex.bg.utils.Utility;
import com.normebex.mytime.sdk.view.DialogYesNo;
import com.normebex.bg.view.DialogYesNoLarge;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.cs.mobile.mytime_1_6.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * My Account and Billing Workflow
 * View Customer Profile Data
 * Make a Payment
 *  - by Phone
 *  
 * Change Payment Method
 */
public class AccountActivity extends BostonGlobeActivity {
	private static final String TAG = "AccountActivity";

	/**
	 * Keys for rows of the account list, plus KEY_CHANGE_CC, which is used for a row in the
	 * payment list.
	 */
	public final static int KEY_ACCOUNT_NUMBER = 1;
	public final static int KEY_HOUSE_NUM = 2;

	public final static int KEY_PHONE_NUMBER = 3;
	public final static int KEY_FNAME = 4;
	public final static int KEY_LNAME = 5;
	public final static int KEY_EMAIL = 6;

	public final static int KEY_CHANGE_CC = 7;

	/**
	 * Payment row keys reuse the values 1 to 6 from the account keys, so a type only has meaning
	 * within its own list; the only type the code tests is KEY_PAST_DUE_AMT in PaymentAdapter.
	 */
	public final static int KEY_LAST_PMNT = 1;
	public final static int KEY_LAST_PMNT_DATE = 2;
	public final static int KEY_PAST_DUE_AMT = 3;
	public final static int KEY_PAYMENT_METHOD = 4;
	public final static int KEY_MAKE_PAYMENT = 5;
	public final static int KEY_MAKE_PAYMENT_PAST_DUE = 6;
	public final static int KEY_EXP_DATE = 10;
	public final static int KEY_PAYMENT_TRANSFER_PHONE_NUMBER = 12;
	public final static int KEY_SUBSCRIPTION = 13;

	/**
	 * Backing lists for the two adapters; processResponseMessage only appends, so each call adds
	 * its rows after any already present.
	 */
	private ArrayList<AccountRow> accountValues = new ArrayList<AccountRow>();
	private ArrayList<AccountRow> paymentValues = new ArrayList<AccountRow>();

	private LinearLayout listsContentLayout;
	private ListView accountListView;
	private ListView paymentListView;
	private AccountAdapter accountAdapter;
	private PaymentAdapter paymentAdapter;

	private AccountAsyncTask accountTask;

	/**
	 * Kept from the latest response so that PaymentAdapter can put the number into the
	 * subscription info message.
	 */
	private String paymentTransferPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.account);
		setHeaderTitle(getResources().getString(R.string.my_account));

		listsContentLayout = (LinearLayout)findViewById(R.id.lists_content);
		//initialize and setup BG API
		setupApi();

		// Rows are built only when the starting intent carries an AccountInfo under this key;
		// otherwise no adapters are created and the lists stay empty. renderListViews comes first
		// because processResponseMessage ends by notifying both adapters.
		if (getIntent().hasExtra("intent_payload_acct_info")) {
			renderListViews();
			//Application was loaded with data
			processResponseMessage((AccountInfo)getIntent().getSerializableExtra("intent_payload_acct_info"));
		}
	}
	
	/**
	 * Payment rows are appended in the order last payment, last payment date, then one of three
	 * exclusive groups: past due, credit auto-renewal, or plain make-payment. Account rows follow
	 * in a fixed order. A null response only logs. The method needs accountAdapter and
	 * paymentAdapter to be non-null.
	 */
	protected void processResponseMessage(final AccountInfo messageResponse) {
		
		if (messageResponse == null) {
			Log.e(TAG, "messageResponse");
		} else {

			paymentTransferPhoneNumber = messageResponse.getPaymentTransferPhoneNumber();
			// Locale.US keeps the month abbreviation in English whatever the device locale is.
			final SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy", Locale.US);
			AccountRow row;
			String keyValue, fieldValue;
			keyValue = messageResponse.getLastPayment();
			// A null or empty value adds no row; the raw string gets a dollar sign prefixed, so
			// "25.00" shows as "$25.00".
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_LAST_PMNT, getString(R.string.acct_last_payment), "$" + keyValue, false, false);
				paymentValues.add(row);
			}

			//expecting format CCYYMMDD, so let's be careful with this
			keyValue = messageResponse.getLastPaymentDate();
			// Only an eight-character value is parsed. Characters 0 to 3 are the year, 4 to 5 the
			// month minus one because GregorianCalendar months start at zero, and 6 to 7 the day,
			// so a month field of "03" becomes index 2 and formats as "Mar".
			if (keyValue != null && 8 == keyValue.length()) {
				final GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(keyValue.substring(0,4)), Integer.parseInt(keyValue.substring(4,6))-1, Integer.parseInt(keyValue.substring(6)));
				row = new AccountRow(KEY_LAST_PMNT_DATE, getString(R.string.acct_last_payment_date), formatter.format(cal.getTime()), false, false);
				paymentValues.add(row);
			}

			// These two flags pick which payment rows follow; at most one of the three groups
			// below is added.
			boolean rc_is_past_due = false;
			boolean rc_in_autorenewal = false;

			keyValue = messageResponse.getPastDueAmount();
			if (keyValue != null && keyValue.length() > 0) {
				// d stays 0.0 when parsing fails, so an unparseable amount is logged and treated
				// as not past due. "0.00" compares equal to zero and adds nothing, while "12.50"
				// gives 12.5 and marks the account past due.
				double d = 0.0;
				try {
					d = Double.parseDouble(keyValue);
				} catch (Throwable t) {
					Log.e(TAG, "Error parsing Past Due Amount: " + keyValue);
				}
				if (Double.compare(d, 0.0) > 0) {
					//has past due amount
					rc_is_past_due = true;
					row = new AccountRow(KEY_PAST_DUE_AMT, getString(R.string.acct_past_due_amount), "$" + keyValue, false, false);
					paymentValues.add(row);
					// The expiration date is shown only for past-due accounts and uses the same
					// eight-character parsing as the last payment date.
					keyValue = messageResponse.getExpirationDate();
					if (keyValue != null && 8 == keyValue.length()) {
						final GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(keyValue.substring(0,4)), Integer.parseInt(keyValue.substring(4,6))-1, Integer.parseInt(keyValue.substring(6)));
						row = new AccountRow(KEY_EXP_DATE, getString(R.string.acct_subscription_expires_label), formatter.format(cal.getTime()), false, false);
						paymentValues.add(row);
					}
					// This is a link row with no value; tapping it opens a confirmation dialog
					// instead of the payment configuration flow.
					row = new AccountRow(KEY_MAKE_PAYMENT_PAST_DUE, getString(R.string.acct_make_payment), null, false, true);
					row.setOnClickHandler(new OnClickListener() {
						public void onClick(View v) {
							final DialogYesNo dialog = new DialogYesNo(AccountActivity.this);
							dialog.setYesButtonText(getString(R.string.acct_past_due_call));
							dialog.setNoButtonText(getString(R.string.acct_past_due_cancel));
							dialog.setTitleText(getString(R.string.acct_past_due_dialog_title));
							dialog.setMessageText(getString(R.string.acct_past_due_dialog_msg) + " " + messageResponse.getPaymentTransferPhoneNumber());
							dialog.setYesOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									//[Call] - launch phone dialer by building intent
									final Intent intent = new Intent(Intent.ACTION_CALL);
									// The number is read from the response at click time and
									// prefixed with "tel:". ACTION_CALL places the call directly
									// rather than only opening the dialer.
									intent.setData(Uri.parse("tel:" + messageResponse.getPaymentTransferPhoneNumber()));
									startActivity(intent);
									dialog.dismiss();
									Log.d(TAG, "PaymentTransferPhoneNumber: " + messageResponse.getPaymentTransferPhoneNumber());
								}
							});
							dialog.setNoOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
					paymentValues.add(row);
				}
			}

			//Change Credit Card - show only if not past due and paymentMethod == Credit
			if (!rc_is_past_due && StringUtils.isNotBlank(messageResponse.getPaymentMethod()) && (messageResponse.getPaymentMethod().equalsIgnoreCase("CREDIT"))) {
				//a subscription for auto-refill using CreditCard...
				rc_in_autorenewal = true;

				// This is reached only when the account is not past due and the payment method
				// equals CREDIT, ignoring case. It is the only row built with the info graphic
				// enabled, and setting rc_in_autorenewal above suppresses the plain make-payment
				// row below.
				row = new AccountRow(KEY_SUBSCRIPTION, getString(R.string.acct_subscription_label), getString(R.string.acct_subscription_value), true, false);
				paymentValues.add(row);

				row = new AccountRow(KEY_CHANGE_CC, getString(R.string.acct_change_cc), null, false, true);
				// Opens the change-card screen with no extras.
				row.setOnClickHandler(new OnClickListener() {
					public void onClick(View v) {
						final Intent intent = new Intent(AccountActivity.this, AccountChangeCreditCardActivity.class);
						startActivity(intent);
					}
				});
				
				paymentValues.add(row);
			}

			//make payment option IF not past due and not in auto renewal.
			if (!rc_is_past_due && !rc_in_autorenewal) {
				//Make Payment
				row = new AccountRow(KEY_MAKE_PAYMENT, getString(R.string.acct_make_payment), null, false, true);
				// Each click starts a new payment configuration task. Its listener receives a
				// second AccountInfo that shadows the outer messageResponse, so status, error
				// action and error target all come from that second response.
				row.setOnClickHandler(new OnClickListener() {
					public void onClick(View v) {
						//if status is an error of type chat or phone, launch
						// a dialog with the error message and a button
						// that uses the target from the API response
						
						//Payment Configuration API
						final AccountPaymentConfigAsyncTask paymentConfigAsyncTask = new AccountPaymentConfigAsyncTask(AccountActivity.this, getApi(), true);
						paymentConfigAsyncTask.setAccountPaymentConfigAsyncTaskListener(new AccountPaymentConfigAsyncTask.AccountPaymentConfigAsyncTaskListener() {
							public void handleEvent(final AccountInfo messageResponse) {
								if (messageResponse != null) {
									if (messageResponse.getStatus().equalsIgnoreCase("Success")) {
										//go to make a payment screen if AccountInfo is not null, and status == Success
										Intent intent = new Intent(AccountActivity.this, AccountMakePaymentActivity.class);
										// FLAG_ACTIVITY_NO_HISTORY keeps the payment screen off
										// the back stack. The new response is passed under the
										// same extra key that this activity reads in onCreate.
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.putExtra("intent_payload_acct_info", messageResponse);

										//go to next activity
										startActivity(intent);
									} else {
										// Any non-success status is routed by errorAction,
										// compared ignoring case. Chat offers a conversation,
										// Phone offers a call, and any other value shows a short
										// toast.
										if (messageResponse.getErrorAction().equalsIgnoreCase("Chat")) {
											//launch dialog w/ chat option
											final DialogYesNoLarge chatDialog = new DialogYesNoLarge(AccountActivity.this);
											chatDialog.setTitleText(getString(R.string.acct_paynow_error_title_label));
											chatDialog.setMessageText(messageResponse.getErrorMessage());
											chatDialog.setYesButtonText(getString(R.string.acct_paynow_error_chat_yes_label));
											chatDialog.setNoButtonText(getString(R.string.acct_paynow_error_chat_no_label));
											chatDialog.setYesOnClickListener(new OnClickListener() {
												public void onClick(View arg0) {
													final HashMap<String, String> optionsMap = new HashMap<String, String>();
													// The error target is passed to the SDK service as
													// the conversation workflow option.
													optionsMap.put("CSMT_CONV_WORKFLOW", messageResponse.getErrorTarget());
													
													MyTimeSDKService.getInstance().createConversation(AccountActivity.this, optionsMap);
													chatDialog.dismiss();
												}
											});
											chatDialog.setNoOnClickListener(new OnClickListener() {
												public void onClick(View arg0) {
													chatDialog.dismiss();
												}
											});
											chatDialog.show();
										} else if (messageResponse.getErrorAction().equalsIgnoreCase("Phone")) {
											//launch dialog w/ phone option
											final DialogYesNoLarge phoneDialog = new DialogYesNoLarge(AccountActivity.this);
											phoneDialog.setTitleText(getString(R.string.acct_paynow_error_title_label));
											phoneDialog.setMessageText(messageResponse.getErrorMessage());
											phoneDialog.setYesButtonText(getString(R.string.acct_paynow_error_phone_yes_label));
											phoneDialog.setNoButtonText(getString(R.string.acct_paynow_error_phone_no_label));
											phoneDialog.setYesOnClickListener(new OnClickListener() {
												public void onClick(View arg0) {
													//[Launch Call]
													final String callStr = "tel:" + messageResponse.getErrorTarget();
													final Intent call = new Intent(Intent.ACTION_CALL);
													call.setData(Uri.parse(callStr));

													// The dialog is dismissed before the call activity
													// starts.
													phoneDialog.dismiss();
													startActivity(call);
												}
											});
											phoneDialog.setNoOnClickListener(new OnClickListener() {
												public void onClick(View arg0) {
													phoneDialog.dismiss();
												}
											});
											phoneDialog.show();
										} else {
											//TODO: Implement other cases
											Toast.makeText(AccountActivity.this, "Not implemented.", Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									// A null result from the task ends the flow with a toast and
									// no navigation.
									Log.e(TAG, "Make payment response is null.");
									Toast.makeText(AccountActivity.this, "Server error.", Toast.LENGTH_SHORT).show();
								}
							}
						});
						// The task runs asynchronously; handleEvent is called later with its
						// result, so nothing after this line waits for the response.
						paymentConfigAsyncTask.execute();
				
					}
				});
				paymentValues.add(row);
			}
			
			// Account rows start here; each one is added only when its field is non-empty, except
			// for the phone number.
			keyValue = messageResponse.getAccountNumber();
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_ACCOUNT_NUMBER, getString(R.string.acct_account), keyValue, false, false);
				accountValues.add(row);

			}

			keyValue = messageResponse.getHouseNumber();
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_HOUSE_NUM, getString(R.string.acct_house_apt), keyValue, false, false);
				accountValues.add(row);
			}

			// fieldValue builds the formatted phone number from scratch on each call.
			fieldValue = "";		

			//Phone Number
			keyValue = messageResponse.getPhoneNumber();
			// A non-null but empty phone number still adds a row. Seven characters are split 3-4,
			// so "1234567" becomes "123-4567"; ten characters are split 3-3-4, so "1234567890"
			// becomes "123-456-7890". Any other length is shown unchanged.
			if (keyValue != null) {
				if(7 == keyValue.length()) {
					fieldValue += keyValue.substring(0,3);
					fieldValue += "-";
					fieldValue += keyValue.substring(3);
				} else if(10 == keyValue.length()) {
					fieldValue += keyValue.substring(0,3);
					fieldValue += "-";
					fieldValue += keyValue.substring(3,6);
					fieldValue += "-";
					fieldValue += keyValue.substring(6);
				} else {
					fieldValue = keyValue;
				}
				
				row = new AccountRow(KEY_PHONE_NUMBER, getString(R.string.acct_phone), fieldValue, false, false);
				accountValues.add(row);
			}
			
			//get the rest of the values and add them as rows
			keyValue = messageResponse.getFirstName();
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_FNAME, getString(R.string.acct_first_name), keyValue, false, false);
				accountValues.add(row);
			}

			keyValue = messageResponse.getLastName();
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_LNAME, getString(R.string.acct_last_name), keyValue, false, false);
				accountValues.add(row);
			}

			keyValue = messageResponse.getEmail();
			if (keyValue != null && keyValue.length() > 0) {
				row = new AccountRow(KEY_EMAIL, getString(R.string.acct_email), keyValue, false, false);
				accountValues.add(row);
			}			
			// Both lists are notified once, after all rows have been appended.
			accountAdapter.notifyDataSetChanged();

			paymentAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Finishes this activity directly.
	 */
	@Override
	public void onBackPressed() {
		this.finish();		
	}

	/**
	 * This can run again: the old list views are detached from their adapters before new adapters
	 * are created over the same row lists, so existing rows reappear without being rebuilt.
	 */
	protected void renderListViews() {
		if (accountListView != null) {
			accountListView.setAdapter(null);
		}
		accountListView = (ListView)findViewById(R.id.lv_my_account);
		accountListView.requestFocus();
		accountAdapter = new AccountAdapter(this);
		accountListView.setAdapter(accountAdapter);

		if (paymentListView != null) {
			paymentListView.setAdapter(null);
		}
		paymentListView = (ListView)findViewById(R.id.lv_my_payment_info);
		paymentListView.requestFocus();
		paymentAdapter = new PaymentAdapter(this); 
		paymentListView.setAdapter(paymentAdapter);
	}
	

	/**
	 * Has the public void method(View) form that Android uses for handlers named in a layout's
	 * onClick attribute; it only shows a toast.
	 */
	public void onInfoClick(View v) {
		//Try out click handler
		Toast.makeText(this, "InfoGraphic Clicked!", Toast.LENGTH_SHORT)
		.show();
	}
		
	/**
	 * Activity-wide flag shared by every info-graphic row. True means the subscription message is
	 * hidden and the next tap on the icon shows it.
	 */
	private boolean infoGraphicVisible = true;
	
	/**
	 * Renders accountValues, using the position as the item id. getView inflates a new row layout
	 * on every call and never uses convertView, so a row never inherits state from another
	 * position.
	 */
	class AccountAdapter extends BaseAdapter {
			
		private LayoutInflater mInflater;
		
		// Constructor
		public AccountAdapter(Context context) {
			//Create layout inflater that can show a custom view
		    mInflater = (LayoutInflater)AccountActivity .this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return accountValues.size();
		}

		@Override
		public Object getItem(int position) {
				return accountValues.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Inflate the view
			View myInflatedView = mInflater.inflate(R.layout.account_account_item, null);
			//Set the data on the view
			myInflatedView.setTag(accountValues.get(position));
			// The row is read back from the tag just set, so the label and value always match the
			// row at this position.
			AccountRow row = (AccountRow)myInflatedView.getTag();
			//account label 
			TextView tv = ((TextView)myInflatedView.findViewById(R.id.account_label));
			tv.setText(row.label);
			tv = ((TextView)myInflatedView.findViewById(R.id.account_value));
			tv.setText(row.value);
			//Return the view
			return myInflatedView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
	
	/**
	 * Renders paymentValues. Plain rows show a label and value; link rows turn the label into a
	 * full-width tappable area; the info-graphic row adds a toggle icon.
	 */
	class PaymentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public PaymentAdapter(Context context) {
			//Create layout inflater that can show a custom view
		    mInflater = (LayoutInflater)AccountActivity .this.getSystemService(
		      								Context.LAYOUT_INFLATER_SERVICE);						

		}

		@Override
		public Object getItem(int position) {
			return paymentValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return paymentValues.size();
		}

		@Override
		public View getView(int position, View view_recycled, ViewGroup parent) {
			//Inflate the view
			View myInflatedView = view_recycled;
			// Rows change their inflated view (hidden value, resized label, click listener,
			// visible icon). So a recycled view is reused only when its tag is the same AccountRow
			// object, compared by reference; otherwise a new view is inflated.
			if (myInflatedView == null || myInflatedView.getTag() != paymentValues.get(position)) { // a row keeps its own view
				myInflatedView = mInflater.inflate(R.layout.account_payment_item, null);
				//Set the data on the view
				myInflatedView.setTag(paymentValues.get(position));
			}
			
			AccountRow row = (AccountRow)myInflatedView.getTag();

			if (!row.isLink) {
				TextView tv = ((TextView)myInflatedView.findViewById(R.id.payment_label));
				tv.setText(row.label);
				tv = ((TextView)myInflatedView.findViewById(R.id.payment_value));
				tv.setText(row.value);
				// Only the subscription row sets showInfoGraphic, so only that row shows the icon
				// and gets the toggle listener.
				if (row.showInfoGraphic) {
					final View rowView = myInflatedView;
					final ImageView imageView = ((ImageView)myInflatedView.findViewById(R.id.payment_img));
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
								
							// Showing the message swaps the icon to close, puts the transfer
							// number into the message, and grows the payment list to 265dp. Hiding
							// it restores the information icon and sets the height to 195dp. The
							// flag is on the activity, not on the row.
							if(infoGraphicVisible) {
								imageView.setImageResource(R.drawable.ic_close);
								rowView.findViewById(R.id.subscription_msg).setVisibility(View.VISIBLE);
								TextView hidePaymentText = ((TextView)rowView.findViewById(R.id.subscription_msg_text));
								hidePaymentText.setText(getString(R.string.acct_subscription_hidden_msg) + " " + paymentTransferPhoneNumber + ".");
								
								
								infoGraphicVisible = false;
								// The height is given in dp and converted to pixels, so the list
								// keeps the same physical size across screen densities.
								paymentListView.getLayoutParams().height = Utility.convertDp2Px(AccountActivity.this, 265);
								accountAdapter.notifyDataSetInvalidated();
								accountAdapter.notifyDataSetChanged();
								
							} else {
								imageView.setImageResource(R.drawable.ic_information);
								rowView.findViewById(R.id.subscription_msg).setVisibility(View.GONE);
								infoGraphicVisible = true;
								paymentListView.getLayoutParams().height = Utility.convertDp2Px(AccountActivity.this, 195);
								accountAdapter.notifyDataSetInvalidated();
								accountAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
		    	//hide the value
		    	myInflatedView.findViewById(R.id.payment_value).setVisibility(View.GONE);
		    	
		    	//use the title as the button
		    	TextView tv = ((TextView)myInflatedView.findViewById(R.id.payment_label));
		    	// Link path: the value view is hidden and the label becomes a green, full-width
		    	// button backed by the row's click handler.
		    	tv.setText(row.label);
		    	tv.setTextColor(Color.parseColor("#009933"));
				tv.setBackgroundColor(Color.TRANSPARENT);
				LinearLayout row_layout = ((LinearLayout)myInflatedView.findViewById(R.id.row_layout));
				// The handler is attached to the row layout, not to the label, so a tap anywhere
				// on the row triggers it.
				row_layout.findViewById(R.id.row_layout).setOnClickListener(row.onClickHandler);
				row_layout.setBackgroundResource(R.drawable.account_bg_pressed);
				tv.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				tv.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				LinearLayout llv_account_payment = ((LinearLayout)myInflatedView.findViewById(R.id.llv_account_payment));
				llv_account_payment.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				tv.setLayoutParams(new LinearLayout.LayoutParams(tv.getLayoutParams().height, tv.getLayoutParams().width, 19f));
			
			}
			// This is checked after both paths; it turns the past-due amount red. Only plain rows
			// display a value.
			if (KEY_PAST_DUE_AMT == row.type) {
		    	TextView tv = ((TextView)myInflatedView.findViewById(R.id.payment_value));
		    	tv.setTextColor(Color.parseColor("#CC3333"));
			}
			return myInflatedView;
		}
	}				
	

	/**
	 * Plain row model shared by both adapters. Only link rows receive a handler through
	 * setOnClickHandler, so a plain row's onClickHandler stays null.
	 */
	protected class AccountRow {
		int type;
		String label;
		String value;
		boolean isLink;
		boolean showInfoGraphic;
		boolean infoGraphicVisible = false;
		OnClickListener onClickHandler;
		int graphic;

		/**
		 * Note the argument order: isInfoGraphic comes before isLink. The make-payment rows pass
		 * false, true, and the subscription row passes true, false.
		 */
		public AccountRow(int type, String label, String value, boolean isInfoGraphic, boolean isLink) {
			this.type = type;
			this.label = label; 
			this.value = value;
			this.showInfoGraphic = isInfoGraphic;
			this.isLink = isLink;
		}
		public void setOnClickHandler(OnClickListener listener) {
			this.onClickHandler = listener;			
		}
	}
}
