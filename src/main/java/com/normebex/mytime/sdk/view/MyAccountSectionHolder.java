/*
 * Holds only the text view that shows a section title.
 */
package com.normebex.mytime.sdk.view;

import android.widget.TextView;

public class MyAccountSectionHolder {
	public TextView mSectionTitle;
	
}
