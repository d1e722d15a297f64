package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

/**
 * Lambda consumer of applying Callback implementations.
 */

public final class CallbackDispatchConsumer implements Consumer {
    /**
     * Kind 6 fills an ImageInfo from a picture image, 7 and 8 give a preview state callback a
     * capture result or a partial one; no other kind does anything (their handlers exist in no
     * class).
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Nothing is checked here. A mismatch between kind and the stored objects only shows up as
     * ClassCastException inside accept.
     */
    public CallbackDispatchConsumer(Object target, int kind, Object appCb) {
        this.kind = kind;
        this.target = target;
        argument = appCb;
    }

    @Override
    public final void accept(Object p1) {
        switch (kind) {
            case 6:
                // Fills the given ImageInfo from the Image in argument.
                CamDevicePicTypeImgAvailableCallback.fillImageInfo((CamDevicePicTypeImgAvailableCallback) target,
                        (Image) argument, (ImageInfo) p1);
                return;
            case 7:
                CamDevicePrevCaptureCallback.notifyCaptureResult((CamDevicePrevCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 8:
                CamDevicePrevCaptureCallback.notifyPartialCaptureResult((CamDevicePrevCaptureCallback) target,
                        (CaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
        }
    }
}
