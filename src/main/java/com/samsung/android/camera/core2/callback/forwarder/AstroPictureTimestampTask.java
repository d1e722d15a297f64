/*
 * Defers an astro capture timing event. An event code, a boxed nanosecond timestamp and the device
 * are stored and later given to AstroPictureCallbackForwarder as either capture available or
 * shutter.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class AstroPictureTimestampTask implements Runnable {
    public final AstroPictureCallbackForwarder forwarder;
    public final int eventCode;
    public final Long timestampNs;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * Parameter order is forwarder, event code, timestamp, device, opcode. The two ints can be
     * swapped without a compiler error.
     */
    public AstroPictureTimestampTask(AstroPictureCallbackForwarder forwarder, int eventCode,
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
        AstroPictureCallbackForwarder astroPictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        Long timestampNs = this.timestampNs;
        // Opcode 0 means capture available. Every other value is treated as the shutter, so the
        // event code and timestamp go to invokeShutter.
        switch (opcode) {
            case 0:
                AstroPictureCallbackForwarder.invokeCaptureAvailable(astroPictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
            default:
                AstroPictureCallbackForwarder.invokeShutter(astroPictureCallbackForwarder, eventCode, timestampNs, camDevice);
                return;
        }
    }
}
