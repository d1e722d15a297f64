package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of nodes that merge several pictures of one capture into one. Each picture is counted
 * before it reaches processPicture*, so subclasses see it in getCurrentCount; the capture's frame
 * count comes with the pictures (MULTI_PICTURE_INFO_MAX_INPUT_COUNT). Subclasses return null until
 * isMaxInputCount and then the merged picture. A null picture (an error request of the sequence)
 * ends the capture with processIncompleteMerge of the frames received so far.
 */
public abstract class MultiFrameNodeBase extends Node2 {
    private final AtomicInteger mCurrentInputCount = new AtomicInteger(0);
    private volatile int mMaxInputCount = 1;

    public MultiFrameNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        super(nodeId, nodeTag, threadSafe);
    }

    /**
     * For nodes with a fixed frame count; the count still follows the captures' own
     * MULTI_PICTURE_INFO_MAX_INPUT_COUNT when they carry one.
     */
    public MultiFrameNodeBase(int nodeId, CLog.Tag nodeTag, int maxInputCount) {
        super(nodeId, nodeTag);
        mMaxInputCount = maxInputCount;
    }

    public int getCurrentCount() {
        return mCurrentInputCount.get();
    }

    public int getMaxInputCount() {
        return mMaxInputCount;
    }

    public boolean isMaxInputCount() {
        return mCurrentInputCount.get() >= mMaxInputCount;
    }

    public void resetCurrentInputCount() {
        mCurrentInputCount.set(0);
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extra) {
        mMaxInputCount = Optional.ofNullable(extra.get(ExtraBundle.MULTI_PICTURE_INFO_MAX_INPUT_COUNT)).orElse(mMaxInputCount);

        ImageBuffer result;
        if (picture == null) {
            CLog.w(getNodeTag(), "processPicture - no picture after %d/%d frames, merge them", getCurrentCount(), getMaxInputCount());
            result = processIncompleteMerge(extra);
            resetCurrentInputCount();
            return result;
        }

        mCurrentInputCount.incrementAndGet();
        result = super.processPicture(picture, extra);
        // The count starts over for the next capture once the last frame has been handled.
        if (isMaxInputCount()) {
            resetCurrentInputCount();
        }
        return result;
    }

    /**
     * Merges the frames received so far when the capture ends early. Only nodes that support
     * incomplete merge override this; the others give no result.
     */
    public ImageBuffer processIncompleteMerge(ExtraBundle extra) {
        CLog.w(getNodeTag(), "processIncompleteMerge - not supported");
        return null;
    }

    /**
     * Initialization and reconfiguration parameter of multi-frame nodes.
     */
    public static class MultiFrameInitParam {
        private final CamCapability mCamCapability;

        public MultiFrameInitParam(CamCapability camCapability) {
            mCamCapability = camCapability;
        }

        public CamCapability getCamCapability() {
            return mCamCapability;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "MultiFrameInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(mCamCapability)));
        }
    }

    /**
     * Effects a merging node applies on top, as bits of one mask.
     */
    public enum EffectType {
        FACE_RETOUCHING,
        BASIC_FILTER,
        MY_FILTER;

        public int getMaskBit() {
            return 1 << ordinal();
        }
    }
}
