/*
 * Returns the result of one static, no-argument CamDeviceHandlerManager method, chosen only by
 * kind. The class holds no other state. Kinds 0 to 8 cover the three AfterStop variants for
 * shutter, capture callback and thumbnail. Kinds 9 to 12 call the plain methods. Kinds 13 and
 * above call nullSendPictureHandlerAfterStop.
 */
package com.samsung.android.camera.core2.device;

import java.util.function.Supplier;

public final class HandlerManagerSupplier implements Supplier {
    public final int kind;

    public HandlerManagerSupplier(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Supplier
    public Object get() {
        // Several kinds lead to the same method, so different kinds can give the same result. For
        // example, kinds 0, 1 and 2 all call nullSendShutterHandlerAfterStop. Any kind above 14,
        // and any negative kind, falls to the default and acts like kinds 13 and 14.
        switch (this.kind) {
            case 0:
                return CamDeviceHandlerManager.nullSendShutterHandlerAfterStop();
            case 1:
                return CamDeviceHandlerManager.nullSendShutterHandlerAfterStop();
            case 2:
                return CamDeviceHandlerManager.nullSendShutterHandlerAfterStop();
            case 3:
                return CamDeviceHandlerManager.nullCaptureCallbackHandlerAfterStop();
            case 4:
                return CamDeviceHandlerManager.nullCaptureCallbackHandlerAfterStop();
            case 5:
                return CamDeviceHandlerManager.nullCaptureCallbackHandlerAfterStop();
            case 6:
                return CamDeviceHandlerManager.nullSendThumbnailHandlerAfterStop();
            case 7:
                return CamDeviceHandlerManager.nullSendThumbnailHandlerAfterStop();
            case 8:
                return CamDeviceHandlerManager.nullSendThumbnailHandlerAfterStop();
            case 9:
                // Kinds 9 to 12 are the only ones that call the methods without the AfterStop
                // suffix.
                return CamDeviceHandlerManager.nullSendThumbnailHandler();
            case 10:
                return CamDeviceHandlerManager.nullSendShutterHandler();
            case 11:
                return CamDeviceHandlerManager.nullCaptureCallbackHandler();
            case 12:
                return CamDeviceHandlerManager.nullSendPictureHandler();
            case 13:
                return CamDeviceHandlerManager.nullSendPictureHandlerAfterStop();
            case 14:
                return CamDeviceHandlerManager.nullSendPictureHandlerAfterStop();
            default:
                return CamDeviceHandlerManager.nullSendPictureHandlerAfterStop();
        }
    }
}
