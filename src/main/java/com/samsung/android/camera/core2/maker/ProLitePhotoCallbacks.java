/*
 * Connects a watermark node and an output port to ProLitePhotoMaker. Received image buffers and
 * error signals are forwarded to the maker's static watermark handlers, with the held maker passed
 * first.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class ProLitePhotoCallbacks
        implements Node.OutputPort.PortDataCallback, WatermarkNode.NodeCallback {
    public final ProLitePhotoMaker maker;

    public ProLitePhotoCallbacks(ProLitePhotoMaker proLitePhotoMaker) {
        this.maker = proLitePhotoMaker;
    }

    @Override
    public final void onDataReceived(Object obj, ExtraBundle extraBundle) {
        // The cast to ImageBuffer happens here, so a different non-null payload type fails before
        // reaching the maker.
        ProLitePhotoMaker.onWatermarkDataReceived(this.maker, (ImageBuffer) obj, extraBundle);
    }

    @Override
    public final void onError() {
        ProLitePhotoMaker.onWatermarkError(this.maker);
    }
}
