package com.samsung.android.camera.core2.node.aiClearZoom;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.AiClearZoomNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * This is AiClearZoomNodeBase class.
 */

public abstract class AiClearZoomNodeBase extends MultiFrameNodeBase {
    public AiClearZoomNodeBase(int id,
                               CLog.Tag name,
                               boolean isSafeToRun) {
        super(id, name, isSafeToRun);
    }

    /**
     * This is NodeCallback internal interface.
     */
    public interface NodeCallback {
        /**
         * This method is called back when an error occurs.
         */
        void onError(ExtraBundle extraBundle);

        /**
         * This method is called back to inform the execution result during an operation.
         */
        void onProgress(ExtraBundle extraBundle, int progress);
    }

    @Override
    public boolean needPictureDump() {
        // AI clear zoom nodes never ask for a picture dump.
        return false;
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata representingMetadata) {
        // The metadata wraps the capture result repository of the representing metadata, so
        // representingMetadata must not be null.
        return new AiClearZoomNodeBaseCaptureMetadata(representingMetadata.getCaptureResultRepository());
    }
}
