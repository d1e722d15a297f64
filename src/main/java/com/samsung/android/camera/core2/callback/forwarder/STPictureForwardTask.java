/*
 * Runnable that passes a state and the device to one of three static dispatch methods of
 * STPictureCallbackForwarder, chosen by mode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class STPictureForwardTask implements Runnable {

    public final STPictureCallbackForwarder forwarder;
    public final int state;
    public final CamDevice device;

    public final int mode;

    /**
     * Fields are fixed here and only read by run, so the task can be run later on any thread.
     */
    public STPictureForwardTask(STPictureCallbackForwarder forwarder, int state, CamDevice device, int mode) {
        this.forwarder = forwarder;
        this.state = state;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 dispatches started and 1 completed; any other value, e.g. 2 or -1, goes to
        // dispatchSTPictureFailed.
        switch (this.mode) {
            case 0:
                STPictureCallbackForwarder.dispatchSTPictureStarted(this.forwarder, this.state, this.device);
                return;
            case 1:
                STPictureCallbackForwarder.dispatchSTPictureCompleted(this.forwarder, this.state, this.device);
                return;
            default:
                STPictureCallbackForwarder.dispatchSTPictureFailed(this.forwarder, this.state, this.device);
                return;
        }
    }

}
