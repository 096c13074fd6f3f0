/*
 * A knowledge-base article. Only the title and the details have getters, while the guid, summary
 * and user rating can only be set; the list and detail screens read only the first two.
 */
package com.normebex.mytime.mobile.model;

public class Article implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String articleGuid;
	private String title;
	private String summary;
	private String details;
	private String userRating;

	public void setArticleGuid(String articleGuid) {
		this.articleGuid = articleGuid;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDetails() {
		return this.details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setUserRating(String userRating) {
		this.userRating = userRating;
	}

}
