/*
 * Stand-in for the client of the phone maker's camera service worker (a system service that keeps
 * the camera's debug logs). That service is not on this device, so nothing is stored; the callers
 * log the same lines themselves.
 */
package com.samsung.android.camera.wrapper;

import android.content.Context;

public class CameraServiceWorkerWrapper {
    public static final int DATABASE_EVENT = 1;
    public static final int POST_PROCESS_EVENT = 2;

    private static final CameraServiceWorkerWrapper INSTANCE = new CameraServiceWorkerWrapper();

    private CameraServiceWorkerWrapper() {
    }

    public static CameraServiceWorkerWrapper getInstance(Context context) {
        return INSTANCE;
    }

    public void storeLoggingData(int eventType, String data) {
    }
}
