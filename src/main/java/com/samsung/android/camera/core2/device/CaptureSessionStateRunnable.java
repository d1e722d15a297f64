/*
 * Holds a CaptureSessionStateCallback and a CameraCaptureSession until run, then sends one of
 * three notifications about that session. This moves the notification onto whatever thread
 * executes the Runnable.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureSessionStateRunnable implements Runnable {
    public final int kind;
    public final CamDeviceImpl.CaptureSessionStateCallback callback;
    public final CameraCaptureSession session;

    public CaptureSessionStateRunnable(CamDeviceImpl.CaptureSessionStateCallback callback, CameraCaptureSession session, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void run() {
        // Kind 0 calls notifyConfigured and kind 1 calls notifyReady. Any other value, including
        // an unexpected one, calls notifyConfigureFailed.
        switch (this.kind) {
            case 0:
                CamDeviceImpl.CaptureSessionStateCallback.notifyConfigured(this.callback, this.session);
                return;
            case 1:
                CamDeviceImpl.CaptureSessionStateCallback.notifyReady(this.callback, this.session);
                return;
            default:
                CamDeviceImpl.CaptureSessionStateCallback.notifyConfigureFailed(this.callback, this.session);
                return;
        }
    }
}
