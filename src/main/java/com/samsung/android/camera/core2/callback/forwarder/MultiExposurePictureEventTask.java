/*
 * Defers a multi-exposure capture event, an event code plus device, until run() passes it to
 * MultiExposurePictureCallbackForwarder as an error, a burst completion or a burst start.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class MultiExposurePictureEventTask implements Runnable {
    public final MultiExposurePictureCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public MultiExposurePictureEventTask(MultiExposurePictureCallbackForwarder forwarder, int eventCode,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // 0 is an error and 1 is burst completed; every other value means burst started. The AGIF
        // task uses the opposite mapping for its started and completed opcodes, so these numbers
        // are specific to this class.
        switch (opcode) {
            case 0:
                MultiExposurePictureCallbackForwarder.dispatchError(multiExposurePictureCallbackForwarder, eventCode, camDevice);
                return;
            case 1:
                MultiExposurePictureCallbackForwarder.dispatchBurstPictureCompleted(multiExposurePictureCallbackForwarder, eventCode, camDevice);
                return;
            default:
                MultiExposurePictureCallbackForwarder.dispatchBurstPictureStarted(multiExposurePictureCallbackForwarder, eventCode, camDevice);
                return;
        }
    }
}
