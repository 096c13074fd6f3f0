package com.normebex.mytime.mobile.model;

/**
 * Describes an interactive element inside a chat message: an id and an action, text input limits,
 * a date picker's default, bounds and allowed dates, buttons and spinner choices, plus encoded
 * data, a URL and a tooltip. Most fields have only getters and are filled from the server's JSON.
 * Only id, action, input and encodedData can be set, which is what a reply from the user fills in.
 */
public class MessageData implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String action;
	private String input;
	private String encodedData;
	private String url;
	private String tooltip;
	private String defaultDate;
	private String dateMin;
	private String dateMax;
	/**
	 * The date arrays are null when absent, so callers must check them before indexing.
	 */
	private String[] validDate;
	private String[] selectedDate;
	private String[] rangeDate;
	private Button[] button;
	private SpinnerItem[] spinnerList;
	/**
	 * numericOnly and the length bounds are primitives, so a missing value reads as false or 0.
	 */
	private boolean numericOnly;
	private int lengthMin;
	private int lengthMax;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getEncodedData() {
		return this.encodedData;
	}

	public void setEncodedData(String encodedData) {
		this.encodedData = encodedData;
	}

	public String getUrl() {
		return this.url;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	public String getDefaultDate() {
		return this.defaultDate;
	}

	public String getDateMin() {
		return this.dateMin;
	}

	public String getDateMax() {
		return this.dateMax;
	}

	public String[] getValidDate() {
		return this.validDate;
	}

	public String[] getSelectedDate() {
		return this.selectedDate;
	}

	public String[] getRangeDate() {
		return this.rangeDate;
	}

	public Button[] getButton() {
		return this.button;
	}

	public SpinnerItem[] getSpinnerList() {
		return this.spinnerList;
	}

	public boolean isNumericOnly() {
		return this.numericOnly;
	}

	public int getLengthMin() {
		return this.lengthMin;
	}

	public int getLengthMax() {
		return this.lengthMax;
	}

}
