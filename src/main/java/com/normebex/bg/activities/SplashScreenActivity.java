/*
 * Shows the splash layout for three seconds, then opens the landing screen after a successful
 * automatic login or the login screen otherwise, finishing itself in every case.
 */
package com.normebex.bg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.normebex.bg.tasks.AutoLoginAsyncTask;
import com.normebex.bg.utils.SharedPreferencesHelper;
import com.cs.mobile.mytime_1_6.R;

public class SplashScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// A no-argument Handler posts to the looper of the thread that creates it, so
		// removeSplashScreen runs on the main thread 3000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeSplashScreen();
			}
		}, 3000);

	}

	protected void removeSplashScreen() {
		// The delayed runnable still fires after the activity starts finishing, so this check
		// keeps it from opening another screen then.
		if (isFinishing()) {
			return; // the user left the splash screen
		}
		// Try an automatic login when "keep me signed in" is set, otherwise go to the login screen.
		boolean keepMeSignedInPref = SharedPreferencesHelper.getBooleanValue(this, getString(R.string.sdk_enterprise_prefs_keep_signed_in));
		if (keepMeSignedInPref) {
			new AutoLoginAsyncTask(this).setAutoLoginAsyncListener(new AutoLoginAsyncTask.AutoLoginAsyncListener() {

				@Override
				public void handleEvent(boolean loggedIn) {
					// Both outcomes call finish, so the splash screen is gone whether or not the
					// login succeeded.
					if (loggedIn) {
						Intent launchLanding = new Intent(SplashScreenActivity.this, LandingActivity.class);
						startActivity(launchLanding);
						finish();
					} else {
						Intent launchLogin = new Intent(SplashScreenActivity.this, LoginActivity.class);
						startActivity(launchLogin);
						finish();
					}
				}
			}).execute();
		} else {
			Intent launchLogin = new Intent(SplashScreenActivity.this, LoginActivity.class);
			startActivity(launchLogin);
			finish();
		}
	}

}
