/*
 * Collects a burst of raw frames and has the native engine merge them into one YUV_420_888 image.
 * Each frame first refreshes per-frame state and rebuilds an ExtraCaptureInfo, then is handed over
 * with SET_INPUT_DATA. The first frame of a burst also sends flip mode, raw type, capture sizes,
 * shot mode and crop. Once the base class reports the input count is full, MAKE_SUPER_RESOLUTION
 * returns the merged buffer. mIsFirstInputFrameProcessed marks burst boundaries and is reset on
 * init, reconfigure and burst completion. Failures call onError and return null.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v1;

import android.graphics.ImageFormat;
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
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.ArcSRRawNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSRRawNode extends ArcSRRawNodeBase {
    private static final CLog.Tag ARC_SUPER_RESOLUTION_RAW_V1_TAG = new CLog.Tag("V1/ArcSRRawNode");

    // Command argument types
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {
            };
    /**
     * The Integer result of PREPARE_CAPTURE is not read by prepareCapture.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class) {
            };
    /**
     * Returns a status that processPictureRaw treats as failure whenever it is non-zero.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, ExtraCaptureInfo.class) {
            };
    /**
     * Takes no arguments and returns the merged picture buffer, or null when the merge fails.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION =
            new NativeNode.Command<DirectBuffer>(103) {
            };
    /**
     * Receives two Rects in the order setCropInfo passes them: the crop region first, then the
     * base image coordinates.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO =
            new NativeNode.Command<Void>(104, Rect.class, Rect.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(105, Integer.class, int[].class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RAW_TYPE =
            new NativeNode.Command<Void>(106, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(107, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(108, Integer.class) {
            };
    /**
     * True once the current burst's first frame has run processFirstPicture, so the one-time setup
     * is skipped for later frames.
     */
    private boolean mIsFirstInputFrameProcessed = false;
    /**
     * Always the size of the latest input frame, set in setInputValue.
     */
    private Size mInputPictureSize;
    /**
     * Comes from INFO_RESULT_CAPTURE_SIZE, or equals mInputPictureSize when the bundle lacks it.
     */
    private Size mOutputPictureSize;

    public ArcSRRawNode(
            MultiFrameNodeBase.MultiFrameInitParam initParam,
            SRRawNodeBase.NodeCallback nodeCallback) {
        super(4000100, ARC_SUPER_RESOLUTION_RAW_V1_TAG, initParam, nodeCallback);
    }

    /**
     * Rebuilt for every frame, and it reads the stride of mLastPictureImageInfo. setInputValue
     * must therefore run first, or the stride is missing or stale.
     */
    private void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        mSrRawExtraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_SUPER_RESOLUTION_RAW_V1_TAG, captureMetadata, bundle)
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
                .setRawSensorInfo()
                .setNoiseIndex()
                .setMultiFrameEv()
                .setSunDetectionInfo()
                .build();
    }

    /**
     * Takes the first frame's metadata and clears the field, so the next burst cannot inherit it.
     */
    private ImageBuffer makeSuperResolution(ExtraBundle bundle) {
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        DirectBuffer directBufferPictures = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        // The native failure and the missing image info cases are handled the same way: onError is
        // called and null is returned.
        if (directBufferPictures == null) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "makeSuperResolution: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        } else if (mLastPictureImageInfo == null) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "makeSuperResolution: failed because picture image info is null.");
            mNodeCallback.onError(bundle);
            return null;
        } else {
            // The output copies the last frame's ImageInfo but uses the first frame's metadata and
            // the output size. For example, with no result size in the bundle, size and stride
            // stay at the input size.
            ImageBuffer picture = ImageBuffer.wrap(
                    directBufferPictures,
                    ImageInfo.createAfterCopy(mLastPictureImageInfo, imageInfo -> {
                        imageInfo.setCaptureMetadata(captureMetadata);
                        imageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
                        imageInfo.setSize(mOutputPictureSize);
                        imageInfo.setFormat(ImageFormat.YUV_420_888);
                        imageInfo.setExtraDebugInfoApp4(mDebugInfo);
                    }));
            // Records capture type value 3 in the bundle returned with the merged picture.
            bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
            return picture;
        }
    }

    /**
     * Sends the input size as index 0 and the output size as index 1, together with the first
     * frame's ExtraCaptureInfo, so buildExtraCaptureInfo must already have run for this frame.
     */
    private void prepareCapture() {
        Size[] nativeInputPictureResolution = new Size[2];
        nativeInputPictureResolution[0] = mInputPictureSize;
        nativeInputPictureResolution[1] = mOutputPictureSize;
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "prepareCapture: InputPictureSize = %s, OutputPictureSize = %s",
                nativeInputPictureResolution[0], nativeInputPictureResolution[1]);

        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), nativeInputPictureResolution,
                mSrRawExtraCaptureInfo);
    }

    /**
     * Runs once per burst, in this order: flip mode and raw type before prepareCapture, then shot
     * mode and crop after it.
     */
    private void processFirstPicture(ImageInfo imageInfoBuilder) {
        final CLog.Tag nodeTag = getNodeTag();
        CLog.i(nodeTag, "processFirstPicture");

        CaptureMetadata captureMetadata = imageInfoBuilder.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        mRepresentingCaptureMetadata = captureMetadata;

        // === Pre Capture ===
        // capture properties
        setFlipMode(captureMetadata);
        setRawType(captureMetadata);

        // capture parameters
        prepareCapture();

        // common properties
        setShotMode(captureMetadata);
        setCropInfo(captureMetadata);
    }

    private void setCropInfo(CaptureMetadata captureMetadata) {
        // Despite its name, cropRegion holds the vendor base image coordinates and defaults to an
        // empty Rect.
        Rect cropRegion = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));
        // The vendor crop region is preferred. orElse reads the standard SCALER_CROP_REGION
        // eagerly even when the vendor value is present.
        Rect activeArraySize = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "setCropInfo: cropRegion=%s , baseInfo=%s", activeArraySize, cropRegion);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, activeArraySize, cropRegion);
    }

    /**
     * Flip mode is sent only when the metadata carries it; otherwise no command is issued.
     */
    private void setFlipMode(CaptureMetadata captureMetadata) {
        Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> {
                    CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "setFlipMode: flipMode = %d", flipMode);
                    nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
                });
    }

    /**
     * Refreshes the per-frame state that later steps read: the bundle used for progress events,
     * the capability, the image info and both sizes. A missing input size throws
     * NullPointerException, which the InvalidOperationException handler in processPictureRaw does
     * not catch.
     */
    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo pictureImageInfo,
            ExtraBundle bundle) {
        mLastBundle = bundle;
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        mLastPictureImageInfo = pictureImageInfo;
        mInputPictureSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        mOutputPictureSize =
                Optional.ofNullable((Size) bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                        .orElse(mInputPictureSize);
        // The valid image region is only logged here.
        Rect validImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG,
                "setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(),
                validImgRegion);
    }

    /**
     * Sent for every frame. The realtime bundle hint is preferred, then the metadata hint, then 0.
     */
    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                    .orElse(0);
        }
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * The raw type is the colour filter arrangement of the running physical camera. It is sent
     * only when the capability returns a value for that id.
     */
    private void setRawType(CaptureMetadata captureMetadata) {
        final String runningPhysicalId = SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        final Integer[] rawType = { mCamCapability.getSensorInfoColorFilterArrangement(runningPhysicalId) };

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "setRawType: RawType = " + rawType[0]);
        if (rawType[0] != null) {
            nativeCall(NATIVE_COMMAND_SET_RAW_TYPE, rawType[0]);
        }
    }

    /**
     * Defaults are 0 for the shot hint and eight zeros for the special-scene AE array when the
     * keys are absent.
     */
    private void setShotMode(CaptureMetadata captureMetadata) {

        int shotMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(0);
        int[] specialSceneAE = Optional.ofNullable(
                        SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode, specialSceneAE);
    }

    /**
     * Resets the burst flag and initialises the native engine with the lens facing before base
     * initialisation. A capability without a lens facing throws here.
     */
    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> activeCommands) {
        mIsFirstInputFrameProcessed = false;
        nativeCall(NATIVE_COMMAND_INIT, Objects.requireNonNull(mCamCapability.getLensFacing()));
        super.onInitialized(activeCommands);
    }

    /**
     * Returns null for intermediate frames and on failure, and the merged image only on the frame
     * that fills the burst. For example, with a maximum input count of 3, frames one and two
     * return null and frame three returns the result.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBufferRaw, ExtraBundle bundle) {
        CLog.Tag nodeTag = ARC_SUPER_RESOLUTION_RAW_V1_TAG;
        CLog.i(nodeTag, "processPictureRaw E: currentCount = " + getCurrentCount());
        try {
            ImageInfo imageInfo = imageBufferRaw.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // set dynamic input values
            setInputValue(captureMetadata, imageInfo, bundle);
            setOverHeatLevel(captureMetadata, bundle);

            // capture information for each frame
            buildExtraCaptureInfo(captureMetadata, bundle);

            // call first picture process
            if (!mIsFirstInputFrameProcessed) {
                // The flag is set before setup runs, so if processFirstPicture throws, later
                // frames of the same burst skip the one-time setup.
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(imageInfo);
            }

            Integer imageBufferResult = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA,
                    imageBufferRaw,
                    mSrRawExtraCaptureInfo);
            // A non-zero status ends this call with an error before the count check, so no merge
            // is attempted for this frame.
            if (imageBufferResult != 0) {
                CLog.e(nodeTag, "processPictureRaw X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPictureRaw X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        if (isMaxInputCount()) {
            // The flag is cleared before the merge, so the next burst starts with a full setup
            // even if the merge fails.
            mIsFirstInputFrameProcessed = false;
            ImageBuffer imageBuffer = makeSuperResolution(bundle);
            CLog.i(nodeTag, "processPictureRaw X");
            return imageBuffer;
        }

        CLog.i(nodeTag, "processPictureRaw X");
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        // The base class reconfigures first. The cast then throws if param is not a
        // MultiFrameInitParam.
        super.reconfigure(param);
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) param;

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "reconfigure - %s", initParam);

        mCamCapability = initParam.getCamCapability();

        // Reconfiguring discards any partly collected burst state and initialises the native
        // engine again with the new capability's lens facing.
        mIsFirstInputFrameProcessed = false;
        nativeCall(NATIVE_COMMAND_INIT, Objects.requireNonNull(mCamCapability.getLensFacing()));
    }
}
