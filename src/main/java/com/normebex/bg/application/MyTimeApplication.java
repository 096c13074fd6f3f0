/*
 * Creates the SDK service instance when the application process starts. It also offers
 * registerDevice, which gets a GCM registration id for the configured sender and stores it in
 * MyTimeRuntimeHelper as the device id.
 */
package com.normebex.bg.application;

import android.app.Application;
import android.util.Log;
import android.widget.TextView;

import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.normebex.gcm.GCMHandler;
import com.normebex.mytime.sdk.service.MyTimeSDKService;
import com.cs.mobile.mytime_1_6.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MyTimeApplication extends Application {
    private static final String TAG = "MyTimeApplication";

    GCMHandler myGCMHandler;
    String deviceRegId;
    TextView mDisplay;
    String gcmMessage;

    public void registerDevice() {
        Log.d(TAG, "Acquiring device ID ...");
        // The sender id comes from a string resource, not from code.
        final String SENDER_ID = this.getString(R.string.mytime_gcm_sender_id);
        String regId = "";

        try {

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            // GoogleCloudMessaging.register makes a blocking network call, so registerDevice must
            // not run on the main thread.
            regId = gcm.register(SENDER_ID);

            MyTimeRuntimeHelper.getInstance().setDeviceId(regId);
        } catch (Throwable tr) {
            Log.e(TAG, "Cannot register GCM. " + tr);
        }

        Log.d(TAG, "Device ID: " + MyTimeRuntimeHelper.getInstance().getDeviceId());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the SDK service exists once
        // the UI starts.
        MyTimeSDKService.createInstance(this);
    }
}
