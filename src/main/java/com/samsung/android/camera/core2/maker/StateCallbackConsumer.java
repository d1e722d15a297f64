/*
 * Delivers an int-valued state event and its CamDevice to a callback through one of eleven static
 * handlers. These cover QR code errors for four photo makers, a facial attribute event, preview
 * start and stop for photo and video makers, and record start and stop. The object given to accept
 * is cast to the callback interface its branch expects, so type must match the callback kind.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;

import java.util.function.Consumer;

public final class StateCallbackConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final int value;
    public final CamDevice camDevice;

    /**
     * Argument order is value, type, camDevice, which differs from field order. Swapping value and
     * type still compiles but routes to the wrong handler.
     */
    public StateCallbackConsumer(int value, int type, CamDevice camDevice) {
        this.type = type;
        this.value = value;
        this.camDevice = camDevice;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        int value = this.value;
        CamDevice camDevice = this.camDevice;
        switch (type) {
            case 0:
                AiHighResPhotoMaker$1.handleQrCodeError(value, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 1:
                ArPhotoMaker$4.handleFacialAttribute(value, camDevice, (FacialAttributeEventCallback) object);
                return;
            case 2:
                AutoBeautyPhotoMaker$5.handleQrCodeError(value, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 3:
                AutoPhotoMaker$3.handleQrCodeError(value, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            case 4:
                BeautyPhotoMaker$6.handleQrCodeError(value, camDevice, (QRCodeDetectionEventCallback) object);
                return;
            // Types 5 and 6 serve photo makers and types 7 and 8 serve video makers, each pair
            // ordered start then stop.
            case 5:
                PhotoMakerBase$7.notifyPreviewStarted(value, camDevice, (PreviewStateCallback) object);
                return;
            case 6:
                PhotoMakerBase$7.notifyPreviewStopped(value, camDevice, (PreviewStateCallback) object);
                return;
            case 7:
                VideoMakerBase$4.notifyPreviewStarted(value, camDevice, (PreviewStateCallback) object);
                return;
            case 8:
                VideoMakerBase$4.notifyPreviewStopped(value, camDevice, (PreviewStateCallback) object);
                return;
            case 9:
                VideoMakerBase$5.notifyRecordStarted(value, camDevice, (RecordStateCallback) object);
                return;
            // Type 10 and every value outside 0 to 9 report a record stop.
            default:
                VideoMakerBase$5.notifyRecordStopped(value, camDevice, (RecordStateCallback) object);
                return;
        }
    }
}
