/*
 * Stores a burst callback and a CaptureResult in a Consumer. When it is applied to a
 * CamDevice.PreviewStateCallback, all three go to one of two static
 * CamDeviceBurstPicCaptureCallback progress methods, chosen by kind.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Lambda consumer of applying CaptureResult based on Preview's Callback.
 */

public final class CaptureResultConsumer implements Consumer {
    public final int kind;
    public final CamDeviceBurstPicCaptureCallback callback;
    public final CaptureResult argument;

    public CaptureResultConsumer(CamDeviceBurstPicCaptureCallback listener, CaptureResult result, int kind) {
        this.kind = kind;
        callback = listener;
        argument = result;
    }

    @Override
    public final void accept(Object p1) {
        // Kind 0 selects notifyCaptureProgressed, and every other kind selects
        // notifyCaptureProgressedAgain. The accepted object must be a PreviewStateCallback, or the
        // cast throws ClassCastException.
        switch (kind) {
            case 0:
                CamDeviceBurstPicCaptureCallback.notifyCaptureProgressed(callback, argument,
                        (CamDevice.PreviewStateCallback) p1);
                return;
            default:
                CamDeviceBurstPicCaptureCallback.notifyCaptureProgressedAgain(callback, argument,
                        (CamDevice.PreviewStateCallback) p1);
        }
    }
}
