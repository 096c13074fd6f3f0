/*
 * Empty public class with no fields, methods or constructors.
 */
package com.normebex.mytime.sdk.view;

public class ButtonMenu {

}
