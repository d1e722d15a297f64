/*
 * Feeds a run of raw frames one at a time into a native super-night engine, then wraps the
 * engine's single output as a YUV image. On the first frame of each run, processPictureInternal
 * sends the shooting mode, flip mode and active array, fixes the result size and calls
 * prepareCapture. After that, every frame sends face rects, the input data with per-frame capture
 * info, and the ISP tuning buffer. processPictureRaw returns null until the base class reports the
 * maximum input count; it then runs the process command and builds a buffer sized to
 * mResultCaptureSize. mIsFirstInputFrame is reset on init, on reconfigure and when processing
 * starts, so each run prepares the engine again. Native callbacks store debug info that is
 * attached to the result, and forward progress together with the latest bundle.
 */
package com.samsung.android.camera.core2.node.superNight.arcsoft.v3;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSuperNightNode extends SuperNightNodeBase {
    private static final CLog.Tag ARC_SUPER_NIGHT_V3_TAG = new CLog.Tag("V3/ArcSuperNightNode");

    /**
     * Keys under which the constructor registers native event handlers in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROGRESS = 2;

    // Input: ShootingMode
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE
            = new NativeNode.Command<Void>(108, Integer.class) {
    };
    // Input: LensFacing
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100, Integer.class) {
    };
    // Input 1: count, Input 2: input and result sizes, Input 3: extra capture info
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class) {
    };
    // Input 1: Input Image, Input2: Extra Capture Info
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, DirectBuffer.class, ExtraCaptureInfo.class) {
    };
    // Input: face rects, orientation
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(103, Rect[].class, Integer.class) {
    };
    // Input: FlipMode
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE
            = new NativeNode.Command<Void>(104, Integer.class) {
    };
    // Input: ActiveArray
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY
            = new NativeNode.Command<Void>(105, Rect.class) {
    };
    // Input: Tuning Buffer
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_TUNING_BUFFER
            = new NativeNode.Command<Integer>(106, byte[].class) {
    };
    // Output: Super Night Output Data
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_SUPER_NIGHT
            = new NativeNode.Command<DirectBuffer>(107) {
    };

    /**
     * True when the capability lists more than one flip mode. Only then does setFaceInfo read the
     * frame's flip mode.
     */
    private boolean mAvailableFlipMode;
    /**
     * Set from the init parameters, then replaced by the bundle's capability on the first frame of
     * each run. Later active-array lookups use that replacement.
     */
    private CamCapability mCamCapability;
    private int mLensFacing;
    private final SuperNightNodeBase.NodeCallback mNodeCallback;

    /**
     * The latest debug info from native code. It is not cleared between runs, so a result carries
     * whatever the engine reported last.
     */
    private byte[] mDebugInfo = null;
    /**
     * The most recent frame handed to processPictureInternal. It supplies the input size for
     * prepareCapture and the template and metadata for the output image.
     */
    private ImageInfo mLastPictureImageInfo = null;
    private boolean mIsFirstInputFrame = true;
    /**
     * Fixed on the first frame of a run. It is used both to prepare the engine and to size the
     * output.
     */
    private Size mResultCaptureSize;
    /**
     * The bundle of the latest processed frame. It goes with progress events and into
     * prepareCapture's capture info.
     */
    private ExtraBundle mLastBundle;

    public ArcSuperNightNode(MultiFrameNodeBase.MultiFrameInitParam initParam, SuperNightNodeBase.NodeCallback callback) {
        super(2700300, ARC_SUPER_NIGHT_V3_TAG, true);
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void aVoid1, Void aVoid2) {
                // The node keeps its own copy of the native array. A null payload clears the old
                // info, so stale data is not attached to the next result.
                if (debugInfo != null) {
                    CLog.i(ARC_SUPER_NIGHT_V3_TAG, "SuperNightDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(ARC_SUPER_NIGHT_V3_TAG, "SuperNightDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void aVoid1, Void aVoid2) {
                // If native progress arrives before any frame has been processed, the bundle
                // passed on is still null.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        mLensFacing = mCamCapability.getLensFacing();
        // The handlers registered above read mNodeCallback only when an event fires, so setting it
        // last in the constructor still works.
        mNodeCallback = callback;
    }

    /**
     * Per-frame data for the engine: colour-correction gains and transform, DRC ratio, WDR
     * sensitivity and exposure, brightness, exposure time and compensation, zoom ratio and gyro
     * state.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        return new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, bundle)
                .setColorCorrectionGains().setColorCorrectionTransform().setDrcRatio().setWdrSensitivity()
                .setBrightnessValue().setExposureTime().setWdrExposureTime().setExposureCompensation()
                .setZoomRatio().setGyroState().build();
    }

    /**
     * Needs mLastPictureImageInfo and mResultCaptureSize to be set first. It sends the sizes as
     * [input, result] along with per-run info: physical id, sensor name, crop region and JPEG
     * orientation.
     */
    private void prepareCapture(CaptureMetadata captureMetadata) {
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "prepareCapture");
        Size[] previewSize = new Size[]{
                mLastPictureImageInfo.getSize(),
                mResultCaptureSize
        };
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_SUPER_NIGHT_V3_TAG, captureMetadata, mLastBundle)
                .setRunningPhysicalId().setSensorName().setCropRegion().setJpegOrientation().build();
        // The count sent is twice the maximum input count; for example, 5 inputs sends 10. A
        // nonzero result is only reported through onError with a null bundle.
        int result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount() * 2, previewSize, extraCaptureInfo);
        if (result != 0) {
            CLog.e(ARC_SUPER_NIGHT_V3_TAG, "prepareCapture: failed(%d)", result);
            mNodeCallback.onError(null);
        }
    }

    private boolean processPictureInternal(ImageBuffer imageBuffer, ExtraBundle bundle) {
        // Stored before the metadata null check, so even a frame that fails still becomes the
        // template for the output.
        mLastPictureImageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        mLastBundle = bundle;

        try {
            // The valid image region is only logged and is never sent to native code.
            final Rect validImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s", getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImgRegion);

            final Integer orientation = SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION);
            // The stream type is read only when sensor crop is supported. Otherwise a null type is
            // used to look up the active array.
            final Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable() ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
            final Rect activeArray = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
            if (mIsFirstInputFrame) {
                mIsFirstInputFrame = false;
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: 1st capture");

                // A missing shooting mode is sent as 0.
                int shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
                nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
                // Uses the capability from before the swap on the next line. Later frames in the
                // run reuse this size.
                mResultCaptureSize = getResultCaptureSize(mLastPictureImageInfo, bundle);
                mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
                // The flip mode is sent only when the metadata contains one.
                Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                        .ifPresent(flipMode -> nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode));
                nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, activeArray);

                // Has to come after the result size is computed, because prepareCapture sends it
                // to the engine.
                prepareCapture(captureMetadata);
            }

            Size size = mLastPictureImageInfo.getSize();
            Objects.requireNonNull(size);
            // Face rects are sent before each frame's input data, so they apply to that frame.
            setFaceInfo(captureMetadata, size, activeArray, orientation);

            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, buildExtraCaptureInfo(captureMetadata, bundle));
            if (result != 0) {
                CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: failed to set input data");
                mNodeCallback.onError(bundle);
                return false;
            }

            // Every frame needs a tuning buffer. Without one, the frame fails with an error and
            // returns false.
            final byte[] tuningBuffer = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_ISP_TUNING_META_FOR_RAW);
            if (tuningBuffer == null) {
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: failed because tuning buffer is null");
                mNodeCallback.onError(bundle);
                return false;
            } else {
                // The explicit Object[] passes the whole byte array as the command's single
                // argument.
                result = nativeCall(NATIVE_COMMAND_SET_TUNING_BUFFER, new Object[]{tuningBuffer});
                if (result != 0) {
                    CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: failed tuning buffer");
                    mNodeCallback.onError(bundle);
                    return false;
                }
            }
            return true;
        } catch (InvalidOperationException e) {
            CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPictureInternal: fail - " + e);
            mNodeCallback.onError(bundle);
            return false;
        }
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> commandParamMap) {
        // Resets the flag before native init, so the first frame after initialization runs the
        // one-time setup again.
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commandParamMap);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle bundle) {
        ImageBuffer returnBuf = null;
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw E: currentCount = " + getCurrentCount());

        // When the bundle's fail info equals 2, this frame is not sent to the engine. If the
        // maximum count has been reached anyway, the frames already sent are still processed.
        if (Objects.equals(bundle.get(ExtraBundle.PROCESS_FAIL_INFO), Integer.valueOf(2))) {
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw: processPictureInternal skip");
            if (!isMaxInputCount()) {
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw X");
                return null;
            }
        } else {
            // A failed frame returns null. mIsFirstInputFrame is left as it is, so the rest of the
            // run does not repeat the setup.
            if (!processPictureInternal(imageBuffer, bundle)) {
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw X");
                return null;
            }
        }

        if (isMaxInputCount()) {
            // Reset before processing, so the next frame starts a new run even if processing fails
            // below.
            mIsFirstInputFrame = true;
            final DirectBuffer processedBuffer = nativeCall(NATIVE_COMMAND_PROCESS_SUPER_NIGHT);
            if (processedBuffer == null) {
                CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw X: failed to make hdr");
                mNodeCallback.onError(bundle);
                return null;
            }

            // Can be null when every frame of a run was skipped through the fail info, because
            // processPictureInternal never ran.
            if (mLastPictureImageInfo == null) {
                CLog.e(getNodeTag(), "processPictureRaw X: failed because picture image info is null");
                mNodeCallback.onError(bundle);
                return null;
            }

            // Copies the last frame's info and changes only format, size and stride. Stride comes
            // from the result size, for example 4000x3000 gives a stride built from that size.
            ImageInfo processedImageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, info -> {
                        info.setFormat(ImageFormat.YUV_420_888);
                        info.setSize(mResultCaptureSize);
                        info.setStrideInfo(new StrideInfo(mResultCaptureSize));
                    }
            );

            returnBuf = ImageBuffer.wrap(processedBuffer, processedImageInfo);
            // The output carries the metadata of the run's last processed frame.
            returnBuf.getImageInfo().setCaptureMetadata(mLastPictureImageInfo.getCaptureMetadata());
            returnBuf.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        }

        // Returns null for every frame except the one that completes a run.
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPictureRaw X");
        return returnBuf;
    }

    @Override
    public void reconfigure(Object parameter) {
        // Unlike onInitialized, native init is sent here after the base reconfigure, once
        // capability, lens facing and flip availability come from the new parameter.
        super.reconfigure(parameter);
        MultiFrameInitParam param = (MultiFrameInitParam) parameter;
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "reconfigure - %s", param);
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @SuppressWarnings("ConstantConditions")
    public void setFaceInfo(CaptureMetadata captureMetadata, Size sensorSize,
                            Rect activeArray, Integer orientation) {
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo");
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo: faces is null");
            return;
        }
        boolean isFlipped = false;
        if (mAvailableFlipMode) {
            final Integer flipMode = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE);
            // Only flip mode 1 counts as flipped; a missing or other value leaves the rects
            // unflipped.
            isFlipped = Objects.equals(flipMode, Integer.valueOf(1));
        }

        Rect[] rects = new Rect[faces.length];
        // The vendor crop region is preferred, with the standard capture-result crop region as the
        // fallback.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo:  face num = " + faces.length);
        for (int i = 0; i < rects.length; i++) {
            rects[i] = faces[i].getBounds();
            if (isFlipped) {
                // The flip happens in active-array space, before the conversion to image
                // coordinates. That is why it mirrors across the active array's width and not the
                // image's.
                CalculationUtils.convertRectToHorizontalFlippedRect(rects[i], new Size(activeArray.width(),
                        activeArray.height()));
            }

            CalculationUtils.convertRectActiveArrayBaseToImageBase(rects[i], sensorSize, activeArray, cropRegion);
        }
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, rects, orientation);
    }
}
