package com.normebex.mytime.mobile.model;

/**
 * A single choice in a message's spinner list: the subject, MIME type, locale, id and action,
 * which can be set, and the name and value, which can only be read.
 */
public class SpinnerItem implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;
	private String mimeType;
	private String locale;
	private String id;
	private String action;
	private String name;
	private String value;

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getLocale() {
		return this.locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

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

	public String getName() {
		return this.name;
	}

	/**
	 * The value has no setter, so it can only come from deserialized data.
	 */
	public String getValue() {
		return this.value;
	}

}
