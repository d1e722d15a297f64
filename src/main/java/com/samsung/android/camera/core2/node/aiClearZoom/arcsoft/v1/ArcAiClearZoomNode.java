/*
 * Feeds a burst of pictures, one per call, into a native engine and returns makeAiClearZoom's
 * result once isMaxInputCount reports the burst full. processPictureInternal drives each frame: it
 * records input values and sends any denoiser debug bytes, prepares the native side on frame 1,
 * and sends the shot mode on the first raw frame. It sends face and crop info on the anchor frame
 * picked from the dynamic shot hint, then passes the buffer along with the shared extra capture
 * info. The inherited fields mFirstRawInputIndex and mAiClearZoomExtraCaptureInfo carry state
 * between calls.
 */
package com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.v1;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotMode;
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
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Optional;

public class ArcAiClearZoomNode extends ArcAiClearZoomNodeBase {

    private static final CLog.Tag ARC_AI_CLEAR_ZOOM_V1_TAG = new CLog.Tag("V1/ArcAiClearZoomNode");
    /**
     * Native command 105 carries the dynamic shot hint as an Integer and the sensor name as a
     * String; setShotMode sends it once per burst.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(105, /* dynamic shot mode */ Integer.class,
                    /* sensor name */ String.class) {};
    /**
     * Native command 109 carries the raw denoiser debug bytes; it is sent for each frame whose
     * metadata holds a non-empty array.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO =
            new NativeNode.Command<Void>(109, /* ai denoiser debug info */ byte[].class) {};

    public ArcAiClearZoomNode(MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam,
            AiClearZoomNodeBase.NodeCallback nodeCallback) {
        super(4900100, ARC_AI_CLEAR_ZOOM_V1_TAG, multiFrameInitParam,
                nodeCallback);
    }

    /**
     * Runs only for the frame whose count equals the reference anchor position of the dynamic shot
     * mode, so face and crop info come from that frame; if no frame count matches, neither is sent
     * here.
     */
    private void processAnchorPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processAnchorPicture");
        setFaceInfo(captureMetadata);
        setCropInfo(captureMetadata);
    }

    /**
     * Runs on frame 1 only: flip mode is set first, then PREPARE_CAPTURE passes the burst size,
     * the output size and the extra capture info as it stands at that moment.
     */
    private void processFirstPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        setFlipMode(captureMetadata);
        CLog.i(getNodeTag(), "[processPicture] prepareCapture"
                + ": MaxInputCount = %d, OutputPictureSize = %s", getMaxInputCount(), mOutputPictureSize);
        nativeCall(ArcAiClearZoomNodeBase.NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize,
                mAiClearZoomExtraCaptureInfo);
    }

    /**
     * Keeps this frame's metadata as the burst's representative metadata, then sends the shot
     * mode; it runs once per burst because mFirstRawInputIndex is no longer -1 afterwards.
     */
    private void processFirstRawPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstRawPicture");
        mRepresentingCaptureMetadata = captureMetadata;
        setShotMode(captureMetadata);
    }

    private void setAiDenoiseDebugInfo(CaptureMetadata captureMetadata) {
        byte[] aiDenoiserDebugInfo = SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO);
        // A missing key or a zero-length array sends nothing, so only frames that carry debug info
        // reach the native side.
        if (aiDenoiserDebugInfo != null && aiDenoiserDebugInfo.length > 0) {
            CLog.i(getNodeTag(), "ai denoiser debug info received."
                    + " [picture idx : %d , length : %d]", getCurrentCount(), aiDenoiserDebugInfo.length);
            nativeCall(NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO, aiDenoiserDebugInfo);
        }
    }

    private void setShotMode(CaptureMetadata captureMetadata) {
        // An absent hint falls back to 0; the sensor name is read from the extra capture info,
        // which must already be built.
        int dsMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode, mAiClearZoomExtraCaptureInfo.getSensorName());
    }

    @Override
    public void buildExtraCaptureInfo(CaptureMetadata captureMetadata,
            ExtraBundle extraBundle) {
        // Rebuilds the shared extra capture info from this frame's metadata and bundle; the stride
        // comes from mLastPictureImageInfo, which must be non-null when this runs.
        mAiClearZoomExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(),
                captureMetadata, extraBundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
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

            // Resetting the raw index on frame 1 makes each burst search for its own first raw
            // frame; because this runs first, a raw frame 1 prepares capture before it sends the
            // shot mode.
            if (getCurrentCount() == 1) {
                mFirstRawInputIndex = -1;
                processFirstPicture(captureMetadata);
            }
            // Example: if frames 1 and 2 are non-raw and frame 3 is raw, mFirstRawInputIndex
            // becomes 3 and later raw frames skip this block.
            if (mFirstRawInputIndex == -1 && ImgFormat.isRawFormat(pictureInfo.getFormat())) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(captureMetadata);
            }
            // The hint, or 0 when absent, maps to a DynamicShotMode whose reference anchor
            // position decides which frame count triggers processAnchorPicture.
            DynamicShotMode dsMode = DynamicShotMode.getDsMode(DynamicShotUtils.getDsMode(
                    Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0)));

            CLog.i(getNodeTag(), "processPicture" + " - DsMode : " + dsMode + ", AnchorPosition : " + dsMode
                    .getReferenceAnchorPosition());
            if (getCurrentCount() == dsMode.getReferenceAnchorPosition()) {
                processAnchorPicture(captureMetadata);
            }

            BufferInfo bufferInfo = new BufferInfo(pictureBuffer, pictureInfo.getSize(),
                    pictureInfo.getStrideInfo(), pictureInfo.getFormat().getId());
            // A non-zero native status reports the error and returns null, so this frame never
            // reaches the makeAiClearZoom check.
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

        // Only the frame that fills the burst returns a picture; each earlier successful frame
        // falls through and returns null.
        if (isMaxInputCount()) {
            return makeAiClearZoom(extraBundle);
        }

        CLog.i(getNodeTag(), "processPicture X");

        return null;
    }

    @Override
    public void setInputValue(CaptureMetadata captureMetadata,
            ImageInfo pictureInfo, ExtraBundle extraBundle) {
        // Base values are recorded before the debug bytes are sent; processPictureInternal calls
        // this ahead of processFirstPicture, so frame 1's debug info precedes PREPARE_CAPTURE.
        super.setInputValue(captureMetadata, pictureInfo, extraBundle);
        setAiDenoiseDebugInfo(captureMetadata);
    }
}
