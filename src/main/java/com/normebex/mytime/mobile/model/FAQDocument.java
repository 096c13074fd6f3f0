/*
 * Serializable record for one FAQ entry or label row: title, details, summary, user rating, an
 * article GUID and two flags, each stored as set with no checks.
 */
package com.normebex.mytime.mobile.model;

import java.io.Serializable;

public class FAQDocument implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String details;
	private String articleGuid;
	private String summary;
	private String userRating;
	private boolean isLabel;
	private boolean isEnabled;

	public FAQDocument() {
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return this.details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Reads articleGuid, whose setter is named setArticleGuid, so tools that pair accessors by
	 * bean property name treat these as two separate properties.
	 */
	public String getFAQDocumentGuid() {
		return this.articleGuid;
	}

	public void setArticleGuid(String articleGuid) {
		this.articleGuid = articleGuid;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUserRating() {
		return this.userRating;
	}

	public void setUserRating(String userRating) {
		this.userRating = userRating;
	}

	/**
	 * Both boolean fields start false, so a new document is neither a label nor enabled until the
	 * setters run.
	 */
	public boolean isLabel() {
		return this.isLabel;
	}

	public void setLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

}
