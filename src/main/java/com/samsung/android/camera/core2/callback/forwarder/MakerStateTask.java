/*
 * Defers a change in the maker's connection state. It stores a MakerInterface with its device and,
 * when run, reports to MakerStateCallbackForwarder that the device connected, disconnected, failed
 * to connect or became ready.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;

public final class MakerStateTask implements Runnable {
    public final MakerStateCallbackForwarder forwarder;
    public final MakerInterface makerInterface;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * Four outcomes share this one task class; the caller picks one through the final int
     * argument.
     */
    public MakerStateTask(MakerStateCallbackForwarder makerStateCallbackForwarder,
            MakerInterface makerInterface, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = makerStateCallbackForwarder;
        this.makerInterface = makerInterface;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        MakerStateCallbackForwarder makerStateCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        MakerInterface makerInterface = this.makerInterface;
        // 0 is connected, 1 disconnected and 2 connect failed. Any other value, including
        // negatives, is reported as ready, so a bad opcode arrives as a readiness signal.
        switch (opcode) {
            case 0:
                MakerStateCallbackForwarder.dispatchCamDeviceConnected(makerStateCallbackForwarder, makerInterface, camDevice);
                return;
            case 1:
                MakerStateCallbackForwarder.dispatchCamDeviceDisconnected(makerStateCallbackForwarder, makerInterface, camDevice);
                return;
            case 2:
                MakerStateCallbackForwarder.dispatchCamDeviceConnectFailed(makerStateCallbackForwarder, makerInterface, camDevice);
                return;
            default:
                MakerStateCallbackForwarder.dispatchCamDeviceReady(makerStateCallbackForwarder, makerInterface, camDevice);
                return;
        }
    }
}
