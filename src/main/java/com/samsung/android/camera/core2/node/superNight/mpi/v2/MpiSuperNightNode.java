/*
 * Merges a burst of camera frames into one night image in native code. Each accepted frame is sent
 * to the native side through processPictureRaw with its capture metadata, face rectangles and
 * timestamp. When the input count reaches its maximum, or processIncompleteMerge is called, the
 * native merge runs and its output buffer is wrapped as a YUV_420_888 ImageBuffer. The first frame
 * of each capture triggers a one-time native setup that ends with prepareCapture.
 * mIsFirstInputFrame is reset after every merge and on init or reconfigure, so the next frame
 * starts a fresh setup. Native callbacks registered in the constructor fill mDebugInfo and
 * mResultInfo, which makeSuperNight attaches to the result.
 */
package com.samsung.android.camera.core2.node.superNight.mpi.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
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
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class MpiSuperNightNode extends SuperNightNodeBase {
    private static final CLog.Tag MPI_SUPER_NIGHT_V2_TAG = new CLog.Tag("v2/MpiSuperNightNode");
    /**
     * Each Command pairs a numeric id with the argument types that nativeCall passes for it. The
     * type parameter is what the call returns: an Integer status for prepare and set-input, and a
     * DirectBuffer for the merge.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT = new Command<Void>(100, Integer.class) {};
    private static final Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class) {};
    private static final Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new Command<Integer>(102, DirectBuffer.class, ExtraCaptureInfo.class, Long.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new Command<Void>(103, Rect[].class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new Command<Void>(104, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY = new Command<Void>(105, Rect.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT = new Command<Void>(106, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new Command<Void>(107, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new Command<Void>(108, Integer.class) {};
    /**
     * The merge output buffer; makeSuperNight treats a null return as failure.
     */
    private static final Command<DirectBuffer> NATIVE_COMMAND_PROCESS_SUPER_NIGHT = new Command<DirectBuffer>(109) {};
    private static final Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE = new Command<Void>(110, Long.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new Command<Void>(111, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_CAMERA_CLIENT = new Command<Void>(112, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_ABORT_PROCESS = new Command<Void>(113) {};
    private static final Command<Void> NATIVE_COMMAND_END_CAPTURE = new Command<Void>(114) {};
    private static final Command<Void> NATIVE_COMMAND_SET_COLOR_TEMPERATURE = new Command<Void>(115, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_FLASH_STATE = new Command<Void>(116, Integer.class) {};
    /**
     * Atomic because abortProcessPicture is not synchronized and can run while the synchronized
     * processPictureRaw reads this flag.
     */
    private final AtomicBoolean mIsAborted = new AtomicBoolean();
    /**
     * Set by the debug-info native callback and applied to the result image as app4 extra debug
     * info in applyImageInfo.
     */
    private byte[] mDebugInfo = null;
    /**
     * Set by the result-info native callback and copied into the output bundle by makeSuperNight
     * when it is not null.
     */
    private byte[] mResultInfo = null;
    private CamCapability mCamCapability;
    /**
     * Info of the most recent frame, replaced on every processPictureInternal call. It is the
     * template for the result image and the source of the input size and timestamp. It stays null
     * until the first frame arrives.
     */
    private ImageInfo mLastPictureImageInfo = null;
    private final SuperNightNodeBase.NodeCallback mNodeCallback;
    /**
     * Output size computed once per capture in prepareCapture and used by applyImageInfo.
     */
    private Size mResultCaptureSize;
    /**
     * Bundle of the latest frame, passed with each progress callback.
     */
    private ExtraBundle mLastBundle;
    private boolean mIsFirstInputFrame = true;
    private int mLensFacing;
    /**
     * Filled during first-frame setup; setFaceInfo uses it as the frame for horizontal flips.
     */
    private Rect mSensorInfoActiveArraySize = null;
    private String mMainPhysicalId;
    /**
     * True only when the capability lists more than one scaler flip mode.
     */
    private boolean mAvailableFlipMode;
    /**
     * These keys select which entry of mNativeCallbacks handles an event posted from native code.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROGRESS = 2;
    private static final int NATIVE_CALLBACK_RESULT_INFO = 3;

    public MpiSuperNightNode(MultiFrameInitParam param, SuperNightNodeBase.NodeCallback callback) {
        super(2710200, MPI_SUPER_NIGHT_V2_TAG, true);

        // Copies the native array into a fresh array instead of keeping the reference; a null
        // event clears any earlier debug info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void not_used, Void not_used2) {
                if (debugInfo != null) {
                    CLog.i(MPI_SUPER_NIGHT_V2_TAG, "SuperNightDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_SUPER_NIGHT_V2_TAG, "SuperNightDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer ratio, Void not_used, Void not_used2) {
                // Progress is reported against the bundle of the last frame received, not the
                // frame that produced the event.
                mNodeCallback.onProgress(mLastBundle, ratio);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_RESULT_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] resultInfo, Void not_used, Void not_used2) {
                if (resultInfo != null) {
                    CLog.i(MPI_SUPER_NIGHT_V2_TAG, "MpiSuperNightResultInfoNativeCallback: ResultInfo size=" + resultInfo.length);
                    mResultInfo = new byte[resultInfo.length];
                    System.arraycopy(resultInfo, 0, mResultInfo, 0, resultInfo.length);
                } else {
                    CLog.i(MPI_SUPER_NIGHT_V2_TAG, "MpiSuperNightResultInfoNativeCallback: ResultInfo is null.");
                    mResultInfo = null;
                }
            }
        });

        // The callbacks above capture mNodeCallback only by reference; it is assigned further
        // down, before any native event can be registered for a capture.
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        // A null lens facing falls back to LENS_FACING_BACK; this value is sent with the native
        // init command.
        mLensFacing = Optional.ofNullable(param.getCamCapability().getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        mMainPhysicalId = param.getCamCapability().getSamsungLogicalMultiCameraMainPhysicalId();
        mNodeCallback = callback;
    }

    /**
     * Per-frame metadata for the set-input command. It carries more fields than the one-time info
     * built in prepareCapture, such as exposure, gains, lens shading and gyro state.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        return new ExtraCaptureInfo.Builder(MPI_SUPER_NIGHT_V2_TAG, captureMetadata, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setDrcRatio()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setMultiFrameEv()
                .setCropRegion()
                .setJpegOrientation()
                .setGyroState()
                .setNoiseIndex()
                .setCaptureTotalGain()
                .setBlackLevel()
                .setLensShading()
                .setPostRawSensitivityBoost()
                .setRawSensorInfo()
                .build();
    }

    /**
     * Chooses the timestamp sent with each frame. If no main physical id is known, or the frame
     * came from a different physical camera, the sub-stream timestamp from metadata is used.
     * Example: main id "0" and frame id "2" selects CONTROL_SUB_STREAM_TIMESTAMP. When that key is
     * absent, or the ids match, the frame's own timestamp is used.
     */
    private long getTimestamp(CaptureMetadata captureMetadata) {
        long lastPictureTimestamp = mLastPictureImageInfo.getTimestamp();
        boolean isNotLogicalCaptured = mMainPhysicalId == null || !mMainPhysicalId.equals(mLastPictureImageInfo.getPhysicalId());
        if (isNotLogicalCaptured) {
            long subTimestamp = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP)).orElse(lastPictureTimestamp);
            return subTimestamp;
        }
        return lastPictureTimestamp;
    }

    /**
     * Runs on the copy made by createAfterCopy. It replaces the input frame's size, format and
     * stride with values for the merged output, so the stride is rebuilt from mResultCaptureSize.
     */
    private void applyImageInfo(ImageInfo info) {
        info.setSize(mResultCaptureSize);
        info.setFormat(ImageFormat.YUV_420_888);
        info.setExtraDebugInfoApp4(mDebugInfo);
        StrideInfo strideInfo = new StrideInfo(mResultCaptureSize);
        info.setStrideInfo(strideInfo);
    }

    /**
     * Public and static, so the result-info bytes can be stored under the same bundle key from
     * outside this node.
     */
    public static void storeNightInfo(ExtraBundle extraBundle, byte[] resultInfo) {
        extraBundle.put(ExtraBundle.NIGHT_INFO_PROCESS_RESULT, resultInfo);
    }

    private ImageBuffer makeSuperNight(ExtraBundle extraBundle) {
        // Runs the merge over every frame given to native so far; the command takes no arguments.
        DirectBuffer outputBuffer = nativeCall(NATIVE_COMMAND_PROCESS_SUPER_NIGHT);
        // On failure the picture timeout is cancelled before onError, and null tells the caller
        // there is no image.
        if (outputBuffer == null) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "makeSuperNight: failed to make super night");
            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Checked after the native call. processIncompleteMerge can reach here before any frame
        // was stored.
        if (mLastPictureImageInfo == null) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "makeSuperNight: failed because picture image info is null.");
            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The result keeps the last frame's metadata and the other fields that applyImageInfo does
        // not override.
        ImageBuffer resultImage = ImageBuffer.wrap(outputBuffer, ImageInfo.createAfterCopy(mLastPictureImageInfo, this::applyImageInfo));
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        // Result info is optional; without it the bundle gets no night-info entry.
        Optional.ofNullable(mResultInfo).ifPresent(resultInfo -> storeNightInfo(extraBundle, resultInfo));
        return resultImage;
    }

    private void prepareCapture(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        // set dynamic shot hint
        int dualShotMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        // The dynamic-shot hint defaults to 0 when absent and is reduced to a mode value before it
        // is sent to native.
        int shotMode = DynamicShotUtils.getDsMode(dualShotMode);
        CLog.d(MPI_SUPER_NIGHT_V2_TAG, "prepareCapture: dsMode = 0x%X", shotMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode);

        // set internal process size
        mResultCaptureSize = getResultCaptureSize(mLastPictureImageInfo, extraBundle);
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "prepareCapture: ResultCaptureSize = " + mResultCaptureSize);
        // Order matters to the native side: input frame size first, then output size.
        Size[] sizeArray = {mLastPictureImageInfo.getSize(), mResultCaptureSize};

        // set input frame count
        int maxInputCount = getMaxInputCount();
        if (DynamicShotUtils.isDualBokehNightDsMode(shotMode)) {
            if (DynamicShotUtils.getDsMode(dualShotMode) == 49) {
                maxInputCount -= DynamicShotUtils.getDsPicMainCount(dualShotMode);
            } else {
                maxInputCount -= DynamicShotUtils.getDsPicSubCount(dualShotMode);
            }
        }

        // set extra info
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(MPI_SUPER_NIGHT_V2_TAG, captureMetadata, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();

        // Returns a status that is not checked here.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, sizeArray, extraCaptureInfo);
    }

    /**
     * All per-capture settings are sent before prepareCapture. setActiveArraySize must also run
     * before the first setFaceInfo, which reads mSensorInfoActiveArraySize when flipping.
     */
    private void processFirstPicture(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processFirstPicture");

        setDeviceState(captureMetadata);
        setShootingMode(captureMetadata);
        setFlipMode(captureMetadata);
        setActiveArraySize(captureMetadata);
        setBayerType(captureMetadata);
        setOverHeatLevel(captureMetadata, extraBundle);
        setCameraClient(captureMetadata);
        setColorTemperature(captureMetadata);
        setFlashState(captureMetadata);
        prepareCapture(captureMetadata, extraBundle);
    }

    private boolean processPictureInternal(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        // Stored first so that prepareCapture, getTimestamp and a later makeSuperNight all see
        // this frame.
        mLastPictureImageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        // Kept so that progress callbacks and any later work can refer to the latest bundle.
        mLastBundle = extraBundle;
        try {
            Rect validImageRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureInternal: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImageRegion);

            // Cleared before setup runs, so setup is not repeated within this capture even if a
            // later step throws.
            if (mIsFirstInputFrame) {
                mIsFirstInputFrame = false;
                processFirstPicture(captureMetadata, extraBundle);
            }

            // Faces are sent for every frame, just before that frame's image data.
            setFaceInfo(captureMetadata);

            // A nonzero native status rejects the frame and reports an error through the callback.
            if (setInputData(imageBuffer, extraBundle, captureMetadata) != 0) {
                CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPictureInternal: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return false;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPictureInternal: fail - " + e);
            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return false;
        }
        return true;
    }

    private void setActiveArraySize(CaptureMetadata captureMetadata) {
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // the capability lookup.
        Integer streamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        // requireNonNull throws if the capability has no active array for this stream type, which
        // stops first-frame setup.
        mSensorInfoActiveArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));
        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, mSensorInfoActiveArraySize);
    }

    private void setBayerType(CaptureMetadata captureMetadata) {
        // Uses the physical camera that produced the frame, or the logical camera id when the
        // metadata lacks it.
        String physicalId = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID)).orElse(mCamCapability.getCameraId());
        Integer colorFilterArrangement = mCamCapability.getSensorInfoColorFilterArrangement(physicalId);
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "setBayerType: colorFilterArrangement = " + colorFilterArrangement);
        // Native keeps its current color filter arrangement when the capability has none for this
        // id.
        if (colorFilterArrangement != null) {
            nativeCall(NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT, colorFilterArrangement);
        }
    }

    private void setCameraClient(CaptureMetadata captureMetadata) {
        // Defaults to 0 when the key is missing, so the native side always gets a value.
        int cameraClient = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_CAMERA_CLIENT)).orElse(0);
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "setCameraClient: cameraClient = 0x%X", cameraClient);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_CLIENT, cameraClient);
    }

    private void setColorTemperature(CaptureMetadata captureMetadata) {
        // Defaults to 0 when the key is missing, so the command is always sent.
        Integer colorTemperature = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_COLOR_TEMPERATURE, colorTemperature);
    }

    private void setDeviceState(CaptureMetadata captureMetadata) {
        // Sent only on devices that report the foldable feature; elsewhere native never receives a
        // device state.
        if (mCamCapability.getSamsungFeatureFoldable()) {
            Long deviceState = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.d(MPI_SUPER_NIGHT_V2_TAG, "setDeviceState: deviceState = 0x%X", deviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, deviceState);
        }
    }

    private void setFlashState(CaptureMetadata captureMetadata) {
        // Uses the standard flash state key, sending 0 when it is absent.
        Integer flashState = Optional.ofNullable(SemCaptureResult.get(captureMetadata, CaptureResult.FLASH_STATE)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_FLASH_STATE, flashState);
    }

    private void setFlipMode(CaptureMetadata captureMetadata) {
        // Unlike most setters, nothing is sent when the flip mode is absent.
        Integer flipMode = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE);
        if (flipMode != null) {
            nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
        }
    }

    /**
     * Returns the native status; processPictureInternal treats 0 as success.
     */
    private int setInputData(ImageBuffer inputImageData, ExtraBundle extraBundle, CaptureMetadata captureMetadata) {
        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, inputImageData,
                buildExtraCaptureInfo(captureMetadata, extraBundle),
                getTimestamp(captureMetadata));
    }

    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        // A realtime hint in the bundle wins over the hint in the capture metadata, which itself
        // defaults to 0.
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setShootingMode(CaptureMetadata captureMetadata) {
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        CLog.d(MPI_SUPER_NIGHT_V2_TAG, "setShootingMode: shootingMode = %d", shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    @Override
    public void abortProcessPicture() {
        // Abort applies only while the node is activated.
        if (!isActivated()) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture ignored - it's not activate");
            return;
        }

        // getAndSet lets only the first of several concurrent abort calls proceed.
        if (mIsAborted.getAndSet(true)) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture ignored - it's already aborted");
            return;
        }

        // At max input count the merge is in progress. nativeCall2 sends the abort, and the flag
        // is cleared at once so later captures are not rejected.
        if (isMaxInputCount()) {
            // postProcess is running
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture - try abort");
            nativeCall2(NATIVE_COMMAND_ABORT_PROCESS);
            mIsAborted.set(false);
        } else {
            // Locks the same monitor as processPictureRaw and reconfigure, so ending the capture
            // and deinitializing never overlaps frame processing. The flag stays set until
            // onInitialized or reconfigure clears it, so frames that arrive meanwhile are
            // rejected.
            synchronized (this) {
                CLog.i(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture - end capture");
                nativeCall(NATIVE_COMMAND_END_CAPTURE);
                deinitialize();
            }
        }
    }

    @Override
    public void onInitialized(Map<Command<?>, Object[]> commandArgs) {
        // Resets all per-capture state before native init, so a new session starts with
        // first-frame setup.
        resetCurrentInputCount();
        mIsFirstInputFrame = true;
        mIsAborted.set(false);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        // The base class runs only after the native side has been initialised with the lens
        // facing.
        super.onInitialized(commandArgs);
    }

    @Override
    public ImageBuffer processIncompleteMerge(ExtraBundle bundle) {
        // Merges whatever frames were accepted before the count reached its maximum.
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());

        // Reset before merging so the next frame starts a fresh capture setup even if the merge
        // fails.
        mIsFirstInputFrame = true;
        return makeSuperNight(bundle);
    }

    @Override
    public synchronized ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw E: currentCount = " + getCurrentCount());
        // While aborted, every frame is reported as an error and dropped.
        if (mIsAborted.get()) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw X: aborted status, skip process");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // A PROCESS_FAIL_INFO of 2 means this frame is not sent to native. If the count is already
        // at its maximum, the merge still runs over the frames accepted so far.
        if (Objects.equals(extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO), 2)) {
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw: skip processPictureInternal.");
            if (!isMaxInputCount()) {
                CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw X");
                return null;
            }
        } else if (!processPictureInternal(imageBuffer, extraBundle)) {
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw X");
            return null;
        }

        // Once the last expected frame is in, the merge runs synchronously and its image is
        // returned; earlier frames return null.
        if (isMaxInputCount()) {
            mIsFirstInputFrame = true;
            ImageBuffer postProcessImg = makeSuperNight(extraBundle);
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw X");
            return postProcessImg;
        }

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPictureRaw X");
        return null;
    }

    @Override
    public synchronized void reconfigure(Object config) {
        // Repeats the constructor's capability setup for the new parameters and reinitialises
        // native with the new lens facing. It also resets first-frame and abort state as
        // onInitialized does.
        super.reconfigure(config);
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) config;
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "reconfigure - %s", initParam);

        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Optional.ofNullable(initParam.getCamCapability().getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        mMainPhysicalId = initParam.getCamCapability().getSamsungLogicalMultiCameraMainPhysicalId();
        mIsFirstInputFrame = true;
        mIsAborted.set(false);

        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    public void setFaceInfo(CaptureMetadata captureMetadata) {
        // Without face statistics nothing is sent, and native keeps whatever faces it last
        // received.
        Face[] facesArray = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (facesArray == null) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "setFaceInfo: faces is null");
            return;
        }

        // Rectangles are mirrored only when the device supports flipping and the frame's flip mode
        // equals 1.
        boolean isFlipMode = mAvailableFlipMode
                && Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE), 1);

        // An empty face list still produces a call with a zero-length array.
        Rect[] faces = new Rect[facesArray.length];
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "setFaceInfo:  face num = " + facesArray.length);
        for (int i = 0; i < faces.length; ++i) {
            // Each rectangle is mirrored horizontally inside the active array's width and height.
            faces[i] = facesArray[i].getBounds();
            if (isFlipMode) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faces[i], new Size(mSensorInfoActiveArraySize.width(), mSensorInfoActiveArraySize.height()));
            }
        }
        // The cast passes the array as one argument rather than spreading it across the varargs
        // parameter.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) faces);
    }
}
