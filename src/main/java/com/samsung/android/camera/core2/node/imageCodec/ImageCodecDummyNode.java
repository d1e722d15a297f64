/*
 * Stands in for an ImageCodec node: it accepts deinitialize and setCompressConfiguration calls but
 * only logs through printDummyMethodCallingMessage, so callers can hold an ImageCodecNodeBase
 * without a working codec.
 */
package com.samsung.android.camera.core2.node.imageCodec;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.util.CLog;

public class ImageCodecDummyNode extends ImageCodecNodeBase {

    private static final CLog.Tag IMAGE_CODEC_DUMMY_TAG = new CLog.Tag("ImageCodecDummyNode");

    @SuppressLint("WrongConstant") // dummy NodeId
    public ImageCodecDummyNode() {
        // Passes -1 as the node id and false as isNecessary to the base.
        super(-1, IMAGE_CODEC_DUMMY_TAG, false);
    }

    @Override
    public void deinitialize() {
        printDummyMethodCallingMessage("deinitialize");
        // dummy
    }

    @Override
    public void setCompressConfiguration(CompressConfiguration compressConfiguration) {
        printDummyMethodCallingMessage("setCompressConfiguration");
        // dummy
    }
}
