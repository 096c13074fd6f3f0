// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: the stand-in services
// need no connection, so connect() always succeeds and calls onConnected at once (the failure listener is
// never called).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Unlike Play services, where addApi records which service the client connects to, this
         * stub ignores the API, so every built client behaves the same.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return this.context;
    }

    public void connect() {
        connected = true;
        // Unlike Play services, which delivers onConnected later, this stub runs it inside
        // connect() before connect() returns.
        if (callbacks != null) callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return this.connected;
    }

    /** Also stops the location updates requested through this client. */
    public void disconnect() {
        connected = false;
    }
}
