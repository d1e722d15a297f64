/*
 * Collects a burst of YUV frames, hands each one to a native multi-frame HDR engine through
 * numbered commands, and returns one merged frame once the maximum input count is reached. For
 * each frame, processPictureYuv works out the valid image region and capture type, builds the
 * extra capture info, and then sends face rectangles and the frame itself. On the first frame it
 * also sends the effect type, sensor info and shooting mode, and prepares the native capture.
 * Fields carry state across the frames of a burst: the first frame's metadata, the latest bundle,
 * the capture type and native debug info. The call order matters: setInputValue must run before
 * setExtraInfo, and setExtraInfo before processFirstPicture, which reads the physical id and
 * sensor name from that info.
 */
package com.samsung.android.camera.core2.node.mfhdr.mpi.v1;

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
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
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

public class MpiMfHdrNode extends MfHdrNodeBase {
    private static final CLog.Tag MPI_MF_HDR_V1_TAG = new CLog.Tag("V1/MpiMfHdrNode");

    /**
     * Each command pairs a numeric id with the argument classes that nativeCall passes and a typed
     * return value; INIT takes the lens facing.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(
            100, Integer.class ) {};

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(
            101, Integer.class, Integer.class, Size.class ) {};

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(
            102, DirectBuffer.class, Rect.class, ExtraCaptureInfo.class ) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(
            103, Rect[].class, Rect.class, Rect.class) {};

    /**
     * Takes no arguments and returns the merged image buffer; makeMfHdr treats a null result as
     * failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR = new NativeNode.Command<DirectBuffer>(
            104 ) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO = new NativeNode.Command<Void>(
            105, String.class, String.class ) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(
            106, Integer.class ) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EFFECT_TYPE = new NativeNode.Command<Void>(
            107, Integer.class ) {};

    /**
     * Ids under which the two native event handlers are registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    private boolean mAvailableFlipMode;
    /**
     * Own copy of the last debug blob the native side reported; attached to the merged image in
     * makeMfHdr and replaced only when a new debug event arrives.
     */
    private byte[] mDebugInfo = null;
    private CamCapability mCamCapability;
    private ExtraCaptureInfo mMfHdrExtraInfo;
    /**
     * Metadata of the first frame of the burst; makeMfHdr reads it and clears it.
     */
    private CaptureMetadata mRepresentingCaptureMetadata;
    private Rect mValidImgRegion;
    /**
     * Bundle of the most recently received frame, which the progress callback reports against.
     */
    private ExtraBundle mLastBundle;

    private StrideInfo mStrideInfo;
    private int mCaptureType;
    private int mLensFacing;

    private final NodeCallback mNodeCallback;

    public MpiMfHdrNode(MultiFrameInitParam initParam, NodeCallback callback) {
        super(610100, MPI_MF_HDR_V1_TAG, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer errorCode, Void arg2, Void arg3) {
                // Progress is attributed to the latest frame's bundle, not to the bundle of the
                // frame being merged.
                mNodeCallback.onProgress(mLastBundle, errorCode);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.i(MPI_MF_HDR_V1_TAG, "MfHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // The data is copied into a fresh array, so the stored info does not share the
                    // array passed in by the event.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_MF_HDR_V1_TAG, "MfHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // The callback is checked before it is assigned to the final field; the native handlers
        // above read it only when events fire.
        ConditionChecker.checkNotNull(callback, "callback");
        // Face flipping is considered only when the capability lists more than one flip mode; with
        // one mode or none, faces are passed unflipped.
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        mNodeCallback = callback;
    }

    @Override
    public void onInitialized(Map<Command<?>, Object[]> properties) {
        // The native engine is initialised with the lens facing before the base class finishes its
        // own initialisation.
        super.nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(properties);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer image, ExtraBundle bundle) {
        CLog.i(MPI_MF_HDR_V1_TAG, "processPictureYuv E");
        try {
            ImageInfo imageInfo = image.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // Must precede setExtraInfo, because it sets the capture type and stride info that the
            // extra info is built from.
            setInputValue(captureMetadata, imageInfo, bundle);
            setExtraInfo(captureMetadata, bundle);

            // A count of 1 marks the first frame of the burst, which is the only one that
            // configures and prepares the native capture.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, bundle);
            }

            // Face info is sent for every frame, ahead of that frame's pixel data.
            setFaceInfo(captureMetadata);

            // A non-zero native result means the frame was rejected; the error is reported and no
            // merge is attempted for this frame.
            if(nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, image, mValidImgRegion, mMfHdrExtraInfo) != 0) {
                CLog.e(MPI_MF_HDR_V1_TAG, "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_MF_HDR_V1_TAG, "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        // Earlier frames return null; only the frame that fills the burst triggers the merge and
        // yields an output image.
        if(isMaxInputCount()) {
            ImageBuffer mfHdrYuv = makeMfHdr(image, bundle);
            CLog.i(MPI_MF_HDR_V1_TAG, "processPictureYuv X");
            return mfHdrYuv;
        }
        CLog.i(MPI_MF_HDR_V1_TAG, "processPictureYuv X");
        return null;
    }

    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);

        // Re-reads the capability-derived state and re-runs native INIT, mirroring the constructor
        // and onInitialized.
        MultiFrameInitParam param = (MultiFrameInitParam) initParam;
        CLog.i(MPI_MF_HDR_V1_TAG, "reconfigure - %s", param);
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    private ImageBuffer makeMfHdr(ImageBuffer image, ExtraBundle bundle) {
        // Taken and cleared before the native call, so a failed merge also drops it and the next
        // burst starts fresh.
        CaptureMetadata representingCaptureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_HDR);

        if (directBuffer == null) {
            CLog.e(MPI_MF_HDR_V1_TAG, "makeMfHdr: failed to make hdr");
            mNodeCallback.onError(bundle);
            return null;
        }

        // The result reuses the last frame's ImageInfo, whose metadata is then replaced with the
        // first frame's.
        ImageBuffer mfHdrYuv = ImageBuffer.wrap(directBuffer, image.getImageInfo());
        mfHdrYuv.getImageInfo().setCaptureMetadata(representingCaptureMetadata);
        // The capture type comes from the last frame passed to setInputValue.
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        mfHdrYuv.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        return mfHdrYuv;
    }

    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processFirstPicture");

        Size size = Objects.requireNonNull(imageInfo.getSize());
        CaptureMetadata metadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(metadata, "captureMetadata");
        mRepresentingCaptureMetadata = metadata;

        // Replaces the constructor's capability with the one in the bundle; setFaceInfo uses it
        // for every later frame.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        setEffectType(bundle);
        setCameraSensorInfo(mMfHdrExtraInfo.getRunningPhysicalId(), mMfHdrExtraInfo.getSensorName());
        setShootingMode(SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_SHOOTING_MODE));

        // The dynamic-shot hint from the first frame's metadata is converted to a mode for
        // prepareCapture.
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));

        prepareCapture(getMaxInputCount(), dsMode, size);
    }

    private void prepareCapture(int captureCount, int dsMode, Size size) {
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, captureCount, dsMode, size);
    }

    private void setInputValue(CaptureMetadata metadata, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;

        Size size = Objects.requireNonNull(imageInfo.getSize());
        mStrideInfo = imageInfo.getStrideInfo();

        mValidImgRegion = SemCaptureResult.get(metadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        // Falls back to the whole frame; for example, a 4000x3000 frame with an invalid region
        // gets Rect(0,0,4000,3000), which gives capture type 0.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(MPI_MF_HDR_V1_TAG, "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
        }

        // 0: full picture, 1: cropped (zoomed) picture
        int captureType;
        // Any size mismatch counts as cropped; for example, a 2000x1500 region on a 4000x3000
        // frame gives capture type 1.
        if (mValidImgRegion.width() == size.getWidth() && mValidImgRegion.height() == size.getHeight())
            captureType = 0;
        else
            captureType = 1;

        mCaptureType = captureType;

        CLog.i(MPI_MF_HDR_V1_TAG,
                "setInputValue: " + "Current Count=%d/%d, Picture Size=%s, "
                        + "Valid Image Region=%s, CaptureType=%d",
                getCurrentCount(), getMaxInputCount(), size, mValidImgRegion,
                captureType);
    }

    private void setExtraInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        // Built from this frame's metadata and bundle; the capture type and stride info come from
        // the preceding setInputValue call.
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(
                MPI_MF_HDR_V1_TAG, metadata, bundle).setCaptureType(mCaptureType)
                        .setLiveHdrMode()
                        .setWdrSensitivity()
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
                        .setBrightnessValueFromCaptureEv()
                        .build();

        mMfHdrExtraInfo = extraCaptureInfo;
    }

    private void setCameraSensorInfo(String runningPhysicalId, String sensorName) {
        CLog.i(MPI_MF_HDR_V1_TAG, "[pictureProcess] setCameraSensorInfo: cameraId=%s, sensorName=%s",
                runningPhysicalId, sensorName);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO, runningPhysicalId, sensorName);
    }

    private void setFaceInfo(CaptureMetadata metadata) {
        boolean flipped = false;
        CLog.i(MPI_MF_HDR_V1_TAG, "setFaceInfo");

        Integer streamType = null;
        // The stream type is read only when sensor crop is supported; otherwise null is passed
        // when asking for the active array size.
        if(mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(metadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect sensorArray = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

        Face[] faces = SemCaptureResult.get(metadata, CaptureResult.STATISTICS_FACES);
        // Without face statistics, no face info is sent to the native side for this frame.
        if (faces == null) {
            CLog.w(MPI_MF_HDR_V1_TAG, "setFaceInfo: faces is null");
            return;
        }

        if (mAvailableFlipMode) {
            Integer flipMode = SemCaptureResult.get(metadata, SemCaptureResult.SCALER_FLIP_MODE);
            // Only a flip-mode value of 1 counts as flipped; Objects.equals also handles a missing
            // value.
            flipped = Objects.equals(flipMode, 1);
        }

        Rect[] result = new Rect[faces.length];
        CLog.i(MPI_MF_HDR_V1_TAG, "setFaceInfo:  face num = " + faces.length);

        for (int i = 0; i < result.length; i++) {
            // Face bounds are in active-array coordinates, so a flip mirrors them within the
            // active array's width and height.
            result[i] = faces[i].getBounds();

            if (flipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(result[i], new Size(sensorArray.width(), sensorArray.height()));
            }
        }

        // The vendor crop region takes precedence, and the standard crop region is used only when
        // it is absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(metadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(metadata, CaptureResult.SCALER_CROP_REGION));

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, result, cropRegion, sensorArray);
    }

    private void setShootingMode(Integer shootingMode) {
        // A missing shooting mode is sent as 0.
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode != null ? shootingMode : 0);
    }

    private void setEffectType(ExtraBundle bundle) {
        // A bitmask built from the maker private keys; without those keys it stays 0.
        int eft = 0;
        Map<?, ?> makerExtraBundle = bundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        if (makerExtraBundle != null) {
            // filter mode
            int filterMode = Optional.ofNullable((Integer) makerExtraBundle.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
            CLog.i(MPI_MF_HDR_V1_TAG, "setEffectType: FILTER_MODE value=" + filterMode);
            // beauty mode
            boolean beautyEffectIgnore = Optional.ofNullable((Boolean) makerExtraBundle.get(MakerPrivateKey.BEAUTY_EFFECT_IGNORE)).orElse(Boolean.FALSE);
            CLog.i(MPI_MF_HDR_V1_TAG, "setEffectType: BEAUTY_EFFECT_IGNORE value=" + beautyEffectIgnore);
            // Face retouching is added unless the ignore flag is explicitly true; a missing key
            // counts as false.
            if (!beautyEffectIgnore) {
                eft |= MultiFrameNodeBase.EffectType.FACE_RETOUCHING.getMaskBit();
            }
            // Filter mode 100 adds the basic-filter bit and 102 adds the my-filter bit; for
            // example, mode 102 with no ignore flag gives FACE_RETOUCHING | MY_FILTER.
            if (filterMode == 100) {
                eft |= MultiFrameNodeBase.EffectType.BASIC_FILTER.getMaskBit();
            } else if (filterMode == 102) {
                eft |= MultiFrameNodeBase.EffectType.MY_FILTER.getMaskBit();
            }
        }
        nativeCall(NATIVE_COMMAND_SET_EFFECT_TYPE, eft);
    }
}
