/*
 * Holds a CamDeviceHandlerManager and, on each get, returns the result of one of four static start
 * methods applied to it.
 */
package com.samsung.android.camera.core2.device;

import java.util.function.Supplier;

public final class HandlerManagerValueSupplier implements Supplier {
    public final int kind;
    public final CamDeviceHandlerManager manager;

    public HandlerManagerValueSupplier(CamDeviceHandlerManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public Object get() {
        // Kinds 0, 1 and 2 call the capture callback, picture and thumbnail start methods. Any
        // other kind calls startSendShutterHandler. Nothing is cached, so each get calls the start
        // method again.
        switch (this.kind) {
            case 0:
                return CamDeviceHandlerManager.startCaptureCallbackHandler(this.manager);
            case 1:
                return CamDeviceHandlerManager.startSendPictureHandler(this.manager);
            case 2:
                return CamDeviceHandlerManager.startSendThumbnailHandler(this.manager);
            default:
                return CamDeviceHandlerManager.startSendShutterHandler(this.manager);
        }
    }
}
