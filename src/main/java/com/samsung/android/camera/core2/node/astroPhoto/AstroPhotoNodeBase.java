package com.samsung.android.camera.core2.node.astroPhoto;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Astro photo node contract: get the EV list from the latest repeating result before capture, then
 * build the merged photo with makeAstroPhoto.
 */
public abstract class AstroPhotoNodeBase extends MultiFrameNodeBase {

    public AstroPhotoNodeBase(int nodeId, CLog.Tag tag, boolean useInternalFutureExecutor) {
        super(nodeId, tag, useInternalFutureExecutor);
    }

    /**
     * Keeps the values that getEVList reads later, so it must be called before getEVList.
     */
    public abstract void setLatestRepeatingCaptureResult(CaptureResult result);

    public abstract long[] getEVList(int astroCaptureDuration);

    public abstract ImageBuffer makeAstroPhoto();

    /**
     * Applies <b>param</b> to the node.
     * @param param MultiFrameInitParam
     */
    public abstract void reconfigure(MultiFrameInitParam param);

    /**
     * Reports progress and failures for the frames fed to the node.
     */
    public interface NodeCallback {
        /**
         * Callback to update progress
         * @param extraBundle extra bundle
         * @param progress progress (from 0% to 100%)
         */
        void onProgress(ExtraBundle extraBundle, int progress);

        /**
         * Callback to notify error
         * @param extraBundle extra bundle
         */
        void onError(ExtraBundle extraBundle);
    }
}
