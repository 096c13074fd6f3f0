/*
 * Holds a title text view, a content text view and a LinearLayout.
 */
package com.normebex.mytime.sdk.view;

import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAccountItemHolder {
	public TextView mTitle;
	public TextView mContent;
	public LinearLayout mLinearLayout;
}
