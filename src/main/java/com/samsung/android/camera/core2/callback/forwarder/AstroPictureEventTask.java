/*
 * Defers an astro capture event, an integer code plus device, until run() passes it to
 * AstroPictureCallbackForwarder as either a progress report or an error.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class AstroPictureEventTask implements Runnable {
    public final AstroPictureCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public AstroPictureEventTask(AstroPictureCallbackForwarder forwarder, int eventCode,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        AstroPictureCallbackForwarder astroPictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // Only opcode 0 is progress. Any other value, for example 1 or -1, is dispatched as an
        // error, so a wrong opcode surfaces as an error callback carrying the same event code.
        switch (opcode) {
            case 0:
                AstroPictureCallbackForwarder.invokeProgress(astroPictureCallbackForwarder, eventCode, camDevice);
                return;
            default:
                AstroPictureCallbackForwarder.invokeError(astroPictureCallbackForwarder, eventCode, camDevice);
                return;
        }
    }
}
