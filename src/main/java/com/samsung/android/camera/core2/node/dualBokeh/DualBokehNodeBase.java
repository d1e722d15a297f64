/*
 * Counts the YUV pictures that reach processPicture against a required count, and each picture's
 * extra bundle may update that required count. The count goes back to zero once it reaches the
 * required count or a null picture arrives. Subclasses supply the bokeh settings through the
 * abstract getters and setters. DualBokehInitParam bundles the capability and context, and
 * NodeCallback reports progress, errors and completion.
 */
package com.samsung.android.camera.core2.node.dualBokeh;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.DualBokehNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of dual bokeh nodes, which merge the YUV pictures of the main and the sub camera of one
 * capture. The YUV pictures are counted apart from the other inputs; the count a capture needs
 * comes with its pictures (MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT).
 */
public abstract class DualBokehNodeBase extends MultiFrameNodeBase {
    /**
     * Raised once for each YUV_420_888 or NV21 picture and set back to 0 by processPicture. It is
     * atomic so the public getters can read it from other threads.
     */
    private final AtomicInteger mCurrentYuvInputCount = new AtomicInteger(0);
    /**
     * Starts at 1, so until a bundle carries a count, a single YUV picture completes the set. When
     * a bundle omits the key, the last value seen is kept.
     */
    private volatile int mRequiredYuvInputCount = 1;

    public DualBokehNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        super(nodeId, nodeTag, threadSafe);
    }

    public int getCurrentYuvInputCount() {
        return mCurrentYuvInputCount.get();
    }

    public int getRequiredYuvInputCount() {
        return mRequiredYuvInputCount;
    }

    /**
     * Uses >= so an overshoot still counts as complete. For example, with a required count of 2,
     * the first YUV picture gives 1 >= 2, which is false, and the second gives 2 >= 2, which is
     * true.
     */
    public boolean isMaxYuvInputCount() {
        return mCurrentYuvInputCount.get() >= mRequiredYuvInputCount;
    }

    @Override
    public ImageBuffer processPicture(ImageBuffer picture, ExtraBundle extra) {
        // The required count is read before the picture is counted, so a picture that brings a new
        // count is judged against that new value. With no key in the bundle, Optional falls back
        // to the previous value.
        mRequiredYuvInputCount = Optional.ofNullable(extra.get(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT))
                .orElse(mRequiredYuvInputCount);
        if (picture != null) {
            ImgFormat format = picture.getImageInfo().getFormat();
            // Only these two formats move the count; a picture in any other format goes to super
            // without changing it.
            if (format == ImgFormat.YUV_420_888 || format == ImgFormat.NV21) {
                mCurrentYuvInputCount.incrementAndGet();
            }
        }

        // The picture is counted before this call, so code reached from super.processPicture that
        // checks isMaxYuvInputCount already sees it included.
        ImageBuffer result = super.processPicture(picture, extra);
        // The count starts over for the next capture once its last YUV picture was handled, or
        // when the capture ended early.
        if (picture == null || isMaxYuvInputCount()) {
            mCurrentYuvInputCount.set(0);
        }
        return result;
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        // Only the capture result repository of the given metadata is carried into the node's own
        // metadata type.
        return new DualBokehNodeBaseCaptureMetadata(captureMetadata.getCaptureResultRepository());
    }

    public abstract int getBokehBlurLevel();

    public abstract int getBokehEffectLevel();

    public abstract int getBokehEffectType();

    public abstract int getBokehRelightLevel();

    public abstract int getDeviceOrientation();

    public abstract int getFaceColorLevel();

    public abstract int getSkinSoftenLevel();

    public abstract void setBokehBlurLevel(int level);

    public abstract void setBokehEffectLevel(int level);

    public abstract void setBokehEffectType(int type);

    public abstract void setBokehRelightLevel(int level);

    public abstract void setBokehState(int state);

    public abstract void setCameraId(int id);

    public abstract void setDeviceOrientation(int orientation);

    public abstract void setFaceColorLevel(int level);

    public abstract void setFlipMode(int mode);

    public abstract void setPreviewResultMeta(byte[] metaData);

    public abstract void setSkinSoftenLevel(int level);

    public static class DualBokehInitParam {
        public CamCapability camCapability;
        public Context context;

        public DualBokehInitParam(CamCapability camCapability, Context context) {
            this.camCapability = camCapability;
            this.context = context;
        }

        @Override
        public String toString() {
            // Prints only the identity hash of the capability and leaves the context out.
            return String.format(Locale.UK, "DualBokehInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle extraBundle, int progress);

        void onError(int error);

        /**
         * Called once the bokeh result of a capture was handed on.
         */
        void onCompleted();
    }
}
