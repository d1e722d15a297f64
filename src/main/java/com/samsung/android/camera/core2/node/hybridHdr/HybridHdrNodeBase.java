/*
 * Abstract base for a multi-frame node that turns off picture dumps and asks for its own
 * capture-metadata type; subclasses do the frame processing, and NodeCallback carries error and
 * progress reports, each with an ExtraBundle.
 */
package com.samsung.android.camera.core2.node.hybridHdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.HybridHdrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class HybridHdrNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);

        void onProgress(ExtraBundle extraBundle, int i);
    }

    public HybridHdrNodeBase(int subId, CLog.Tag tag, boolean isActiveNode) {
        super(subId, tag, isActiveNode);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        // Only the given metadata's capture result repository is passed on; nothing else from
        // captureMetadata reaches the new object.
        return new HybridHdrNodeBaseCaptureMetadata(captureMetadata.getCaptureResultRepository());
    }
}
