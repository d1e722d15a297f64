/*
 * Defers one AGIF event callback. The constructor captures a forwarder, an event code, a device
 * and an opcode, and run() later passes the event code and device to one of three static invoke
 * methods on AgifEventCallbackForwarder, chosen by the opcode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class AgifEventTask implements Runnable {
    public final AgifEventCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public AgifEventTask(AgifEventCallbackForwarder forwarder, int eventCode, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public void run() {
        int opcode = this.opcode;
        AgifEventCallbackForwarder agifEventCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // Opcode 0 reports progress and 1 a burst start. Every other value, negative ones
        // included, reports burst completion, so an unknown opcode is never dropped.
        switch (opcode) {
            case 0:
                AgifEventCallbackForwarder.invokeProgress(agifEventCallbackForwarder, eventCode, camDevice);
                return;
            case 1:
                AgifEventCallbackForwarder.invokeAgifBurstPictureStarted(agifEventCallbackForwarder, eventCode, camDevice);
                return;
            default:
                AgifEventCallbackForwarder.invokeAgifBurstPictureCompleted(agifEventCallbackForwarder, eventCode, camDevice);
                return;
        }
    }
}
