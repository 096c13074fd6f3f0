/*
 * Shows a subscriber's account details and last-payment details as two non-clickable lists of
 * title/value rows. onCreate builds the fixed row lists, attaches one adapter to each ListView
 * and, if the launching Intent carries an AccountInfo, passes it to processResponseMessage. That
 * method formats each field into one of two maps, keyed by the STATE_DATA_KEY_* constants, and
 * then refreshes both adapters. Each row stores one of those keys, so getView looks up its content
 * by key and shows nothing until the maps exist. The order of calls matters: the row lists must
 * exist before the adapters are queried, and the adapters must exist before processResponseMessage
 * notifies them.
 */
package com.normebex.bg.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.AccountItemHolder;
import com.normebex.bg.tasks.AccountAsyncTask;
import com.normebex.mytime.sdk.view.MyAccountSectionHolder;
import com.cs.mobile.mytime_1_6.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the account details and the last payment information of an account.
 */
public class AccountNoPaymentsActivity extends BostonGlobeActivity {

	private static final String TAG = "MyAccount";

	/**
	 * Each row built in createInformation carries one of these keys, and processResponseMessage
	 * writes its formatted value under the same key, so a key renamed in only one place leaves
	 * that row blank.
	 */
	public static final String STATE_DATA_KEY_PHONE_NUMBER = "phoneNumber";
	public static final String STATE_DATA_KEY_ACCOUNT_NUMBER = "accountNumber";
	public static final String STATE_DATA_KEY_LNAME = "lname";
	public static final String STATE_DATA_KEY_FNAME = "fname";
	public static final String STATE_DATA_KEY_HOUSE_NUM = "houseNum";
	public static final String STATE_DATA_KEY_LAST_PMNT = "lastPmnt";
	public static final String STATE_DATA_KEY_LAST_PMNT_DATE = "lastPmntDate";
	public static final String STATE_DATA_KEY_EXP_DATE = "expDate";
	public static final String STATE_DATA_KEY_PAST_DUE_AMT = "pastDueAmt";
	public static final String STATE_DATA_KEY_EMAIL = "email";

	/**
	 * Both adapters report this many view types, and getItemViewType returns a row's cell value,
	 * so every cell constant below must stay between 0 and 3.
	 */
	private static final int TYPE_CELL_MAX_COUNT = 4;
	private static final int TYPE_SECTION_TOP_CELL = 0;
	private static final int TYPE_SECTION_BODY_CELL = 1;
	private static final int TYPE_ACCOUNT_CELL = 2;
	private static final int TYPE_PAYMENT_CELL = 3;
	private ListView mLvAccount;
	private ListView mLvPayment;
	private AccountAdapter mAdapter;
	private PaymentAdapter mPaymentAdapter;
	/**
	 * These lists are static, so they are shared by every instance of the activity, and each call
	 * to createInformation replaces them; both adapters read them on every count and view request.
	 */
	private static List<AccountRow> mAccountList;
	private static List<AccountRow> mPaymentList;
	/**
	 * These stay null until processResponseMessage runs, and the adapters check for null and show
	 * empty content until then.
	 */
	private Map<String, String> mAccountValues;
	private Map<String, String> mPaymentValues;
	private AccountAsyncTask accountTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.account);
		this.setHeaderTitle(this.getResources().getString(R.string.my_account));
		// This must come before renderListViews, because the adapters' getCount reads mAccountList
		// and mPaymentList as soon as they are attached.
		this.createInformation();

		this.renderListViews();
		this.setupApi();

		// The payload is optional; without it the lists show their titles with empty values.
		if (this.getIntent().hasExtra("intent_payload_acct_info")) {
			this.processResponseMessage((AccountInfo) this.getIntent().getSerializableExtra("intent_payload_acct_info"));
		}
	}

	/**
	 * Fills fresh account and payment maps from the response and refreshes both lists. Empty or
	 * malformed fields are never stored, so the map lookup for that row returns null. Expiration
	 * date, phone, email, account number, names and house number go to the account map; last
	 * payment, its date and past-due amount go to the payment map.
	 */
	protected void processResponseMessage(AccountInfo messageResponse) {
		SimpleDateFormat formatter;

		// A null response returns before the maps are replaced, so any values already on screen
		// stay as they were.
		if (messageResponse == null) {
			Log.e(TAG, "messageResponse");
			return;
		}

		Log.d(TAG, "reply: " + messageResponse.toString());

		formatter = new SimpleDateFormat("MMM d, yyyy", Locale.US);

		// New maps are created on each call, so a field missing from a later response no longer
		// shows its earlier value.
		mAccountValues = new HashMap<String, String>();
		mPaymentValues = new HashMap<String, String>();

		String pastDueAmount = messageResponse.getPastDueAmount();
		// The amount is shown exactly as received with a "$" prefix; it is never parsed as a
		// number.
		if (null != pastDueAmount && pastDueAmount.length() > 0)
			mPaymentValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_PAST_DUE_AMT, "$" + pastDueAmount);

		String value = messageResponse.getLastPaymentDate();
		// Only 8-character values are parsed, as four year digits, two month digits and two day
		// digits. The month is reduced by one because GregorianCalendar months start at zero, so
		// "12" becomes 11. Non-digit characters make parseInt throw, and the lenient calendar
		// rolls an out-of-range day such as 32 into the next month.
		if (null != value && 8 == value.length()) {
			GregorianCalendar c = new GregorianCalendar(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)) - 1,
					Integer.parseInt(value.substring(6)));
			Log.d(TAG, "LastPmntDate " + formatter.format(c.getTime()));
			mPaymentValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_LAST_PMNT_DATE, formatter.format(c.getTime()));
		}

		// The expiration date is parsed the same way as the payment date, but it is stored in the
		// account map, so it appears only if a row uses STATE_DATA_KEY_EXP_DATE.
		value = messageResponse.getExpirationDate();
		if (null != value && 8 == value.length()) {
			GregorianCalendar c = new GregorianCalendar(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)) - 1,
					Integer.parseInt(value.substring(6)));
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_EXP_DATE, formatter.format(c.getTime()));
		}

		value = messageResponse.getLastPayment();
		if (null != value && value.length() > 0)
			mPaymentValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_LAST_PMNT, "$" + value);

		value = messageResponse.getPhoneNumber();
		if (null != value) {
			// A 7-digit value "1234567" becomes "123-4567", and a 10-digit value "1234567890"
			// becomes "123-456-7890"; any other length stores nothing, so the phone row stays
			// empty.
			if (7 == value.length())
				mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_PHONE_NUMBER, value.substring(0, 3) + "-" + value.substring(3));
			else if (10 == value.length())
				mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_PHONE_NUMBER,
						value.substring(0, 3) + "-" + value.substring(3, 6) + "-" + value.substring(6));
		}

		value = messageResponse.getEmail();
		if (null != value && value.length() > 0)
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_EMAIL, value);

		value = messageResponse.getAccountNumber();
		if (null != value && value.length() > 0)
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_ACCOUNT_NUMBER, value);

		value = messageResponse.getLastName();
		if (null != value && value.length() > 0)
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_LNAME, value);

		value = messageResponse.getFirstName();
		if (null != value && value.length() > 0)
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_FNAME, value);

		value = messageResponse.getHouseNumber();
		if (null != value && value.length() > 0)
			mAccountValues.put(AccountNoPaymentsActivity.STATE_DATA_KEY_HOUSE_NUM, value);

		// Both adapters are notified so their lists rebind against the new maps; this requires
		// renderListViews to have run first, otherwise the adapters are null.
		mAdapter.notifyDataSetChanged();
		mPaymentAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back simply finishes this activity, with no result set.
		this.finish();
	}

	/**
	 * Can be called more than once: any adapter already attached is detached before the ListView
	 * is looked up again and given a new adapter, so each list has exactly one adapter that reads
	 * the current row lists.
	 */
	protected void renderListViews() {
		if (mLvAccount != null) {
			mLvAccount.setAdapter(null);
		}
		mLvAccount = (ListView) findViewById(R.id.lv_my_account);
		mLvAccount.requestFocus();
		// Create the adapter that will return a view for each account item.
		mAdapter = new AccountAdapter(this);
		mLvAccount.setAdapter(mAdapter);

		if (mLvPayment != null) {
			mLvPayment.setAdapter(null);
		}
		mLvPayment = (ListView) findViewById(R.id.lv_my_payment_info);
		mLvPayment.requestFocus();
		// Create the adapter that will return a view for each payment item.
		mPaymentAdapter = new PaymentAdapter(this);
		mLvPayment.setAdapter(mPaymentAdapter);
	}

	/**
	 * The order in which rows are added is the order they are displayed. The background resources
	 * follow a top, middle, bottom pattern, but only the cell type, title and key are read when
	 * the views are built.
	 */
	private void createInformation() {
		// Create account information list
		mAccountList = new ArrayList<AccountRow>();
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_account, R.drawable.bg_cell_top,
				AccountNoPaymentsActivity.STATE_DATA_KEY_ACCOUNT_NUMBER));
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_house_apt, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_HOUSE_NUM));
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_phone, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_PHONE_NUMBER));
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_first_name, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_FNAME));
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_last_name, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_LNAME));
		mAccountList.add(new AccountRow(TYPE_ACCOUNT_CELL, R.string.acct_email, R.drawable.bg_cell_bottom,
				AccountNoPaymentsActivity.STATE_DATA_KEY_EMAIL));

		// Create payment information list
		mPaymentList = new ArrayList<AccountRow>();
		mPaymentList.add(new AccountRow(TYPE_PAYMENT_CELL, R.string.acct_last_payment, R.drawable.bg_cell_top,
				AccountNoPaymentsActivity.STATE_DATA_KEY_LAST_PMNT));
		mPaymentList.add(new AccountRow(TYPE_PAYMENT_CELL, R.string.acct_last_payment_date, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_LAST_PMNT_DATE));
		mPaymentList.add(new AccountRow(TYPE_PAYMENT_CELL, R.string.acct_past_due_amount, R.drawable.bg_cell_middle,
				AccountNoPaymentsActivity.STATE_DATA_KEY_PAST_DUE_AMT));
	}

	/**
	 * Serves the account rows. isEnabled returns false for every position, so rows cannot be
	 * selected, and the item id is the row's position.
	 */
	class AccountAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) AccountNoPaymentsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public AccountAdapter(Context context) {
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isEnabled(int position) {
			return false;
		}

		public Object getItem(int position) {
			return mAccountList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return TYPE_CELL_MAX_COUNT;
		}

		public int getItemViewType(int position) {
			AccountRow account = mAccountList.get(position);
			return account.cell();
		}

		public int getCount() {
			return mAccountList.size();
		}

		/**
		 * Inflates a view only when no recycled view is supplied and stores its holder in the
		 * view's tag; the second switch then binds the title and value, so a recycled view is
		 * reused without new findViewById lookups. Views are inflated only for section-body and
		 * account cell types.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View queryView = convertView;

			int type = getItemViewType(position);
			if (queryView == null) {
				switch (type) {
				case TYPE_SECTION_BODY_CELL:
					MyAccountSectionHolder bodyHolder = new MyAccountSectionHolder();
					queryView = mInflater.inflate(R.layout.my_account_section_body_item, null);
					bodyHolder.mSectionTitle = (TextView) queryView.findViewById(R.id.tv_subject_title);
					queryView.setTag(bodyHolder);
					break;

				case TYPE_ACCOUNT_CELL:
					AccountItemHolder itemHolder = new AccountItemHolder();
					queryView = mInflater.inflate(R.layout.my_account_account_item, null);
					itemHolder.titleTextView = ((TextView) queryView.findViewById(R.id.tv_account_subject));
					itemHolder.contentTextView = ((TextView) queryView.findViewById(R.id.tv_account_content));
					// Caches the root's first child, which assumes the inflated root is a
					// LinearLayout; otherwise this cast throws ClassCastException.
					itemHolder.linearLayout = (LinearLayout) ((LinearLayout) queryView).getChildAt(0);
					queryView.setTag(itemHolder);
					break;

				default:
					break;
				}
			}
			if (queryView != null) {
				switch (type) {
				case TYPE_SECTION_BODY_CELL:
					MyAccountSectionHolder bodyHolder = (MyAccountSectionHolder) queryView.getTag();
					bodyHolder.mSectionTitle.setText(mAccountList.get(position).stringId());
					break;

				case TYPE_ACCOUNT_CELL:
					AccountRow account = mAccountList.get(position);
					AccountItemHolder itemHolder = (AccountItemHolder) queryView.getTag();
					itemHolder.titleTextView.setText(account.stringId());
					// A null map means no response has been processed yet, so the content is
					// blanked; a key absent from the map yields null from get.
					if (null != mAccountValues)
						itemHolder.contentTextView.setText(mAccountValues.get(account.key()));
					else
						itemHolder.contentTextView.setText("");
					break;
				}
			}
			return queryView;
		}
	}

	/**
	 * Mirrors AccountAdapter over mPaymentList, but inflates views for section-header and payment
	 * cells, with the payment item layout and its own view ids.
	 */
	class PaymentAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) AccountNoPaymentsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public PaymentAdapter(Context context) {
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isEnabled(int position) {
			return false;
		}

		public Object getItem(int position) {
			return mPaymentList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return TYPE_CELL_MAX_COUNT;
		}

		public int getItemViewType(int position) {
			AccountRow account = mPaymentList.get(position);
			return account.cell();
		}

		public int getCount() {
			return mPaymentList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View queryView = convertView;

			int type = getItemViewType(position);
			if (queryView == null) {
				switch (type) {
				case TYPE_SECTION_TOP_CELL:
					MyAccountSectionHolder topHolder = new MyAccountSectionHolder();
					queryView = mInflater.inflate(R.layout.account_section_header, null);
					topHolder.mSectionTitle = (TextView) queryView.findViewById(R.id.tv_subject_title);
					queryView.setTag(topHolder);
					break;

				case TYPE_PAYMENT_CELL:
					AccountItemHolder itemHolder = new AccountItemHolder();
					queryView = mInflater.inflate(R.layout.my_account_payment_item, null);
					itemHolder.titleTextView = ((TextView) queryView.findViewById(R.id.tv_payment_subject));
					itemHolder.contentTextView = ((TextView) queryView.findViewById(R.id.tv_payment_content));
					itemHolder.linearLayout = (LinearLayout) ((LinearLayout) queryView).getChildAt(0);
					queryView.setTag(itemHolder);
					break;

				default:
					break;
				}
			}
			if (queryView != null) {
				switch (type) {
				case TYPE_SECTION_TOP_CELL:
					MyAccountSectionHolder topHolder = (MyAccountSectionHolder) queryView.getTag();
					topHolder.mSectionTitle.setText(mPaymentList.get(position).stringId());
					break;

				case TYPE_PAYMENT_CELL:
					AccountRow account = mPaymentList.get(position);
					// Logs each bound payment row's title resource id and its holder at debug
					// level.
					Log.d(TAG, "row: " + account.stringId());
					AccountItemHolder itemHolder = (AccountItemHolder) queryView.getTag();
					Log.d(TAG, "holder: " + itemHolder.toString());
					itemHolder.titleTextView.setText(account.stringId());
					if (null != mPaymentValues)
						itemHolder.contentTextView.setText(mPaymentValues.get(account.key()));
					else
						itemHolder.contentTextView.setText("");
					break;
				}
			}
			return queryView;
		}
	}

	/**
	 * Describes one list row: its view type, the title string resource, a background drawable
	 * resource, and the key used to find its value in the account or payment map.
	 */
	protected class AccountRow {

		private int mCell;
		private int mStringId;
		@SuppressWarnings("unused")
		private int mBackgroundId;
		private String mKey;

		public AccountRow(int cell, int string, int background, String key) {
			mCell = cell;
			mStringId = string;
			mBackgroundId = background;
			mKey = key;
		}

		public int cell() {
			return mCell;
		}

		public int stringId() {
			return mStringId;
		}

		public int backgroundId() {
			return mBackgroundId;
		}

		public String key() {
			return mKey;
		}
	} // AccountRow


}
