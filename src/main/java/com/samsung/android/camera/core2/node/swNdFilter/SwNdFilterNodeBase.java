package com.samsung.android.camera.core2.node.swNdFilter;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Base for nodes that collect a set number of RAW frames and merge them into one SW ND filtered
 * image.
 */
public abstract class SwNdFilterNodeBase extends MultiFrameNodeBase {
    public interface NodeCallback {
        /**
         * progress is a percentage of the frames received so far, e.g. 3 of 8 frames gives 37.
         */
        void onProgress(ExtraBundle extraBundle, int progress);
        /**
         * extraBundle is the bundle of the frame being handled when the failure occurred.
         */
        void onError(ExtraBundle extraBundle);
    }

    public SwNdFilterNodeBase(int nodeType, CLog.Tag tag, boolean useDispatchingThread) {
        super(nodeType, tag, useDispatchingThread);
    }

    /**
     * get the EV list
     *
     * @return the EV list
     */
    public abstract long[] getEVList();

    public abstract void setLatestRepeatingCaptureResult(CaptureResult captureResult);

    /**
     * process the collected input images with the SW ND filter
     *
     * @return the resulting image
     */
    public abstract ImageBuffer makeSwNdFilter();

    public abstract void reconfigure(MultiFrameInitParam param);
}
