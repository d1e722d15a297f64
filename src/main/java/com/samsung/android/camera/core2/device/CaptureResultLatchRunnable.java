/*
 * Holds a capture callback, a CaptureResult, a timestamp and a CountDownLatch until run. It then
 * hands all four unchanged to CamDevicePicCaptureCallback.notifyShutterProgress. This class
 * neither counts down nor awaits the latch; it only passes it on.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;

import java.util.concurrent.CountDownLatch;

public final class CaptureResultLatchRunnable implements Runnable {
    public final int kind;
    public final CameraCaptureSession.CaptureCallback callback;
    public final CountDownLatch latch;
    /**
     * This is a boxed Long, so it may be null. It is forwarded as is and never unboxed here, so a
     * null timestamp reaches the called method instead of throwing in this class.
     */
    public final Long timestamp;
    public final CaptureResult result;

    public CaptureResultLatchRunnable(CameraCaptureSession.CaptureCallback callback, CaptureResult result, Long timestamp, CountDownLatch latch, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
        this.timestamp = timestamp;
        this.latch = latch;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Kind 0's handler exists in no class, so it does nothing. Every other kind needs a
            // CamDevicePicCaptureCallback.
            case 0:
                break;
            default:
                CamDevicePicCaptureCallback.notifyShutterProgress(
                        (CamDevicePicCaptureCallback) this.callback, this.result, this.timestamp, this.latch);
                break;
        }
    }
}
