package com.normebex.mytime.sdk.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps whether the screen is on (ACTION_SCREEN_ON / ACTION_SCREEN_OFF), for the chat screens' notification sound.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

	public static boolean isScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			isScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			isScreenOn = true;
		}
	}
}
