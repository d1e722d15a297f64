package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureFailure;

/**
 * Lambda runnable of running capture failure or session callbacks for given callback implementation.
 */

public final class CaptureFailureRunnable implements Runnable {
    /**
     * Kinds 0 to 2 do nothing (their handlers exist in no class). Any other kind is a picture
     * error.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public CaptureFailureRunnable(Object target, int kind, Object failure) {
        this.kind = kind;
        this.target = target;
        argument = failure;
    }

    /**
     * A target or argument of the wrong type for kind fails with ClassCastException when run, not
     * when constructed.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                CamDevicePicCaptureCallback.notifyPictureError((CamDevicePicCaptureCallback) target,
                        (CaptureFailure) argument);
        }
    }
}
