/*
 * Checks Google Play services from an Activity and, when they are available, starts GCM device
 * registration on a background thread. The outcome reaches the caller asynchronously, as a
 * GCMResponse passed to the GCMResultHandler given at construction. checkPlayServices returns
 * before registration finishes, so its boolean only tells whether the attempt was started.
 */
package com.normebex.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMHandler {
    private static final String TAG = "GCMHandler";

    private final Activity activity;
    private final GCMResultHandler resultHandler;

    public GCMHandler(Activity activity, GCMResultHandler resultHandler) {
        this.activity = activity;
        this.resultHandler = resultHandler;
    }

    /** Whether Google Play services are available; if so, registers the device in the background and hands the result to the handler. */
    public boolean checkPlayServices() {
        // Any result other than SUCCESS stops here, with no dialog shown and no callback made, so
        // the handler never hears about this case.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        // The application context is captured so that the background task does not hold the
        // Activity while the blocking register call runs.
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, GCMResponse>() {
            @Override
            protected GCMResponse doInBackground(Void... params) {
                // This call blocks on the network, which is why it runs in doInBackground and
                // never on the main thread.
                String regId = GCMDeviceRegistration.registerDevice(context);
                // A null id means registration threw an IOException; this is reported as an error
                // response with no id.
                if (regId == null) {
                    return new GCMResponse(true, "Cannot register device with GCM", null);
                }
                return new GCMResponse(false, "Device registered, registration ID=" + regId, regId);
            }

            @Override
            protected void onPostExecute(GCMResponse response) {
                // This runs on the main thread after the background work, so the handler can touch
                // views directly.
                resultHandler.netResultReceived(response);
            }
        }.execute();
        // True means only that registration was started; success or failure arrives later through
        // the handler.
        return true;
    }
}
