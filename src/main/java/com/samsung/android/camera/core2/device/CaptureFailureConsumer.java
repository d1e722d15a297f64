package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureFailure;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Consumer that reports one CaptureFailure to each state callback it is applied to.
 */
public final class CaptureFailureConsumer implements Consumer {
    public final int kind;
    public final CaptureFailure failure;

    public CaptureFailureConsumer(CaptureFailure failure, int kind) {
        this.kind = kind;
        this.failure = failure;
    }

    @Override // java.util.function.Consumer
    public void accept(Object stateCallback) {
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicRecordCaptureCallback.notifyRecordRequestError(this.failure, (CamDevice.RecordStateCallback) stateCallback);
                return;
            case 1:
                CamDevicePrevCaptureCallback.notifyRequestError(this.failure, (CamDevice.PreviewStateCallback) stateCallback);
                return;
            case 2:
                CamDevicePrevSingleCaptureCallback.invokeCaptureFailed(this.failure, (CamDevice.PreviewStateCallback) stateCallback);
                return;
            case 3:
                CamDeviceRecCaptureCallback.invokeRequestError(this.failure, (CamDevice.RecordStateCallback) stateCallback);
                return;
            // Kind 4 and any unlisted value call the single-capture record failure handler.
            default:
                CamDeviceRecSingleCaptureCallback.invokeCaptureFailed(this.failure, (CamDevice.RecordStateCallback) stateCallback);
                return;
        }
    }
}
