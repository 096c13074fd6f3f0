/*
 * Picks the first screen at app launch. Once the GCM handler confirms that Play Services are
 * available, moveOn reads two boolean preferences to choose the next screen. It opens the splash
 * screen, the login screen, or runs an automatic login whose listener opens the landing or login
 * screen. GCM results arrive separately through netResultReceived.
 */
package com.normebex.bg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.normebex.gcm.GCMHandler;
import com.normebex.gcm.GCMResponse;
import com.normebex.gcm.GCMResultHandler;
import com.cs.mobile.mytime_1_6.R;

public class MainActivity extends Activity implements GCMResultHandler {

	private static final String TAG = "MainActivity";
	String gcmMessage;
	GCMHandler myGCMHandler;
	String deviceRegId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myGCMHandler = new GCMHandler(this, this);

		// When Play Services are unavailable, moveOn never runs, so this activity neither forwards
		// nor finishes itself here.
		boolean isPlayServicesAvailable = myGCMHandler.checkPlayServices();
		if (isPlayServicesAvailable) {
			moveOn();
		}
	}

	@Override
	public void netResultReceived(GCMResponse response) {

		// Prefixes "ERROR! " only when the response flags an error, and logs the message in both
		// cases.
		Log.d(TAG, ((response.error) ? "ERROR! " : "") + response.message);

		// Keeps the registration id from the latest response, replacing any earlier one.
		deviceRegId = response.deviceRegId;

	}

	private void moveOn() {
		// If the splash screen has not been shown yet, the splash screen decides what comes next;
		// once it has, keep-signed-in chooses between an automatic login and the login screen.
		boolean shownSplashScreen = SharedPreferencesHelper.getBooleanValue(this, LoginActivity.KEY_SHOWN_SPLASH_SCREEN);
		if (shownSplashScreen) {
			boolean keepMeSignedInPref = SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in));
			if (keepMeSignedInPref) {
				new AutoLoginAsyncTask(this).setAutoLoginAsyncListener(new AutoLoginAsyncTask.AutoLoginAsyncListener() {

					@Override
					public void handleEvent(boolean loggedIn) {
						if (loggedIn) {
							Intent launchLanding = new Intent(MainActivity.this, LandingActivity.class);
							startActivity(launchLanding);
							finish();
						} else {
							Intent launchLogin = new Intent(MainActivity.this, LoginActivity.class);
							startActivity(launchLogin);
							finish();
						}
					}
				}).execute();
				return; // finished by the listener, once the task has answered
			} else {
				Intent launchLanding = new Intent(this, LoginActivity.class);
				startActivity(launchLanding);
			}
		} else {
			Intent launchSplash = new Intent(this, SplashScreenActivity.class);
			startActivity(launchSplash);
		}
		// Both synchronous branches reach this line, so this activity leaves the back stack right
		// after it starts the next screen.
		finish();
	}

}
