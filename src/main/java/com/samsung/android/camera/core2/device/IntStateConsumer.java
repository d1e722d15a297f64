package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Consumer that passes one fixed int to each state callback it is given; kind picks one of six
 * handlers.
 */
public final class IntStateConsumer implements Consumer {
    public final int kind;
    public final int value;

    public IntStateConsumer(int i, int kind) {
        this.kind = kind;
        this.value = i;
    }

    @Override // java.util.function.Consumer
    public void accept(Object cb) {
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicRecordCaptureCallback.invokeSequenceAborted(this.value, (CamDevice.RecordStateCallback) cb);
                return;
            case 1:
                CamDeviceBurstPicRecordCaptureCallback.invokeSequenceCompleted(this.value, (CamDevice.RecordStateCallback) cb);
                return;
            case 2:
                CamDevicePrevCaptureCallback.notifyRequestRemovedOnAbort(this.value, (CamDevice.PreviewStateCallback) cb);
                return;
            case 3:
                CamDevicePrevCaptureCallback.notifyRequestRemoved(this.value, (CamDevice.PreviewStateCallback) cb);
                return;
            case 4:
                CamDeviceRecCaptureCallback.invokeSequenceCompleted(this.value, (CamDevice.RecordStateCallback) cb);
                return;
            // Kind 5 and any unlisted value both reach invokeSequenceAborted.
            default:
                CamDeviceRecCaptureCallback.invokeSequenceAborted(this.value, (CamDevice.RecordStateCallback) cb);
                return;
        }
    }
}
