/*
 * Stand-in for a connection to the phone maker's post-processing service. The service is not on
 * this device, so a connect attempt never binds and the listener hears nothing.
 */
package com.samsung.android.sdk.globalpostprocmgr;

public class GPPServiceSession {
    public void setSessionListener(IGPPServiceSessionListener listener) {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void destroy() {
    }
}
