/*
 * Converts a RAW picture into a YUV image through a native processing node, and can also pass back
 * a processed RAW frame and DNG metadata for DNG output. processPictureRaw first calls
 * prepareCapture, which sends per-capture settings read from the capture metadata and extra bundle
 * and then the prepare command. It then calls makeProRgbConversion, which runs the native
 * conversion and wraps the returned buffer. Three native callbacks fill debug info, the processed
 * RAW frame and DNG extra metadata into fields, which makeProRgbConversion reads after the process
 * command returns. Sizes and the last image info are fields set in prepareCapture and read
 * afterwards, so the two steps must run in that order.
 */
package com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ProRgbConversionNode extends ProRgbConversionNodeBase {

    private static final CLog.Tag MPI_PRO_RGB_CONVERSION_V1_TAG = new CLog.Tag("v1/ProRgbConversionNode");

    /**
     * Keys under which the native callbacks are registered in mNativeCallbacks; the native side
     * posts events with these IDs.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROCESSED_RAW_FRAME = 2;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 3;


    // Command Group 1: Init
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100) {};

    // Command Group 1-1: Capture Call
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Size[].class, ExtraCaptureInfo.class) {};
    /**
     * Takes one Rect per detected face, in active-array coordinates, flipped horizontally when the
     * frame was captured flipped.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(102, Rect[].class) {};

    // Command Group 1-1-1: Capture Information
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY
            = new NativeNode.Command<Void>(103, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE
            = new NativeNode.Command<Void>(104, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE
            = new NativeNode.Command<Void>(105, Integer.class) {};

    // Command Group 1-1-2: Capture Process
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_PRO_RGB_CONVERSION
            = new NativeNode.Command<DirectBuffer>(106, DirectBuffer.class, ExtraCaptureInfo.class, Long.class) {};

    // Command Group 2: Runtime Event
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE =
            new NativeNode.Command<Void>(107, Long.class) {};

    /**
     * The commands from here down carry runtime state, and setCaptureInfo resends it before every
     * capture rather than only when it changes.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(108, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO =
            new NativeNode.Command<Void>(109, Long.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE
            = new NativeNode.Command<Void>(110, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AE_INFO
            = new NativeNode.Command<Void>(111, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV_COMP
            = new NativeNode.Command<Void>(112, Float.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_APP_STATE
            = new NativeNode.Command<Void>(113, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE
            = new NativeNode.Command<Void>(114, Integer.class) {};

    /**
     * Values sent by setAeInfo; manual exposure takes precedence over the two priority modes.
     */
    private static final int AE_INFO_AUTO = 0;
    private static final int AE_INFO_MANUAL = 1;
    private static final int AE_INFO_ISO_PRIORITY = 2;
    private static final int AE_INFO_SHUTTER_PRIORITY = 3;

    /**
     * Values match the literals 1 and 2 that setAppState sends.
     */
    public static final int APP_STATE_FG = 1;
    public static final int APP_STATE_BG = 2;

    private final ActivityManager mActivityManager;
    private final String mPackageName;

    private final NodeCallback mNodeCallback;

    /**
     * The fields from here to mDngExtraMetadata are written by native callbacks and read in
     * makeProRgbConversion; each keeps the last posted value until the next callback replaces it.
     */
    private byte[] mDebugInfo = null;
    private Rect mSensorInfoActiveArraySize = null;
    private ImageInfo mLastPictureImageInfo = null;
    private DirectBuffer mProcessedRawFrame = null;
    private byte[] mDngExtraMetadata = null;

    /**
     * True only when the capability lists more than one scaler flip mode; gates face-rectangle
     * flipping in setFaceInfo.
     */
    private boolean mAvailableFlipMode;
    /**
     * Set in prepareCapture and used in makeProRgbConversion for the sizes and strides of the two
     * result images; both hold the same size.
     */
    private Size mResultRawSize;
    private Size mResultYuvSize;
    private CamCapability mCamCapability;


    /**
     * Registers the native callbacks, then reads the capability and the system services that
     * setMemoryInfo and setAppState need.
     */
    public ProRgbConversionNode(ProRgbConversionInitParam param,
                                NodeCallback callback) {
        super(4600100, MPI_PRO_RGB_CONVERSION_V1_TAG, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // The debug info is copied into a new array rather than keeping the
                    // native-provided reference.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROCESSED_RAW_FRAME, new NativeNode.NativeCallback<DirectBuffer, Void, Void>() {
            @Override
            public void onPostEventFromNative(DirectBuffer processedRawFrame, Void arg2, Void arg3) {
                String msg = "ProRgbConversionProcessedRawFrameNativeCallback: ";
                if (processedRawFrame != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, msg + "processedRawFrame size=" + processedRawFrame.capacity());
                    // Unlike the byte-array callbacks, the buffer is stored by reference, not
                    // copied; makeProRgbConversion rewinds it before wrapping.
                    mProcessedRawFrame = processedRawFrame;
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, msg + "processedRawFrame is null.");
                    mProcessedRawFrame = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DNG_EXTRA_METADATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] metadata, Void arg2, Void arg3) {
                if (metadata != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDngExtraMetadataNativeCallback: dngExtraMetadata size=" + metadata.length);
                    // Copied into a new array, as with debug info, before being placed in the
                    // extra bundle later.
                    mDngExtraMetadata = new byte[metadata.length];
                    System.arraycopy(metadata, 0, mDngExtraMetadata, 0, metadata.length);
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDngExtraMetadataNativeCallback: dngExtraMetadata is null.");
                    mDngExtraMetadata = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = param.getCamCapability();
        // With one flip mode or none, flipping is treated as unavailable and face rectangles are
        // sent unchanged.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;

        Context context = param.getContext();
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageName = context.getPackageName();
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> unhandledCommands) {
        // INIT is sent before the base class receives the commands left unhandled during
        // initialization.
        nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(unhandledCommands);
    }

    /**
     * Returns the YUV result, or null after reporting onError to the callback when conversion
     * yields nothing or when an InvalidOperationException or IllegalArgumentException is thrown;
     * other exceptions are not caught here.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPictureRaw E");
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        try {
            // Must run before makeProRgbConversion because it sets mResultRawSize, mResultYuvSize
            // and mLastPictureImageInfo.
            prepareCapture(imageBuffer, extraBundle);

            ImageBuffer result = makeProRgbConversion(imageBuffer, extraBundle, captureMetadata);
            if (result == null) {
                mNodeCallback.onError(extraBundle);
                CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPictureRaw X: result is invalid");
                return null;
            }
            CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPictureRaw X");
            return result;

        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPictureRaw X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }
    }

    /**
     * Refreshes the capability and flip availability from the new parameters and sends INIT again
     * so the native side restarts with them.
     */
    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);

        ProRgbConversionInitParam param = (ProRgbConversionInitParam) initParam;

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "reconfigure - %s", param);
        mCamCapability = param.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        nativeCall(NATIVE_COMMAND_INIT);
    }

    /**
     * Public, but its flip path reads mSensorInfoActiveArraySize, which setActiveArraySize sets;
     * setCaptureInfo therefore calls it last. With no face metadata nothing is sent, so the native
     * side gets no empty list.
     */
    public void setFaceInfo(CaptureMetadata captureMetadata) {
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(MPI_PRO_RGB_CONVERSION_V1_TAG, "setFaceInfo: faces is null");
        } else {
            boolean hasFlipMode = mAvailableFlipMode;
            // Flipping requires both that the device supports it and that this frame's flip mode
            // equals 1; a missing flip mode compares unequal and means no flip.
            boolean needFlip = hasFlipMode && Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));

            Rect[] rectArray = new Rect[faces.length];
            CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setFaceInfo:  face num = " + faces.length);

            int i = 0;
            for (int length = rectArray.length; i < length; ++i) {
                Rect rect = faces[i].getBounds();
                rectArray[i] = rect;
                if (needFlip) {
                    // The flip uses the active array size, since face bounds are in active-array
                    // coordinates; the return value of the helper is not kept, so rectArray holds
                    // whatever the call leaves in rect.
                    Size size = new Size(mSensorInfoActiveArraySize.width(), mSensorInfoActiveArraySize.height());
                    CalculationUtils.convertRectToHorizontalFlippedRect(rect, size);
                }
            }

            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, rectArray);
        }
    }

    /**
     * A missing bundle entry falls back to the DEFAULT mode, so the native side always receives a
     * value.
     */
    private void setLinearCompressionMode(ExtraBundle extraBundle) {
        PrivateMetadata.DngLinearCompressionMode mode = (PrivateMetadata.DngLinearCompressionMode) Optional.ofNullable(
                                extraBundle.get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE))
                .orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setLinearCompressionMode: linearCompressionMode = " + mode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, mode.getValue());
    }

    private void setDeviceState(CaptureMetadata captureMetadata) {
        // Only foldable devices send a device state; a missing metadata value is sent as 0.
        if (mCamCapability.getSamsungFeatureFoldable()) {
            Long deviceState = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setDeviceState: deviceState = 0x%X", deviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, deviceState);
        }
    }

    /**
     * The dynamic-shot hint is converted by DynamicShotUtils before sending; the result is logged
     * in hex.
     */
    private void setDynamicShotMode(CaptureMetadata captureMetadata) {
        int dsShotMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));

        CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setDynamicShotMode: dsMode = 0x%X", dsShotMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsShotMode);
    }

    /**
     * Chooses the AE category: AE mode OFF gives manual; otherwise an extra mode of 2 gives ISO
     * priority and 1 gives shutter priority; anything else is auto. For example AE mode ON with
     * extra mode 1 sends 3. A missing AE mode counts as ON, and a missing extra mode as 0.
     */
    private void setAeInfo(CaptureMetadata captureMetadata) {
        int aeMode = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AE_MODE)).orElse(CaptureResult.CONTROL_AE_MODE_ON);
        int extraAeMode = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_AE_EXTRA_MODE)).orElse(0);

        int info = AE_INFO_AUTO;
        if (aeMode == CaptureResult.CONTROL_AE_MODE_OFF) {
            info = AE_INFO_MANUAL;
        } else if (extraAeMode == 2) {
            info = AE_INFO_ISO_PRIORITY;
        } else if (extraAeMode == 1) {
            info = AE_INFO_SHUTTER_PRIORITY;
        }

        nativeCall(NATIVE_COMMAND_SET_AE_INFO, info);
    }

    /**
     * In auto-exposure (AE mode ON, or missing) the EV comes from the bundle's INFO_EV_COMP,
     * defaulting to 0. Otherwise it is the metadata step count times the capability step, e.g. 3 ×
     * 1/3 = 1.0 EV.
     */
    private void setEvComp(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        float evComp = 0.f;
        int aeMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AE_MODE)).orElse(CaptureResult.CONTROL_AE_MODE_ON);

        if (aeMode == CaptureResult.CONTROL_AE_MODE_ON) {
            evComp = (float) Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_EV_COMP)).orElse(0.0f);
        } else {
            int evCompValue = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE)).orElse(0);
            Rational evCompStep = mCamCapability.getControlAeCompensationStep();
            // Throws NullPointerException when the capability has no compensation step;
            // processPictureRaw does not catch that exception type.
            Objects.requireNonNull(evCompStep);
            evComp = evCompValue * evCompStep.floatValue();
        }

        nativeCall(NATIVE_COMMAND_SET_EV_COMP, evComp);
    }

    private void setShootingMode(CaptureMetadata captureMetadata) {
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);

        CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setShootingMode: shootingMode = %d", shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    /**
     * Sent only when the metadata carries a flip mode; with none, no command is issued for this
     * capture.
     */
    private void setFlipMode(CaptureMetadata captureMetadata){
        Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode));
    }

    /**
     * Stores the size for later use by setFaceInfo in addition to sending it to the native side.
     */
    private void setActiveArraySize(CaptureMetadata captureMetadata) {
        mSensorInfoActiveArraySize = getActiveArraySize(captureMetadata);
        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, mSensorInfoActiveArraySize);
    }

    /**
     * The bundle's real-time hint wins when present; if the bundle is null or lacks that key, the
     * metadata hint is used, then 0. The fallback is computed eagerly, so the metadata is read
     * even when the bundle hint is used.
     */
    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        Integer overHeatHint = Optional.ofNullable(extraBundle)
                .map(bundle -> bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT))
                .orElse(Optional.ofNullable(
                        SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT)
                ).orElse(0));

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Sends available and total system memory as read through MemoryUtils at the time of this
     * capture.
     */
    private void setMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG,
                "setMemoryInfo: memoryInfo = {available %d, total %d}",
                memoryInfo.availMem, memoryInfo.totalMem);
        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * Runs only for one fixed package name. The state defaults to 2 (background), including when
     * the process list is null, and becomes 1 only when a process with this package's name reports
     * importance 100.
     */
    private void setAppState() {
        if (mPackageName.equals("com.sec.android.app.camera")) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
            int appState = 2;
            if (appProcesses != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> processIterator = appProcesses.iterator();
                while (processIterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcessInfo = processIterator.next();
                    if (appProcessInfo.importance == 100 && appProcessInfo.processName.equals(mPackageName)) {
                        appState = 1;
                        break;
                    }
                }
            }

            nativeCall(NATIVE_COMMAND_SET_APP_STATE, appState);
        }
    }

    /**
     * Sends all capture settings before the prepare command. setActiveArraySize must stay before
     * setFaceInfo, because face flipping reads the size it stores.
     */
    private void setCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        setDynamicShotMode(captureMetadata);
        setDeviceState(captureMetadata);
        setLinearCompressionMode(extraBundle);
        setEvComp(captureMetadata, extraBundle);
        setShootingMode(captureMetadata);
        setFlipMode(captureMetadata);
        setActiveArraySize(captureMetadata);
        setOverHeatLevel(captureMetadata, extraBundle);
        setMemoryInfo();
        setAeInfo(captureMetadata);
        setAppState();
        setFaceInfo(captureMetadata);
    }

    /**
     * The stream type is read only when sensor crop is supported; otherwise null is passed, which
     * selects the capability's size without a stream type. A null result throws
     * NullPointerException.
     */
    private Rect getActiveArraySize(CaptureMetadata captureMetadata) {
        Integer streamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeArraySize = mCamCapability.getSensorInfoActiveArraySize(streamType);
        return Objects.requireNonNull(activeArraySize);
    }

    /**
     * Puts the node's CamCapability into the bundle only if no capability is already there, so one
     * supplied by the caller is kept.
     */
    private void prepareCapture(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        mLastPictureImageInfo = imageInfo;
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) == null) {
            extraBundle.put(ExtraBundle.INFO_CAMCAPABILITY, mCamCapability);
        }
        setCaptureInfo(captureMetadata, extraBundle);
        // The RAW result size comes from INFO_RESULT_RAW_SIZE, or the capture size when that is
        // absent; the YUV result uses the same size.
        Size resultRawSize = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_RAW_SIZE)).orElse(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));
        mResultRawSize = resultRawSize;
        mResultYuvSize = resultRawSize;

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "prepareCapture: ResultRawSize = %s ResultYuvSize = %s", mResultRawSize, mResultYuvSize);
        // Order is input size, RAW result size, YUV result size, as sent with the prepare command.
        Size[] sizeArray = {imageInfo.getSize(), mResultRawSize, mResultYuvSize};
        ExtraCaptureInfo extraCaptureInfo = buildExtraCaptureInfo(captureMetadata, extraBundle);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, sizeArray, extraCaptureInfo);
    }

    /**
     * Builds the prepare-time info: zoom, EV, physical ID, sensor name, RAW sensor data and the
     * input stride from mLastPictureImageInfo, which prepareCapture sets first.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        ExtraCaptureInfo.Builder builder = new ExtraCaptureInfo.Builder(MPI_PRO_RGB_CONVERSION_V1_TAG, captureMetadata, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo());

        // A per-frame colour filter arrangement from metadata is used when present; otherwise the
        // builder's no-argument variant supplies it.
        Integer semColorFilterArrangement = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_INFO_DYNAMIC_COLOR_FILTER_ARRANGEMENT);
        if (semColorFilterArrangement != null) {
            builder.setColorFilterArrangement(semColorFilterArrangement.intValue());
        } else {
            builder.setColorFilterArrangement();
        }

        return builder.build();
    }

    /**
     * Collects the per-frame exposure, gain, colour and lens-shading values sent with the process
     * command, separate from the prepare-time info.
     */
    private ExtraCaptureInfo makeExtraCaptureInfo(ExtraBundle extraBundle, CaptureMetadata captureMetadata) {
        return new ExtraCaptureInfo.Builder(MPI_PRO_RGB_CONVERSION_V1_TAG, captureMetadata, extraBundle)
                .setCaptureEv()
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setDrcRatio()
                .setSensitivity()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setExposureCompensation()
                .setCropRegion()
                .setJpegOrientation()
                .setGyroState()
                .setCaptureTotalGain()
                .setBlackLevel()
                .setLensShading()
                .build();
    }

    /**
     * Returns null when the native process call yields no buffer; processPictureRaw then reports
     * onError. Otherwise it wraps the buffer as the YUV result and adds the processed RAW frame
     * and DNG metadata to the bundle when the callbacks supplied them.
     */
    private ImageBuffer makeProRgbConversion(ImageBuffer imageBuffer, ExtraBundle extraBundle, CaptureMetadata captureMetadata) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        ExtraCaptureInfo extraCaptureInfo = makeExtraCaptureInfo(extraBundle, captureMetadata);
        // The capture timestamp is passed along with the buffer and the per-frame info.
        DirectBuffer result = nativeCall(NATIVE_COMMAND_PROCESS_PRO_RGB_CONVERSION, imageBuffer, extraCaptureInfo, imageInfo.getTimestamp());
        if (result == null) {
            CLog.e(MPI_PRO_RGB_CONVERSION_V1_TAG, "makeProRgbConversion: failed to make ProRgbConversion");
            return null;
        }
        // YUV result info
        ImageInfo resultImageInfo = ImageInfo.createAfterCopy(imageInfo, info -> {
            info.setSize(mResultYuvSize);
            info.setFormat(35);
            // Attaches the debug info posted by the native callback during processing; it may be
            // null.
            info.setExtraDebugInfoApp4(mDebugInfo);
            // The stride is derived from the result size alone, not from the input's stride info.
            info.setStrideInfo(new StrideInfo(mResultYuvSize));
        });
        ImageBuffer yuvBuffer = ImageBuffer.wrap(result, resultImageInfo);

        // The capture type is set to 3 before the result is returned to the pipeline.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);

        // processed raw frame info
        ImageInfo rawImageInfo = ImageInfo.createAfterCopy(resultImageInfo, info -> {
            info.setSize(mResultRawSize);
            info.setFormat(41);
            info.setStrideInfo(new StrideInfo(mResultRawSize));
        });

        // put processedRawFrame
        if (mProcessedRawFrame != null) {
            // Rewound so the wrapped RAW frame is read from its start, as a previous read may have
            // moved its position.
            mProcessedRawFrame.rewind();
        }
        Optional.ofNullable(mProcessedRawFrame).ifPresent(processedRawFrame ->
                extraBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME, ImageBuffer.wrap(mProcessedRawFrame, rawImageInfo)));

        // put dng extra metadata
        if (mDngExtraMetadata != null) {
            // The null check above already guards this, so the Optional always holds the array
            // here.
            Optional.ofNullable(mDngExtraMetadata).ifPresent(dngExtraMetadata ->
                    extraBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, dngExtraMetadata));
        }
        return yuvBuffer;
    }
}
