/*
 * Holds a burst capture callback and a timestamp until run, then passes both to one static
 * notification method chosen by kind.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureCallbackTask implements Runnable {
    public final int kind;
    public final CameraCaptureSession.CaptureCallback callback;
    public final long timestamp;

    public CaptureCallbackTask(CameraCaptureSession.CaptureCallback callback, long timestamp, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // Kind 0 casts the callback to CamDeviceBurstPicCaptureCallback and any other kind to
        // CamDeviceBurstPicRecordCaptureCallback. A callback that does not match its kind throws
        // ClassCastException when run executes, not at construction.
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicCaptureCallback.notifyBufferLost(
                        (CamDeviceBurstPicCaptureCallback) this.callback, this.timestamp);
                break;
            default:
                CamDeviceBurstPicRecordCaptureCallback.logMissingPictureData(
                        (CamDeviceBurstPicRecordCaptureCallback) this.callback, this.timestamp);
                break;
        }
    }
}
