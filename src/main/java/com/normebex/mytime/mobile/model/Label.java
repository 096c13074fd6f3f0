/*
 * Serializable label with a GUID, display text and an enabled flag. The flag starts false, and the
 * class only stores values through plain getters and setters.
 */
package com.normebex.mytime.mobile.model;

public class Label implements java.io.Serializable {

	private static final long serialVersionUID = -1665195572706567809L;

	private boolean enabled;
	private String labelGuid;
	private String labelText;

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLabelGuid() {
		return this.labelGuid;
	}

	public void setLabelGuid(String labelGuid) {
		this.labelGuid = labelGuid;
	}

	public String getLabelText() {
		return this.labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

}
