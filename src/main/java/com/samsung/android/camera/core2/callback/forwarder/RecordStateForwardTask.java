/*
 * Runnable that passes a record state and the device to one of three static dispatch methods of
 * RecordStateCallbackForwarder, chosen by mode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class RecordStateForwardTask implements Runnable {

    public final RecordStateCallbackForwarder forwarder;
    public final int state;
    public final CamDevice device;

    public final int mode;

    /**
     * Fields are fixed here and only read by run, so the task can be run later on any thread.
     */
    public RecordStateForwardTask(RecordStateCallbackForwarder forwarder, int state, CamDevice device, int mode) {
        this.forwarder = forwarder;
        this.state = state;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 dispatches started and 1 stopped; any other value, e.g. 5, goes to
        // dispatchRecordFailed.
        switch (this.mode) {
            case 0:
                RecordStateCallbackForwarder.dispatchRecordStarted(this.forwarder, this.state, this.device);
                return;
            case 1:
                RecordStateCallbackForwarder.dispatchRecordStopped(this.forwarder, this.state, this.device);
                return;
            default:
                RecordStateCallbackForwarder.dispatchRecordFailed(this.forwarder, this.state, this.device);
                return;
        }
    }

}
