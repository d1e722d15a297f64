/*
 * Routes DNG node events to the held SwNdFilterPhotoMaker. One object serves as both the
 * DngManageNode callback and the output-port data callback, so images and errors reach the maker's
 * static DNG handlers.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class SwNdFilterCallbacks
        implements DngManageNode.NodeCallback, Node.OutputPort.PortDataCallback {
    public final SwNdFilterPhotoMaker maker;

    public SwNdFilterCallbacks(SwNdFilterPhotoMaker swNdFilterPhotoMaker) {
        this.maker = swNdFilterPhotoMaker;
    }

    @Override
    public final void onDataReceived(Object obj, ExtraBundle extraBundle) {
        // The payload is cast to ImageBuffer here, so any other non-null type fails before the
        // maker sees it.
        SwNdFilterPhotoMaker.onDngDataReceived(this.maker, (ImageBuffer) obj, extraBundle);
    }

    @Override
    public final void onError() {
        SwNdFilterPhotoMaker.onDngError(this.maker);
    }
}
