/*
 * Feeds a burst of pictures, one per call, into a native engine and returns makeAiClearZoom's
 * result once isMaxInputCount reports the burst full. processPictureInternal drives each frame: on
 * frame 1 it sets flip mode and issues PREPARE_CAPTURE. On the first raw frame it sends shot mode,
 * face, crop, special image policy and fast capture option. On every frame it passes the buffer
 * along with the shared extra capture info. The inherited mFirstRawInputIndex limits the first-raw
 * setup to one frame per burst.
 */
package com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.v2;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomNodeBase;
import com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.ArcAiClearZoomNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Optional;

public class ArcAiClearZoomNode extends ArcAiClearZoomNodeBase {
    private static final CLog.Tag ARC_AI_CLEAR_ZOOM_V2_TAG = new CLog.Tag("V2/ArcAiClearZoomNode");
    /**
     * Native command 105 carries the shot hint, its extra value and the whole extra capture info
     * object.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(105, /* dynamic shot mode */ Integer.class,
                    /* dynamic shot extra */ Integer.class, /* extra capture info */ ExtraCaptureInfo.class) {};
    /**
     * Native command 110 carries the special image quality policy as a Long.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SPECIAL_IMAGE_CAPTURE_POLICY =
            new NativeNode.Command<Void>(110, /* special image capture policy */ Long.class) {};
    /**
     * Native command 111 carries the fast capture option as an Integer.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FAST_CAPTURE_OPTION =
            new NativeNode.Command<Void>(111, /* fast capture option */ Integer.class) {};

    public ArcAiClearZoomNode(MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam,
            AiClearZoomNodeBase.NodeCallback nodeCallback) {
        super(4900200, ARC_AI_CLEAR_ZOOM_V2_TAG, multiFrameInitParam,
                nodeCallback);
    }

    /**
     * Runs on frame 1 only: flip mode is applied, then PREPARE_CAPTURE sends the burst size, the
     * output size and the extra capture info as built so far.
     */
    private void processFirstPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture"
                + ": MaxInputCount = %d, OutputPictureSize = %s", getMaxInputCount(), mOutputPictureSize);
        setFlipMode(captureMetadata);
        nativeCall(ArcAiClearZoomNodeBase.NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize,
                mAiClearZoomExtraCaptureInfo);
    }

    /**
     * Every per-burst metadata setting comes from the first raw frame, which is also kept as the
     * representative metadata; each setter reads its key from this frame.
     */
    private void processFirstRawPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstRawPicture");
        mRepresentingCaptureMetadata = captureMetadata;
        setShotMode(captureMetadata);
        setFaceInfo(captureMetadata);
        setCropInfo(captureMetadata);
        setSpecialImageCapturePolicy(captureMetadata);
        setFastCaptureOption(captureMetadata);
    }

    private void setFastCaptureOption(CaptureMetadata captureMetadata) {
        // An absent key sends 0, so the native side always gets a fast capture option on the first
        // raw frame.
        int fastCaptureOption = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_FAST_CAPTURE_OPTION)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_FAST_CAPTURE_OPTION, fastCaptureOption);
    }

    private void setShotMode(CaptureMetadata captureMetadata) {
        // Both keys default to 0 when absent; the extra capture info is sent as it stands when the
        // first raw frame arrives.
        int dsMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int dsExtra = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode, dsExtra, mAiClearZoomExtraCaptureInfo);
    }

    private void setSpecialImageCapturePolicy(CaptureMetadata captureMetadata) {
        // Defaults to 0L when the key is absent, so a policy value is always sent on the first raw
        // frame.
        long res = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY)).orElse(0L);
        nativeCall(NATIVE_COMMAND_SET_SPECIAL_IMAGE_CAPTURE_POLICY, res);
    }

    @Override
    public void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        // Rebuilds the shared extra capture info from this frame's metadata and bundle; the stride
        // comes from mLastPictureImageInfo, which must be non-null when this runs.
        mAiClearZoomExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(),
                captureMetadata, extraBundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setExposureTime()
                .setBrightnessValue()
                .setDrcRatio()
                .setProcessType()
                .setSensorName()
                .setZoomRatio()
                .setSceneDetectionInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setCaptureTotalGain()
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setLensShading()
                .setBlackLevel()
                .setColorFilterArrangement()
                .setRawSensorInfo()
                .setNoiseIndex()
                .setMultiFrameEv()
                .setExposureCompensation()
                .setCaptureEv()
                .setSunDetectionInfo()
                .setJpegOrientation()
                .setCameraType()
                .setLensFocusDistance()
                .setSpecialSceneAe()
                .build();
    }

    @Override
    public ImageBuffer processPictureInternal(ImageBuffer pictureBuffer,
            ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d",
                pictureBuffer.getImageInfo().getFormat(), getCurrentCount());
        try {
            ImageInfo pictureInfo = pictureBuffer.getImageInfo();
            CaptureMetadata captureMetadata = pictureInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

            setInputValue(captureMetadata, pictureInfo, extraBundle);

            // Resetting the raw index on frame 1 restarts the raw search for each burst; because
            // this runs first, a raw frame 1 prepares capture before the first-raw setup.
            if (getCurrentCount() == 1) {
                mFirstRawInputIndex = -1;
                processFirstPicture(captureMetadata);
            }
            // Example: if frames 1 and 2 are non-raw and frame 3 is raw, mFirstRawInputIndex
            // becomes 3 and later raw frames do not repeat the setup.
            if (mFirstRawInputIndex == -1 && ImgFormat.isRawFormat(pictureInfo.getFormat())) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(captureMetadata);
            }
            BufferInfo bufferInfo = new BufferInfo(pictureBuffer, pictureInfo.getSize(),
                    pictureInfo.getStrideInfo(), pictureInfo.getFormat().getId());
            // A non-zero native status calls onError and returns null, skipping the
            // makeAiClearZoom check for this frame.
            if (nativeCall(ArcAiClearZoomNodeBase.NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo,
                    mAiClearZoomExtraCaptureInfo).intValue() != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            // An InvalidOperationException from any step above takes the same route as a native
            // failure: onError, then a null result.
            AppUtils.logErrorWithInvalidOp("processPicture X: fail - ", e, getNodeTag());
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Only the call that fills the burst produces an output buffer; every other successful
        // call returns null.
        if (isMaxInputCount()) {
            return makeAiClearZoom(extraBundle);
        }

        CLog.i(getNodeTag(), "processPicture X");

        return null;
    }
}
