/*
 * Runs SDKConfig.initialize with this Application when the process starts, before any activity is
 * created.
 */
package com.normebex.mytime.sdk.application;

import android.app.Application;
import android.app.Dialog;

import com.normebex.mytime.sdk.common.SDKConfig;

public class MyTimeApplication extends Application {
	private static final String TAG = MyTimeApplication.class.getSimpleName();
	protected Dialog mSplashDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKConfig.initialize(this);
	}

}
