package com.normebex.mytime.sdk.model;

/**
 * An entry of the navigation drawer of SelfServiceNonAuthenticatedFragmentActivity.
 */
public class DrawerItem {

}
