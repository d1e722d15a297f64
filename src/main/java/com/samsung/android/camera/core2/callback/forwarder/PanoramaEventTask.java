/*
 * Defers a panorama event carrying an integer code, which run() reports to
 * PanoramaEventCallbackForwarder as an error, stitching progress or a direction change.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PanoramaEventTask implements Runnable {
    public final PanoramaEventCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * The event code comes first and the opcode second, and both are plain ints, so swapping them
     * still compiles. For example, new PanoramaEventTask(5, 1, device, forwarder) reports
     * stitching progress with code 5.
     */
    public PanoramaEventTask(int eventCode, int opcode, CamDevice camDevice,
            PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        this.opcode = opcode;
        this.forwarder = panoramaEventCallbackForwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        PanoramaEventCallbackForwarder panoramaEventCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // 0 is an error, 1 is stitching progress, and any other value is a direction change. The
        // dispatch methods take the forwarder as their last argument.
        switch (opcode) {
            case 0:
                PanoramaEventCallbackForwarder.dispatchError(eventCode, camDevice, panoramaEventCallbackForwarder);
                return;
            case 1:
                PanoramaEventCallbackForwarder.dispatchProgressStitching(eventCode, camDevice, panoramaEventCallbackForwarder);
                return;
            default:
                PanoramaEventCallbackForwarder.dispatchDirectionChanged(eventCode, camDevice, panoramaEventCallbackForwarder);
                return;
        }
    }
}
