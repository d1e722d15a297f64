/*
 * Applies one QR-detection setting from a held target to a SaivQRCodeNode passed to accept. The
 * fixed type chooses mode, enabled state, region of interest or orientation. The target stays
 * untyped and is passed uncast to the AiHighResPhotoMaker helper.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;

import java.util.function.Consumer;

public final class AiHighResQRCodeConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final Object target;

    public AiHighResQRCodeConsumer(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                AiHighResPhotoMaker.setNodeQrDetectionMode(target, (SaivQRCodeNode) object);
                return;
            case 1:
                AiHighResPhotoMaker.setNodeQrDetectionEnabled(target, (SaivQRCodeNode) object);
                return;
            case 2:
                AiHighResPhotoMaker.setNodeQrDetectionRoi(target, (SaivQRCodeNode) object);
                return;
            // Type 3 and above, and any negative type, set the orientation.
            default:
                AiHighResPhotoMaker.setNodeQrDetectionOrientation(target, (SaivQRCodeNode) object);
                return;
        }
    }
}
