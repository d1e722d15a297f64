/*
 * Defers a panorama notice whose only payload is the device. run() calls dispatchCaptured,
 * dispatchMoveSlowly or dispatchCapturedMaxFrames on PanoramaEventCallbackForwarder, chosen by the
 * opcode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PanoramaStateTask implements Runnable {
    public final PanoramaEventCallbackForwarder forwarder;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * The opcode is the first constructor argument here, unlike the tasks whose opcode comes last.
     */
    public PanoramaStateTask(int opcode, CamDevice camDevice,
            PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        this.opcode = opcode;
        this.forwarder = panoramaEventCallbackForwarder;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        CamDevice camDevice = this.camDevice;
        PanoramaEventCallbackForwarder panoramaEventCallbackForwarder = this.forwarder;
        // Only 0 and 1 are named explicitly. Every other value, negative ones included, is
        // dispatched as captured max frames.
        switch (opcode) {
            case 0:
                PanoramaEventCallbackForwarder.dispatchCaptured(panoramaEventCallbackForwarder, camDevice);
                return;
            case 1:
                PanoramaEventCallbackForwarder.dispatchMoveSlowly(panoramaEventCallbackForwarder, camDevice);
                return;
            default:
                PanoramaEventCallbackForwarder.dispatchCapturedMaxFrames(panoramaEventCallbackForwarder, camDevice);
                return;
        }
    }
}
