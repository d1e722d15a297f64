package com.samsung.android.camera.core2.node.superResolutionRaw;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * needPictureDump always returns false, so no node built on this base asks for a picture dump.
 */
public abstract class SRRawNodeBase extends MultiFrameNodeBase {

    public SRRawNodeBase(int nodeType, CLog.Tag tag, boolean isUserExternalCaptureEnabled) {
        super(nodeType, tag, isUserExternalCaptureEnabled);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    /**
     * ArcSRRawNodeBase rejects a null callback, so its subclasses can call these methods without
     * null checks.
     */
    public interface NodeCallback {
        /**
         * Called when an error has occurred in the node.
         *
         * @param bundle {@link ExtraBundle} capture information
         */
        void onError(ExtraBundle bundle);

        /**
         * Called on progress update.
         *
         * @param bundle       {@link ExtraBundle} capture information
         * @param progressRate progress update rate
         */
        void onProgress(ExtraBundle bundle, int progressRate);
    }
}
