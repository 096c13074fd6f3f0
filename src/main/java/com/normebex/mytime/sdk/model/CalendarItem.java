/*
 * A mutable holder for one day cell: an id, the day number, the date and four separate flags
 * (current, in viewable month, valid, selected). Each field holds whatever the caller sets, and no
 * field is derived from another.
 */
package com.normebex.mytime.sdk.model;

import java.util.Date;

/**
 * A day cell of the self-service calendar.
 */
public class CalendarItem {

	private String id;
	/**
	 * The day number is stored apart from the date and is not checked against it.
	 */
	private int day;
	private Date date;
	private boolean current;
	private boolean dayInViewableMonth;
	private boolean valid;
	private boolean selected;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDay() {
		return this.day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isCurrent() {
		return this.current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public boolean isDayInViewableMonth() {
		return this.dayInViewableMonth;
	}

	public void setDayInViewableMonth(boolean dayInViewableMonth) {
		this.dayInViewableMonth = dayInViewableMonth;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
