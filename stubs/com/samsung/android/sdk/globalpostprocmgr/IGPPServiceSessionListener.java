/*
 * Stand-in for the connection listener of the phone maker's post-processing service SDK.
 */
package com.samsung.android.sdk.globalpostprocmgr;

public interface IGPPServiceSessionListener {
    void onServiceBound();

    void onServiceUnbound();

    void onServiceError();
}
