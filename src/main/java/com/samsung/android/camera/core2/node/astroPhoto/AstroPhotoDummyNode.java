/*
 * Stands in for an astro photo node and does no processing. Each overridden call only invokes
 * printDummyMethodCallingMessage with its own name. getEVList returns an empty array,
 * makeAstroPhoto returns null, and reconfigure does nothing.
 */
package com.samsung.android.camera.core2.node.astroPhoto;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class AstroPhotoDummyNode extends AstroPhotoNodeBase {
    private static final CLog.Tag ASTRO_PHOTO_DUMMY_TAG = new CLog.Tag(AstroPhotoDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public AstroPhotoDummyNode() {
        // The false argument is passed as useInternalFutureExecutor, so no internal future
        // executor is requested for this node.
        super(-1, ASTRO_PHOTO_DUMMY_TAG, false);
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult result) {
        printDummyMethodCallingMessage("setLatestRepeatingCaptureResult");
    }

    @Override
    public long[] getEVList(int astroCaptureDuration) {
        printDummyMethodCallingMessage("getEVList");
        // An empty array rather than null lets callers iterate the EV list without a null check.
        return new long[0];
    }

    @Override
    public ImageBuffer makeAstroPhoto() {
        printDummyMethodCallingMessage("makeAstroPhoto");
        return null;
    }

    /**
     * Intentionally empty: the param is ignored and no state is kept.
     */
    @Override
    public void reconfigure(MultiFrameNodeBase.MultiFrameInitParam param) {

    }
}
