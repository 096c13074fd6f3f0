// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the called setters.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** The framework's LocationManager has no such bound: kept for the callers, not used. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
