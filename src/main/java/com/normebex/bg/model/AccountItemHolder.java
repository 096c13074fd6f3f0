/*
 * Groups a layout, an image view and title and content text views in public fields, with no
 * behavior.
 */
package com.normebex.bg.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountItemHolder {

    public LinearLayout linearLayout;
    public ImageView imageView;
    public TextView contentTextView;
    public TextView titleTextView;

}
