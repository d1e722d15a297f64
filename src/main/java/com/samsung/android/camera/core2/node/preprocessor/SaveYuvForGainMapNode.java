/*
 * Multi-frame node that keeps a copy of one YUV frame during a capture sequence, chosen by its
 * multi-frame EV. When the sequence reaches its maximum input count, it puts that copy and its EV
 * into the cookie for a later gain-map step. The first frame of a sequence is always copied. A
 * later frame replaces it only when the kept EV is exactly 0 and the new EV is negative. The raw
 * path keeps nothing itself, but on its last input it hands over whatever the YUV path stored.
 * After each handover the node drops its references, leaving the buffer with the cookie, and
 * deinitialization releases any buffer still held.
 */
package com.samsung.android.camera.core2.node.preprocessor;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import app.ar.drawing.CaptureStrings;

import gainmap.SaveYuvForGainMapConsumer;

import java.util.Optional;

/**
 * Keeps an extra yuv frame and its EV for the gain map.
 */
public class SaveYuvForGainMapNode extends MultiFrameNodeBase {
    private static final CLog.Tag SAVE_YUV_FOR_GAIN_MAP_TAG = new CLog.Tag("SaveYuvForGainMapNode");
    private final NodeCallback mNodeCallback;
    /**
     * Stays null on a camera that is not a logical multi-camera.
     */
    private String mMainPhysicalId;
    /**
     * Copy of the kept frame. It is allocated at the first frame's capacity, reused within a
     * sequence, and null after each handover.
     */
    private ImageBuffer mExtraYuvBuffer;
    /**
     * EV of the kept frame; null means no frame has been kept in the current sequence.
     */
    private Integer mExtraImageEv;

    public SaveYuvForGainMapNode(CamCapability camCapability, NodeCallback callback) {
        super(100, SAVE_YUV_FOR_GAIN_MAP_TAG, false);
        ConditionChecker.checkNotNull(camCapability, "camCapability");
        ConditionChecker.checkNotNull(callback, "callback");
        this.mNodeCallback = callback;
        if (camCapability.getCapabilityLogicalMultiCamera()) {
            mMainPhysicalId = camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
        }
    }

    /**
     * The raw and YUV variants store the same two cookie keys and differ only in their log text.
     */
    private void putRawExtra(ExtraBundle bundle, Integer ev) {
        CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureRaw: put ExtraYuvBuffer info(ev %d, %s) to the bundle.",
                ev, mExtraYuvBuffer.getImageInfo().toSimpleString());
        bundle.put(ExtraBundle.DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP, mExtraYuvBuffer);
        bundle.put(ExtraBundle.INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV, ev);
    }

    private void putYuvExtra(ExtraBundle bundle, Integer ev) {
        CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv: put ExtraYuvBuffer info(ev %d, %s) to the bundle.",
                ev, mExtraYuvBuffer.getImageInfo().toSimpleString());
        bundle.put(ExtraBundle.DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP, mExtraYuvBuffer);
        bundle.put(ExtraBundle.INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV, ev);
    }

    /**
     * Static entry points to the private put methods for use outside the node. processPictureYuv
     * builds its consumer with 0 and processPictureRaw builds its consumer with 1.
     */
    public static void applyYuvExtra(SaveYuvForGainMapNode node, ExtraBundle bundle, Integer ev) {
        node.putYuvExtra(bundle, ev);
    }

    public static void applyRawExtra(SaveYuvForGainMapNode node, ExtraBundle bundle, Integer ev) {
        node.putRawExtra(bundle, ev);
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        mExtraImageEv = null;
        if (mExtraYuvBuffer != null) {
            mExtraYuvBuffer.release();
            mExtraYuvBuffer = null;
        }
    }

    @Override
    public void reconfigure(Object obj) {
        super.reconfigure(obj);
        CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "reconfigure");
        // An argument that is not a CamCapability throws ClassCastException. The main physical id
        // changes only for a logical multi-camera; otherwise it keeps its previous value.
        CamCapability camCapability = (CamCapability) obj;
        if (camCapability.getCapabilityLogicalMultiCamera()) {
            mMainPhysicalId = camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
        }
        mExtraImageEv = null;
        mExtraYuvBuffer = null;
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer output, ExtraBundle cookie) {
        try {
            // Acts only on the last input. ifPresent runs the consumer only when an EV, and so a
            // frame, was kept.
            if (isMaxInputCount()) {
                Optional.ofNullable(mExtraImageEv).ifPresent(new SaveYuvForGainMapConsumer(this, cookie, 1));
                // The cookie keeps the saved frame; the next sequence starts with none.
                mExtraImageEv = null;
                mExtraYuvBuffer = null;
            }
            return output;
        } catch (Exception e) {
            CaptureStrings.logError("processPictureRaw: fail - ", e, getNodeTag());
            this.mNodeCallback.onError();
            return null;
        }
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer output, ExtraBundle cookie) {
        CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv E - input count: %d/%d", getCurrentCount(), getMaxInputCount());
        try {
            ImageInfo imageInfo = output.getImageInfo();

            // A frame without multi-frame EV metadata counts as EV 0.
            int currentImageEv = Optional.ofNullable((Integer) SemCaptureResult.get(imageInfo.getCaptureMetadata(),
                    SemCaptureResult.SENSOR_MULTI_FRAME_EV)).orElse(0);
            CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv: currentImageEv = " + currentImageEv + ", extraImageEv = " + mExtraImageEv);
            // Example: EVs 0, -2, 4 keep 0 first, then -2 replaces it (kept 0, and -2 < 0), and 4
            // is ignored because the kept EV is no longer 0. A sequence starting at EV 2 keeps
            // that first frame throughout.
            if (mExtraImageEv == null || (mExtraImageEv == 0 && currentImageEv < mExtraImageEv)) {
                mExtraImageEv = currentImageEv;
                if (mExtraYuvBuffer == null) {
                    CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv: allocate ExtraYuvBuffer as %d.", output.capacity());
                    mExtraYuvBuffer = ImageBuffer.allocate(output.capacity(), null);
                }
                // The first rewind starts the copy at the beginning. The rewinds after put reset
                // both buffers so that the saved copy and the frame passed on are each read from
                // the start.
                mExtraYuvBuffer.rewind();
                mExtraYuvBuffer.put(output);
                mExtraYuvBuffer.rewind();
                // The saved copy gets the frame's ImageInfo, so its size and metadata travel with
                // it into the cookie.
                mExtraYuvBuffer.setImageInfo(imageInfo);
                output.rewind();
                CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv: ExtraYuvBuffer is updated.");
            }
            // The handover check comes after storing, so the last frame of a sequence can itself
            // be the one kept.
            if (isMaxInputCount()) {
                Optional.ofNullable(mExtraImageEv).ifPresent(new SaveYuvForGainMapConsumer(this, cookie, 0));
                // The cookie keeps the saved frame; the next sequence starts with none, so its
                // first frame is kept in a new buffer.
                mExtraImageEv = null;
                mExtraYuvBuffer = null;
            }
            CLog.i(SAVE_YUV_FOR_GAIN_MAP_TAG, "processPictureYuv X");
            return output;
        } catch (Exception e) {
            // Any failure fires the error callback once and returns null instead of the frame.
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            this.mNodeCallback.onError();
            return null;
        }
    }

    public interface NodeCallback {
        void onError();
    }
}
