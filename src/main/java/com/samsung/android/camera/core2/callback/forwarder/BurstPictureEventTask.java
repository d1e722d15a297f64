/*
 * Defers a burst picture event until run(), which passes the event code and device to
 * BurstPictureCallbackForwarder as either burst completed or burst started.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class BurstPictureEventTask implements Runnable {
    public final BurstPictureCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public BurstPictureEventTask(BurstPictureCallbackForwarder forwarder, int eventCode,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public void run() {
        int opcode = this.opcode;
        BurstPictureCallbackForwarder burstPictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // Here 0 means completed and every other value means started. The AGIF and multi-exposure
        // tasks map their opcodes differently, so opcode values are not interchangeable between
        // these task classes.
        switch (opcode) {
            case 0:
                BurstPictureCallbackForwarder.dispatchBurstPictureCompleted(burstPictureCallbackForwarder, eventCode, camDevice);
                return;
            default:
                BurstPictureCallbackForwarder.dispatchBurstPictureStarted(burstPictureCallbackForwarder, eventCode, camDevice);
                return;
        }
    }
}
