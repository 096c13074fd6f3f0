/*
 * Shows the drawer's menu entries as list rows. Each DrawerRow in the caller's list becomes one
 * menu_drawer_item view with an icon and a title. getCount and getItem read that list directly.
 * getView reuses a recycled row when one is offered, keeps a MenuDrawerItemHolder in the view's
 * tag and fills it with the current row's data on every call.
 */
package com.normebex.bg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normebex.bg.view.DrawerRow;
import com.normebex.mytime.sdk.view.MenuDrawerItemHolder;
import com.cs.mobile.mytime_1_6.R;

import java.util.List;

public class MenuDrawerAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the adapter shows whatever the caller's list holds when
     * the drawer asks for a row.
     */
    private List<DrawerRow> drawers;
    private Context context;
    /**
     * Looked up once here so getView does not fetch the inflater service for every row.
     */
    private LayoutInflater mInflater;

    public MenuDrawerAdapter(Context c, List<DrawerRow> drawers) {
        this.drawers = drawers;
        this.context = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return drawers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than row content.
        return position;
    }
    @Override
    public int getItemViewType (int position) {
        return 1;
    }

    @Override
    public int getCount() {
        return drawers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is built only when nothing is recycled; the empty holder goes into the tag
        // so later reuse of this view can find it.
        if (convertView == null) {
            MenuDrawerItemHolder holder = new MenuDrawerItemHolder();
            convertView = mInflater.inflate(R.layout.menu_drawer_item, null);
            convertView.setTag(holder);
        }

        if (convertView != null) {
            // The cast relies on every row view having been inflated above, since that is where
            // the tag is set.
            MenuDrawerItemHolder holder = (MenuDrawerItemHolder) convertView.getTag();

            DrawerRow drawerRow = drawers.get(position);

            // Holder fields are overwritten on every call, so a recycled view shows the current
            // position's row, not the one it was first built for.
            holder.mMenuId = drawerRow.getMenuId();

            holder.mImage = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            // Icon and title are resource ids from the DrawerRow, resolved through the stored
            // context.
            holder.mImage.setImageDrawable(context.getResources().getDrawable(drawerRow.getIconDrawable()));
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_menu_title);
            holder.mTitle.setText(context.getResources().getString(drawerRow.getStringId()));
        }
        return convertView;
    }
}
