/*
 * Carries the outcome of a GCM registration: an error flag, a readable message, and the
 * registration id, which is null on error.
 */
package com.normebex.gcm;

public class GCMResponse {

    public boolean error;
    public String message;
    public String deviceRegId;

    public GCMResponse(boolean error, String message, String deviceRegId) {
        this.error = error;
        this.message = message;
        this.deviceRegId = deviceRegId;
    }
}
