/*
 * Forwards one object to one of nine static AutoPhotoMaker operations, each bound to the maker
 * captured at construction. Only the QR preview branch casts the argument, to SaivQRCodeNode, so a
 * wrong argument type fails there with ClassCastException. The other eight branches accept any
 * object and leave type checks to the callee.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;

import java.util.function.Consumer;

public final class AutoPhotoEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final AutoPhotoMaker maker;

    public AutoPhotoEventConsumer(AutoPhotoMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        AutoPhotoMaker maker = this.maker;
        switch (type) {
            case 0:
                // A null argument passes this cast unchanged; any other non-SaivQRCodeNode object
                // throws.
                AutoPhotoMaker.enableQRPreviewDetection(maker, (SaivQRCodeNode) object);
                return;
            case 1:
                AutoPhotoMaker.configureNode(maker, object);
                return;
            case 2:
                AutoPhotoMaker.prepareNode(maker, object);
                return;
            case 3:
                AutoPhotoMaker.updateNode(maker, object);
                return;
            case 4:
                AutoPhotoMaker.refreshNode(maker, object);
                return;
            case 5:
                AutoPhotoMaker.initializeNode(maker, object);
                return;
            case 6:
                AutoPhotoMaker.connectNode(maker, object);
                return;
            case 7:
                AutoPhotoMaker.resetNode(maker, object);
                return;
            // Type 8 and any value outside 0 to 7 release the node.
            default:
                AutoPhotoMaker.releaseNode(maker, object);
                return;
        }
    }
}
