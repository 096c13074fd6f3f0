/*
 * Lists drawer items with the platform's one-line row layout, where each row shows the item's
 * toString() text.
 */
package com.normebex.mytime.sdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.normebex.mytime.sdk.model.DrawerItem;

import java.util.List;

/**
 * The rows of the navigation drawer.
 */
public class NavigationAdapter extends ArrayAdapter<DrawerItem> {

	public NavigationAdapter(Context context, List<DrawerItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
