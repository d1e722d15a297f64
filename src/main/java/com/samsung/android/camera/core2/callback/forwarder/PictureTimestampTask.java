/*
 * Defers a capture timing event for the normal picture path. It stores the event code, a boxed
 * nanosecond timestamp and the device, then reports them to PictureCallbackForwarder as capture
 * available or shutter.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PictureTimestampTask implements Runnable {
    public final PictureCallbackForwarder forwarder;
    public final int eventCode;
    public final Long timestampNs;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * The opcode comes last here, after the timestamp and device.
     */
    public PictureTimestampTask(PictureCallbackForwarder pictureCallbackForwarder, int eventCode,
            Long timestampNs, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = pictureCallbackForwarder;
        this.eventCode = eventCode;
        this.timestampNs = timestampNs;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        int eventCode = this.eventCode;
        PictureCallbackForwarder pictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        Long timestampNs = this.timestampNs;
        // Only 0 means capture available. Every other value, such as 1 or 2, goes to
        // dispatchShutter with the same event code and timestamp.
        switch (opcode) {
            case 0:
                PictureCallbackForwarder.dispatchCaptureAvailable(pictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
            default:
                PictureCallbackForwarder.dispatchShutter(pictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
        }
    }
}
