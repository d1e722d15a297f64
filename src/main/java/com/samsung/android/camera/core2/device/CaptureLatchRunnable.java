package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

import java.util.concurrent.CountDownLatch;

/**
 * Runnable that forwards a shutter timestamp and a latch to a picture capture callback; it passes
 * the latch on and never counts it down.
 */
public final class CaptureLatchRunnable implements Runnable {
    public final int kind;
    public final CameraCaptureSession.CaptureCallback callback;
    public final CountDownLatch latch;
    public final long timestamp;

    public CaptureLatchRunnable(CameraCaptureSession.CaptureCallback callback, long timestamp, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.timestamp = timestamp;
        this.latch = latch;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Kind 0's handler exists in no class, so it does nothing. Every other kind needs
            // callback to be a CamDevicePicCaptureCallback, or the cast throws.
            case 0:
                break;
            default:
                CamDevicePicCaptureCallback.notifyShutter(
                        (CamDevicePicCaptureCallback) this.callback, this.timestamp, this.latch);
                break;
        }
    }
}
