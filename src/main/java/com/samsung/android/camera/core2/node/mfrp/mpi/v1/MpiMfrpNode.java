/*
 * Drives a native multi-frame raw merge engine: raw input frames are fed one at a time, and once
 * enough have arrived the engine returns one merged YUV image plus optional merged raw and DNG
 * data. Every native operation is a numbered Command sent through nativeCall, and the engine
 * reports back through four registered callbacks that fill the debug-info, merged-raw and
 * DNG-metadata fields and forward progress. The first frame of each sequence triggers one-time
 * configuration (modes, memory, AI model, app state and finally prepareCapture). Every frame then
 * sends face rectangles and its pixel data. makeMfrp builds the result from the state those steps
 * and callbacks left behind, and mIsFirstInputFrame is reset so the next sequence is configured
 * again.
 */
package com.samsung.android.camera.core2.node.mfrp.mpi.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.repository.InMemoryCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class MpiMfrpNode extends MfrpNodeBase {

    private static final String ISP_3D_MODEL_FILE_NAME = "GRAW_3DISP_AI_NR_V5_3_9_832X1072X3_e1345.pb";

    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROGRESS = 2;
    private static final int NATIVE_CALLBACK_MERGED_RAW_FRAME = 3;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 4;

    private static final int AE_INFO_AUTO = 0;
    private static final int AE_INFO_MANUAL = 1;
    private static final int AE_INFO_ISO_PRIORITY = 2;
    private static final int AE_INFO_SHUTTER_PRIORITY = 3;

    private static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 99;

    public static final int APP_STATE_FG = 1;
    public static final int APP_STATE_BG = 2;

    private static final CLog.Tag MPI_MFRP_V1_TAG = new CLog.Tag("v1/MpiMfrpNode");
    private static final Command<Void> NATIVE_COMMAND_INIT = new Command<Void>(100) {
    };
    private static final Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class) {
    };
    private static final Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new Command<Integer>(102, DirectBuffer.class, ExtraCaptureInfo.class, Long.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new Command<Void>(103, Rect[].class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY = new Command<Void>(105, Rect.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new Command<Void>(106, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new Command<Void>(107, Integer.class) {
    };
    private static final Command<DirectBuffer> NATIVE_COMMAND_PROCESS_MFRP = new Command<DirectBuffer>(108) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE = new Command<Void>(109, Long.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new Command<Void>(110, Integer.class) {
    };
    private static final Command<byte[]> NATIVE_COMMAND_GET_EV_LIST = new Command<byte[]>(111, String.class, Integer.class, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO = new Command<Void>(112, Long.class, Long.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_AI_MODEL = new Command<Void>(113, byte[].class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE = new Command<Void>(114, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_AE_INFO = new Command<Void>(115, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_HDR_MODE = new Command<Void>(116, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_EV_COMP = new Command<Void>(117, Float.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_APP_STATE = new Command<Void>(118, Integer.class) {
    };

    /**
     * Receives progress and error reports; it is checked non-null in the constructor only after
     * the native callbacks have been registered.
     */
    private final NodeCallback mNodeCallback;
    private CamCapability mCamCapability;
    private boolean mIsHighResMode;
    /**
     * True when the capability lists more than one scaler flip mode; setFaceInfo mirrors face
     * rectangles only when this is set.
     */
    private boolean mAvailableFlipMode;
    /**
     * Output size chosen in prepareCapture and later used by both image-info appliers in makeMfrp,
     * so a merge must follow a prepareCapture in the same sequence.
     */
    private Size mResultCaptureSize;
    private byte[] mDebugInfo = null;
    /**
     * Image info of the most recent input frame; prepareCapture, setInputData and makeMfrp all
     * derive sizes, strides or timestamps from it.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * True until the first frame of a sequence has been configured; reset by init, reconfigure and
     * after each merge.
     */
    private boolean mIsFirstInputFrame = true;
    /**
     * Bundle of the latest input frame, handed to the progress callback because native progress
     * events carry no bundle of their own.
     */
    private ExtraBundle mLastBundle;
    /**
     * Set only by setActiveArraySize on the first frame, and read by setFaceInfo when mirroring
     * faces.
     */
    private Rect mSensorInfoActiveArraySize = null;
    /**
     * Holds the buffer object the native callback delivered, without copying; it stays set until a
     * later callback replaces it.
     */
    private DirectBuffer mMergedRawFrame = null;
    private byte[] mDngExtraMetadata = null;
    /**
     * Cached model bytes, loaded on first use and reused across sequences until deinitialize
     * clears them.
     */
    private volatile byte[] mAiModelFileBuffer = null;
    private final ActivityManager mActivityManager;
    private final String mPackageName;
    private final AssetManager mAssetManager;
    /**
     * Latest repeating (preview) result, the only metadata source for getEVList.
     */
    private CaptureResult mLatestCaptureResult;

    public MpiMfrpNode(MfrpInitParam param, NodeCallback callback) {
        super(4500100, MPI_MFRP_V1_TAG, true);

        // Debug info is copied into a fresh array so later changes to the native array do not
        // reach the stored copy; null clears the stored value.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void unused, Void unused2) {
                if (debugInfo != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void unused, Void unused2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        // Unlike the byte-array callbacks, the merged raw frame is stored by reference and is
        // attached to the result in makeMfrp.
        mNativeCallbacks.put(NATIVE_CALLBACK_MERGED_RAW_FRAME, new NativeCallback<DirectBuffer, Void, Void>() {
            @Override
            public void onPostEventFromNative(DirectBuffer mergedRawFrame, Void unused, Void unused2) {
                if (mergedRawFrame != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpMergedRawFrameNativeCallback: mergedRawFrame size=" + mergedRawFrame.capacity());
                    mMergedRawFrame = mergedRawFrame;
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpMergedRawFrameNativeCallback: mergedRawFrame is null.");
                    mMergedRawFrame = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DNG_EXTRA_METADATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] dngExtraMetadata, Void unused, Void unused2) {
                if (dngExtraMetadata != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDngExtraMetadataNativeCallback: dngExtraMetadata size=" + dngExtraMetadata.length);
                    mDngExtraMetadata = new byte[dngExtraMetadata.length];
                    System.arraycopy(dngExtraMetadata, 0, mDngExtraMetadata, 0, dngExtraMetadata.length);
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDngExtraMetadataNativeCallback: dngExtraMetadata is null.");
                    mDngExtraMetadata = null;
                }
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mIsHighResMode = param.isHighResMode();
        mCamCapability = param.getCamCapability();
        // For example, a capability reporting modes {0, 1} has length 2 and enables mirroring,
        // while a single mode disables it.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;
        Context context = param.getContext();
        mActivityManager = (ActivityManager) context.getSystemService("activity");
        mPackageName = context.getPackageName();
        mAssetManager = context.getAssets();
    }

    /**
     * Collects the per-frame exposure, color, gain, crop, orientation, gyro, black-level and
     * lens-shading values that setInputData sends with each frame, as opposed to the one-time set
     * built in prepareCapture.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        return new ExtraCaptureInfo.Builder(MPI_MFRP_V1_TAG, metadata, bundle)
                .setCaptureEv()
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setDrcRatio()
                .setSensitivity()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setMultiFrameEv()
                .setCropRegion()
                .setJpegOrientation()
                .setGyroState()
                .setCaptureTotalGain()
                .setBlackLevel()
                .setLensShading()
                .build();
    }

    private String getModelFileName() {
        return ISP_3D_MODEL_FILE_NAME;
    }

    /**
     * Returns the first element, so an empty array would throw ArrayIndexOutOfBoundsException
     * instead of falling back to the default.
     */
    private static Integer getFirstEvValue(int[] evList) {
        return evList[0];
    }

    /**
     * Applied to a copy of the last input's image info: it replaces the size with
     * mResultCaptureSize, sets format 35 (Android's YUV_420_888), attaches the native debug info
     * and recomputes strides for that size.
     */
    void applyMfrpYuvImageInfo(ImageInfo imageInfo) {
        // size, format, debugInfo, strideInfo
        imageInfo.setSize(mResultCaptureSize);
        imageInfo.setFormat(35);
        imageInfo.setExtraDebugInfoApp4(mDebugInfo);
        imageInfo.setStrideInfo(new StrideInfo(mResultCaptureSize));
    }

    /**
     * Same as the YUV applier, but with raw format code 41 and no debug info; the result describes
     * the merged raw frame stored in the bundle.
     */
    void applyMfrpRawImageInfo(ImageInfo imageInfo) {
        // size, format, strideInfo
        imageInfo.setSize(mResultCaptureSize);
        imageInfo.setFormat(41);
        imageInfo.setStrideInfo(new StrideInfo(mResultCaptureSize));
    }

    public static void putProcessedRawFrame(ExtraBundle extraBundle, ImageInfo imageInfo, DirectBuffer mergedRawFrame) {
        extraBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME, ImageBuffer.wrap(mergedRawFrame, imageInfo));
    }

    public static void putDngExtraMetadata(ExtraBundle extraBundle, byte[] dngExtraMetaData) {
        extraBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, dngExtraMetaData);
    }

    private static Integer getOverHeatHint(ExtraBundle bundle) {
        return bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
    }

    /**
     * Reads the whole model asset into mAiModelFileBuffer and returns true, or clears the buffer
     * and returns false on any IOException; other throwables propagate.
     */
    private boolean loadModel() {
        String modelFileName = getModelFileName();
        CLog.i(MPI_MFRP_V1_TAG, "loadModel : fileName %s", modelFileName);
        try {
            AssetFileDescriptor fileDescriptor = mAssetManager.openFd(modelFileName);
            try {
                FileInputStream fileInput = fileDescriptor.createInputStream();
                try {
                    FileChannel fileChannel = fileInput.getChannel();
                    try {
                        long startOffset = fileDescriptor.getStartOffset();
                        long declaredLength = fileDescriptor.getDeclaredLength();
                        // A declared length of -1 means unknown, so the length becomes channel
                        // size minus start offset, e.g. a 2,000,000-byte channel with offset
                        // 500,000 gives 1,500,000 bytes.
                        if (declaredLength == -1) {
                            declaredLength = fileChannel.size() - startOffset;
                        }
                        mAiModelFileBuffer = new byte[(int) declaredLength];
                        ByteBuffer byteBuffer = ByteBuffer.wrap(mAiModelFileBuffer);
                        int read = fileChannel.read(byteBuffer);
                        // Keeps reading until read returns 0 (buffer full) or -1 (end of stream),
                        // since one read may fill only part of the buffer.
                        while (true) {
                            if (read <= 0) {
                                break;
                            } else {
                                read = fileChannel.read(byteBuffer);
                            }
                        }
                        CLog.i(MPI_MFRP_V1_TAG, "loadModel");
                        fileChannel.close();
                        fileInput.close();
                        fileDescriptor.close();
                        return true;
                    } catch (Throwable th) {
                        try {
                            fileChannel.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } catch (Throwable th3) {
                    try {
                        fileInput.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                    throw th3;
                }
            } catch (Throwable th5) {
                try {
                    fileDescriptor.close();
                } catch (Throwable th6) {
                    th5.addSuppressed(th6);
                }
                throw th5;
            }
        } catch (IOException e) {
            CLog.e(MPI_MFRP_V1_TAG, e.getMessage());
            mAiModelFileBuffer = null;
            return false;
        }
    }

    /**
     * Asks the engine for the merged image and wraps it with YUV info derived from the last input;
     * on a null native result or missing input info it reports an error and returns null.
     */
    private ImageBuffer makeMfrp(ExtraBundle extraBundle) {
        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_PROCESS_MFRP);
        if (directBuffer == null) {
            CLog.e(MPI_MFRP_V1_TAG, "makeMfrp: failed to make mfrp");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(MPI_MFRP_V1_TAG, "makeMfrp: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        ImageInfo yuvImageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, this::applyMfrpYuvImageInfo);
        final ImageBuffer imageBuffer = ImageBuffer.wrap(directBuffer, yuvImageInfo);
        // The merged raw frame and DNG metadata are attached only when a callback supplied them;
        // both fields are not cleared here, so they remain set for later merges until replaced.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        ImageInfo rawImageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, this::applyMfrpRawImageInfo);
        if (mMergedRawFrame != null) {
            // Rewinds so consumers of the wrapped raw buffer read from position 0 regardless of
            // how far the buffer was read before.
            mMergedRawFrame.rewind();
        }
        Optional.ofNullable(mMergedRawFrame)
                .ifPresent(mergedRawFrame -> putProcessedRawFrame(extraBundle, rawImageInfo, mergedRawFrame));
        Optional.ofNullable(mDngExtraMetadata)
                .ifPresent(dngExtraMetadata -> putDngExtraMetadata(extraBundle, dngExtraMetadata));

        // Existing capability entries in the bundle are kept; only a missing one is filled with
        // this node's capability.
        if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) == null) {
            extraBundle.put(ExtraBundle.INFO_CAMCAPABILITY, mCamCapability);
        }
        return imageBuffer;
    }

    /**
     * Tells the engine how many frames to expect, the input and output sizes, and sensor, zoom and
     * stride details; requires mLastPictureImageInfo to be set.
     */
    private void prepareCapture(CaptureMetadata metadata, ExtraBundle extraBundle) {
        // Falls back to the input frame size when the bundle carries no requested result size,
        // e.g. a 4000x3000 input with no request yields a 4000x3000 output.
        Size resultCaptureSize = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                .orElse(mLastPictureImageInfo.getSize());
        this.mResultCaptureSize = resultCaptureSize;
        CLog.i(MPI_MFRP_V1_TAG, "prepareCapture: ResultCaptureSize = " + resultCaptureSize);
        int maxInputCount = getMaxInputCount();
        // Index 0 is the input size and index 1 the output size.
        Size[] sizes = {mLastPictureImageInfo.getSize(), mResultCaptureSize};
        ExtraCaptureInfo capture = new ExtraCaptureInfo.Builder(MPI_MFRP_V1_TAG, metadata, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setColorFilterArrangement()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, sizes, capture);
    }

    /**
     * Sends every mode and environment setting first and prepareCapture last, which also fixes
     * mResultCaptureSize; setActiveArraySize must precede setFaceInfo, which reads the stored
     * active array.
     */
    private void processFirstPicture(CaptureMetadata metadata, ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "processFirstPicture");
        setDynamicShotMode(metadata);
        setDeviceState(metadata);
        setLinearCompressionMode(extraBundle);
        setHdrMode(extraBundle);
        setEvComp(metadata, extraBundle);
        setShootingMode(metadata);
        setActiveArraySize(metadata);
        setOverHeatLevel(metadata, extraBundle);
        setMemoryInfo();
        setAeInfo(metadata);
        setAiModel();
        setAppState();
        prepareCapture(metadata, extraBundle);
    }

    /**
     * Returns true when the frame was accepted; any failure is reported through onError and yields
     * false.
     */
    private boolean processPictureInternal(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        mLastPictureImageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
        // This check sits outside the try block, so its failure is not converted into onError.
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        mLastBundle = extraBundle;
        try {
            Rect validImageRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(MPI_MFRP_V1_TAG, "processPictureInternal: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImageRegion);
            // The native engine is configured once per capture sequence
            if (mIsFirstInputFrame) {
                processFirstPicture(captureMetadata, extraBundle);
                // Cleared only after configuration completes, so if a setter throws, the next
                // frame retries the full configuration.
                mIsFirstInputFrame = false;
            }
            setFaceInfo(captureMetadata);
            // A nonzero native status counts as rejection of the frame.
            if (setInputData(imageBuffer, extraBundle, captureMetadata) != 0) {
                CLog.e(MPI_MFRP_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return false;
            }
            return true;
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(MPI_MFRP_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return false;
        }
    }

    private void setActiveArraySize(CaptureMetadata captureMetadata) {
        Integer sensorStreamType = null;
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // the capability lookup.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect sensorInfoActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
        Objects.requireNonNull(sensorInfoActiveArraySize);
        mSensorInfoActiveArraySize = sensorInfoActiveArraySize;
        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, mSensorInfoActiveArraySize);
    }

    /**
     * The AE mode defaults to 1 and the extra mode to 0 when missing, so absent metadata ends as
     * auto (0).
     */
    private void setAeInfo(CaptureMetadata captureMetadata) {
        int i = AE_INFO_AUTO;
        Integer isoPriority = 2;
        int shutterPriority = 3;

        int controlAeMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AE_MODE)).orElse(1);
        int AEExtraMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_AE_EXTRA_MODE)).orElse(0);
        // AE off means manual; otherwise the extra AE mode selects ISO (2) or shutter (1) priority
        if (controlAeMode == i) {
            i = AE_INFO_MANUAL;
        } else if (AEExtraMode == isoPriority) {
            // Sends 2 for extra mode 2, while extra mode 1 sends 3, so the two priority codes are
            // not passed through unchanged.
            i = isoPriority;
        } else if (AEExtraMode == 1) {
            i = shutterPriority;
        }

        nativeCall(NATIVE_COMMAND_SET_AE_INFO, i);
    }

    /**
     * Loads the model only when no cached copy exists; if loading fails the
     * IllegalArgumentException aborts configuration of the current frame.
     */
    private void setAiModel() {
        if (mAiModelFileBuffer == null && !loadModel()) {
            throw new IllegalArgumentException("Unable to load the MFRP model file");
        }
        // The array is wrapped in an Object[] so it reaches the command as one argument.
        nativeCall(NATIVE_COMMAND_SET_AI_MODEL, new Object[]{mAiModelFileBuffer});
    }

    /**
     * Only for one fixed package name; starts at 2 (background) and switches to foreground when
     * that package's process reports importance 100 (ActivityManager's foreground level).
     */
    private void setAppState() {
        int APP_STATE = 2;

        if (!mPackageName.equals("com.sec.android.app.camera")) {
            return;
        }

        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        // With no process list available the state is sent as background.
        if (list == null) {
            nativeCall(NATIVE_COMMAND_SET_APP_STATE, APP_STATE);
            return;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.importance == 100 && next.processName.equals(mPackageName)) {
                    APP_STATE = APP_STATE_FG;
                    break;
                }
            } else {
                break;
            }
        }
        nativeCall(NATIVE_COMMAND_SET_APP_STATE, APP_STATE);
    }

    /**
     * Sent only on foldable capabilities; a missing device state is sent as 0.
     */
    private void setDeviceState(CaptureMetadata captureMetadata) {
        if (mCamCapability.getSamsungFeatureFoldable()) {
            long longValue = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.d(MPI_MFRP_V1_TAG, "setDeviceState: deviceState = 0x%X", longValue);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, longValue);
        }
    }

    private void setDynamicShotMode(CaptureMetadata captureMetadata) {
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.d(MPI_MFRP_V1_TAG, "setDynamicShotMode: dsMode = 0x%X", dsMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode);
    }

    /**
     * With AE mode 1 or missing, the app's EV value from the bundle is used (default 0.0);
     * otherwise the compensation index is scaled by the step, e.g. index 3 with step 1/3 gives
     * 1.0.
     */
    private void setEvComp(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        float f;
        if (Optional.ofNullable(SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AE_MODE)).orElse(1) == 1) {
            f = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_EV_COMP)).orElse(0.0f);
        } else {
            int intValue = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE)).orElse(0);
            Rational rational = mCamCapability.getControlAeCompensationStep();
            Objects.requireNonNull(rational);
            f = ((float) intValue) * rational.floatValue();
        }
        nativeCall(NATIVE_COMMAND_SET_EV_COMP, f);
    }

    private void setHdrMode(ExtraBundle extraBundle) {
        // Defaults to mode 1 when the bundle has no HDR entry.
        int hdrMode = Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.MFRP_INFO_HDR_MODE)).orElse(1);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, hdrMode);
    }

    /**
     * Returns the native status; the timestamp comes from mLastPictureImageInfo, which
     * processPictureInternal sets to this frame's info before calling.
     */
    private int setInputData(ImageBuffer imageBuffer, ExtraBundle extraBundle, CaptureMetadata captureMetadata) {
        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, buildExtraCaptureInfo(captureMetadata, extraBundle), mLastPictureImageInfo.getTimestamp());
    }

    private void setLinearCompressionMode(ExtraBundle extraBundle) {
        PrivateMetadata.DngLinearCompressionMode mode = Optional.ofNullable(extraBundle.get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE)).orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);
        CLog.i(MPI_MFRP_V1_TAG, "setLinearCompressionMode: linearCompressionMode = " + mode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, mode.getValue());
    }

    /**
     * Sends available and total memory in bytes as reported by the system at configuration time.
     */
    private void setMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);
        CLog.i(MPI_MFRP_V1_TAG, "setMemoryInfo: memoryInfo = {available %d, total %d}", memoryInfo.availMem, memoryInfo.totalMem);
        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * A non-null bundle's hint wins; otherwise, or if the bundle has none, the capture metadata
     * hint, else 0.
     */
    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        Integer overHeatHint = Optional.ofNullable(extraBundle)
                .map(MpiMfrpNode::getOverHeatHint)
                .orElse(Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0));
        CLog.i(MPI_MFRP_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setShootingMode(CaptureMetadata captureMetadata) {
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        CLog.d(MPI_MFRP_V1_TAG, "setShootingMode: shootingMode = %d", shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    @Override
    public void deinitialize() {
        // Drops the cached model so the next sequence after reinitialization reloads it from
        // assets.
        mAiModelFileBuffer = null;
        super.deinitialize();
    }

    /**
     * Refreshes overheat, memory and app state from preview data, then asks the engine for an EV
     * list from sensor name, brightness and WDR sensitivity.
     */
    @Override
    public byte[] getEVList() {
        // A null bundle forces the hint to come from the repeating result.
        setOverHeatLevel(new TotalCaptureMetadata(new InMemoryCaptureResult(mLatestCaptureResult)), null);
        setMemoryInfo();
        setAppState();

        String cameraId = Optional.ofNullable(SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID)).orElse(mCamCapability.getCameraId());
        String sensorName = Optional.ofNullable(mCamCapability.getSamsungSensorInfoSensorName(cameraId)).orElse("UNKNOWN");
        Integer brightnessValue = Optional.ofNullable(SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        // Only the first WDR sensitivity value is used; 99 is sent when the key is missing.
        int wdrSensitivity = (Integer)Optional.ofNullable(SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).map(MpiMfrpNode::getFirstEvValue).orElse(DEFAULT_SENSOR_WDR_SENSITIVITY);
        byte[] result = nativeCall(NATIVE_COMMAND_GET_EV_LIST, sensorName, brightnessValue, wdrSensitivity);
        // Returns a copy so callers cannot alter the array the engine returned.
        return result.clone();
    }

    @Override
    public void onInitialized(Map<Command<?>, Object[]> reservedData) {
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(reservedData);
    }

    @Override
    public ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());
        mIsFirstInputFrame = true;
        return makeMfrp(extraBundle);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "processPictureRaw E: currentCount = " + getCurrentCount());
        if (!processPictureInternal(imageBuffer, extraBundle)) {
            CLog.i(MPI_MFRP_V1_TAG, "processPictureRaw X");
            return null;
        } else if (isMaxInputCount()) {
            mIsFirstInputFrame = true;
            return makeMfrp(extraBundle);
        } else {
            CLog.i(MPI_MFRP_V1_TAG, "processPictureRaw X");
            return null;
        }
    }

    @Override
    public void reconfigure(Object configParam) {
        super.reconfigure(configParam);
        MfrpInitParam mfrpInitParam = (MfrpInitParam) configParam;
        CLog.i(MPI_MFRP_V1_TAG, "reconfigure - %s", mfrpInitParam);
        mIsHighResMode = mfrpInitParam.isHighResMode();
        mCamCapability = mfrpInitParam.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT);
    }

    /**
     * Sends face bounds from the capture result; with no face data the native call is skipped.
     */
    public void setFaceInfo(CaptureMetadata captureMetadata) {
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(MPI_MFRP_V1_TAG, "setFaceInfo: faces is null");
            return;
        }
        // Mirroring applies only when flip is supported and the frame's flip mode equals 1.
        boolean z = mAvailableFlipMode && Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE), 1);
        Rect[] rectArr = new Rect[faces.length];
        CLog.i(MPI_MFRP_V1_TAG, "setFaceInfo:  face num = " + faces.length);
        for (int i = AE_INFO_AUTO; i < rectArr.length; i++) {
            Rect convertedRect = faces[i].getBounds();
            rectArr[i] = convertedRect;
            if (z) {
                // Flips the rectangle horizontally within the active array width and height, both
                // read from mSensorInfoActiveArraySize.
                CalculationUtils.convertRectToHorizontalFlippedRect(convertedRect, new Size(mSensorInfoActiveArraySize.width(), mSensorInfoActiveArraySize.height()));
            }
        }
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, rectArr);
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult captureResult) {
        this.mLatestCaptureResult = captureResult;
    }
}
