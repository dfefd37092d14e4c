/*
 * Receives a finished request's context with its error type and code.
 */
package com.calrelor.ginger.network;

public interface NetworkResultCallback {
    void onResult(NetworkContext networkContext, int errorType, int errorCode);
}
