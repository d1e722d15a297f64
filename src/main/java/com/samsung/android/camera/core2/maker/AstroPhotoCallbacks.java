/*
 * Routes DNG node events to the AstroPhotoMaker held in the field. One object serves as both the
 * DngManageNode callback and the output-port data callback, so received images and errors both
 * reach the maker's static handlers, with the maker passed first.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class AstroPhotoCallbacks
        implements DngManageNode.NodeCallback, Node.OutputPort.PortDataCallback {
    public final AstroPhotoMaker maker;

    public AstroPhotoCallbacks(AstroPhotoMaker astroPhotoMaker) {
        this.maker = astroPhotoMaker;
    }

    @Override
    public final void onDataReceived(Object obj, ExtraBundle extraBundle) {
        // The payload is cast to ImageBuffer here, so any other non-null type throws
        // ClassCastException before the maker sees it.
        AstroPhotoMaker.onDngDataReceived(this.maker, (ImageBuffer) obj, extraBundle);
    }

    @Override
    public final void onError() {
        AstroPhotoMaker.onDngError(this.maker);
    }
}
