/*
 * Holds a burst record capture callback and one CaptureResult, and delivers that result to each
 * RecordStateCallback passed to accept. Which static dispatch method is used depends on kind.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

public final class CaptureResultStateConsumer implements Consumer {
    public final int kind;
    public final CaptureResult result;
    public final CamDeviceBurstPicRecordCaptureCallback callback;

    public CaptureResultStateConsumer(CamDeviceBurstPicRecordCaptureCallback cb, CaptureResult result, int kind) {
        this.kind = kind;
        this.callback = cb;
        this.result = result;
    }

    @Override // java.util.function.Consumer
    public void accept(Object stateCallback) {
        // Kind 0 calls dispatchProgressedResultToRecord and any other kind calls
        // dispatchProgressedResult. Both get the same three arguments, and the accepted object
        // must be a RecordStateCallback in either case.
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicRecordCaptureCallback.dispatchProgressedResultToRecord(
                        this.callback, this.result, (CamDevice.RecordStateCallback) stateCallback);
                return;
            default:
                CamDeviceBurstPicRecordCaptureCallback.dispatchProgressedResult(
                        this.callback, this.result, (CamDevice.RecordStateCallback) stateCallback);
                return;
        }
    }
}
