/*
 * Runs macro RAW super-resolution over a burst of frames, all of which enter through
 * processPictureInternal. For each frame it records the frame's info, sends the overheat level,
 * builds a fresh ExtraCaptureInfo and hands the buffer to native code. On the first frame of a
 * burst it also sends the flip mode and prepares capture. On the first RAW_SENSOR frame it sends
 * the initial size and stride, shot mode, crop region and extra buffer info, and keeps that
 * frame's metadata for the result. Once the input count reaches its maximum, makeSuperResolution
 * fetches the merged buffer and wraps it as a YUV image of the requested output size, and any
 * failure reports onError and returns null.
 */
package com.samsung.android.camera.core2.node.macroRawSr.arcsoft.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.node.macroRawSr.arcsoft.ArcMacroRawSrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcMacroRawSrNode extends ArcMacroRawSrNodeBase {

    private static final CLog.Tag ARC_MACRO_RAW_SR_V1_TAG = new CLog.Tag("V1/ArcMacroRawSrNode");

    /**
     * Sentinel meaning no RAW frame has been seen in the current burst; it is restored on each
     * first capture so a new burst picks its own first RAW frame.
     */
    private static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;
    /**
     * getCurrentCount() value of a burst's first frame, so the count is 1-based here.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;

    /**
     * Native command ids with their argument types; the generic parameter is the type that
     * nativeCall returns for that command, such as the int status for input data or the
     * DirectBuffer for the merge.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(
            101, Integer.class, Size.class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(
            102, BufferInfo.class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION = new NativeNode.Command<DirectBuffer>(
            103) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO = new NativeNode.Command<Void>(
            104, Rect.class, Rect.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(
            105, Integer.class, String.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(
            106, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(
            107, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INIT_CAPTURE_INFO = new NativeNode.Command<Void>(
            108, Size.class, StrideInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO = new NativeNode.Command<Void>(
            109, ExtraCaptureInfo.class) {
    };

    /**
     * Requested output size, read from the bundle on every frame; it sizes both prepareCapture and
     * the wrapped result.
     */
    private Size mOutputPictureSize;

    /**
     * Capture count of the first RAW_SENSOR frame in this burst, or the sentinel until one
     * arrives.
     */
    private int mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;

    public ArcMacroRawSrNode(MultiFrameNodeBase.MultiFrameInitParam param, MacroRawSrNodeBase.NodeCallback callback) {
        this(4700100, ARC_MACRO_RAW_SR_V1_TAG, param, callback);
    }

    public ArcMacroRawSrNode(int id, CLog.Tag tag, MultiFrameNodeBase.MultiFrameInitParam param, MacroRawSrNodeBase.NodeCallback callback) {
        super(id, tag, param, callback);
    }

    /**
     * Rebuilt on every frame from that frame's metadata and bundle; the stride comes from
     * mLastPictureImageInfo, so setInputValue must run first.
     */
    private void buildExtraCaptureInfo(CaptureMetadata metaData, ExtraBundle bundle) {
        mMacroRawSrExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), metaData, bundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setBrightnessValue()
                .setDrcRatio()
                .setProcessType()
                .setRunningPhysicalId()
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
                .setSunDetectionInfo()
                .setJpegOrientation()
                .build();
    }

    /**
     * Called once all inputs are in. It takes and clears the representing metadata so a later
     * burst cannot reuse it, then asks native code for the merged buffer; a null buffer or missing
     * image info reports onError and returns null.
     */
    private ImageBuffer makeSuperResolution(ExtraBundle bundle) {
        CaptureMetadata metadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;
        DirectBuffer buffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        if (buffer == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        }

        ImageInfo srcInfo = mLastPictureImageInfo;

        if (srcInfo == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed because picture image info is null.");
            mNodeCallback.onError(bundle);
            return null;
        }

        // The output info starts as a copy of the last input's info, then gets the first RAW
        // frame's metadata, a stride built from the output size, that size, YUV format and the
        // latest debug bytes.
        ImageInfo destInfo = ImageInfo.createAfterCopy(srcInfo, info -> {
            info.setCaptureMetadata(metadata);
            info.setStrideInfo(new StrideInfo(mOutputPictureSize));
            info.setSize(mOutputPictureSize);
            // 35 = ImageFormat.YUV_420_888
            info.setFormat(35);
            info.setExtraDebugInfoApp4(mDebugInfo);
        });

        ImageBuffer imageBuffer = ImageBuffer.wrap(buffer, destInfo);

        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);

        return imageBuffer;
    }

    /**
     * Uses the max input count, the output size and the ExtraCaptureInfo built for the current
     * frame, so buildExtraCaptureInfo must come before it.
     */
    private void prepareCapture() {
        CLog.i(getNodeTag(), "prepareCapture: MaxInputCount = %d, OutputPictureSize = %s",
                getMaxInputCount(), mOutputPictureSize);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize, mMacroRawSrExtraCaptureInfo);
    }

    /**
     * Runs only for a burst's first frame; flip mode is sent before prepareCapture.
     */
    private void processFirstPicture(CaptureMetadata metaData) {
        CLog.i(getNodeTag(), "processFirstPicture");
        setFlipMode(metaData);
        prepareCapture();
    }

    /**
     * Runs only for the first RAW_SENSOR frame; its metadata becomes the metadata attached to the
     * final output.
     */
    private void processFirstRawPicture(CaptureMetadata metaData) {
        CLog.i(getNodeTag(), "processFirstRawPicture");
        mRepresentingCaptureMetadata = metaData;

        setInitCaptureInfo();
        setShotMode(metaData);
        setCropInfo(metaData);
        setExtraBufferInfo();
    }

    private void setCropInfo(CaptureMetadata metaData) {
        // Missing base coordinates fall back to an empty rect; the crop region prefers the vendor
        // key and otherwise uses the standard CaptureResult key.
        Rect valueActiveSize = Optional.ofNullable(SemCaptureResult.get(metaData, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(metaData, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(metaData, CaptureResult.SCALER_CROP_REGION));
        CLog.i(getNodeTag(), "setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, valueActiveSize);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, valueActiveSize);
    }

    private void setExtraBufferInfo() {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO, mMacroRawSrExtraCaptureInfo);
    }

    private void setFlipMode(CaptureMetadata metaData) {
        // Flip mode is sent only when the metadata carries it; otherwise no flip command is
        // issued.
        Optional.ofNullable(SemCaptureResult.get(metaData, SemCaptureResult.SCALER_FLIP_MODE)).ifPresent(flipMode -> {
            CLog.i(getNodeTag(), "setFlipMode: flipMode = %d", flipMode);
            nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
        });
    }

    private void setInitCaptureInfo() {
        // The frame's size must be present; a null size throws NullPointerException here.
        Size imgSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        StrideInfo strideInfo = mLastPictureImageInfo.getStrideInfo();
        nativeCall(NATIVE_COMMAND_SET_INIT_CAPTURE_INFO, imgSize, strideInfo);
    }

    /**
     * Stores the bundle and image info that later steps and the progress handler read, and takes
     * the output size, which the bundle must carry.
     */
    private void setInputValue(CaptureMetadata metaData, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;

        mLastPictureImageInfo = imageInfo;

        mOutputPictureSize = Objects.requireNonNull(bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));

        // Read only for the log line below.
        Rect validRegion = SemCaptureResult.get(metaData, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validRegion);

    }

    /**
     * The realtime hint in the bundle wins; otherwise the metadata hint is used, and 0 when
     * neither is present, so with no hint anywhere the level sent is 0.
     */
    private void setOverHeatLevel(CaptureMetadata metaData, ExtraBundle bundle) {
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(metaData, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(getNodeTag(), "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> results) {
        super.onInitialized(results);
    }

    /**
     * Handles one frame of the burst and returns the merged image only for the frame that fills
     * the input count; earlier frames and failed frames return null.
     */
    public ImageBuffer processPictureInternal(ImageBuffer imageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d",
                imageBuffer.getImageInfo().getFormat(), getCurrentCount());
        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            CaptureMetadata metaData = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(metaData, "captureMetadata");

            setInputValue(metaData, imageInfo, bundle);
            setOverHeatLevel(metaData, bundle);

            buildExtraCaptureInfo(metaData, bundle);

            // Count 1 starts a new burst, so the RAW index is reset before the burst setup runs.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
                processFirstPicture(metaData);
            }

            // When the burst starts with a non-RAW frame, the RAW setup waits; for example a YUV
            // frame at count 1 and a RAW frame at count 2 set mFirstRawInputIndex to 2, and later
            // RAW frames skip this block.
            if (mFirstRawInputIndex == DEFAULT_FIRST_RAW_INPUT_INDEX && imageInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(metaData);
            }

            // Each frame is sent with its own size, stride and format id alongside the
            // ExtraCaptureInfo built for it; a non-zero result counts as failure.
            BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(), imageInfo.getStrideInfo(), imageInfo.getFormat().getId());
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mMacroRawSrExtraCaptureInfo);
            if (result != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException ex) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + ex);
            mNodeCallback.onError(bundle);
            return null;
        }

        // Only the frame that fills the input count triggers the merge; earlier frames return
        // null.
        if (isMaxInputCount()) {
            ImageBuffer resultBuffer = makeSuperResolution(bundle);
            CLog.i(getNodeTag(), "processPicture X");
            return resultBuffer;
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle bundle) {
        return processPictureInternal(imageBuffer, bundle);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        return processPictureInternal(imageBuffer, bundle);
    }

    @Override
    public void reconfigure(Object object) {
        super.reconfigure(object);
        // The cast parameter is used only for logging; this method changes no state of its own
        // beyond super.reconfigure.
        MultiFrameNodeBase.MultiFrameInitParam param = (MultiFrameNodeBase.MultiFrameInitParam) object;
        CLog.i(ARC_MACRO_RAW_SR_V1_TAG, "reconfigure - %s", param);

    }

    /**
     * Sends the dynamic shot hint, 0 when absent, with the sensor name from the current
     * ExtraCaptureInfo, so buildExtraCaptureInfo must have run for this frame.
     */
    public void setShotMode(CaptureMetadata metaData) {
        int semDynamicShotHint = Optional.ofNullable(SemCaptureResult.get(metaData, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, semDynamicShotHint, mMacroRawSrExtraCaptureInfo.getSensorName());
    }
}
