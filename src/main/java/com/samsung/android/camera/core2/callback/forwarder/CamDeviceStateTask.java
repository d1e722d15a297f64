/*
 * Defers a camera device state change until run(), which tells CamDeviceStateCallbackForwarder
 * that the device opened, disconnected or closed, according to the opcode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class CamDeviceStateTask implements Runnable {
    public final CamDevice camDevice;
    public final CamDeviceStateCallbackForwarder forwarder;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * Unlike the event tasks, this one carries no event code; the device is the only payload.
     */
    public CamDeviceStateTask(CamDeviceStateCallbackForwarder forwarder, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        CamDevice camDevice = this.camDevice;
        CamDeviceStateCallbackForwarder camDeviceStateCallbackForwarder = this.forwarder;
        // 0 is opened and 1 disconnected. Every other value reports closed, so an out-of-range
        // opcode such as 7 ends up as a close notification for the device.
        switch (opcode) {
            case 0:
                CamDeviceStateCallbackForwarder.dispatchCameraDeviceOpened(camDeviceStateCallbackForwarder, camDevice);
                return;
            case 1:
                CamDeviceStateCallbackForwarder.dispatchCameraDeviceDisconnected(camDeviceStateCallbackForwarder, camDevice);
                return;
            default:
                CamDeviceStateCallbackForwarder.dispatchCameraDeviceClosed(camDeviceStateCallbackForwarder, camDevice);
                return;
        }
    }
}
