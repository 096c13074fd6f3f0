/*
 * Keys for stored user and account fields, intent extra names, the preferences file name and two
 * shared date formats for table dates.
 */
package com.normebex.bg.utils;

import java.text.SimpleDateFormat;

public class Constants {
	
	/**
	 * Same literal as the file name used by SharedPreferencesHelper, so both refer to one
	 * preferences file.
	 */
	public static final String SharedPreferencesFilename = "x8y800y2ds9hfhzx3ff5aq5cngan";
	
	public static final String USER_INFORMATION_FULLNAME = "fullName";
	public static final String USER_IDENTITY_HOUSE_NUMBER = "houseNum";
	public static final String USER_IDENTITY_ACCESS_NUMBER = "accessNum";
	public static final String USER_ATTRIBUTE_PASSWORD = "password";
	
	public static final String ACCOUNT_DATA_KEY_FIRST_NAME = "firstName";
	public static final String ACCOUNT_DATA_KEY_LAST_NAME = "lastName";
	public static final String ACCOUNT_DATA_KEY_HOUSE_NUMBER = "houseNumber";
	public static final String ACCOUNT_DATA_KEY_EMAIL = "email";
	public static final String ACCOUNT_DATA_KEY_ACCOUNT_NUMBER = "accountNumber";
	
	/**
	 * Parses month/day/four-digit-year timestamps with a time and fraction; sdfTableFormat writes
	 * back only month/day/two-digit year, so the time is dropped.
	 */
	public static final SimpleDateFormat sdfTableParser = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.S");
	public static final SimpleDateFormat sdfTableFormat = new SimpleDateFormat("MM/dd/yy");
	
	/**
	 * Same key value as ACCOUNT_DATA_KEY_EMAIL, so both refer to one stored entry.
	 */
	public static final String USER_PREFERENCE_EMAIL = "email";
	
	public static final String INTENT_PAYLOAD_PAYMENT = "intent_payload_payment";
	
	public static final String INTENT_PAYLOAD_ACCOUNTINFO = "intent_payload_acct_info";



}
