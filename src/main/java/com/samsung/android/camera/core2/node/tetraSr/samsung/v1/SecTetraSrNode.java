/*
 * Feeds a burst of raw or YUV frames to a native super-resolution engine and returns one merged
 * YUV picture. It merges when the burst reaches its maximum input count, or earlier through
 * processIncompleteMerge. Each frame enters processPictureInternal, where setInputValue stores the
 * frame's bundle, image info and output size, sends the over-heat level and rebuilds the shared
 * extra capture info. The first frame of a burst then sends the burst setup. The first raw frame
 * sets the representing metadata and sends face, flip and extra-buffer info. Each frame's buffer
 * then goes to native. makeSuperResolution fetches the native result and wraps it with image info
 * derived from the last frame; failures call the node callback's onError and yield null.
 */
package com.samsung.android.camera.core2.node.tetraSr.samsung.v1;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.tetraSr.TetraSrNodeBase;
import com.samsung.android.camera.core2.node.tetraSr.samsung.SecTetraSrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

/**
 * TetraSr (Tetra Super Resolution) algorithm Node V1
 */
public class SecTetraSrNode extends SecTetraSrNodeBase {

    private static final CLog.Tag SEC_TETRA_SR_V1_TAG =
            new CLog.Tag("V1/" + SecTetraSrNode.class.getSimpleName());
    /**
     * Burst setup runs when getCurrentCount() equals this value.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;
    /**
     * Sentinel meaning no raw frame has been seen in the current burst; it is restored on each
     * burst's first frame.
     */
    private static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;
    /**
     * True only when the capability lists more than one scaler flip mode; face boxes are mirrored
     * only in that case.
     */
    private final boolean mAvailableFlipMode;
    private int mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
    /**
     * Taken from each frame's bundle; prepareCapture sends it to native, and the merged output
     * uses it for its size and stride.
     */
    private Size mOutputPictureSize;
    /**
     * In each command the generic type is what nativeCall returns, and the listed classes give the
     * argument types in call order; here that is the maximum input count and the output size.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size.class) {
            };

    /**
     * Returns an Integer status for one input frame; processPictureInternal treats any nonzero
     * value as failure.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, BufferInfo.class, ExtraCaptureInfo.class, Long.class) {
            };

    /**
     * Takes no arguments and returns the merged frame, or null when native could not produce it.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION =
            new NativeNode.Command<DirectBuffer>(103) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO =
            new NativeNode.Command<Void>(104, Rect.class, Rect.class, Rect.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(105, Integer.class, ExtraCaptureInfo.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(106, Integer.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(107, Integer.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INIT_CAPTURE_INFO =
            new NativeNode.Command<Void>(108, Size.class, StrideInfo.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(109, Rect[].class, Rect.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_INFO =
            new NativeNode.Command<Void>(110, Integer.class,
                    Integer.class, ExtraCaptureInfo.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO =
            new NativeNode.Command<Void>(111, ExtraCaptureInfo.class) {
            };

    /**
     * The tone map is sent as a single double[] argument.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_GLOBAL_TONE_MAP =
            new NativeNode.Command<Void>(112, double[].class) {
            };

    public SecTetraSrNode(MultiFrameNodeBase.MultiFrameInitParam initParam,
                          TetraSrNodeBase.NodeCallback callback) {
        super(5100100,
                SEC_TETRA_SR_V1_TAG, initParam, callback);

        // The array's length is read directly, so a null array from the capability throws here
        // during construction.
        int[] availableFlipModes = initParam.getCamCapability()
                .getSamsungScalerFlipAvailableModes();
        mAvailableFlipMode = availableFlipModes.length > 1;
    }

    /**
     * Rebuilt on every frame from that frame's metadata and bundle. The stride comes from
     * mLastPictureImageInfo, so setInputValue must store the image info before calling this. The
     * result is passed to the shot-mode, shot-info, extra-buffer and input-data commands.
     */
    private void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        mTetraSrExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata,
                bundle)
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
                .setMultiFrameEv()
                .setSunDetectionInfo()
                .setJpegOrientation()
                .setPostRawSensitivityBoost()
                .setCropRegion()
                .setCaptureEv()
                .setSpecialSceneAe()
                .build();
    }

    /**
     * Adjusts the info derived from the last frame to describe the merged output. It sets the
     * representing metadata, a stride built from the output size, the output size itself, the
     * YUV_420_888 format and the latest native debug info.
     */
    private void configureSuperResolutionInfo(CaptureMetadata captureMetadata, ImageInfo dstInfo) {
        dstInfo.setCaptureMetadata(captureMetadata);
        dstInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
        dstInfo.setSize(mOutputPictureSize);
        dstInfo.setFormat(ImageFormat.YUV_420_888);
        dstInfo.setExtraDebugInfoApp4(mDebugInfo);
    }

    /**
     * Shared by the full merge and the incomplete merge. On a null native buffer or missing image
     * info it calls onError and returns null. On success it marks the bundle with
     * INFO_CAPTURE_TYPE 3 and returns the wrapped buffer.
     */
    private ImageBuffer makeSuperResolution(ExtraBundle bundle) {
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        // The field is cleared before the native call, so the next burst never reuses this burst's
        // metadata, even when the merge fails or throws.
        mRepresentingCaptureMetadata = null;

        DirectBuffer buffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        if (buffer == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        }

        // This is checked after the native merge, so a buffer already produced by native is
        // dropped when the image info is missing.
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed because picture image" +
                    " info is null");
            mNodeCallback.onError(bundle);
            return null;
        }
        // The lambda uses the local snapshot because the field was cleared above.
        ImageInfo dstInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo,
                info -> configureSuperResolutionInfo(captureMetadata, info));

        ImageBuffer imageBuffer = ImageBuffer.wrap(buffer, dstInfo);
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        return imageBuffer;
    }

    /**
     * Tells native how many frames to expect and what size to produce; mOutputPictureSize must
     * already hold the current frame's value.
     */
    private void prepareCapture() {
        CLog.i(getNodeTag(), "prepareCapture: MaxInputCount = %d, OutputPictureSize = %s",
                getMaxInputCount(), mOutputPictureSize);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize);
    }

    /**
     * Sends the per-burst setup in this fixed order. It runs after setInputValue, so the output
     * size, image info and extra capture info it reads all belong to this frame.
     */
    private void processFirstPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        prepareCapture();
        setShotMode(captureMetadata);
        setInitCaptureInfo();
        setCropInfo(captureMetadata);
        setShotInfo(captureMetadata);
        setGlobalToneMap(captureMetadata);
    }

    /**
     * Chooses this raw frame's metadata as the one attached to the merged output. It then sends
     * face boxes, flip mode and the extra capture info built from this frame.
     */
    private void processFirstRawPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] processFirstRawPicture");
        mRepresentingCaptureMetadata = captureMetadata;

        setFaceInfo(captureMetadata);
        setFlipMode(captureMetadata);
        nativeCall(NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO, mTetraSrExtraCaptureInfo);
    }

    /**
     * Sends the active array, the crop region and the base image coordinates. The stream type is
     * read only when sensor crop is supported; otherwise null is passed to
     * getSensorInfoActiveArraySize.
     */
    private void setCropInfo(CaptureMetadata captureMetadata) {
        Integer streamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                ? SemCaptureResult.get(
                captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE)
                : null;

        // Throws NullPointerException when the capability returns no active array.
        Rect activeArraySize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(streamType));

        // Missing base coordinates are sent as an empty rect.
        Rect baseImagecoordinate = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));

        // The vendor crop key wins and the standard CaptureResult key is the fallback. The
        // fallback is evaluated eagerly either way, and the result is null when both keys are
        // absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata,
                        CaptureResult.SCALER_CROP_REGION));

        CLog.i(getNodeTag(), "setCropInfo: activeArraySize=%s, cropRegion=%s, baseInfo=%s",
                activeArraySize, cropRegion, baseImagecoordinate);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, activeArraySize, cropRegion, baseImagecoordinate);
    }

    /**
     * Sends face bounds together with the active array they refer to. When the result has no face
     * list it returns without a native call. The active-array lookup runs first, so a missing
     * array throws even when no faces are present.
     */
    private void setFaceInfo(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        Integer streamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                ? SemCaptureResult.get(captureMetadata,
                SemCaptureResult.SENSOR_STREAM_TYPE) : null;

        Rect activeArraySize =
                Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }

        CLog.Tag tag = getNodeTag();
        CLog.i(tag, "[processPicture] setFaceInfo: face num=" + faces.length);

        // flip mode 1 means a horizontally flipped image
        boolean horizontalFlip = false;
        // Mirroring applies only when the device offers several flip modes and this frame's flip
        // mode equals 1.
        if (mAvailableFlipMode) {
            horizontalFlip = Objects.equals(
                    SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.SCALER_FLIP_MODE),
                    Integer.valueOf(1));
        }
        Rect[] bounds = new Rect[faces.length];
        for (int i = 0; i < bounds.length; i++) {
            // Each face's bounds are given to convertRectToHorizontalFlippedRect with the active
            // array's width and height when flipped.
            bounds[i] = faces[i].getBounds();

            if (horizontalFlip) {
                CalculationUtils.convertRectToHorizontalFlippedRect(bounds[i],
                        new Size(activeArraySize.width(), activeArraySize.height()));
            }
        }
        // An empty face list still produces a call, with a zero-length bounds array.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, bounds, activeArraySize);
    }

    /**
     * The flip mode is sent only when the result carries one; otherwise no command is issued.
     */
    private void setFlipMode(CaptureMetadata captureMetadata) {
        Optional.ofNullable(SemCaptureResult.get(
                        captureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> {
                    CLog.i(getNodeTag(), "setFlipMode: flipMode = %d", flipMode);
                    nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
                });
    }

    /**
     * Sent only when the result carries a global tone map.
     */
    private void setGlobalToneMap(CaptureMetadata captureMetadata) {
        Optional.ofNullable(SemCaptureResult.get(
                captureMetadata, SemCaptureResult.CONTROL_GLOBAL_TONE_MAP))
                .ifPresent(globalToneMap -> {
                    CLog.i(getNodeTag(), "setGlobalToneMap: globalToneMap size = %d",
                            globalToneMap.length);
                    nativeCall(NATIVE_COMMAND_SET_GLOBAL_TONE_MAP, new Object[]{globalToneMap});
                });
    }

    /**
     * Sends the input frame size and stride from the last picture info; a null size throws
     * NullPointerException.
     */
    private void setInitCaptureInfo() {
        Size size = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        StrideInfo strideInfo = mLastPictureImageInfo.getStrideInfo();
        nativeCall(NATIVE_COMMAND_SET_INIT_CAPTURE_INFO, size, strideInfo);
    }

    /**
     * Runs first for every frame. It stores the bundle that progress events use and the image info
     * that buildExtraCaptureInfo and the merge read. It then sends the over-heat level and
     * rebuilds the extra capture info. The valid image region is only logged.
     */
    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo,
                               ExtraBundle bundle) {
        mLastBundle = bundle;
        mLastPictureImageInfo = imageInfo;
        // A bundle without INFO_RESULT_CAPTURE_SIZE throws NullPointerException, which is not the
        // InvalidOperationException that processPictureInternal catches.
        mOutputPictureSize =
                Objects.requireNonNull(bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));

        setOverHeatLevel(captureMetadata, bundle);
        buildExtraCaptureInfo(captureMetadata, bundle);

        Rect validImgRegion = SemCaptureResult.get(
                captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(getNodeTag(),
                "setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(),
                mLastPictureImageInfo.toSimpleString(), validImgRegion);
    }

    /**
     * The real-time hint in the bundle takes precedence, then the metadata hint, then 0. For
     * example, with no bundle hint and no metadata hint, 0 is sent; with a bundle hint of 0x2, 0x2
     * is sent whatever the metadata holds.
     */
    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(getNodeTag(), "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Sends the dynamic shot hint and the shooting mode, each 0 when absent, together with the
     * extra capture info.
     */
    private void setShotInfo(CaptureMetadata captureMetadata) {
        int dynamicShotHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        CLog.d(getNodeTag(), "setShootingMode: shootingMode = %d", shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_INFO, dynamicShotHint, shootingMode, mTetraSrExtraCaptureInfo);
    }

    /**
     * Sends the dynamic shot extra info, 0 when absent, with the extra capture info; it runs
     * before setInitCaptureInfo in the burst setup.
     */
    private void setShotMode(CaptureMetadata captureMetadata) {
        int dynamicShotExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dynamicShotExtraInfo, mTetraSrExtraCaptureInfo);
    }

    @Override
    public ImageBuffer processIncompleteMerge(ExtraBundle bundle) {
        CLog.i(getNodeTag(),
                "processIncompleteMerge: currentCount = %d and now Stop capture",
                getCurrentCount());
        return makeSuperResolution(bundle);
    }

    /**
     * Handles both raw and YUV frames. It returns the merged buffer only for the frame that
     * completes the burst, and null for earlier frames or on failure.
     */
    public ImageBuffer processPictureInternal(ImageBuffer imageBuffer, ExtraBundle bundle) {
        ImageInfo parentInfo = imageBuffer.getImageInfo();

        CaptureMetadata captureMetadata = parentInfo.getCaptureMetadata();
        // Frames without capture metadata are rejected before any state is touched.
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d",
                parentInfo.getFormat(),
                getCurrentCount());

        try {
            setInputValue(captureMetadata, parentInfo, bundle);

            // On a burst's first frame the raw marker is reset, so this frame or a later one can
            // become the first raw frame. The burst setup is then sent.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
                processFirstPicture(captureMetadata);
            }

            // For example, in a burst of YUV, raw, raw, frame 1 runs the setup but is not raw.
            // Frame 2 sets mFirstRawInputIndex to 2 and sends face, flip and extra info. Frame 3
            // skips both blocks.
            if (mFirstRawInputIndex == DEFAULT_FIRST_RAW_INPUT_INDEX
                    && ImgFormat.isRawFormat(parentInfo.getFormat())) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(captureMetadata);
            }

            // Describes the frame for native with its size, stride and numeric format id.
            BufferInfo bufferInfo = new BufferInfo(
                    imageBuffer, parentInfo.getSize(), parentInfo.getStrideInfo(),
                    parentInfo.getFormat().getId());

            // The timestamp comes from mLastPictureImageInfo, which setInputValue set to this
            // frame's info.
            int ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA,
                    bufferInfo, mTetraSrExtraCaptureInfo, mLastPictureImageInfo.getTimestamp());
            if (ret != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        // The merge runs outside the try above; a native exception from it is reported here.
        if (isMaxInputCount()) {
            ImageBuffer buffer;
            try {
                // A null result here means makeSuperResolution has already called onError.
                buffer = makeSuperResolution(bundle);
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPicture X: merge fail - " + e);
                mNodeCallback.onError(bundle);
                return null;
            }
            CLog.i(getNodeTag(), "processPicture X");
            return buffer;
        }

        // Frames before the last one return null while native accumulates them.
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
}
