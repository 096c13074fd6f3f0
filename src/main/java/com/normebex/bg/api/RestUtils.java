/*
 * Declares an empty class with no fields or methods.
 */
package com.normebex.bg.api;

public class RestUtils {}
