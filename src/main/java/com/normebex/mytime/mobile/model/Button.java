package com.normebex.mytime.mobile.model;

/**
 * A selectable button inside a message: its label, the value it sends, and whether it starts out
 * selected.
 */
public class Button implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private boolean selected;

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public boolean isSelected() {
		return this.selected;
	}

}
