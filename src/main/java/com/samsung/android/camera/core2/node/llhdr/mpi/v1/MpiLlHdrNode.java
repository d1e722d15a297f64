/*
 * Gathers a burst of YUV frames and merges them through the native MPI low-light HDR engine. Each
 * call to processPictureYuv records the frame's valid region and capture type and builds the
 * per-frame extra info. On the first frame it also sends the effect type, sensor info, shooting
 * mode and prepare-capture, and then it sends face info and the frame itself. When the input count
 * reaches its maximum, makeLlHdr asks native for the merged buffer and tags it with the first
 * frame's metadata. Native callbacks report progress through the node callback and cache debug
 * info, which is attached to the result.
 */
package com.samsung.android.camera.core2.node.llhdr.mpi.v1;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class MpiLlHdrNode extends LlHdrNodeBase {
    private static final CLog.Tag MPI_LLHDR_V1_TAG = new CLog.Tag("V1/MpiLlHdrNode");

    /**
     * Command 100 initialises native with the lens facing value; it is sent from onInitialized and
     * from reconfigure.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {};

    /**
     * Command 101 takes the max input count, the decoded dynamic shot mode and the picture size,
     * and returns an Integer.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101,
                    Integer.class, Integer.class, Size.class) {};

    /**
     * Command 102 takes a frame, its valid region and its extra info, and returns a status;
     * processPictureYuv treats any value other than 0 as a failure.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102,
                    DirectBuffer.class, Rect.class, ExtraCaptureInfo.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103,
                    Rect[].class, Rect.class, Rect.class) {};

    /**
     * Command 104 takes no arguments and returns the merged image, or null on failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_LLHDR =
            new NativeNode.Command<DirectBuffer>(104) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO =
            new NativeNode.Command<Void>(105, String.class, String.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE =
            new NativeNode.Command<Void>(106, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EFFECT_TYPE =
            new NativeNode.Command<Void>(107, Integer.class) {};

    /**
     * mLastBundle is the bundle of the most recent frame; the progress callback reports against
     * it.
     */
    private final LlHdrNodeBase.NodeCallback mNodeCallback;
    private ExtraBundle mLastBundle;
    private CamCapability mCamCapability;
    private boolean mAvailableFlipMode;
    private int mLensFacing;
    /**
     * mRepresentingCaptureMetadata holds the first frame's metadata from processFirstPicture until
     * makeLlHdr uses and clears it.
     */
    private CaptureMetadata mRepresentingCaptureMetadata;

    /**
     * mDebugInfo is filled by the native debug-info callback and attached to the merged result; it
     * may be null.
     */
    private byte[] mDebugInfo = null;
    private ExtraCaptureInfo mLlHdrExtraInfo;
    private Rect mValidImgRegion;
    /**
     * mCaptureType is 0 when the valid region covers the whole picture and 1 when it is a crop;
     * setInputValue sets it for every frame.
     */
    private int mCaptureType;
    private StrideInfo mStrideInfo;

    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    public MpiLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam params, LlHdrNodeBase.NodeCallback callback) {
        super(1110100, MPI_LLHDR_V1_TAG, true);

        // Progress events from native go to the node callback together with the last frame's
        // bundle.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                        mNodeCallback.onProgress(mLastBundle, progress);
                    }
                });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                        if (debugInfo != null) {
                            CLog.Tag tag = MPI_LLHDR_V1_TAG;
                            AppUtils.appendIntAndLogInfo(new StringBuilder("LlHdrDebugInfoNativeCallback: debugInfo size="),
                                    debugInfo.length, tag);
                            // The array is copied into a new buffer, so later changes to the
                            // callback's array do not reach the stored debug info.
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(MPI_LLHDR_V1_TAG, "LlHdrDebugInfoNativeCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });

        ConditionChecker.checkNotNull(callback, "callback");

        mCamCapability = params.getCamCapability();

        // Flip is treated as available only when the capability lists more than one scaler flip
        // mode.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        mNodeCallback = callback;
    }

    private ImageBuffer makeLlHdr(ImageBuffer refImage, ExtraBundle bundle) {
        // The first frame's metadata is read and cleared before the native call, so it is not
        // carried over into the next burst, even when merging fails.
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;
        DirectBuffer rst = nativeCall(NATIVE_COMMAND_MAKE_LLHDR);
        if (rst == null) {
            CLog.e(MPI_LLHDR_V1_TAG, "makeLlHdr: failed to make hdr");
            mNodeCallback.onError(bundle);
            return null;
        }

        // The result keeps the reference frame's image info, but its metadata is replaced with the
        // first frame's.
        ImageBuffer result = ImageBuffer.wrap(rst, refImage.getImageInfo());
        result.getImageInfo().setCaptureMetadata(captureMetadata);
        // The capture type comes from the last frame processed, because setInputValue recomputes
        // it on every frame.
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        CLog.i(MPI_LLHDR_V1_TAG, "makeLlHdr: CaptureType %d", mCaptureType);

        // DebugInfo
        result.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        return result;
    }

    private void prepareCapture(int maxInputCount, int shotMode, Size pictureSize) {
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, shotMode, pictureSize);
    }

    private void processFirstPicture(ImageInfo firstInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processFirstPicture");
        Size pictureSize = Objects.requireNonNull(firstInfo.getSize());
        CaptureMetadata captureMetadata = firstInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        // Keeping the first frame's metadata here lets the merged image carry it later.
        mRepresentingCaptureMetadata = captureMetadata;

        // The capability is replaced with the bundle's copy; setFaceInfo reads it for this frame
        // and for the frames after it.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        setEffectType(bundle);

        // This reads mLlHdrExtraInfo, so setExtraInfo must already have run for this frame, as
        // processPictureYuv ensures.
        setCameraSensorInfo(mLlHdrExtraInfo.getRunningPhysicalId(), mLlHdrExtraInfo.getSensorName());

        setShootingMode(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE));

        // prepareCapture is sent after the effect, sensor and shooting-mode commands.
        prepareCapture(getMaxInputCount(), DynamicShotUtils.getDsMode(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)), pictureSize);
    }

    private void setCameraSensorInfo(String cameraId, String sensorName) {
        CLog.i(MPI_LLHDR_V1_TAG, "setCameraSensorInfo: cameraId=%s, sensorName=%s", cameraId, sensorName);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO, cameraId, sensorName);
    }

    private void setEffectType(ExtraBundle bundle) {
        // With no maker private keys, the effect mask stays 0. For example, a filter mode of 100
        // with beauty ignore set to false gives FACE_RETOUCHING | BASIC_FILTER.
        ConcurrentHashMap makerPrivateKey = bundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        int effectTypes = 0;
        if (makerPrivateKey != null) {
            int value = Optional.ofNullable((Integer) makerPrivateKey.get(
                    MakerPrivateKey.FILTER_MODE)).orElse(0);
            AppUtils.logInfoWithInt("setEffectType: FILTER_MODE value=", value, MPI_LLHDR_V1_TAG);

            boolean beautyEffectIgnore = Optional.ofNullable((Boolean) makerPrivateKey.get(
                    MakerPrivateKey.BEAUTY_EFFECT_IGNORE)).orElse(false);
            CLog.i(MPI_LLHDR_V1_TAG, "setEffectType: BEAUTY_EFFECT_IGNORE value=" + beautyEffectIgnore);

            // Face retouching is on unless the key explicitly asks to ignore it; a missing key
            // counts as false, so retouching is on.
            if (!beautyEffectIgnore) {
                effectTypes |= MultiFrameNodeBase.EffectType.FACE_RETOUCHING.getMaskBit();
            }

            // filter mode 100: basic filter, 102: my filter
            if (value == 100) {
                effectTypes |= MultiFrameNodeBase.EffectType.BASIC_FILTER.getMaskBit();
            } else if (value == 102) {
                effectTypes |= MultiFrameNodeBase.EffectType.MY_FILTER.getMaskBit();
            }
        }
        nativeCall(NATIVE_COMMAND_SET_EFFECT_TYPE, effectTypes);
    }

    private void setExtraInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        // The extra info is rebuilt for each frame, using the capture type and stride info that
        // setInputValue has just set.
        mLlHdrExtraInfo = new ExtraCaptureInfo.Builder(MPI_LLHDR_V1_TAG, captureMetadata, bundle)
                .setCaptureType(mCaptureType)
                .setLiveHdrMode()
                .setWdrSensitivity()
                .setBrightnessValueFromCaptureEv()
                .setExposureTime()
                .setWdrExposureTime()
                .setExposureCompensation()
                .setZoomRatio()
                .setGyroState()
                .setJpegOrientation()
                .setRunningPhysicalId()
                .setSensorName()
                .setFaceToneWeight()
                .setSceneDetectionInfo()
                .setStrideInfo(mStrideInfo)
                .setProcessType()
                .build();
    }

    private void setFaceInfo(CaptureMetadata captureMetadata) {
        CLog.i(MPI_LLHDR_V1_TAG, "setFaceInfo");
        CLog.Tag tag = MPI_LLHDR_V1_TAG;
        Boolean isSensorCropAvailable = mCamCapability.getSamsungFeatureSensorCropAvailable();
        // The sensor stream type is looked up only when sensor crop is available; otherwise null
        // is passed when the active array size is requested.
        Integer sensorStreamType = isSensorCropAvailable
                ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect pictureSize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);

        // With no face statistics, no face command is sent for this frame.
        if (faces == null) {
            CLog.w(tag, "setFaceInfo: faces is null");
            return;
        }

        // flip mode 1: horizontal flip
        boolean isFlipMode = mAvailableFlipMode &&
                Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE),
                        Integer.valueOf(1));

        Rect[] faceBounds = new Rect[faces.length];
        AppUtils.appendIntAndLogInfo(new StringBuilder("setFaceInfo:  face num = "), faces.length, tag);

        // Each face rectangle is mirrored within the active array's width and height only when the
        // frame used horizontal flip mode 1.
        for (int i = 0; i < faceBounds.length; i++) {
            faceBounds[i] = faces[i].getBounds();
            if (isFlipMode) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceBounds[i],
                        new Size(pictureSize.width(), pictureSize.height()));
            }
        }

        // The vendor crop region is preferred, with the standard crop region as the fallback.
        Rect scalerCropRegion = Optional.ofNullable((Rect) SemCaptureResult.get(
                captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse((Rect) SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO,
                faceBounds,
                scalerCropRegion,
                pictureSize);
    }

    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo,
                               ExtraBundle bundle) {
        mLastBundle = bundle;

        // A null picture size throws NullPointerException at this point.
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());

        mStrideInfo = imageInfo.getStrideInfo();

        mValidImgRegion = SemCaptureResult.get(
                captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        // When the region is invalid, the full frame is used instead, so the capture type always
        // comes out as 0 in that case.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(MPI_LLHDR_V1_TAG, "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        }

        // capture type 0: full picture, 1: cropped by valid image region
        if ((mValidImgRegion.width() == pictureSize.getWidth())
                && (mValidImgRegion.height() == pictureSize.getHeight())) {
            mCaptureType = 0;
        } else {
            mCaptureType = 1;
        }

        CLog.i(MPI_LLHDR_V1_TAG, "setInputValue: Current Count=%d/%d, Picture Size=%s," +
                        " Valid Image Region=%s, CaptureType=%d",
                getCurrentCount(), getMaxInputCount(), pictureSize,
                mValidImgRegion, mCaptureType);
    }

    private void setShootingMode(Integer shootingMode) {
        // A missing shooting mode is sent as 0.
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, (shootingMode != null) ? shootingMode : 0);
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initCommands) {
        // Native init is sent before the base class handles the remaining init commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(initCommands);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer src, ExtraBundle bundle) {
        CLog.i(MPI_LLHDR_V1_TAG, "processPictureYuv E");

        try {
            ImageInfo imageInfo = src.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

            // setInputValue runs before setExtraInfo, because the extra info needs the capture
            // type and stride info that it sets.
            setInputValue(captureMetadata, imageInfo, bundle);

            setExtraInfo(captureMetadata, bundle);

            // The first-frame setup runs after setExtraInfo, because it reads the sensor info from
            // mLlHdrExtraInfo.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, bundle);
            }

            setFaceInfo(captureMetadata);

            // Every frame, the last one included, must be fed to native before the merge can
            // happen.
            Integer rc = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, src, mValidImgRegion, mLlHdrExtraInfo);
            if (rc != 0) {
                CLog.e(MPI_LLHDR_V1_TAG, "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, MPI_LLHDR_V1_TAG);
            mNodeCallback.onError(bundle);
            return null;
        }

        // Frames before the last return null; only the frame that reaches the max input count
        // triggers the merge and returns the merged image.
        if (isMaxInputCount()) {
            ImageBuffer dst = makeLlHdr(src, bundle);
            CLog.i(MPI_LLHDR_V1_TAG, "processPictureYuv X");
            return dst;
        }
        CLog.i(MPI_LLHDR_V1_TAG, "processPictureYuv X");
        return null;
    }

    @Override
    public void reconfigure(Object object) {
        // The base class is reconfigured first. The capability, flip availability and lens facing
        // are then re-read, and native is initialised again with the new lens facing.
        super.reconfigure(object);
        MultiFrameNodeBase.MultiFrameInitParam params = (MultiFrameNodeBase.MultiFrameInitParam) object;
        CLog.i(MPI_LLHDR_V1_TAG, "reconfigure - %s", params);

        mCamCapability = params.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
