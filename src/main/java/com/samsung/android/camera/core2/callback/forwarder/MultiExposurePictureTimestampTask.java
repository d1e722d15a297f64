/*
 * Defers a multi-exposure capture timing event. It stores the event code, a boxed nanosecond
 * timestamp and the device, and later reports them to MultiExposurePictureCallbackForwarder as
 * capture available or shutter.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class MultiExposurePictureTimestampTask implements Runnable {
    public final MultiExposurePictureCallbackForwarder forwarder;
    public final int eventCode;
    /**
     * Held as a boxed Long and forwarded as that same reference.
     */
    public final Long timestampNs;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public MultiExposurePictureTimestampTask(MultiExposurePictureCallbackForwarder forwarder, int eventCode,
            Long timestampNs, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.eventCode = eventCode;
        this.timestampNs = timestampNs;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        int eventCode = this.eventCode;
        MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        Long timestampNs = this.timestampNs;
        // Opcode 0 is capture available. Any other value is dispatched as the shutter with the
        // same event code and timestamp, so a stray 2 behaves exactly like 1.
        switch (opcode) {
            case 0:
                MultiExposurePictureCallbackForwarder.dispatchCaptureAvailable(multiExposurePictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
            default:
                MultiExposurePictureCallbackForwarder.dispatchShutter(multiExposurePictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
        }
    }
}
