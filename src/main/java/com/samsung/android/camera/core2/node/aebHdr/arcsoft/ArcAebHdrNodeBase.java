/*
 * Drives a native AebHdr engine through numbered commands: it feeds in a burst of YUV frames and
 * returns one merged image once the last frame arrives. For each frame, processPictureYuv first
 * records the valid region and stride. On the first frame it also fixes the output size, stride
 * and capture type, and sends capture, reference-index, face, scene-AE and analysis settings.
 * Every frame then sends its exposure info and its buffer. The reference frame's metadata is held
 * until makeAebHdr attaches it to the result, and native callbacks report progress, debug bytes
 * and motion or crop data against mLastBundle, the latest input's bundle.
 */
package com.samsung.android.camera.core2.node.aebHdr.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public abstract class ArcAebHdrNodeBase extends AebHdrNodeBase {

    /**
     * Each command pairs an id with its argument types, and its generic type is what nativeCall
     * returns: MAKE_HDR yields a DirectBuffer, while PREPARE_CAPTURE and SET_INPUT_DATA yield an
     * Integer status that is checked against 0.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT
            = new Command<Void>(100, Integer.class) {
    };
    private static final Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {
    };
    private static final Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new Command<Integer>(102, BufferInfo.class, Rect.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new Command<Void>(103, Rect[].class,Integer.class ) {
    };
    private static final Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR
            = new Command<DirectBuffer>(104) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO
            = new Command<Void>(105, ExtraCaptureInfo.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX
            = new Command<Void>(106, Integer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_SPECIAL_SCENE_AE
            = new Command<Void>(107, int[].class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_STILL_CAPTURE_ANALYSIS
            = new Command<Void>(108, Integer.class) {
    };

    /**
     * Keys under which the constructor registers native callbacks in mNativeCallbacks, matching
     * the event ids posted by the engine.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_OUTPUT_INFO = 3;

    private final AebHdrNodeBase.NodeCallback mNodeCallback;
    /**
     * Metadata of the frame at mRefFrameIndex, stored when that frame arrives and cleared by
     * makeAebHdr once taken.
     */
    private CaptureMetadata mRepresentingCaptureMetadata;
    /**
     * Area of each input that carries valid pixels, set per frame by setInputValue and also used
     * as the target size when mapping faces.
     */
    private Rect mValidImgRegion;
    private StrideInfo mInputStrideInfo;
    private Size mResultSize;
    private StrideInfo mOutputStrideInfo;
    /**
     * 0, 1 or 2 as chosen by setOutputValue; it is sent to native in prepareCapture and copied
     * into the result bundle.
     */
    private int mCaptureType;
    private int mRefFrameIndex;
    /**
     * Last debug bytes posted by native, null until then or after native posts null, and attached
     * to the result as they are.
     */
    private byte[] mDebugInfo = null;
    /**
     * Bundle of the most recent input frame; the native callbacks report against it and write into
     * it.
     */
    private ExtraBundle mLastBundle;
    private int mLensFacing;
    private boolean mAvailableFlipMode;
    private CamCapability mCamCapability;

    /**
     * Registers the three native callbacks, checks the arguments, then reads flip availability,
     * capability and lens facing from the init param.
     */
    public ArcAebHdrNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameInitParam aebHdrInitParam,
            AebHdrNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(@NonNull Integer progress, @Nullable Void unused, @Nullable Void argument2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(@Nullable byte[] debugInfo, @Nullable Void unused, @Nullable Void argument2) {
                // A null payload clears any earlier debug bytes, so the result carries none.
                if (debugInfo != null) {
                    CLog.Tag tag = ArcAebHdrNodeBase.this.getNodeTag();
                    CLog.i(tag, "AebHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Copies into an array owned by this node instead of keeping the array passed
                    // in.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo,0, mDebugInfo,0, debugInfo.length);
                } else {
                    CLog.i(ArcAebHdrNodeBase.this.getNodeTag(),"AebHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_INFO, new NativeCallback<Integer, Rect, Void>() {
            @Override
            public void onPostEventFromNative(@Nullable Integer motionState, @Nullable Rect cropRegion, @Nullable Void argument2) {
                // Both values are required; if either is missing, nothing is written to the
                // bundle.
                if (motionState != null && cropRegion != null) {
                    CLog.i(ArcAebHdrNodeBase.this.getNodeTag(), "AebHdrOutputInfoCallback: motionState=" + motionState + " cropRegion=" + cropRegion);
                    mLastBundle.put(ExtraBundle.HDR_MOTION_STATE, motionState);
                    mLastBundle.put(ExtraBundle.HDR_CROP_REGION, cropRegion);
                }
            }
        });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(aebHdrInitParam, "aebHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        // Flip counts as available only when more than one scaler flip mode is listed, so a
        // single-entry list turns off face flipping in setFaceInfo.
        mAvailableFlipMode = aebHdrInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = aebHdrInitParam.getCamCapability();
        // Falls back to LENS_FACING_BACK when the capability reports no lens facing; this value is
        // what the native init command receives.
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraCharacteristics.LENS_FACING_BACK);
        mNodeCallback = callback;
    }

    /**
     * Per-frame exposure values (capture and multi-frame EV, compensation, WDR exposure time,
     * total gain, brightness), sent for every frame ahead of its input data.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), metadata, bundle)
                .setCaptureEv()
                .setMultiFrameEv()
                .setExposureCompensation()
                .setWdrExposureTime()
                .setCaptureTotalGain()
                .setBrightnessValue()
                .build();
        return extraCaptureInfo;
    }

    /**
     * Overrides the copied input info with the output size and stride chosen in setOutputValue.
     */
    private void applyOutputInfo(ImageInfo imageInfo) {
        imageInfo.setSize(mResultSize);
        imageInfo.setStrideInfo(mOutputStrideInfo);
    }

    private ImageBuffer makeAebHdr(ImageBuffer inputImage, ExtraBundle bundle) {
        CaptureMetadata metadata = mRepresentingCaptureMetadata;
        // The reference metadata is taken and cleared before the native call, so it is dropped
        // even if merging fails.
        mRepresentingCaptureMetadata = null;
        // Merges all frames given so far; a null buffer means failure, which is reported through
        // onError and yields a null result.
        DirectBuffer mainImage = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        if (mainImage == null) {
            CLog.e(getNodeTag(), "makeAebHdr: failed to make hdr");
            mNodeCallback.onError(bundle);
            return null;
        }
        // The result starts as a copy of the last input's info and then gets the output size and
        // stride.
        ImageInfo resultInfo = ImageInfo.createAfterCopy(inputImage.getImageInfo(),
                (imageInfo) -> applyOutputInfo(imageInfo));
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        ImageBuffer resultImage = ImageBuffer.wrap(mainImage, resultInfo);
        resultImage.getImageInfo().setCaptureMetadata(metadata);
        resultImage.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        return resultImage;
    }

    /**
     * Sends per-capture settings once, with getMaxInputCount as the frame count and mResultSize; a
     * non-zero status reports onError, but processFirstPicture still goes on with the remaining
     * setup.
     */
    private void prepareCapture(CaptureMetadata metadata, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), metadata, bundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setWdrSensitivity()
                .setJpegOrientation()
                .setZoomRatio()
                .setSunDetectionInfo()
                .setStrideInfo(mOutputStrideInfo)
                .build();
        int ret = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);
        if (ret != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", ret);
            mNodeCallback.onError(bundle);
        }
    }

    /**
     * Runs only for the first frame, after setInputValue has set mValidImgRegion, which
     * setOutputValue and setFaceInfo both read. setOutputValue must precede prepareCapture, which
     * sends mResultSize, mCaptureType and mOutputStrideInfo. setRefFrameIndex runs here so the
     * reference check in processPictureYuv already holds on frame one.
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processFirstPicture");
        Objects.requireNonNull(imageInfo.getSize());
        CaptureMetadata metadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(metadata, "captureMetadata");
        // Replaces the capability from construction with the one in the bundle; setFaceInfo and
        // setStillCaptureAnalysis read it afterwards.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        // A missing dynamic-shot extra info value reads as 0.
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo = %s", DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());
        setOutputValue(imageInfo, bundle, dsExtraInfo);
        prepareCapture(metadata, bundle);
        setRefFrameIndex(metadata);
        // Faces are mapped into a picture the size of the valid region, which is the area passed
        // with each input.
        setFaceInfo(metadata, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        setSpecialSceneAe(metadata);
        setStillCaptureAnalysis(metadata);
    }

    private void setExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, buildExtraCaptureInfo(metadata, bundle));
    }

    private void setFaceInfo(CaptureMetadata setCaptureMetadata, Size pictureSize) {
        CLog.i(getNodeTag(), "setFaceInfo");
        // The stream type selects the active array size only when the sensor-crop feature is
        // available; otherwise null is passed.
        Integer sensorCropInfo = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                SemCaptureResult.get(setCaptureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect sensorSize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorCropInfo));
        Face[] faces = SemCaptureResult.get(setCaptureMetadata, CaptureResult.STATISTICS_FACES);
        // Without face statistics, no face command is sent for this capture.
        if (faces == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "setFaceInfo: face num = " + faces.length);
        // flip mode 1 means a horizontally flipped sensor output
        boolean flipHorizontal = mAvailableFlipMode ? (Objects.equals(SemCaptureResult.get(setCaptureMetadata, SemCaptureResult.SCALER_FLIP_MODE), 1)) : false;
        Rect[] rectArray = new Rect[faces.length];
        // Prefers the vendor crop region and falls back to the standard CaptureResult key.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(setCaptureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(setCaptureMetadata, CaptureResult.SCALER_CROP_REGION));
        // Each face box is first flipped within the active array if needed, then converted from
        // active-array coordinates to pictureSize coordinates using the crop region; the flip
        // comes first because it works in sensor dimensions.
        for (int i = 0; i < faces.length; ++i) {
            rectArray[i] = faces[i].getBounds();
            if (flipHorizontal) {
                CalculationUtils.convertRectToHorizontalFlippedRect(rectArray[i], new Size(sensorSize.width(), sensorSize.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(rectArray[i], pictureSize, sensorSize, cropRegion);
        }
        // The orientation may be null if the result lacks it, and it is passed to native
        // unchanged.
        Integer jpegOrientation = SemCaptureResult.get(setCaptureMetadata, CaptureResult.JPEG_ORIENTATION);
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, rectArray, jpegOrientation);
    }

    /**
     * Runs for every frame and chooses the valid region and input stride. For example, a 4000x3000
     * picture with a 3840x2880 valid region gets a stride built from 3840x2880. A missing or
     * invalid region becomes (0,0,4000,3000) and keeps the picture's own stride.
     */
    private void setInputValue(CaptureMetadata setCaptureMetadata, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;
        mValidImgRegion = SemCaptureResult.get(setCaptureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        } else if (pictureSize.getWidth() != mValidImgRegion.width() || pictureSize.getHeight() != mValidImgRegion.height()) {
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Resets and then derives the output values. If the valid region differs from the picture,
     * e.g. 3840x2880 in 4000x3000, a single-bokeh dynamic shot gets a 3840x2880 output with a new
     * stride and type 2, and any other shot keeps 4000x3000 with the input stride and type 1. If
     * they match, the size comes from INFO_RESULT_CAPTURE_SIZE or else the picture: a requested
     * 4000x2250 gets a new stride and type 1, while an equal size keeps the input stride and type
     * 0.
     */
    private void setOutputValue(ImageInfo imageInfo, ExtraBundle bundle, int dsExtraInfo) {
        mResultSize = null;
        mOutputStrideInfo = null;
        mCaptureType = 0;
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());

        if (mValidImgRegion.width() != pictureSize.getWidth() || mValidImgRegion.height() != pictureSize.getHeight()) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mResultSize = pictureSize;
                mOutputStrideInfo = imageInfo.getStrideInfo();
                mCaptureType = 1;
            }
        }

        if (mResultSize == null) {
            mResultSize = Optional.ofNullable(bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(pictureSize);
            if (mResultSize.equals(pictureSize)) {
                mOutputStrideInfo = imageInfo.getStrideInfo();
            } else {
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 1;
            }
        }

        CLog.i(getNodeTag(), "setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d", mResultSize, mOutputStrideInfo, mCaptureType);
    }

    private void setRefFrameIndex(CaptureMetadata metadata) {
        // A missing index means 0, which keeps the first frame's metadata; an index of 2 keeps the
        // third frame's, matched through getCurrentCount() == mRefFrameIndex + 1.
        mRefFrameIndex = Optional.ofNullable(SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
    }

    private void setSpecialSceneAe(CaptureMetadata metadata) {
        // Defaults to eight zeros when the result has no special-scene AE data.
        int[] specialSceneAe = Optional.ofNullable(SemCaptureResult.get(metadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});
        CLog.i(getNodeTag(), "setSpecialSceneAe - " + Arrays.toString(specialSceneAe));
        // Wrapped in an Object[] so that the int[] reaches native as the command's single
        // argument.
        nativeCall(NATIVE_COMMAND_SET_SPECIAL_SCENE_AE, new Object[]{specialSceneAe});
    }

    private void setStillCaptureAnalysis(CaptureMetadata metadata) {
        // Sends 0 when the feature is unavailable or the result has no value.
        int stillCaptureAnalysis = mCamCapability.getSamsungFeatureStillCaptureAnalysisAvailable() ? Optional.ofNullable(SemCaptureResult.get(metadata,
                SemCaptureResult.CONTROL_STILL_CAPTURE_ANALYSIS)).orElse(0) : 0;
        CLog.i(getNodeTag(), "setStillCaptureAnalysis - " + stillCaptureAnalysis);
        nativeCall(NATIVE_COMMAND_SET_STILL_CAPTURE_ANALYSIS, stillCaptureAnalysis);
    }

    @Override
    public void onInitialized(@NonNull Map<NativeNode.Command<?>, Object[]> executedNativeCommands) {
        // The engine is initialised with the lens facing before the base handling runs;
        // reconfigure repeats this init with refreshed values.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(executedNativeCommands);
    }

    @Override
    public ImageBuffer processPictureYuv(@NonNull ImageBuffer inputImage, @NonNull ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPictureYuv E");

        try {
            final ImageInfo imageInfo = inputImage.getImageInfo();
            final CaptureMetadata metadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(metadata, "captureMetadata");
            // Must come before processFirstPicture, which reads the mValidImgRegion set here.
            setInputValue(metadata, imageInfo, bundle);

            // A count of 1 marks the first frame of the burst.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, bundle);
            }

            // Matches the frame whose count equals the reference index plus one, using the index
            // set on frame one.
            if (getCurrentCount() == mRefFrameIndex + 1) {
                CLog.i(getNodeTag(), "processPictureYuv: RefFrameIndex is %d and captureMetadata is backed up.", mRefFrameIndex);
                mRepresentingCaptureMetadata = metadata;
            }

            setExtraCaptureInfo(metadata, bundle);
            // The buffer is described with the full picture size and mInputStrideInfo, while
            // mValidImgRegion tells native which area to use.
            BufferInfo inputBuffer = new BufferInfo(inputImage, imageInfo.getSize(), mInputStrideInfo);
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, inputBuffer, mValidImgRegion);
            if (result != 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        // Only the frame that completes the burst triggers the merge; every earlier frame returns
        // null.
        if (isMaxInputCount()) {
            ImageBuffer resultImage = makeAebHdr(inputImage, bundle);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return resultImage;
        }
        CLog.i(getNodeTag(), "processPictureYuv X");
        return null;
    }

    @Override
    public void reconfigure(Object initParam) {
        // Re-reads the new capability, as the constructor does, and issues a fresh native init
        // with the resulting lens facing.
        super.reconfigure(initParam);
        MultiFrameInitParam multiFrameInitParam = (MultiFrameInitParam) initParam;
        CLog.i(getNodeTag(), "reconfigure - %s", multiFrameInitParam);
        mAvailableFlipMode = multiFrameInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = multiFrameInitParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraCharacteristics.LENS_FACING_BACK);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

}
