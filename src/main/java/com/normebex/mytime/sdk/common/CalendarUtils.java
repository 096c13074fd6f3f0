package com.normebex.mytime.sdk.common;

import java.text.DateFormatSymbols;

public class CalendarUtils {

	/**
	 * The name of a month as Calendar.MONTH gives it (0 = January).
	 */
	public static String getMonthName(int month) {
		return DateFormatSymbols.getInstance().getMonths()[month];
	}
}
