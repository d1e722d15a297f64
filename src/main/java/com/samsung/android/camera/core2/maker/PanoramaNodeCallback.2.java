package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.util.ImageFile;

/**
 * Routes node output back to a PanoramaPhotoMaker. Received data must be an ImageFile, or the cast
 * throws. onError reports a picture error to the same maker.
 */
public final class PanoramaNodeCallback implements WatermarkNode.NodeCallback, Node.OutputPort.PortDataCallback {
    public final PanoramaPhotoMaker maker;

    public PanoramaNodeCallback(PanoramaPhotoMaker maker) {
        this.maker = maker;
    }

    @Override
    public final void onDataReceived(Object object, ExtraBundle extraBundle) {
        PanoramaPhotoMaker.onOutputPictureReceived(maker, (ImageFile) object, extraBundle);
    }

    @Override
    public final void onError() {
        PanoramaPhotoMaker.notifyPictureError(maker);
    }
}
