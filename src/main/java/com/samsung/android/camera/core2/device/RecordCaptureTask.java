/*
 * Holds a burst record capture callback and an int until run, then passes both to one of three
 * static notification methods chosen by kind.
 */
package com.samsung.android.camera.core2.device;

public final class RecordCaptureTask implements Runnable {
    public final int kind;
    public final CamDeviceBurstPicRecordCaptureCallback recordCallback;
    public final int value;

    public RecordCaptureTask(CamDeviceBurstPicRecordCaptureCallback cb, int i, int kind) {
        this.kind = kind;
        this.recordCallback = cb;
        this.value = i;
    }

    @Override
    public void run() {
        // Kind 0 calls notifyBurstRequestApplied and kind 1 calls
        // notifyBurstRequestRemovedOnAbort. Any other kind calls notifyBurstRequestRemoved. The
        // value is passed unchanged in every case.
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicRecordCaptureCallback.notifyBurstRequestApplied(this.recordCallback, this.value);
                break;
            case 1:
                CamDeviceBurstPicRecordCaptureCallback.notifyBurstRequestRemovedOnAbort(this.recordCallback, this.value);
                break;
            default:
                CamDeviceBurstPicRecordCaptureCallback.notifyBurstRequestRemoved(this.recordCallback, this.value);
                break;
        }
    }
}
