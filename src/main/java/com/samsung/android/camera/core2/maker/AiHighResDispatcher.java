/*
 * Turns one AiHighResPhotoMaker into a Consumer. Each call to accept sends the maker and the
 * accepted object to one of five static maker operations on QR code detection. The kind fixed at
 * construction picks the operation, so a given instance always performs the same one.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;

import java.util.function.Consumer;

public final class AiHighResDispatcher implements Consumer {
    public final AiHighResPhotoMaker maker;
    // selects which maker action is applied to the accepted object
    public final int kind;

    public AiHighResDispatcher(AiHighResPhotoMaker maker, int kind) {
        this.kind = kind;
        this.maker = maker;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        AiHighResPhotoMaker aiHighResPhotoMaker = this.maker;
        // Kinds 0 to 3 each map to one operation. Any other value, negative ones included, falls
        // to setQrDetectionMode, so an unexpected kind sets the mode instead of failing.
        switch (kind) {
            case 0:
                // Only this branch casts its argument, so anything other than a SaivQRCodeNode
                // throws ClassCastException here. The other branches pass the object on untyped.
                AiHighResPhotoMaker.enableQrPreviewDetection(aiHighResPhotoMaker, (SaivQRCodeNode) obj);
                return;
            case 1:
                AiHighResPhotoMaker.setCroppedQrImgCbEnable(aiHighResPhotoMaker, obj);
                return;
            case 2:
                AiHighResPhotoMaker.initializeQrNode(aiHighResPhotoMaker, obj);
                return;
            case 3:
                AiHighResPhotoMaker.setQrDetectionInterval(aiHighResPhotoMaker, obj);
                return;
            default:
                AiHighResPhotoMaker.setQrDetectionMode(aiHighResPhotoMaker, obj);
                return;
        }
    }
}
