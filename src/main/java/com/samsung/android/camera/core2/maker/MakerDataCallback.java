/*
 * Acts as an output-port data callback for two makers. Each received image buffer and its extra
 * bundle go to the handler chosen by kind.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class MakerDataCallback implements Node.OutputPort.PortDataCallback {
    public final int kind;
    /**
     * Held as the shared base type; on each call the kind decides which concrete class it is cast
     * to.
     */
    public final MakerBase val$maker;

    public MakerDataCallback(MakerBase makerBase, int i) {
        this.kind = i;
        this.val$maker = makerBase;
    }

    @Override
    public final void onDataReceived(Object obj, ExtraBundle extraBundle) {
        // Kind 0 requires a BeautyVideoMaker, and any other kind requires a
        // SaliencyFoodPhotoMaker. Otherwise the cast fails on the first delivered image.
        switch (this.kind) {
            case 0:
                BeautyVideoMaker.onImageDataReceived((BeautyVideoMaker) this.val$maker, (ImageBuffer) obj, extraBundle);
                return;
            default:
                SaliencyFoodPhotoMaker.onImageDataReceived((SaliencyFoodPhotoMaker) this.val$maker, (ImageBuffer) obj, extraBundle);
                return;
        }
    }
}
