/*
 * Binds a list of CalendarItem days to grid cells, colouring each cell by whether the day is
 * valid, lies in the shown month, is the current day, or is selected. Tapping a valid cell clears
 * the selected flag on every item and marks the tapped one. It then refreshes the adapter and
 * reports the day through the registered CalendarSelectionHandler. Selection lives in the shared
 * item list, so each redraw repaints cells from those flags.
 */
package com.normebex.mytime.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normebex.mytime.sdk.R;
import com.normebex.mytime.sdk.model.CalendarItem;
import com.normebex.mytime.sdk.task.SendMessageTask;

import java.util.List;

public class CalendarAdapter extends ArrayAdapter<CalendarItem> {

	protected static final String TAG = CalendarAdapter.class.getSimpleName();
	
    /**
     * Receives the tapped day; onClick calls it directly, so it must be set before a valid cell is
     * tapped.
     */
    public interface CalendarSelectionHandler {
        void selected(CalendarItem item);
    }
    
	private Activity context;
	/**
	 * Same list handed to the superclass; getCount and getView read it, and click handling changes
	 * its items' selected flags.
	 */
	private List<CalendarItem> items;
	private LayoutInflater inflater;

	private String errorMessage;     
	private SendMessageTask sendMessageTask;

	private CalendarSelectionHandler calendarSelectionHandler;
	
	public CalendarSelectionHandler getCalendarSelectionHandler() {
		return calendarSelectionHandler;
	}

	public void setCalendarSelectionHandler(CalendarSelectionHandler calendarSelectionHandler) {
		this.calendarSelectionHandler = calendarSelectionHandler;
	}

	public CalendarAdapter(Activity context, int resource, List<CalendarItem> items) {
		super(context, resource, items);
		
		this.context = context;

		this.items = items;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 	
		// Stays null when the item at this position is null, so no view is built for it.
		RelativeLayout calendarItemCell= null;
        
		if (items.get(position) == null)
		{
			Log.d(TAG, "items is empty:  " + items.isEmpty());
		}
		else
		{
			final CalendarItem calendarItem = items.get(position);
	        // convertView is not reused, so every call inflates a fresh layout and no listener or
	        // colour carries over from another position.
	        RelativeLayout calendarItemLayout = (RelativeLayout)inflater.inflate(R.layout.calendar_item, null);
	        calendarItemCell = (RelativeLayout)calendarItemLayout.findViewById(R.id.calendar_item_cell);
	        
	        
	        final TextView calendarItemCellText = (TextView)calendarItemLayout.findViewById(R.id.calendar_cell_caption);
	        // Appending "" turns the day number into text, e.g. day 7 shows "7".
	        calendarItemCellText.setText(calendarItem.getDay() + "");

	        if (calendarItem.isValid()) {
		        calendarItemCellText.setTextColor(context.getResources().getColor(R.color.cs_sdk_calendar_default_cell_txt_color));
		        // Final copy so the click listener can recolour this cell.
		        final RelativeLayout cell = calendarItemCell;
		        calendarItemCell.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing every flag first keeps at most one day selected.
						for (CalendarItem item : items) {
							item.setSelected(false);
						}
				        cell.setBackgroundColor(context.getResources().getColor(R.color.cs_sdk_calendar_selected_cell_bg));
				        calendarItemCellText.setTextColor(context.getResources().getColor(R.color.white));
				        calendarItem.setSelected(true);
				        
				        // Rebuilds all cells from the flags, which removes the highlight from the
				        // previously selected day.
				        notifyDataSetChanged();
				        calendarSelectionHandler.selected(calendarItem);
					}
				});
	        } else {
		        // Invalid days get muted text and no click listener, so tapping them does nothing.
		        calendarItemCellText.setTextColor(context.getResources().getColor(R.color.cs_sdk_calendar_invalid_cell_txt_color));
	        }
	        
	        // Background writes are ordered: the out-of-month shade comes first, a current-day
	        // border replaces it, and the selected colour overrides both.
	        if (!calendarItem.isDayInViewableMonth()) {
	            calendarItemCell.setBackgroundColor(context.getResources().getColor(R.color.cs_sdk_calendar_invalid_cell_bg));
	        }
	        
	        if (calendarItem.isCurrent()) {
	        	if (calendarItem.isDayInViewableMonth()) {
	                calendarItemCell.setBackgroundResource(R.drawable.calendar_cell_border);
	            } else {
	                calendarItemCell.setBackgroundResource(R.drawable.calendar_cell_border_not_viewable_month);
	            }
	        }

	        if (calendarItem.isSelected()) {
	            calendarItemCell.setBackgroundColor(context.getResources().getColor(R.color.cs_sdk_calendar_selected_cell_bg));
		        calendarItemCellText.setTextColor(context.getResources().getColor(R.color.white));
	        }
	    }
        
		return calendarItemCell;
	}
	
	private boolean showStopMessageForConfirmation() {
		return false;
	}
	
	private boolean showStopMessageForResume() {
		return false;
	}
}
