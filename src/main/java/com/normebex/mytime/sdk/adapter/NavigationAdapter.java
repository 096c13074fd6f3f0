package com.normebex.mytime.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.model.DrawerItem;

import java.util.List;

/**
 * The rows of the navigation drawer: one title each.
 */
public class NavigationAdapter extends ArrayAdapter<DrawerItem> {

	public NavigationAdapter(Context context, List<DrawerItem> items) {
		super(context, R.layout.navigation_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getTitle());
		return row;
	}
}
