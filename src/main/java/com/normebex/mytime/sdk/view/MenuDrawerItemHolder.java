/*
 * Holder for a menu row: an int menu id, a title and an image.
 */
package com.normebex.mytime.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuDrawerItemHolder {
	public int mMenuId;
	public TextView mTitle;
	public ImageView mImage;
}
