package com.normebex.mytime.mobile.model;

/**
 * A name, value and type triple sent in Login.userAttrs; it has only setters and is write-only
 * from the client side.
 */
public class UserAttrs implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

}
