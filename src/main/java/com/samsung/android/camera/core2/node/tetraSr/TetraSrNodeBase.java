/*
 * Shared base for Tetra SR multi-frame nodes. It turns off picture dumps. It asks for a
 * TetraSrNodeBaseCaptureMetadata built from the capture result repository of the incoming
 * metadata. It defines the callback that nodes use to report progress and errors for a capture.
 */
package com.samsung.android.camera.core2.node.tetraSr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.TetraSrNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class TetraSrNodeBase extends MultiFrameNodeBase {
    public TetraSrNodeBase(int nodeType, CLog.Tag nodeTag, boolean needNativeObject) {
        super(nodeType, nodeTag, needNativeObject);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        return new TetraSrNodeBaseCaptureMetadata(captureMetadata
                .getCaptureResultRepository());
    }

    /**
     * Each callback method receives an ExtraBundle identifying the capture. In SecTetraSrNode,
     * progress carries the latest frame's bundle and errors carry the bundle of the failing frame.
     */
    public interface NodeCallback {


        void onProgress(ExtraBundle bundle, int progress);


        void onError(ExtraBundle bundle);
    }
}
