package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureFailure;

import com.samsung.android.camera.core2.CamDevice;

/**
 * Lambda runnable of running capture failure or session callbacks for given callback implementation.
 */

public final class CaptureFailureRunnable implements Runnable {
    /**
     * Kind selects the handler and how target and argument are cast. 0 is a burst capture failure,
     * 1 a burst record request error, and 2 device closed with a session state callback. Anything
     * else is a picture error.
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
                CamDeviceBurstPicCaptureCallback.notifyCaptureFailed((CamDeviceBurstPicCaptureCallback) target,
                        (CaptureFailure) argument);
                return;
            case 1:
                CamDeviceBurstPicRecordCaptureCallback.notifyBurstRequestError((CamDeviceBurstPicRecordCaptureCallback) target,
                        (CaptureFailure) argument);
                return;
            case 2:
                CamDeviceImpl.notifyDeviceClosed((CamDeviceImpl) target,
                        (CamDevice.SessionStateCallback) argument);
                return;
            default:
                CamDevicePicCaptureCallback.notifyPictureError((CamDevicePicCaptureCallback) target,
                        (CaptureFailure) argument);
        }
    }
}
