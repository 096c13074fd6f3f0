package com.normebex.mytime.sdk.model;

/**
 * An entry of the navigation drawer of SelfServiceNonAuthenticatedFragmentActivity.
 */
public class DrawerItem {

	private String title;

	public DrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

}
