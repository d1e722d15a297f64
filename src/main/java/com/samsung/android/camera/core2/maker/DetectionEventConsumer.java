/*
 * Delivers a detection result to an event callback through one of five static handlers: four QR
 * code handlers on different photo makers and one human-tracking handler on ArPhotoMaker$5. The
 * three payload fields are stored loosely typed and reinterpreted per branch. The constructor
 * arguments must therefore follow the shape the chosen type expects.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;

import java.io.Serializable;
import java.util.function.Consumer;

public final class DetectionEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    /**
     * Holds a String for the QR branches (types 0 to 3) and a byte array for human tracking. Both
     * satisfy Serializable, which is why the field uses that type.
     */
    public final Serializable result;
    /**
     * Holds an int array for the QR branches and a Rect array for human tracking. Extra likewise
     * holds a Bitmap for QR and a Rect array for tracking, and a mismatch throws
     * ClassCastException in accept.
     */
    public final Object bounds;
    public final Object extra;
    public final CamDevice camDevice;

    public DetectionEventConsumer(Serializable result, Object bounds, Object extra, CamDevice camDevice, int type) {
        this.type = type;
        this.result = result;
        this.bounds = bounds;
        this.extra = extra;
        this.camDevice = camDevice;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        CamDevice camDevice = this.camDevice;
        Object extra = this.extra;
        Object bounds = this.bounds;
        Serializable result = this.result;
        switch (type) {
            case 0:
                AiHighResPhotoMaker$1.handleQrCodeDetection((String) result, (int[]) bounds, (Bitmap) extra, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 1:
                AutoBeautyPhotoMaker$5.handleQrCodeDetection((String) result, (int[]) bounds, (Bitmap) extra, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 2:
                AutoPhotoMaker$3.handleQrCodeDetection((String) result, (int[]) bounds, (Bitmap) extra, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 3:
                BeautyPhotoMaker$6.handleQrCodeDetection((String) result, (int[]) bounds, (Bitmap) extra, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            default:
                ArPhotoMaker$5.handleHumanTracking((byte[]) result, (Rect[]) bounds, (Rect[]) extra, camDevice, (HumanTrackingEventCallback) object);
                return;
        }
    }
}
