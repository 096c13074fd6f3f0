package com.normebex.mytime.mobile.model;

/**
 * Declares no fields, so serializing an instance carries no data.
 */
public class RoutingAttrs implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

}
