/*
 * Tracks the device location through Google Play services' fused location provider and stores each
 * fix as a "latitude,longitude" string in the shared runtime data. The constructor prepares the
 * request, the listener and the connection callbacks. connectLocationService then checks Play
 * services, builds the client and connects it. Updates start only once the connection succeeds
 * while the update flag is still set. disconnectLocationService clears that flag and drops the
 * client connection.
 */
package com.normebex.mytime.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.normebex.mytime.sdk.common.MyTimeRuntimeData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationUtils {
    private Context context;
    /**
     * Both intervals are in milliseconds, so updates are requested about every 10 seconds and are
     * not delivered faster than that.
     */
    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 10000;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 10;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 10;
    private GoogleApiClient.ConnectionCallbacks callBacks;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private static final String TAG = "LocationUtils";
    private LocationRequest locationRequest;
    private LocationListener locationListener;
    private GoogleApiClient locationClient;

    public boolean isRequestUpdates() {
        return requestUpdates;
    }

    public void setRequestUpdates(boolean requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    /**
     * Read inside onConnected, so a connection that completes after disconnectLocationService has
     * cleared it registers no updates.
     */
    private boolean requestUpdates = false;

    public void connectLocationService() {
        // Set before the availability check, so the flag stays true even when Play services are
        // unavailable and no client is built.
        setRequestUpdates(true);
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Cannot get location status: " + status);
        } else {
            // Each call builds a new client and overwrites the field. The callbacks passed here
            // were created in the constructor.
            locationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(callBacks).addOnConnectionFailedListener(connectionFailedListener).build();
            locationClient.connect();
        }
    }

    public LocationUtils(Context context) {
        this.context = context;

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(location != null) {
                    // For example, latitude 48.1 and longitude 11.5 are stored as "48.1,11.5". A
                    // null fix leaves the previously stored value untouched.
                    MyTimeRuntimeData.getInstance().setLocation("" + location.getLatitude() + "," + location.getLongitude());
                }
            }
        };

        this.callBacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Log.d(TAG, "onConnected()");
                // Registration waits for this callback because the fused API needs an already
                // connected client.
                if(requestUpdates) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, locationListener);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.i(TAG, "GoogleApiClient connection has been suspend");
            }

        };

        this.connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d(TAG, "onConnectionFailed():  result=" + connectionResult.getErrorCode());
            }

        };
    }

    public void disconnectLocationService() {
        requestUpdates = false;
        // A null client, from never connecting or from Play services being unavailable, is
        // skipped, as is one not yet connected.
        if(this.locationClient != null && this.locationClient.isConnected()) {
            this.locationClient.disconnect();
        }
    }
}
