/*
 * Feeds a multi-frame high-resolution merge to a native engine one YUV frame at a time.
 * processPictureYuv reads each frame's metadata, sets the HDR flag on the first frame and the
 * extra capture info on the second, then hands the frame to makeHighRes. makeHighRes queues frames
 * as native input until isMaxInputCount() holds, and on that frame runs the merge. The merged
 * buffer is returned carrying the representing capture metadata and debug info kept in inherited
 * fields, which are then cleared. Earlier frames and failures yield null, and failures also report
 * onError.
 */
package com.samsung.android.camera.core2.node.highRes.arcsoft.v2;

import app.beltetra.AppUtils;

import android.graphics.Rect;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.highRes.arcsoft.ArcHighResNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

public class ArcHighResNode extends ArcHighResNodeBase {
    private static final CLog.Tag ARC_HIGH_RES_V2_TAG = new CLog.Tag("V2/ArcHighResNode");

    public ArcHighResNode(MultiFrameNodeBase.MultiFrameInitParam param, HighResNodeBase.NodeCallback callback) {
        super(3000200, ARC_HIGH_RES_V2_TAG, param, callback);
    }

    /**
     * Native input command for every frame before the final one: buffer, valid image region and
     * capture EV in, Boolean success out.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Boolean>(102, BufferInfo.class, Rect.class, Integer.class) {
            };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(104, ExtraCaptureInfo.class) {
            };

    /**
     * Takes the same arguments as the input command but is sent only on the final frame; its
     * Boolean result decides whether the caller gets the buffer back or null.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_MAKE_HIGH_RES =
            new NativeNode.Command<Boolean>(105, BufferInfo.class, Rect.class, Integer.class) {
            };

    /**
     * The Boolean argument is computed in setHdrMode from the dynamic-shot hint of the first
     * frame.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE =
            new NativeNode.Command<Void>(106, Boolean.class) {
            };

    /**
     * Gathers DRC ratio, WDR sensitivity and exposure time, JPEG orientation and capture EV from
     * the metadata and extras into one object for the native side.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extra) {
        return new ExtraCaptureInfo.Builder(ARC_HIGH_RES_V2_TAG, metadata, extra)
                .setDrcRatio()
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setJpegOrientation()
                .setCaptureEv()
                .build();
    }

    private ImageBuffer makeHighRes(ImageBuffer imageBuffer, ExtraBundle extra) {
        ImageInfo imgInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = imgInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, imgInfo.getSize(), mInputStrideInfo);
        // A missing SENSOR_CAPTURE_EV key falls back to an EV of 0 instead of failing the frame.
        int ev = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);

        // Final frame of the burst: the merge runs on this frame's buffer, and the same buffer
        // object is what the caller receives.
        if (isMaxInputCount()) {
            CLog.i(ARC_HIGH_RES_V2_TAG, "makeHighRes E");
            if (!nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES, bufferInfo, mValidImgRegion, ev)) {
                CLog.e(getNodeTag(), "makeHighRes X: failed to make high resolution.");
                mNodeCallback.onError(extra);
                return null;
            }

            // The metadata and debug info are attached before the fields are nulled; reversing the
            // order would attach nulls, and skipping the reset would carry them into the next
            // burst.
            imageBuffer.getImageInfo().setCaptureMetadata(mRepresentingCaptureMetadata);
            imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            mRepresentingCaptureMetadata = null;
            mDebugInfo = null;
            CLog.i(ARC_HIGH_RES_V2_TAG, "makeHighRes X");

            return imageBuffer;
        }

        CLog.i(ARC_HIGH_RES_V2_TAG, "makeHighRes E");
        // Non-final frames are only queued as input; a false result aborts the burst through
        // onError.
        if (!nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion, ev)) {
            CLog.e(getNodeTag(), "makeHighRes X: failed to set input data");
            mNodeCallback.onError(extra);
            return null;
        }
        CLog.i(ARC_HIGH_RES_V2_TAG, "makeHighRes X");

        // Null here means the frame was accepted but no output exists yet.
        return null;
    }

    private void setExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        ExtraCaptureInfo extras = buildExtraCaptureInfo(metadata, bundle);

        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, extras);
    }

    private void setHdrMode(CaptureMetadata captureMetadata) {
        // The vendor dynamic-shot hint is decoded to a mode, logged in hex, and compared against a
        // single mode value to turn HDR on or off.
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.i(ARC_HIGH_RES_V2_TAG, "NATIVE_COMMAND_SET_HDR_MODE: dsMode = 0x%X", dsMode);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, dsMode == 91);
    }

    @Override
    public void processFirstPicture(ImageInfo imageInfo, ExtraBundle extra) {
        // The base-class first-frame handling runs before the HDR flag is sent to native code.
        super.processFirstPicture(imageInfo, extra);

        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        setHdrMode(captureMetadata);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extra) {
        CLog.i(ARC_HIGH_RES_V2_TAG, "processPictureYuv E");

        try {
            ImageInfo imgInfo = imageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = imgInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // Runs for every frame before the count checks below.
            setInputValue(captureMetadata, imgInfo, extra);

            // Frame 1 sets the HDR mode and frame 2 sends the extra capture info; frames after
            // that go straight to makeHighRes.
            if (getCurrentCount() == 1) {
                processFirstPicture(imgInfo, extra);
            } else if (getCurrentCount() == 2) {
                setExtraCaptureInfo(captureMetadata, extra);
            }

            ImageBuffer output = makeHighRes(imageBuffer, extra);
            CLog.i(ARC_HIGH_RES_V2_TAG, "processPictureYuv X");
            return output;
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, getNodeTag());
            mNodeCallback.onError(extra);
            return null;
        }
    }
}
