/*
 * Defers delivery of a byte array from panorama capture. run() passes it, with the device, to
 * PanoramaEventCallbackForwarder as live preview data or as UI image data.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PanoramaEventBytesTask implements Runnable {
    public final PanoramaEventCallbackForwarder forwarder;
    /**
     * The array reference is stored, not copied, so writes to it before run() executes change what
     * the forwarder receives.
     */
    public final byte[] data;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public PanoramaEventBytesTask(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, byte[] data,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = panoramaEventCallbackForwarder;
        this.data = data;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        PanoramaEventCallbackForwarder panoramaEventCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        byte[] data = this.data;
        // Only 0 selects live preview data; every other opcode is treated as UI image data.
        switch (opcode) {
            case 0:
                PanoramaEventCallbackForwarder.dispatchLivePreviewData(panoramaEventCallbackForwarder, data, camDevice);
                return;
            default:
                PanoramaEventCallbackForwarder.dispatchUIImageData(panoramaEventCallbackForwarder, data, camDevice);
                return;
        }
    }
}
