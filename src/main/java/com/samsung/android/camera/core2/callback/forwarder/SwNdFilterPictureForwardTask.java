/*
 * Runnable that passes an index, a boxed timestamp and the device to the capture-available or
 * shutter method of SwNdFilterPictureCallbackForwarder, chosen by mode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class SwNdFilterPictureForwardTask implements Runnable {

    public final SwNdFilterPictureCallbackForwarder forwarder;
    public final int index;
    /**
     * Passed on as the boxed Long it was given, so a null here reaches the forwarder as null.
     */
    public final Long timestamp;
    public final CamDevice device;

    public final int mode;

    /**
     * Fields are fixed here and only read by run, so the task can be run later on any thread.
     */
    public SwNdFilterPictureForwardTask(SwNdFilterPictureCallbackForwarder forwarder, int index, Long timestamp, CamDevice device, int mode) {
        this.forwarder = forwarder;
        this.index = index;
        this.timestamp = timestamp;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SwNdFilterPictureCallbackForwarder.invokeCaptureAvailable(this.forwarder, this.index, this.timestamp, this.device);
                return;
            // Only mode 0 means capture available. Every other value dispatches the shutter.
            default:
                SwNdFilterPictureCallbackForwarder.invokeShutter(this.forwarder, this.index, this.timestamp, this.device);
                return;
        }
    }

}
