/*
 * Receives the GCMResponse once background registration has finished.
 */
package com.normebex.gcm;

public interface GCMResultHandler {

    void netResultReceived(GCMResponse response);
}
