/*
 * Runs a native dual-camera bokeh library over the main and sub YUV frames of one capture and
 * returns the blurred picture. The constructor reads camera capabilities and registers native
 * event handlers, which fill a shared map of SEF data and debug arrays. onInitialized then starts
 * the library and uploads calibration. Each processPictureYuv call marks a frame as main or sub
 * and pushes its metadata, settings and pixels through numbered native commands; the first main
 * frame of a capture also sends one-time scene data. When the base class reports that all inputs
 * have arrived, processBokehCapture runs the effect, copies the result into a new buffer, moves
 * the collected SEF data into the caller's bundle and resets the per-capture counters and flags.
 */
package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.container.PetDetectionInfo;
import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.util.MarshalUtils;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecDualBokehNode extends DualBokehNodeBase {
    private static final CLog.Tag SEC_DUAL_BOKEH_V1_TAG = new CLog.Tag("V1/SecDualBokehNode");

    /**
     * Event ids under which the constructor registers handlers in mNativeCallbacks; the native
     * side reports progress, errors and result data through these ids.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_ERROR = 2;
    private static final int NATIVE_CALLBACK_DEFAULT_META_DATA = 3;
    private static final int NATIVE_CALLBACK_TOF_META_DATA = 4;
    private static final int NATIVE_CALLBACK_CONFIDENCE_META_DATA = 5;
    private static final int NATIVE_CALLBACK_LTM_DEBUG_DATA = 6;
    private static final int NATIVE_CALLBACK_CORE_INFO_META_DATA = 7;
    private static final int NATIVE_CALLBACK_BOKEH_DEBUG_DATA = 8;
    private static final int NATIVE_CALLBACK_RELIGHT_EXTRA_DATA = 9;
    /**
     * Used as the value 1 in three checks: the YUV count that triggers setShotMode, the main frame
     * count that triggers one-time setup, and the fallback sub-frame count in setShotMode.
     */
    private static final int DEFAULT_SUB_COUNT = 1;

    /**
     * Each command pairs a numeric id with the argument classes its nativeCall must pass, in that
     * order; the Boolean commands return a success flag from the native side.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION =
            new NativeNode.Command<Void>(101, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_BUFFER_INFO =
            new NativeNode.Command<Boolean>(102, DirectBuffer.class, Size.class, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAPTURE_METADATA_INFO =
            new NativeNode.Command<Void>(103, ExtraCaptureInfo.class, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(104, Rect[].class, int[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FOCUS_INFO =
            new NativeNode.Command<Void>(105, Rect.class, Size.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE =
            new NativeNode.Command<Boolean>(106, DirectBuffer.class, DirectBuffer.class, Size.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_SKIN_SOFTEN_LEVEL =
            new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_FACE_COLOR_LEVEL =
            new NativeNode.Command<Void>(108, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_BLUR_LEVEL =
            new NativeNode.Command<Void>(109, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_EFFECT_TYPE =
            new NativeNode.Command<Void>(110, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_EFFECT_LEVEL =
            new NativeNode.Command<Void>(111, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BOKEH_STATE =
            new NativeNode.Command<Void>(112, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(113, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LOCAL_TM_INFO =
            new NativeNode.Command<Void>(114, LocaltmNodeBase.LocaltmInitParam.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(115, Integer.class, int[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_ID =
            new NativeNode.Command<Void>(116, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CALIBRATION_DATA =
            new NativeNode.Command<Void>(117, DirectBuffer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SENSOR_STREAM_TYPE =
            new NativeNode.Command<Void>(118, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AF_MODE =
            new NativeNode.Command<Void>(119, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA =
            new NativeNode.Command<Void>(120, DirectBuffer.class) {};
    /**
     * The TOF and confidence commands return a flag, but applyTofData and applyConfidenceData
     * ignore it and mark the data as sent either way.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_TOF_DATA =
            new NativeNode.Command<Boolean>(121, DirectBuffer.class, Size.class, Long.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_CONFIDENCE_DATA =
            new NativeNode.Command<Boolean>(122, DirectBuffer.class, Size.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BUFFER_TIMESTAMP =
            new NativeNode.Command<Void>(123, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MAIN_PICTURE_SIZE =
            new NativeNode.Command<Void>(124, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_INFO =
            new NativeNode.Command<Void>(125, DirectBuffer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RELIGHT_LEVEL =
            new NativeNode.Command<Void>(126, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_NIGHT_RESULT_INFO =
            new NativeNode.Command<Void>(127, byte[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SUB_IMAGE_BUFFER =
            new NativeNode.Command<Void>(128, DirectBuffer.class, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(129, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO =
            new NativeNode.Command<Void>(130, Long.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PET_DETECTION_INFO =
            new NativeNode.Command<Void>(131, int[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE =
            new NativeNode.Command<Void>(132, long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OIS_HALL_INFO =
            new NativeNode.Command<Void>(133, long[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SPECIAL_SCENE_AE_INFO =
            new NativeNode.Command<Void>(134, int[].class) {};

    /**
     * Filled by the native result handlers during a capture, copied into the caller's SEF map by
     * saveSourceImageToSefParam and then cleared. It is also cleared on deinitialization and on
     * reconfigure, so data from one capture does not reach the next.
     */
    private final Map<SefNode.SefNodeParam, byte[]> mSefNodeParamMap = Collections.synchronizedMap(new HashMap<>());
    private final DualBokehNodeBase.NodeCallback mNodeCallback;
    /**
     * Minor version from the node feature info; every optional command gated by mMinorVersion >= 1
     * is skipped when it is 0.
     */
    private final int mMinorVersion;
    private final ActivityManager mActivityManager;
    /**
     * Debug arrays set by native handlers. processBokehCapture attaches them to the picture info
     * and then nulls them, so each capture only carries its own debug data.
     */
    private byte[] mLtmDebugInfo = null;
    private byte[] mBokehDebugInfo = null;
    /**
     * Values kept by the setters so the getters can report them. Those that setBokehExtraInfo
     * writes are overwritten on every frame from that frame's metadata.
     */
    private int mDeviceOrientation;
    private Size mMainPictureSize;
    private Size mSubPictureSize;
    private int mBokehRelightLevel;
    private boolean mIsBokehRelightSupport;
    private int mBokehBlurLevel;
    private boolean mIsBokehEffectSupport;
    private boolean mAvailableFlipMode;
    private boolean mPetDetectionInfoAvailable;
    private int mBokehEffectType;
    private int mBokehEffectLevel;
    private int mBokehSkinSoftLevel;
    private int mBokehFaceColorLevel;
    /**
     * Native-memory buffers reused across captures. Each is reallocated only when the needed NV21
     * size changes, and all are released in onDeinitialized.
     */
    private DirectBuffer mBokehResultBuffer;
    private DirectBuffer mMainImageBuffer;
    private DirectBuffer mSubImageBuffer;
    private ImageInfo mPictureImageInfo;
    private ImageInfo mSubPictureImageInfo;
    /**
     * Make TOF depth and confidence data go to native at most once per capture;
     * saveSourceImageToSefParam clears them again after the capture is processed.
     */
    private boolean mSkipDepth;
    private boolean mSkipConfidenceMap;
    /**
     * Assigned only in the logical multi-camera branch of the constructor and in reconfigure;
     * processPictureYuv and most helpers read it without a null check.
     */
    private CamCapability mCamCapability;
    private byte[] mDualCalibration;
    private String mMainPhysicalId;
    private byte[] mTofCalibration;
    /**
     * True when the main physical camera lists at least one DEPTH16 depth size. Only the
     * constructor sets it, so reconfigure keeps the first value.
     */
    private boolean mAvailableTofData;
    /**
     * Counts main frames in the current capture, so one-time setup runs on the first one only. It
     * is reset to 0 in onInitialized, reconfigure, onDeinitialized and after each capture.
     */
    private int mMainFrameCount;
    /**
     * Frame counts for the current shot as worked out by setShotMode. mSubCnt above 1 makes
     * processBokehCapture send the stored sub image as well.
     */
    private int mMainCnt;
    private int mSubCnt;
    /**
     * Numeric form of the capability camera id. reconfigure compares against it to decide whether
     * calibration must be sent again.
     */
    private int mCameraId;

    public SecDualBokehNode(DualBokehInitParam dualBokehInitParam, NodeCallback callback) {
        super(2300100, SEC_DUAL_BOKEH_V1_TAG, true);

        // requireNonNull throws if this class has no registered feature info. The minor version
        // read here gates every optional command later on.
        NodeFeatureUtil.NodeFeatureInfo nodeFeatureInfo =
                Objects.requireNonNull(NodeFeatureUtil.getNodeFeatureInfo(this.getClass()));
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "SecDualBokehNode(v%d.%d) - dualBokehInitParam %s, callback %s",
                nodeFeatureInfo.majorVersion, nodeFeatureInfo.minorVersion, dualBokehInitParam, callback);
        ConditionChecker.checkNotNull(dualBokehInitParam, "dualBokehInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
        mSkipDepth = false;
        mSkipConfidenceMap = false;
        // Integer.parseInt throws NumberFormatException if the capability camera id is not a
        // decimal number.
        mCameraId = Integer.parseInt(dualBokehInitParam.camCapability.getCameraId());
        mMinorVersion = nodeFeatureInfo.minorVersion;
        mActivityManager = (ActivityManager) dualBokehInitParam.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Calibration, feature flags and mCamCapability are loaded only for logical multi-camera
        // devices; on other devices they stay null or false.
        if (dualBokehInitParam.camCapability.getCapabilityLogicalMultiCamera()) {
            mDualCalibration = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraDualCalibration();
            mMainPhysicalId = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
            mIsBokehRelightSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehRelightAvailable();
            mIsBokehEffectSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehSpecialEffectAvailable();
            mTofCalibration = dualBokehInitParam.camCapability.getSamsungDepthCalibration(mMainPhysicalId);
            mAvailableTofData = !dualBokehInitParam.camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId,
                    ImageFormat.DEPTH16).isEmpty();
            // Flip is treated as available only when more than one flip mode is listed.
            mAvailableFlipMode = (dualBokehInitParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1);
            mPetDetectionInfoAvailable = (mCamCapability = dualBokehInitParam.camCapability)
                    .getSamsungFeaturePetDetectionInfoAvailable();
        }

        // Progress events are accepted but ignored.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer progress, Void arg1, Void arg2) {
                    }
                });
        // Native error codes go straight to the client callback; the constructor has already
        // rejected a null callback.
        mNativeCallbacks.put(NATIVE_CALLBACK_ERROR,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer error, Void arg1, Void arg2) {
                        NodeCallback callback = mNodeCallback;
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
        // Stores the DOF metadata, depth map and extra arrays under three SEF keys. Unlike the
        // other handlers it does not check for null, so a null array can be stored and later
        // copied into the caller's SEF map.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEFAULT_META_DATA,
                new NativeNode.NativeCallback<byte[], byte[], byte[]>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, byte[] arg1, byte[] arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set SefData: dofMetadata, depthMap, extraData");
                        mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_META, arg0);
                        mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_DEPTH_MAP, arg1);
                        mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_EXTRA, arg2);
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_TOF_META_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set SefData: tof data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehTofMetaDataNativeCallback: tof data size=" + arg0.length);
                            mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_TOF, arg0);
                        }
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_CONFIDENCE_META_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set confidence data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehConfidenceMetaDataNativeCallback: confidence data size=" + arg0.length);
                            mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_CONFIDENCE, arg0);
                        }
                    }
                });
        // Each event replaces the previous LTM debug array, and a null event clears it; only the
        // last value before processBokehCapture gets attached.
        mNativeCallbacks.put(NATIVE_CALLBACK_LTM_DEBUG_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "get local tm debug data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehLocalTmDebugDataNativeCallback: debugInfo size=" + arg0.length);
                            mLtmDebugInfo = arg0;
                        } else {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehLocalTmDebugDataNativeCallback: debugInfo is null.");
                            mLtmDebugInfo = null;
                        }
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_CORE_INFO_META_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set core info data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehCoreInfoMetaDataNativeCallback: coreInfo size=" + arg0.length);
                            mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_CORE_INFO, arg0);
                        }
                    }
                });
        // Same replace-or-clear rule as the LTM debug handler, for bokeh debug data.
        mNativeCallbacks.put(NATIVE_CALLBACK_BOKEH_DEBUG_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {

                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "get bokeh debug data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehBokehDebugDataNativeCallback: debugInfo size=" + arg0.length);
                            mBokehDebugInfo = arg0;
                        } else {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehBokehDebugDataNativeCallback: debugInfo is null.");
                            mBokehDebugInfo = null;
                        }
                    }
                });
        // Relight extra info goes into the SEF map only when non-null, like the TOF, confidence
        // and core-info handlers.
        mNativeCallbacks.put(NATIVE_CALLBACK_RELIGHT_EXTRA_DATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] arg0, Void arg1, Void arg2) {
                        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set relight extra info data");
                        if (arg0 != null) {
                            CLog.i(SEC_DUAL_BOKEH_V1_TAG,
                                    "DualBokehRelightExtraInfoMetaDataNativeCallback: relight extra info size="
                                            + arg0.length);
                            mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_RELIGHT_EXTRA_INFO, arg0);
                        }
                    }
                });
    }

    @Override
    public int getBokehBlurLevel() {
        return mBokehBlurLevel;
    }

    @Override
    public int getBokehEffectLevel() {
        return mBokehEffectLevel;
    }

    @Override
    public int getBokehEffectType() {
        return mBokehEffectType;
    }

    @Override
    public int getBokehRelightLevel() {
        return mBokehRelightLevel;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getFaceColorLevel() {
        return mBokehFaceColorLevel;
    }

    @Override
    public int getSkinSoftenLevel() {
        return mBokehSkinSoftLevel;
    }

    @Override
    public synchronized void onDeinitialized() {
        if (mBokehResultBuffer != null) {
            mBokehResultBuffer.release();
            mBokehResultBuffer = null;
        }

        if (mMainImageBuffer != null) {
            mMainImageBuffer.release();
            mMainImageBuffer = null;
        }

        if (mSubImageBuffer != null) {
            mSubImageBuffer.release();
            mSubImageBuffer = null;
        }
        mSefNodeParamMap.clear();
        mMainFrameCount = 0;
        mBokehBlurLevel = 0;
        mBokehRelightLevel = 0;
        mBokehEffectType = 0;
        mBokehEffectLevel = 0;
        mBokehSkinSoftLevel = 0;
        mBokehFaceColorLevel = 0;
        mMainCnt = 0;
        mSubCnt = 0;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> paramMap) {
        if (!nativeCall(NATIVE_COMMAND_INIT)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        setCameraId(mCameraId);

        if (mDualCalibration != null) {
            // The calibration bytes are copied into a direct ByteBuffer because native commands
            // take a DirectBuffer, and a heap array cannot be wrapped directly.
            ByteBuffer directBuffer = ByteBuffer.allocateDirect(mDualCalibration.length);
            directBuffer.put(mDualCalibration);
            DirectBuffer cal = DirectBuffer.wrap(directBuffer, false);
            nativeCall(NATIVE_COMMAND_SET_CALIBRATION_DATA, cal);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mDualCalibration is null on onInitialized");
        }
        // TOF calibration is sent only when both the calibration bytes and a DEPTH16 depth size
        // exist; otherwise only the reason is logged.
        if (mTofCalibration != null && mAvailableTofData) {
            ByteBuffer directBuffer = ByteBuffer.allocateDirect(mTofCalibration.length);
            directBuffer.put(mTofCalibration);
            DirectBuffer tofCal = DirectBuffer.wrap(directBuffer, false);
            nativeCall(NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA, tofCal);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mTofCalibration is fail on onInitialized, mAvailableTofData : " + mAvailableTofData + ", mTofCalibration : " + (mTofCalibration == null ? "null" : mTofCalibration.length));
        }
        // A new session starts counting main frames from zero, so the next main frame runs the
        // one-time setup.
        mMainFrameCount = 0;
        super.onInitialized(paramMap);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer pictureBuffer, ExtraBundle extra) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv E");
        ImageInfo imageInfo = pictureBuffer.getImageInfo();
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        Size bufferSize = Objects.requireNonNull(imageInfo.getSize());
        // Runs before the frame is classified, so depth or confidence data in the bundle is sent
        // with whichever frame carries it first; the skip flags block repeats.
        setTofAndConfidenceData(extra);
        StrideInfo strideInfo = imageInfo.getStrideInfo();
        // The sensor stream type is read only on devices with sensor crop. Otherwise it stays
        // null, which skips setSensorStreamType and is passed as null to
        // getSensorInfoActiveArraySize.
        Integer cropType = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        try {
            int dsMode = DynamicShotUtils.getDsMode(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                    SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0));
            // Comparing the two booleans inverts the physical-id test when dsMode is 49. Example:
            // main id "2", frame from "2" and dsMode 0 gives true == true, so main; the same frame
            // with dsMode 49 gives true == false, so sub.
            boolean isMainPhy = (mMainPhysicalId != null && mMainPhysicalId.equals(imageInfo.getPhysicalId())) ==
                    (dsMode != 49);
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv: [%s] Current PhysicalId = %s " +
                            "(MainPhysicalId %s), CurrentYuvCount = %d/%d", (isMainPhy ? "Main" : "Sub"),
                    pictureBuffer.getImageInfo().getPhysicalId(), mMainPhysicalId,
                    getCurrentYuvInputCount(), getRequiredYuvInputCount());
            setCaptureMetadataInfo(isMainPhy, strideInfo, captureMetadata);
            // Shot mode, and with it mMainCnt and mSubCnt, is set when the base class reports a
            // current YUV input count of 1.
            if (getCurrentYuvInputCount() == DEFAULT_SUB_COUNT) {
                setShotMode(captureMetadata);
            }
            if (isMainPhy) {
                mMainFrameCount++;
                // One-time setup for the capture runs on the first main frame only; later main
                // frames skip it until the counter is reset.
                if (mMainFrameCount == DEFAULT_SUB_COUNT) {
                    // Face, focus, LTM and pet rectangles are converted against this rectangle.
                    // With dsMode 49 the crop region replaces the active array, using the vendor
                    // key first and the standard key when that is absent.
                    Rect sensorRect = mCamCapability.getSensorInfoActiveArraySize(cropType);
                    if (dsMode == 49) {
                        sensorRect = Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata,
                                        SemCaptureResult.SCALER_CROP_REGION))
                                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
                    }
                    setOverHeatLevel(captureMetadata, extra);
                    setMemoryInfo();
                    setPreviewInfo(captureMetadata);
                    setAfMode(captureMetadata);
                    // The main pixels and size are stored before face and focus info, and
                    // processBokehCapture later reads the stored copy rather than this frame.
                    setMainImageBufferAndSize(pictureBuffer, extra, dsMode);
                    setFaceInfo(captureMetadata, sensorRect, imageInfo.getSize());
                    setFocusInfo(bufferSize, sensorRect, captureMetadata);
                    setNightResultInfo(extra);
                    setLocalTmInfo(extra, sensorRect, captureMetadata);
                    if (mPetDetectionInfoAvailable) {
                        setPetDetectionInfo(captureMetadata, sensorRect, imageInfo.getSize());
                    }
                    setDeviceState(captureMetadata);
                    setOisHallInfo(captureMetadata);
                    setSpecialSceneAeInfo(captureMetadata);
                }
            } else {
                // Sub frames only store a copy of their pixels and the bokeh state, which defaults
                // to 0 when absent.
                setSubImageBuffer(pictureBuffer);
                setBokehState(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                        SemCaptureResult.CONTROL_BOKEH_STATE)).orElse(0));
            }
            // Runs for every frame, main or sub, so each buffer reaches native with its own effect
            // levels and timestamp.
            setBokehExtraInfo(pictureBuffer, extra, cropType, isMainPhy, captureMetadata);
            // If native rejects the buffer, the client gets error code 2 and no picture is
            // returned for this frame.
            if (!nativeCall(NATIVE_COMMAND_SET_BUFFER_INFO, pictureBuffer, bufferSize, isMainPhy).booleanValue()) {
                CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv X: failed to set buffer.");
                mNodeCallback.onError(2);
                return null;
            }
            // Until the base class reports all inputs, null is returned to mean that more frames
            // are needed; the last frame returns the processed picture.
            if (isMaxYuvInputCount()) {
                ImageBuffer result = processBokehCapture(extra);
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv X");
                return result;
            }
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv X");
            return null;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(2);
            return null;
        }
    }

    @Override
    public synchronized void reconfigure(Object instance) {
        super.reconfigure(instance);
        DualBokehInitParam dualBokehInitParam = (DualBokehInitParam) instance;
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "reconfigure - %s", dualBokehInitParam);
        mMainPhysicalId = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
        mIsBokehRelightSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehRelightAvailable();
        mIsBokehEffectSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehSpecialEffectAvailable();
        mAvailableFlipMode = (dualBokehInitParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1);
        mPetDetectionInfoAvailable = (mCamCapability = dualBokehInitParam.camCapability).getSamsungFeaturePetDetectionInfoAvailable();
        mSefNodeParamMap.clear();
        int cameraId = Integer.parseInt(dualBokehInitParam.camCapability.getCameraId());
        if (mCameraId != cameraId) {
            mCameraId = cameraId;
            setCameraId(cameraId);
            mDualCalibration = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraDualCalibration();
            if (mDualCalibration != null) {
                ByteBuffer directBuffer = ByteBuffer.allocateDirect(mDualCalibration.length);
                directBuffer.put(mDualCalibration);
                DirectBuffer cal = DirectBuffer.wrap(directBuffer, false);
                nativeCall(NATIVE_COMMAND_SET_CALIBRATION_DATA, cal);
            } else {
                CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mDualCalibration is null on reconfigure");
            }
            // The TOF gate reuses mAvailableTofData from the constructor, since reconfigure does
            // not recompute it.
            mTofCalibration = dualBokehInitParam.camCapability.getSamsungDepthCalibration(mMainPhysicalId);
            if (mTofCalibration != null && mAvailableTofData) {
                ByteBuffer directBuffer = ByteBuffer.allocateDirect(mTofCalibration.length);
                directBuffer.put(mTofCalibration);
                DirectBuffer tofCal = DirectBuffer.wrap(directBuffer, false);
                nativeCall(NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA, tofCal);
            } else {
                CLog.w(SEC_DUAL_BOKEH_V1_TAG, "mTofCalibration fail on reconfigure, mAvailableTofData : " + mAvailableTofData + ", mTofCalibration : " + (mTofCalibration == null ? "null" : mTofCalibration.length));
            }
        }
        // A reconfigured node starts its next capture with the one-time main-frame setup.
        mMainFrameCount = 0;
    }

    @Override
    public void release() {
        super.release();
        mDualCalibration = null;
        mTofCalibration = null;
    }

    /**
     * Each effect setter stores its value for the matching getter and then forwards it with
     * tryNativeCall. setBokehState, setCameraId and setFlipMode forward without storing.
     */
    @Override
    public void setBokehBlurLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehBlurLevel " + level);
        mBokehBlurLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_BLUR_LEVEL, level);
    }

    @Override
    public void setBokehEffectLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehEffectLevel " + level);
        mBokehEffectLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_EFFECT_LEVEL, level);
    }

    @Override
    public void setBokehEffectType(int type) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehEffectType " + type);
        mBokehEffectType = type;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_EFFECT_TYPE, type);
    }

    @Override
    public void setBokehRelightLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehRelightLevel " + level);
        mBokehRelightLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_RELIGHT_LEVEL, level);
    }

    @Override
    public void setBokehState(int state) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehState " + state);
        tryNativeCall(NATIVE_COMMAND_SET_BOKEH_STATE, state);
    }

    /**
     * Called from onInitialized and, on an id change, from reconfigure before calibration is
     * uploaded.
     */
    @Override
    public void setCameraId(int id) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setCameraId " + id);
        tryNativeCall(NATIVE_COMMAND_SET_CAMERA_ID, id);
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setDeviceOrientation " + orientation);
        mDeviceOrientation = orientation;
        tryNativeCall(NATIVE_COMMAND_ORIENTATION, orientation);
    }

    @Override
    public void setFaceColorLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setFaceColorLevel " + level);
        mBokehFaceColorLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_FACE_COLOR_LEVEL, level);
    }

    @Override
    public void setFlipMode(int mode) {
        tryNativeCall(NATIVE_COMMAND_SET_FLIP_MODE, mode);
    }

    @Override
    public void setPreviewResultMeta(byte[] metaData) {
        // nothing to do
    }

    @Override
    public void setSkinSoftenLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setPictureSkinSoftenLevel " + level);
        mBokehSkinSoftLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_SKIN_SOFTEN_LEVEL, level);
    }

    /**
     * Runs the YUV buffer through the picture output port and copies all bytes of the returned
     * buffer, sized by its capacity, into a new array. It rewinds afterwards so the returned
     * buffer can be read again from the start.
     */
    private byte[] convertImageToJpegData(ImageBuffer imageBuffer, ExtraBundle extra) {
        ImageBuffer result = Node.set(OUTPUTPORT_PICTURE, imageBuffer, extra);
        byte[] jpegBuffer = new byte[result.capacity()];
        result.get(jpegBuffer);
        result.rewind();
        return jpegBuffer;
    }

    /**
     * A missing AF mode is logged and not sent, so native keeps whatever mode it had before.
     */
    private void setAfMode(CaptureMetadata captureMetadata) {
        Integer afMode = SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AF_MODE);
        if (afMode != null) {
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setAfMode: af mode is " + afMode);
            nativeCall(NATIVE_COMMAND_SET_AF_MODE, afMode);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "setAfMode: af mode is null.");
        }
    }

    /**
     * Pulls the per-frame effect settings from metadata, using 0 for any missing value. Special
     * effect and blur strength exclude each other: devices with special effects never send a blur
     * level here.
     */
    private void setBokehExtraInfo(ImageBuffer pictureBuffer, ExtraBundle extra, Integer sensorStreamType,
                                   boolean isMainPhy, CaptureMetadata captureMetadata) {
        Optional.ofNullable(sensorStreamType).ifPresent(this::setSensorStreamType);
        // relight
        if (mIsBokehRelightSupport) {
            extra.put(ExtraBundle.DUAL_BOKEH_INFO_RELIGHT_SUPPORTED, true);
            setBokehRelightLevel(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                    SemCaptureResult.CONTROL_BOKEH_RELIGHT_LEVEL)).orElse(0));
        }
        // effect
        if (mIsBokehEffectSupport) {
            int[] effectInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_BOKEH_SPECIAL_EFFECT_INFO);
            // The effect info must hold at least [type, level]. Example: {3, 5} sends type 3 and
            // level 5, while null or a single value sends 0 and 0.
            if ((effectInfo == null) || (effectInfo.length < 2)) {
                setBokehEffectType(0);
                setBokehEffectLevel(0);
            } else {
                setBokehEffectType(effectInfo[0]);
                setBokehEffectLevel(effectInfo[1]);
            }
        } else {
            setBokehBlurLevel(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                    SemCaptureResult.CONTROL_BOKEH_BLUR_STRENGTH)).orElse(0));
        }
        if (mAvailableFlipMode) {
            setFlipMode(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                    SemCaptureResult.SCALER_FLIP_MODE)).orElse(0));
        }
        setSkinSoftenLevel(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                SemCaptureResult.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL)).orElse(0));
        setFaceColorLevel(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                SemCaptureResult.CONTROL_BEAUTY_FACE_SKIN_COLOR)).orElse(0));
        // Sub frames use the sub-stream timestamp when the metadata has one and fall back to the
        // image timestamp otherwise; main frames always use the image timestamp.
        long timestamp = pictureBuffer.getImageInfo().getTimestamp();
        if (!isMainPhy) {
            timestamp = Optional.ofNullable(SemCaptureResult.<Long>get(captureMetadata,
                    SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP)).orElse(timestamp);
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehExtraInfo - CONTROL_SUB_STREAM_TIMESTAMP : " + SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP));
        }
        nativeCall(NATIVE_COMMAND_SET_BUFFER_TIMESTAMP, timestamp);
    }

    /**
     * Gathers exposure, DRC, gyro, zoom, EV and focus-distance values with the frame's stride.
     * isMainPhy tells native which stream the values belong to.
     */
    private void setCaptureMetadataInfo(boolean isMainPhy, StrideInfo strideInfo, CaptureMetadata captureMetadata) {
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(
                SEC_DUAL_BOKEH_V1_TAG,
                captureMetadata,
                mCamCapability)
                .setBrightnessValue()
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setDrcRatio()
                .setGyroState()
                .setStrideInfo(strideInfo)
                .setZoomRatio()
                .setCaptureEv()
                .setLensFocusDistance()
                .build();
        nativeCall(NATIVE_COMMAND_SET_CAPTURE_METADATA_INFO, extraCaptureInfo, isMainPhy);
    }

    /**
     * Sent only on foldable devices; a missing device state is sent as 0.
     */
    private void setDeviceState(CaptureMetadata captureMetadata) {
        if (mCamCapability.getSamsungFeatureFoldable()) {
            long deviceState = Optional.ofNullable(SemCaptureResult.<Long>get(captureMetadata,
                    SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.i(getNodeTag(), "setDeviceState: deviceState = 0x%X", deviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, deviceState);
        }
    }

    /**
     * Skipped when the metadata has no face key, but an empty face array still sends two
     * zero-length arrays. Each face rectangle is converted in place from active-array to image
     * coordinates using the sensor rectangle and crop region.
     */
    private void setFaceInfo(CaptureMetadata captureMetadata, Rect rect, Size size) {
        CLog.i(getNodeTag(), "setFaceInfo");
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faces != null) {
            int faceNum = faces.length;
            Rect[] faceRects = new Rect[faceNum];
            int[] faceScores = new int[faceNum];
            Rect cropRect = Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata,
                            SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

            for (int i = 0; i < faceNum; ++i) {
                faceRects[i] = faces[i].getBounds();
                faceScores[i] = faces[i].getScore();
                CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], size, rect, cropRect);
            }
            CLog.i(getNodeTag(), "setFaceInfo: face num = " + faceNum);
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, faceScores);
        }
    }

    /**
     * Only the first AF region is used. Example: x=100, y=200, w=50, h=40 gives left 100, top 200,
     * right 150, bottom 240 before conversion. With no AF regions, an empty rectangle is converted
     * and sent.
     */
    private void setFocusInfo(Size size, Rect cropRect, CaptureMetadata captureMetadata) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setFocusInfo");
        MeteringRectangle[] afRegions = SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AF_REGIONS);
        Rect scalerCropRegion = Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata,
                        SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        Rect afRect = new Rect();
        if (afRegions != null) {
            afRect.left = afRegions[0].getX();
            afRect.top = afRegions[0].getY();
            afRect.right = afRegions[0].getX() + afRegions[0].getWidth();
            afRect.bottom = afRegions[0].getY() + afRegions[0].getHeight();
        }
        CalculationUtils.convertRectActiveArrayBaseToImageBase(afRect, size, cropRect, scalerCropRegion);
        nativeCall(NATIVE_COMMAND_SET_FOCUS_INFO, afRect, size);
    }

    /**
     * Returns at once unless the dynamic-shot extra info says local tone mapping is needed.
     * Otherwise it fills one init param from metadata, using fixed defaults for missing keys.
     */
    private void setLocalTmInfo(ExtraBundle extra, Rect cropRect, CaptureMetadata captureMetadata) {
        if (!DynamicShotUtils.getDsExtraInfoNeedLTM(Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0))) {
            return;
        }
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setLocalTmInfo");
        LocaltmNodeBase.LocaltmInitParam initParam = new LocaltmNodeBase.LocaltmInitParam();
        initParam.faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        initParam.runType = Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        // An absent scene optimizer mode counts as -2 and forces sceneIndex to -2. Otherwise the
        // index is taken from element 1 of the scene detection info only when that array has more
        // than one element; if not, sceneIndex keeps its default.
        if (Optional.ofNullable(extra.<Integer>get(ExtraBundle.INFO_SCENE_OPTIMIZER_MODE)).orElse(-2) == -2) {
            initParam.sceneIndex = -2L;
        } else {
            Optional.ofNullable(SemCaptureResult.<long[]>get(captureMetadata,
                            SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                    .filter(SecDualBokehNode::hasSceneDetectionInfo)
                    .ifPresent(sceneInfo -> setSceneIndex(initParam, sceneInfo));
        }
        initParam.drcRatio = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, SemCaptureResult.SENSOR_DRC_RATIO)).orElse(0);
        initParam.gain = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN)).orElse(0);
        String runningPhysicalId = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setLocalTmInfo: runningPhysicalId = %s", runningPhysicalId);
        // Falls back to the logical camera id when the metadata names no running physical camera.
        initParam.cameraType = Optional.ofNullable(runningPhysicalId).orElse(mCamCapability.getCameraId());
        // Zoom is the sensor rectangle width divided by the crop width, for example 4000 / 2000 =
        // 2.0; it is 0.0 when neither crop region key is present.
        initParam.zoomRatio = Optional.ofNullable(Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata,
                                SemCaptureResult.SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION)))
                .map(cropRegion -> widthRatio(cropRect, cropRegion))
                .orElse(0.0f);
        initParam.ev = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        initParam.specialSceneAe = SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
        if (mCamCapability.getSamsungFeaturePersonalPresetAvailable()) {
            initParam.personalPresetIndex = Optional.ofNullable(SemCaptureResult.<Integer>
                    get(captureMetadata, SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX)).orElse(0);
        }
        initParam.colorTemperature = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);
        // A missing light condition is sent as -1, not 0 like the other fields.
        initParam.lightCondition = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, SemCaptureResult.CONTROL_LIGHT_CONDITION)).orElse(-1);
        initParam.jpegOrientation = Optional.ofNullable(SemCaptureResult.<Integer>get(
                captureMetadata, CaptureResult.JPEG_ORIENTATION)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_LOCAL_TM_INFO, initParam);
    }

    /**
     * Copies the main frame into mMainImageBuffer and records its size, stride and picture info
     * for processBokehCapture and the SEF source JPEG.
     */
    private void setMainImageBufferAndSize(ImageBuffer pictureBuffer, ExtraBundle extra, int dsMode) {
        ImageInfo info = pictureBuffer.getImageInfo();
        CaptureMetadata data = info.getCaptureMetadata();
        Size size = Objects.requireNonNull(info.getSize());
        StrideInfo strideInfo = info.getStrideInfo();
        // With dsMode 49 the size comes from the requested result size, and a stride built from
        // that size replaces the frame's stride.
        if (dsMode == 49) {
            size = Optional.ofNullable(extra.<Size>get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(size);
            strideInfo = new StrideInfo(size);
        }
        int bufferSize = ImageUtils.getNV21BufferSize(size, strideInfo);
        // The buffer is kept across captures and reallocated only when the needed NV21 size
        // changes.
        if (mMainImageBuffer == null || mMainImageBuffer.capacity() != bufferSize) {
            Optional.ofNullable(mMainImageBuffer).ifPresent(DirectBuffer::release);
            mMainImageBuffer = DirectBuffer.allocate(bufferSize);
        }

        // Pixels are copied only when the input holds at least bufferSize bytes; a smaller input
        // leaves the stored buffer as it was.
        if (pictureBuffer.capacity() >= bufferSize) {
            pictureBuffer.rewind();
            mMainImageBuffer.rewind();
            pictureBuffer.get(mMainImageBuffer);

            mMainImageBuffer.rewind();
            pictureBuffer.rewind();
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setMainImageBufferAndSize: picture input size : %d, buffer size : %d",
                    pictureBuffer.capacity(), bufferSize);
        }
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setMainImageBufferAndSize: bufferSize : " + bufferSize + "byte");
        mMainPictureSize = new Size(size.getWidth(), size.getHeight());
        // A separate local is needed because strideInfo may be reassigned above, and a lambda can
        // capture only effectively final variables.
        StrideInfo pictureStrideInfo = strideInfo;
        // The stored picture info is a copy of the frame info with this frame's metadata and the
        // chosen stride; processBokehCapture later changes its size and stride for the output.
        mPictureImageInfo = ImageInfo.createAfterCopy(info, to ->
                setMetadataAndStride(data, pictureStrideInfo, to));
        nativeCall(NATIVE_COMMAND_SET_MAIN_PICTURE_SIZE, mMainPictureSize, strideInfo);
    }

    /**
     * Sends the currently available memory and the low-memory threshold from ActivityManager, only
     * for minor version 1 and up.
     */
    private void setMemoryInfo() {
        if (mMinorVersion >= 1) {
            ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);
            CLog.v(SEC_DUAL_BOKEH_V1_TAG, "setMemoryInfo: memoryInfo = {available %d, threshold %d}",
                    memoryInfo.availMem, memoryInfo.threshold);
            nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.threshold);
        }
    }

    /**
     * The bundle's night result bytes are sent as they are, or null when the key is absent.
     */
    private void setNightResultInfo(ExtraBundle extra) {
        byte[] nightInfoNeedData = (extra.get(ExtraBundle.NIGHT_INFO_PROCESS_RESULT) != null)
                ? extra.get(ExtraBundle.NIGHT_INFO_PROCESS_RESULT) : null;
        nativeCall(NATIVE_COMMAND_SET_NIGHT_RESULT_INFO, (Object) nightInfoNeedData);
    }

    private void setOisHallInfo(CaptureMetadata captureMetadata) {
        if (mMinorVersion >= 1) {
            long[] oisHallInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_OIS_HALL_INFO);
            if (oisHallInfo != null) {
                CLog.i(getNodeTag(), "setOisInfo");
                nativeCall(NATIVE_COMMAND_SET_OIS_HALL_INFO, oisHallInfo);
            }
        }
    }

    /**
     * A realtime over-heat hint in the bundle takes priority over the metadata hint, and 0 is used
     * when both are missing.
     */
    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle extra) {
        if (mMinorVersion >= 1) {
            Integer overHeatHint = extra.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
            if (overHeatHint == null) {
                overHeatHint = Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata,
                        SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
            }
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
            nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
        }
    }

    /**
     * Unmarshals the pet list, converts each detected rectangle to image coordinates, rebuilds the
     * entries and marshals them again with the original version. Nothing is sent when there are no
     * pets or the marshalled array is null.
     */
    private void setPetDetectionInfo(CaptureMetadata captureMetadata, Rect rect, Size size) {
        CLog.i(getNodeTag(), "setPetDetectionInfo");
        PetInfo petInfo = MarshalUtils.unmarshalPetDetectionInfo(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_PET_DETECTION_INFO));
        if (petInfo != null && petInfo.getPetDetectionInfo().length > 0) {
            List<PetDetectionInfo> petDetectionInfos = new ArrayList<>();
            Rect cropRect = Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata,
                            SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

            for (int i = 0; i < petInfo.getPetDetectionInfo().length; i++) {
                Rect detectedRect = petInfo.getPetDetectionInfo()[i].getDetectedRect();
                CalculationUtils.convertRectActiveArrayBaseToImageBase(detectedRect, size, rect, cropRect);
                petDetectionInfos.add(i, new PetDetectionInfo(
                        petInfo.getPetDetectionInfo()[i].getId(),
                        petInfo.getPetDetectionInfo()[i].getCategory(),
                        petInfo.getPetDetectionInfo()[i].getScore(),
                        petInfo.getPetDetectionInfo()[i].getDetectedRect()));
            }

            int[] marshaledPetDetectionInfo = MarshalUtils.marshalPetDetectionInfo(
                    petDetectionInfos.toArray(new PetDetectionInfo[0]), petInfo.getVersion());
            if (marshaledPetDetectionInfo != null) {
                nativeCall(NATIVE_COMMAND_SET_PET_DETECTION_INFO, marshaledPetDetectionInfo);
            } else {
                CLog.i(getNodeTag(), "marshaledPetDetectionInfo is null");
            }
        }
    }

    /**
     * Copies the dual preview info into direct memory for native, only for minor version 1 and up;
     * a missing value is logged and skipped.
     */
    private void setPreviewInfo(CaptureMetadata captureMetadata) {
        if (mMinorVersion >= 1) {
            byte[] previewResultInfo = SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_BOKEH_DUAL_PREVIEW_INFO);
            if (previewResultInfo != null) {
                ByteBuffer directBuffer = ByteBuffer.allocateDirect(previewResultInfo.length);
                directBuffer.put(previewResultInfo);
                DirectBuffer previewInfo = DirectBuffer.wrap(directBuffer, false);
                nativeCall(NATIVE_COMMAND_SET_PREVIEW_INFO, previewInfo);
            } else {
                CLog.e(SEC_DUAL_BOKEH_V1_TAG, "setPreviewInfo: Preview info is null.");
            }
        }
    }

    void setSensorStreamType(Integer cropType) {
        nativeCall(NATIVE_COMMAND_SET_SENSOR_STREAM_TYPE, cropType);
    }

    private void setSpecialSceneAeInfo(CaptureMetadata captureMetadata) {
        if (mMinorVersion >= 1) {
            int[] specialSceneAeInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            if (specialSceneAeInfo != null) {
                CLog.i(getNodeTag(), "specialSceneAeInfo");
                nativeCall(NATIVE_COMMAND_SET_SPECIAL_SCENE_AE_INFO, specialSceneAeInfo);
            }
        }
    }

    /**
     * Works out the frame counts from the dynamic-shot hint. The main count is 1 in night
     * dual-bokeh mode and taken from the hint otherwise.
     */
    private void setShotMode(CaptureMetadata metadata) {
        int shotHint = Optional.ofNullable(SemCaptureResult.<Integer>get(metadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int mode = DynamicShotUtils.getDsMode(shotHint);
        mMainCnt = DynamicShotUtils.isDualBokehNightDsMode(mode) ? 1 :
                DynamicShotUtils.getDsPicMainCount(shotHint);
        // With mode 49 the sub count is taken from the main-count field of the hint. Otherwise it
        // is the hint's sub count passed through CalculationUtils.ifPositive with
        // DEFAULT_SUB_COUNT as the other value.
        mSubCnt = ((mode == 49) ?
                DynamicShotUtils.getDsPicMainCount(shotHint) :
                CalculationUtils.ifPositive(DynamicShotUtils.getDsPicSubCount(shotHint), DEFAULT_SUB_COUNT));
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setShotMode: dsMode = 0x%X, main cnt = %d, sub cnt = %d", mode,
                mMainCnt, mSubCnt);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, mode, new int[]{mMainCnt, mSubCnt});
    }

    /**
     * Copies the sub frame into the reusable mSubImageBuffer and keeps its size and a copy of its
     * info with metadata. Unlike the main path, it has no capacity check before the copy.
     */
    private void setSubImageBuffer(ImageBuffer pictureBuffer) {
        ImageInfo info = pictureBuffer.getImageInfo();
        CaptureMetadata data = info.getCaptureMetadata();
        Size size = Objects.requireNonNull(info.getSize());
        int bufferSize = ImageUtils.getNV21BufferSize(size, info.getStrideInfo());
        mSubPictureSize = new Size(size.getWidth(), size.getHeight());
        mSubPictureImageInfo = ImageInfo.createAfterCopy(info, to -> setCaptureMetadata(data, to));

        if (mSubImageBuffer == null || mSubImageBuffer.capacity() != bufferSize) {
            Optional.ofNullable(mSubImageBuffer).ifPresent(DirectBuffer::release);
            mSubImageBuffer = DirectBuffer.allocate(bufferSize);
        }
        mSubImageBuffer.rewind();
        pictureBuffer.get(mSubImageBuffer);
        mSubImageBuffer.rewind();
    }

    private void setTofAndConfidenceData(ExtraBundle extra) {
        Optional.ofNullable(extra.<ImageBuffer>get(ExtraBundle.MULTI_PICTURE_DATA_TOF_DEPTH))
                .ifPresent(this::applyTofData);
        Optional.ofNullable(extra.<ImageBuffer>get(ExtraBundle.MULTI_PICTURE_DATA_CONFIDENCE))
                .ifPresent(this::applyConfidenceData);
    }

    /**
     * Sends the depth image with its size and timestamp once per capture; further depth images are
     * ignored until saveSourceImageToSefParam clears mSkipDepth.
     */
    void applyTofData(ImageBuffer imageBuffer) {
        if (!mSkipDepth) {
            nativeCall(NATIVE_COMMAND_SET_TOF_DATA, imageBuffer, imageBuffer.getImageInfo().getSize(), imageBuffer.getImageInfo().getTimestamp());
            mSkipDepth = true;
        }
    }

    void applyConfidenceData(ImageBuffer imageBuffer) {
        if (!mSkipConfidenceMap) {
            nativeCall(NATIVE_COMMAND_SET_CONFIDENCE_DATA, imageBuffer, imageBuffer.getImageInfo().getSize(), imageBuffer.getImageInfo().getTimestamp());
            mSkipConfidenceMap = true;
        }
    }

    /**
     * The output size is the requested result size when present, otherwise the stored main picture
     * size. The result buffer is reused unless its NV21 size for that output size changes.
     */
    private ImageBuffer processBokehCapture(ExtraBundle extra) {
        Size captureSize = Optional.ofNullable(extra.<Size>get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(mMainPictureSize);
        if (mBokehResultBuffer == null || mBokehResultBuffer.capacity() != ImageUtils.getNV21BufferSize(captureSize)) {
            Optional.ofNullable(mBokehResultBuffer).ifPresent(DirectBuffer::release);
            mBokehResultBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(captureSize));
        }

        mBokehResultBuffer.rewind();
        mMainImageBuffer.rewind();

        // The stored sub image is sent separately only when the shot uses more than one sub frame.
        if (mSubCnt > 1) {
            nativeCall(NATIVE_COMMAND_SET_SUB_IMAGE_BUFFER, mSubImageBuffer, mSubPictureSize,
                    mSubPictureImageInfo.getStrideInfo());
        }

        boolean bokehSuccess = nativeCall(NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE, mBokehResultBuffer,
                mMainImageBuffer, captureSize);
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processBokehCapture: Capture bokeh effect was %s",
                bokehSuccess ? "applied." : "not applied.");
        // The stored debug arrays are attached to the picture info and then nulled, so they do not
        // carry over to the next capture.
        mPictureImageInfo.setExtraDebugInfoApp4(mBokehDebugInfo);
        mBokehDebugInfo = null;
        mPictureImageInfo.setExtraDebugInfoApp4(mLtmDebugInfo);
        mLtmDebugInfo = null;
        // This must run before the size is set to captureSize below, since it uses
        // mPictureImageInfo at the main picture size for the source JPEG.
        saveSourceImageToSefParam(extra, bokehSuccess);
        mBokehResultBuffer.rewind();
        mPictureImageInfo.setSize(captureSize);
        mPictureImageInfo.setStrideInfo(new StrideInfo(captureSize));

        // The result is copied into a newly allocated ImageBuffer, so the reused native result
        // buffer is never handed to the caller.
        ImageBuffer newImageBuffer = ImageBuffer.allocate(mBokehResultBuffer.capacity(), mPictureImageInfo);
        newImageBuffer.put(mBokehResultBuffer);
        newImageBuffer.rewind();

        mBokehResultBuffer.rewind();
        // The client is told the capture completed whether or not the effect was applied.
        mNodeCallback.onCompleted();
        return newImageBuffer;
    }

    /**
     * Moves all collected SEF data into the bundle's SEF map, using the map returned by
     * putIfAbsent, and resets the per-capture counters and flags. When the effect was applied, it
     * also stores source JPEGs.
     */
    private void saveSourceImageToSefParam(ExtraBundle extra, boolean isBokehApplied) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "saveSourceImageToSefParam");
        Map<SefNode.SefNodeParam, byte[]> sefNodeInfo = extra.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        sefNodeInfo.putAll(mSefNodeParamMap);
        mSefNodeParamMap.clear();
        mSkipDepth = false;
        mSkipConfidenceMap = false;
        mMainFrameCount = 0;

        // Type 1 marks the main source image, and its info is set to the main picture size before
        // encoding.
        if (mMainImageBuffer != null && isBokehApplied) {
            ExtraBundle bundle = new ExtraBundle();
            bundle.put(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE, 1);
            mPictureImageInfo.setSize(mMainPictureSize);
            mMainImageBuffer.rewind();
            ImageBuffer imageBuffer = ImageBuffer.allocate(mMainImageBuffer.capacity(), mPictureImageInfo);
            imageBuffer.put(mMainImageBuffer);
            imageBuffer.rewind();
            mMainImageBuffer.rewind();
            sefNodeInfo.put(SefNode.SefNodeParam.DUAL_BOKEH_JPEG_MAIN,
                    convertImageToJpegData(imageBuffer, bundle));
        }

        // Sub JPEGs need a debug level. With boot level NONE this depends on whether debug mode is
        // enabled; with any other level it is true unless the level is LOW.
        boolean isDL3 = (DebugUtils.BOOT_DEBUG_LEVEL == DebugUtils.DebugLevel.NONE) ?
                DebugUtils.isDebugModeEnabled() : (DebugUtils.BOOT_DEBUG_LEVEL != DebugUtils.DebugLevel.LOW);
        if (mSubImageBuffer != null && isBokehApplied && isDL3) {
            ExtraBundle bundle = new ExtraBundle();
            bundle.put(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE, 2);
            mSubPictureImageInfo.setSize(mSubPictureSize);
            mSubImageBuffer.rewind();
            ImageBuffer imageBufferSub = ImageBuffer.allocate(mSubImageBuffer.capacity(), mSubPictureImageInfo);
            imageBufferSub.put(mSubImageBuffer);
            imageBufferSub.rewind();
            mSubImageBuffer.rewind();
            sefNodeInfo.put(SefNode.SefNodeParam.DUAL_BOKEH_JPEG_SUB,
                    convertImageToJpegData(imageBufferSub, bundle));
        }
    }

    /**
     * At least two elements are needed because setSceneIndex reads element 1.
     */
    private static boolean hasSceneDetectionInfo(long[] data) {
        return data.length > 1;
    }

    /**
     * Float division, so a zero-width zoom rectangle gives infinity or NaN instead of throwing.
     * Example: widths 4000 and 1000 give 4.0.
     */
    public static Float widthRatio(Rect size, Rect zoom) {
        return size.width() / (float) zoom.width();
    }

    public static void setSceneIndex(LocaltmNodeBase.LocaltmInitParam initParam, long[] sceneInfo) {
        initParam.sceneIndex = sceneInfo[1];
    }

    /**
     * Used as the copy hook for ImageInfo.createAfterCopy, so the copied info carries the given
     * metadata and stride.
     */
    public static void setMetadataAndStride(CaptureMetadata captureResult, StrideInfo strideInfo, ImageInfo to) {
        to.setCaptureMetadata(captureResult);
        to.setStrideInfo(strideInfo);
    }

    private static void setCaptureMetadata(CaptureMetadata captureMetadata, ImageInfo to) {
        to.setCaptureMetadata(captureMetadata);
    }
}
