/*
 * Holds one PictureRequestInfo and timestamp and applies them to each PictureData passed to
 * accept. It uses a burst record helper or a multi-picture helper, depending on kind.
 */
package com.samsung.android.camera.core2.device;

import java.util.function.Consumer;

public final class PictureDataConsumer implements Consumer {
    public final int kind;
    public final CamDeviceUtils.PictureRequestInfo info;
    public final long timestamp;

    public PictureDataConsumer(CamDeviceUtils.PictureRequestInfo info, long timestamp, int kind) {
        this.kind = kind;
        this.info = info;
        this.timestamp = timestamp;
    }

    @Override // java.util.function.Consumer
    public void accept(Object pictureData) {
        // Both branches pass the same arguments in the same order: info, timestamp, then the data.
        // Kind 0 calls applyRequestInfo and any other kind calls setPictureRequestInfo.
        switch (this.kind) {
            case 0:
                CamDeviceBurstPicRecordCaptureCallback.applyRequestInfo(this.info, this.timestamp, (CamDeviceUtils.PictureData) pictureData);
                return;
            default:
                CamDeviceMultiPicCaptureCallback.setPictureRequestInfo(this.info, this.timestamp, (CamDeviceUtils.PictureData) pictureData);
                return;
        }
    }
}
