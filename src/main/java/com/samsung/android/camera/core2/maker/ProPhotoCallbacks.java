/*
 * Implements data and error callbacks for three node interfaces on ProPhotoMaker. The kind splits
 * events between a capture path and an output path.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class ProPhotoCallbacks
        implements Node.OutputPort.PortDataCallback, DngManageNode.NodeCallback, WatermarkNode.NodeCallback {
    /**
     * onDataReceived treats 0 as capture and everything else as output, while onError treats 1 as
     * output and everything else as capture. Kinds 0 and 1 therefore send data and errors down the
     * same path.
     */
    public final int kind;
    public final ProPhotoMaker val$maker;

    public ProPhotoCallbacks(ProPhotoMaker proPhotoMaker, int i) {
        this.kind = i;
        this.val$maker = proPhotoMaker;
    }

    @Override
    public final void onDataReceived(Object obj, ExtraBundle extraBundle) {
        // Kind 0 goes to the capture image handler; kind 1 and any other value go to the output
        // image handler.
        switch (this.kind) {
            case 0:
                ProPhotoMaker.onCaptureImageReceived(this.val$maker, (ImageBuffer) obj, extraBundle);
                return;
            default:
                ProPhotoMaker.onOutputImageReceived(this.val$maker, (ImageBuffer) obj, extraBundle);
                return;
        }
    }

    @Override
    public final void onError() {
        // Kind 1 reports output errors; kind 0 and any other value report capture errors. For
        // example, kind 2 would deliver data to the output handler but errors to the capture
        // handler.
        switch (this.kind) {
            case 1:
                ProPhotoMaker.onOutputError(this.val$maker);
                return;
            default:
                ProPhotoMaker.onCaptureError(this.val$maker);
                return;
        }
    }
}
