/*
 * Runs a multi-frame capture through a native engine by sending numbered commands with fixed
 * argument types. For each frame, processPictureRaw stores the frame's bundle and image info and
 * calls the abstract buildExtraCaptureInfo. On the first frame it also sends the shot mode,
 * shooting mode, flip mode, active array and over-heat level, then prepares the capture. Every
 * frame then sends its face rectangles and its buffer. When the last frame of the set arrives,
 * makeAiHighResolution asks the engine for the output and wraps it with image info sized to the
 * result. Debug info can arrive at any time through a native callback and is attached to the
 * output. Failures go to NodeCallback.onError.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.AiHighResNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.ShootingMode;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

public abstract class SecAiHighResNodeBase extends AiHighResNodeBase {

    /**
     * The setup in processFirstPicture runs only when getCurrentCount() equals this value, so the
     * count is expected to read 1 while the first frame of a set is processed.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;

    /**
     * Each command pairs a native id with its return type and argument classes, and nativeCall
     * arguments must follow these classes in order. PREPARE_CAPTURE takes the input count, the
     * size pair and the capture info, and its Integer status is treated as failed when non-zero.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class){};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =  new NativeNode.Command<Integer>(102, DirectBuffer.class,
            ExtraCaptureInfo.class){};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103, Rect[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(104, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY = new NativeNode.Command<Void>(105, Rect.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_LOAD_DUMMY_MODEL = new NativeNode.Command<Boolean>(106) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(108, Integer.class) {};
    /**
     * Takes no arguments and returns the combined output buffer; makeAiHighResolution treats null
     * as failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_AI_HIGH_RES =  new NativeNode.Command<DirectBuffer>(109){};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(110, Integer.class) {};

    /**
     * The native side posts debug info under this id, and the handler registered in the
     * constructor stores it in mDebugInfo.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;

    protected final NodeCallback mNodeCallback;
    /**
     * True only when the scaler reports more than one flip mode, and it controls whether
     * setFaceInfo mirrors face rectangles. reconfigure recomputes it.
     */
    private boolean mAvailableFlipMode;
    protected CamCapability mCamCapability;
    /**
     * Set in prepareCapture and then applied to the output's size and stride.
     */
    protected Size mResultCaptureSize;
    protected ImgFormat mOutputImageFormat;
    /**
     * Expected to be filled by buildExtraCaptureInfo, which runs for each frame before the prepare
     * and input-data commands read this value.
     */
    protected ExtraCaptureInfo mAiHighResExtraCaptureInfo;
    /**
     * Info of the latest input frame. Its size is the input size sent to prepareCapture, and the
     * output image info is built from it.
     */
    protected ImageInfo mLastPictureImageInfo = null;
    /**
     * Holds a private copy of the latest native debug info. It is null until a post arrives, or
     * after a null post.
     */
    protected byte[] mDebugInfo = null;
    /**
     * Lets makeAiHighResolution report errors with the latest frame's bundle, because it takes no
     * bundle parameter.
     */
    protected ExtraBundle mLastBundle;

    /**
     * SEC AI High Res Node base constructor.
     *
     * @param nodeId        node id.
     * @param nodeTag       for logging purposes.
     * @param initParam     Initialization resources.
     * @param callback      Callback for error and progress notifications.
     */
    public SecAiHighResNodeBase(int nodeId, CLog.Tag nodeTag,
                                @NonNull MultiFrameInitParam initParam,
                                @NonNull AiHighResNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, true);
        mOutputImageFormat = ImgFormat.YUV_420_888;

        // The handler copies the array so that mDebugInfo holds its own data, separate from the
        // array the native side passed in.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, @Nullable Void arg2, @Nullable Void arg3) {
                if (debugInfo != null) {
                    CLog.Tag nodeTag = getNodeTag();
                    CLog.i(nodeTag, "NativeCallback DebugInfo size = " + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "NativeCallback DebugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        // A capability with a single flip mode gives false here, so face rectangles are never
        // mirrored for it.
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mNodeCallback = callback;
    }

    /**
     * Apply result size, stride, format and debug info to the result image info
     */
    private void applyImageSettings(@NonNull ImageInfo imageInfo) {
        // Stride follows the result size rather than the input size, since the two can differ.
        imageInfo.setStrideInfo(new StrideInfo(mResultCaptureSize));
        imageInfo.setSize(mResultCaptureSize);
        imageInfo.setFormat(mOutputImageFormat);
        imageInfo.setExtraDebugInfoApp4(mDebugInfo);
    }

    @NonNull
    @Override
    public CaptureMetadata getRequiredCaptureMetadata(@NonNull CaptureMetadata metadata) {
        return new AiHighResNodeBaseCaptureMetadata(metadata.getCaptureResultRepository());
    }

    @Override
    public void loadDummyModel() {
        nativeCall(NATIVE_COMMAND_LOAD_DUMMY_MODEL);
    }

    /**
     * Set Result image format
     */
    public void setResultImageFormat(ExtraBundle om) {
    }

    /**
     * Build capture info structure
     */
    public abstract void buildExtraCaptureInfo(@NonNull CaptureMetadata metadata, @NonNull ExtraBundle om);

    /**
     * Prepare for capture.
     */
    private void prepareCapture(@NonNull ExtraBundle om) {
        // Without INFO_RESULT_CAPTURE_SIZE in the bundle, the output keeps the input size; for
        // example, a 4000x3000 input gives a 4000x3000 result. mLastPictureImageInfo must already
        // be set by processPictureRaw.
        mResultCaptureSize = Optional.ofNullable((Size) om.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                .orElse(mLastPictureImageInfo.getSize());
        CLog.i(getNodeTag(), "prepareCapture: ResultCaptureSize = " + mResultCaptureSize);
        // The engine receives the input size at index 0 and the result size at index 1.
        Size[] imageSizes = {mLastPictureImageInfo.getSize(), mResultCaptureSize};
        // Tells the engine how many frames make up one set.
        int inputSetSize = getMaxInputCount();
        Integer result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, inputSetSize,
                imageSizes, mAiHighResExtraCaptureInfo);
        // A non-zero status is reported through onError, but the method returns normally, so the
        // caller goes on to the remaining steps for this frame.
        if (result != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", result);
            mNodeCallback.onError(om);
        }
    }

    /**
     * Set the active array size
     */
    private void setActiveArraySize(@NonNull CaptureMetadata metadata) {
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // the capability lookup.
        Integer sensorStreamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(metadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        // A missing active array throws NullPointerException. The catch in processPictureRaw
        // handles only InvalidOperationException, so this exception propagates.
        Rect sensorActiveArraySize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));

        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, sensorActiveArraySize);
    }

    /**
     * Set the face info from the capture result.
     */
    private void setFaceInfo(@NonNull CaptureMetadata metadata) {
        Integer sensorStreamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(metadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect sensorActiveArraySize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));

        Face[] faces = SemCaptureResult.get(metadata, CaptureResult.STATISTICS_FACES);
        // A frame without face data sends no face command.
        if (faces == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
            return;
        }

        // Mirroring needs both available flip modes and a frame reporting flip mode 1; a null or
        // any other value leaves the rectangles as reported.
        boolean isFlipModeEnabled = mAvailableFlipMode
                && Objects.equals(SemCaptureResult.get(metadata, SemCaptureResult.SCALER_FLIP_MODE), 1);
        Rect[] faceInfo = new Rect[faces.length];

        CLog.i(getNodeTag(), "setFaceInfo: " + " face num = " + faces.length);

        for (int i = 0; i < faceInfo.length; i++) {
            faceInfo[i] = faces[i].getBounds();
            if (isFlipModeEnabled) {
                // The flip is computed against the full active array width and height rather than
                // the image size, because face bounds are in active array coordinates.
                CalculationUtils.convertRectToHorizontalFlippedRect(faceInfo[i],
                        new Size(sensorActiveArraySize.width(), sensorActiveArraySize.height()));
            }
        }

        // The array is cast to Object so that nativeCall receives it as one argument instead of
        // spreading it as varargs.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) faceInfo);
    }

    /**
     * Set the flip mode from the capture result.
     */
    private void setFlipMode(@NonNull CaptureMetadata metadata) {
        Integer flipMode = SemCaptureResult.get(metadata, SemCaptureResult.SCALER_FLIP_MODE);

        // When the frame has no flip mode, no flip command is sent.
        if (flipMode != null) {
            nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
        }
    }

    private void setOverHeatLevel(@NonNull CaptureMetadata metadata, @NonNull ExtraBundle om) {
        // The bundle's real-time hint takes priority, then the capture result's hint, then 0. For
        // example, with no bundle hint and a result hint of 2, the node sends 2.
        Integer overHeatHint = om.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable((Integer) SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                    .orElse(0);
        }

        CLog.i(getNodeTag(), "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Runs once per set. All mode and geometry settings are sent before prepareCapture, so the
     * prepare command comes last. Face info is left out because it is sent for every frame.
     */
    public void processFirstPicture(@NonNull CaptureMetadata metadata, @NonNull ExtraBundle om) {
        CLog.i(getNodeTag(), "processFirstPicture");
        // This is an empty hook here; an override can change mOutputImageFormat before the output
        // is built.
        setResultImageFormat(om);
        setShotMode(metadata);
        setShootingMode(metadata);
        setFlipMode(metadata);
        setActiveArraySize(metadata);
        setOverHeatLevel(metadata, om);
        prepareCapture(om);
    }

    private void setShootingMode(@NonNull CaptureMetadata metadata) {
        // A missing shooting mode is sent as 0, and ShootingMode.valueOf is used only for the log
        // message.
        int shootingMode = Optional.ofNullable((Integer) SemCaptureResult.get(metadata,
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        CLog.d(getNodeTag(), "setShootingMode: shootingMode = %s(%d)", ShootingMode.valueOf(shootingMode).toString(), shootingMode);

        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    private void setShotMode(@NonNull CaptureMetadata metadata) {
        int dsHint = Optional.ofNullable(
                (Integer) SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(0);

        // The raw hint is turned into a mode value, and a missing hint is treated as 0.
        int dsMode = DynamicShotUtils.getDsMode(dsHint);
        CLog.d(getNodeTag(), "setShotMode: dsMode = %s(0x%X)", DynamicShotMode.getDsModeName(dsMode), dsMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode);
    }

    @Nullable
    @Override
    public ImageBuffer processPictureRaw(@NonNull final ImageBuffer buffer, @NonNull final ExtraBundle om) {
        CLog.i(getNodeTag(), "processPictureRaw E");
        try {
            // These are stored first because prepareCapture and makeAiHighResolution read the
            // latest frame's bundle and image info.
            mLastBundle = om;
            mLastPictureImageInfo = buffer.getImageInfo();
            CLog.i(getNodeTag(), "processPictureRaw: Current Count=%d/%d, ImageInfo=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString());
            // A frame without capture metadata throws NullPointerException, which the catch below
            // does not handle.
            CaptureMetadata metadata = Objects.requireNonNull(mLastPictureImageInfo.getCaptureMetadata());
            buildExtraCaptureInfo(metadata, om);

            // Only the first frame of a set configures and prepares the engine; later frames skip
            // straight to faces and input data.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                processFirstPicture(metadata, om);
            }

            setFaceInfo(metadata);

            // Each buffer is sent with the capture info built for its own frame, and a non-zero
            // status ends the call with null.
            Integer ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, buffer, mAiHighResExtraCaptureInfo);
            if (ret != 0) {
                CLog.e(getNodeTag(), "processPictureRaw X: failed to set input data");
                mNodeCallback.onError(om);
                return null;
            }
        } catch(InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPictureRaw X: fail - " + e.getMessage());
            mNodeCallback.onError(om);
            return null;
        }

        // Only the frame that completes the set produces output; earlier frames return null once
        // their data has been sent.
        if (isMaxInputCount()) {
            // This empty hook receives the last frame's info before the output is built.
            setJpegMetadata(mLastPictureImageInfo, om);
            ImageBuffer result = makeAiHighResolution();
            CLog.i(getNodeTag(), "processPictureRaw X");
            return result;
        }

        CLog.i(getNodeTag(), "processPictureRaw X");
        return null;
    }

    public void setJpegMetadata(ImageInfo imageInfo, ExtraBundle om) {
    }

    @Nullable
    public ImageBuffer makeAiHighResolution() {
        DirectBuffer outputImage = nativeCall(NATIVE_COMMAND_MAKE_AI_HIGH_RES);
        // A null buffer is reported with the bundle stored from the last frame.
        if (outputImage == null) {
            CLog.e(getNodeTag(), "makeAiHighResolution: failed to make AI high res");
            mNodeCallback.onError(mLastBundle);
            return null;
        }

        // The output info is built from the last input's info, and applyImageSettings then sets
        // its size, stride, format and debug info.
        ImageInfo outImageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo,
                imageInfo -> applyImageSettings(imageInfo));
        return ImageBuffer.wrap(outputImage, outImageInfo);
    }

    @Override
    public void reconfigure(Object initParam) {
        // The base reconfigure runs first, and then the capability and flip availability are
        // refreshed. initParam must be a MultiFrameInitParam, or the cast throws
        // ClassCastException.
        super.reconfigure(initParam);

        MultiFrameInitParam newInitParam = (MultiFrameInitParam) initParam;
        CLog.i(getNodeTag(), "reconfigure - %s", newInitParam);
        mCamCapability = newInitParam.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
    }
}
