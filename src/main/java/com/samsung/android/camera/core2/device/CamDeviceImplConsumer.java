/*
 * Binds a CamDeviceImpl and lets accept pass it, with the accepted object, to one of two static
 * CamDeviceImpl methods; kind fixes which one.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;

import java.util.function.Consumer;

public final class CamDeviceImplConsumer implements Consumer {
    public final int kind;
    public final CamDeviceImpl impl;

    public CamDeviceImplConsumer(CamDeviceImpl impl, int kind) {
        this.kind = kind;
        this.impl = impl;
    }

    @Override // java.util.function.Consumer
    public void accept(Object cameraCapability) {
        // Kind 0 casts the argument to a PictureRequestType and any other kind to a CamCapability,
        // so an argument of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                CamDeviceImpl.clearPictureImageReaderOf(this.impl, (CamDeviceRequestOptions.PictureRequestType) cameraCapability);
                return;
            default:
                CamDeviceImpl.updateImageReaderMaxCounts(this.impl, (CamCapability) cameraCapability);
                return;
        }
    }
}
