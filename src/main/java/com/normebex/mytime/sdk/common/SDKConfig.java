/*
 * Copies the SDK settings from the app's assets into the MyTimeRuntimeData singleton and two
 * static flags. initialize must run before any code reads the server URL, the keys or these flags,
 * which stay false until then.
 */
package com.normebex.mytime.sdk.common;

import android.content.Context;
import android.util.Log;

/**
 * The SDK settings, read from assets/sdk.properties into MyTimeRuntimeData.
 */
public class SDKConfig {
	private static final String TAG = "SDKConfig";

	public static boolean mytimeMsgPhotoEnabled;
	public static boolean mytimeMsgVoiceEnabled;

	public static void initialize(Context context) {
		MyTimeRuntimeData runtimeData = MyTimeRuntimeData.getInstance();
		runtimeData.setUrl(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.url"));
		runtimeData.setPath(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.server.version"));
		runtimeData.setCompanyGuid(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.company.guid"));
		runtimeData.setApiKey(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.api.key"));
		// Boolean.parseBoolean is true only for a case-insensitive "true", so a missing or other
		// value leaves photo and voice messages off.
		mytimeMsgPhotoEnabled = Boolean.parseBoolean(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.msg.photo.enabled"));
		mytimeMsgVoiceEnabled = Boolean.parseBoolean(MyTimeAssetManager.getProperty(context.getAssets(), "mytime.msg.voice.enabled"));
		Log.d(TAG, "MyTime server: " + runtimeData.getUrlAndPath());
	}
}
