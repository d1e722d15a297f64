/*
 * Holds three untyped arguments and a kind. On run, it casts them to the parameter types of one of
 * four static notification methods and calls that method. Argument types are checked only at run
 * time. So a caller that builds this with the wrong objects for its kind gets a ClassCastException
 * when run executes, not at construction.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;

public final class SessionCallbackRunnable implements Runnable {
    public final int kind;

    /**
     * What these three hold depends on kind. For kinds 0 to 2, second is a CameraCaptureSession;
     * for any other kind, it is a CaptureFailure. A null in any slot passes the cast and reaches
     * the called method unchanged.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public SessionCallbackRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 is the only branch whose first argument is a CamDeviceImpl rather than a
                // session or capture callback.
                CamDeviceImpl.notifySessionDisconnected(
                        (CamDeviceImpl) this.first,
                        (CameraCaptureSession) this.second,
                        (CamDevice.SessionStateCallback) this.third);
                break;
            case 1:
                CamDeviceImpl.CaptureSessionStateCallback.notifySurfacePrepared(
                        (CamDeviceImpl.CaptureSessionStateCallback) this.first,
                        (CameraCaptureSession) this.second,
                        (Surface) this.third);
                break;
            case 2:
                CamDeviceImpl.CaptureSessionStateCallback.notifyClosed(
                        (CamDeviceImpl.CaptureSessionStateCallback) this.first,
                        (CameraCaptureSession) this.second,
                        (CamDevice.SessionStateCallback) this.third);
                break;
            default:
                // Any kind other than 0, 1 or 2 lands here. So first must be a
                // CamDeviceMultiPicCaptureCallback and third a PictureRequestInfo.
                CamDeviceMultiPicCaptureCallback.dispatchCaptureError(
                        (CamDeviceMultiPicCaptureCallback) this.first,
                        (CaptureFailure) this.second,
                        (CamDeviceUtils.PictureRequestInfo) this.third);
                break;
        }
    }
}
