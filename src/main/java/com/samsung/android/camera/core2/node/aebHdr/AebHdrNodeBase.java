/*
 * Common base for AebHdr multi-frame nodes. It forwards the id, tag and source flag to
 * MultiFrameNodeBase. It gives the merged frame a new AebHdrNodeBaseCaptureMetadata built from the
 * incoming metadata's capture result repository, and it turns off picture dumps. NodeCallback lets
 * subclasses report progress and errors against a capture's bundle.
 */
package com.samsung.android.camera.core2.node.aebHdr;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.AebHdrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AebHdrNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onProgress(@NonNull ExtraBundle bundle, int progress);

        void onError(@NonNull ExtraBundle bundle);
    }

    public AebHdrNodeBase(int nodeId, CLog.Tag nodeTag, boolean isSourceNode) {
        super(nodeId, nodeTag, isSourceNode);
    }

    /**
     * get CaptureMetadata that will be represent this multi frame.
     */
    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata metadata) {
        return new AebHdrNodeBaseCaptureMetadata(metadata.getCaptureResultRepository());
    }

    // AebHdrNode doesn't need to dump original picture.
    @Override
    public boolean needPictureDump() {
        return false;
    }
}
