package com.normebex.gcm;

import android.content.Context;
import android.util.Log;

import com.normebex.bg.utils.MyTimeRuntimeHelper;
import com.cs.mobile.mytime_1_6.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMDeviceRegistration {
    private static final String TAG = "GCMDeviceRegistration";

    /** Registers with GCM (blocking: call off the main thread) and keeps the id as the device id; null on failure. */
    public static String registerDevice(Context context) {
        Log.d(TAG, "Acquiring device ID ...");
        try {
            String regId = GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.mytime_gcm_sender_id));
            MyTimeRuntimeHelper.getInstance().setDeviceId(regId);
            return regId;
        } catch (IOException e) {
            Log.e(TAG, "Cannot register GCM. " + e);
            return null;
        }
    }
}
