/*
 * Merges a burst of YUV frames into one HDR image by passing each frame, with values taken from
 * its capture metadata, to a native engine through numbered commands. processPictureYuv runs once
 * per frame. It records the input geometry, and on the first frame it works out the output size,
 * stride and capture type, prepares the native capture, and sends the HDR mode, reference frame,
 * faces and special-scene AE. It keeps the metadata of the reference frame, then sends per-frame
 * exposure info and the buffer. When the maximum input count is reached, it asks the native side
 * for the merged buffer and wraps it. Fields set on the first frame are read by later frames, so
 * frames must arrive in capture order. Native callbacks report progress, store debug info that is
 * attached to the output, and write the motion state and crop region into the latest bundle.
 */
package com.samsung.android.camera.core2.node.hybridHdr.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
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

public class ArcHybridHdrNodeBase extends HybridHdrNodeBase {

    /**
     * Values sent with NATIVE_COMMAND_SET_HDR_MODE; setHdrMode picks one of the three from the
     * dynamic shot mode.
     */
    private static final int HDR_MODE_LL_HDR = 0xF;
    private static final int HDR_MODE_MF_HDR = 0x10;
    private static final int HDR_MODE_NN_HDR = 0x13;

    /**
     * Event ids posted by the native side; the constructor registers one handler for each in
     * mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_OUTPUT_INFO = 3;

    /**
     * Each command's varargs at a nativeCall must match its declared argument classes in order.
     * The type parameter is what nativeCall returns: for example, prepare and set-input return an
     * Integer status where 0 means success, and make-HDR returns the output DirectBuffer.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100, Integer.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, BufferInfo.class, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(103, Rect[].class, Integer.class) {};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR
            = new NativeNode.Command<DirectBuffer>(104) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE
            = new NativeNode.Command<Void>(105, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO
            = new NativeNode.Command<Void>(106, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX
            = new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO
            = new NativeNode.Command<Void>(108, byte[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SPECIAL_SCENE_AE
            = new NativeNode.Command<Void>(109, int[].class) {};

    /**
     * Receives progress and error reports for the bundle being processed; it is set once in the
     * constructor.
     */
    private final HybridHdrNodeBase.NodeCallback mNodeCallback;

    /**
     * mResultSize, mOutputStrideInfo and mCaptureType are computed once per capture by
     * setOutputValue on the first frame. They are read by prepareCapture and makeHybridHdr.
     */
    private Size mResultSize;
    private StrideInfo mOutputStrideInfo;
    private int mCaptureType;
    private boolean mAvailableFlipMode;
    /**
     * Bundle of the most recent frame. Native progress and output-info events are reported against
     * it.
     */
    private ExtraBundle mLastBundle;
    /**
     * Set per frame by setInputValue, either from metadata or as the full input rectangle. It is
     * sent with every input buffer and sizes the face conversion.
     */
    private Rect mValidImgRegion;
    private StrideInfo mInputStrideInfo;
    private int mLensFacing;
    /**
     * Zero-based index among the frames this node receives. The frame with current count
     * mRefFrameIndex+1 supplies the output's metadata.
     */
    private int mRefFrameIndex;
    private CamCapability mCamCapability;

    /**
     * Held from the reference frame until makeHybridHdr attaches it to the output and clears it.
     */
    private CaptureMetadata mRepresentingCaptureMetadata;
    /**
     * Last debug info posted by the native side. It is attached to the output as app4 debug info.
     */
    private byte[] mDebugInfo = null;

    public ArcHybridHdrNodeBase(int nodeId, CLog.Tag nodeTag,
            MultiFrameNodeBase.MultiFrameInitParam hybridHdrInitParam, HybridHdrNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, true);
        // Forwards native progress together with the bundle of the latest frame, so progress is
        // reported for the capture in flight.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer soId, Void obj1, Void obj2) {
                        mNodeCallback.onProgress(mLastBundle, soId);
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void obj1, Void obj2) {
                        if (debugInfo != null) {
                            CLog.i(getNodeTag(),
                                    "HybridHdrDebugInfoNativeCallback: debugInfo length="
                                            + debugInfo.length);
                            // A private copy is stored, so the attached bytes do not depend on the
                            // array passed in by the callback.
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(getNodeTag(),
                                    "HybridHdrDebugInfoNativeCallback: debugInfo is null.");
                            // A null post clears the earlier value, so debug info from an earlier
                            // capture is not attached to this one.
                            mDebugInfo = null;
                        }
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_INFO,
                new NativeNode.NativeCallback<Integer, Rect, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer motionState, Rect cropRegion,
                            Void obj2) {
                        // The bundle is only updated when both values arrive; a partial report
                        // leaves it unchanged.
                        if (motionState != null && cropRegion != null) {
                            CLog.i(getNodeTag(), "HybridHdrOutputInfoCallback: motionState="
                                    + motionState +
                                    " cropRegion=" + cropRegion);
                            mLastBundle.put(ExtraBundle.HDR_MOTION_STATE, motionState);
                            mLastBundle.put(ExtraBundle.HDR_CROP_REGION, cropRegion);
                        }
                    }
                });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(hybridHdrInitParam, "hybridHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        // Flip correction of face rectangles is enabled only when more than one flip mode is
        // reported.
        mAvailableFlipMode =
                hybridHdrInitParam.getCamCapability()
                        .getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = hybridHdrInitParam.getCamCapability();
        // Falls back to the back lens when facing is unknown. The value is sent with the init
        // command in onInitialized and reconfigure.
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing())
                .orElse(CameraCharacteristics.LENS_FACING_BACK);
        mNodeCallback = callback;
    }

    /**
     * Builds the exposure-related info (EV values, compensation, exposure time, sensitivity, gain,
     * brightness) that is sent for every frame, not only the first.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(
            CaptureMetadata captureMetadata,
            ExtraBundle lastBundle) {
        return new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, lastBundle)
                .setCaptureEv()
                .setMultiFrameEv()
                .setExposureCompensation()
                .setWdrExposureTime()
                .setWdrSensitivity()
                .setCaptureTotalGain()
                .setBrightnessValue()
                .build();
    }

    /**
     * Used as the modifier for ImageInfo.createAfterCopy. The output info inherits the input's
     * fields but takes the result size and output stride.
     */
    private void setOutputInfo(ImageInfo imageInfo) {
        imageInfo.setSize(mResultSize);
        imageInfo.setStrideInfo(mOutputStrideInfo);
    }

    /**
     * Called only once the maximum input count is reached. It returns the merged image, or null
     * after reporting an error.
     */
    private ImageBuffer makeHybridHdr(ImageBuffer inputPicture, ExtraBundle lastBundle) {
        final CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;

        // init the metadata for next hdr request.
        mRepresentingCaptureMetadata = null;

        // A null buffer means the native merge failed: the error goes to the callback and no
        // output is produced.
        DirectBuffer result = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        if (result == null) {
            CLog.e(getNodeTag(), "makeHybridHdr: failed to make hybrid hdr");
            mNodeCallback.onError(lastBundle);
            return null;
        }

        ImageInfo outputInfo =
                ImageInfo.createAfterCopy(inputPicture.getImageInfo(), this::setOutputInfo);
        // Tells later stages whether the output was resized or cropped (1 or 2) or matches the
        // input (0).
        lastBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        ImageBuffer outputPicture = ImageBuffer.wrap(result, outputInfo);
        outputPicture.getImageInfo().setCaptureMetadata(captureMetadata);
        // This may be null if the native side posted no debug info, or posted a null.
        outputPicture.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        return outputPicture;
    }

    /**
     * Runs on the first frame only, after setOutputValue, because it overrides the capture type
     * and stride with the values computed there. A nonzero status is reported as an error, but the
     * frame is still processed.
     */
    private void prepareCapture(CaptureMetadata captureMetadata,
                                ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "prepareCapture");
        ExtraCaptureInfo extraCaptureInfo =
                new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, lastBundle)
                        .setRunningPhysicalId()
                        .setSensorName()
                        .setCameraType()
                        .setProcessType()
                        .setCaptureType(mCaptureType) // overwriting captureType.
                        .setJpegOrientation()
                        .setZoomRatio()
                        .setSunDetectionInfo()
                        .setStrideInfo(mOutputStrideInfo) // overwriting stride_info.
                        .build();

        int result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE,
                getMaxInputCount(), mResultSize, extraCaptureInfo);

        if (result != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", result);
            mNodeCallback.onError(lastBundle);
        }
    }

    /**
     * The steps run in a fixed order. setOutputValue needs mValidImgRegion from setInputValue,
     * prepareCapture needs the output values, and setRefFrameIndex must run before
     * processPictureYuv checks for the reference frame.
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "processFirstPicture");

        Objects.requireNonNull(imageInfo.getSize());
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();

        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        // Replaces the capability given at construction with the one in the bundle. setFaceInfo
        // reads it for the crop flag and the active array size.
        mCamCapability = lastBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // Missing extra info is treated as 0, so no extra-info flags are set; this affects the
        // single-bokeh check in setOutputValue.
        int dsExtraInfo = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        setOutputValue(imageInfo, lastBundle, dsExtraInfo);

        prepareCapture(captureMetadata, lastBundle);

        // The dynamic shot hint is turned into a mode number, which setHdrMode maps to a native
        // HDR mode.
        setHdrMode(DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)));

        setRefFrameIndex(captureMetadata);

        setFaceInfo(captureMetadata, new Size(mValidImgRegion.width(), mValidImgRegion.height()));

        setSpecialSceneAe(captureMetadata);
    }

    /**
     * Sent only when the metadata carries a non-empty array, so frames without it add no native
     * call.
     */
    private void setAiDenoiseDebugInfo(CaptureMetadata captureMetadata) {
        byte[] aiDenoiseDebugInfo = SemCaptureResult.get(
                captureMetadata, SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO);
        if (aiDenoiseDebugInfo != null && aiDenoiseDebugInfo.length > 0) {
            CLog.i(getNodeTag(),
                    "ai denoiser debug info received. [picture idx : %d , length : %d]"
                    , getCurrentCount(), aiDenoiseDebugInfo.length);
            nativeCall(NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO, (Object) aiDenoiseDebugInfo);
        }
    }

    private void setExtraCaptureInfo(CaptureMetadata captureMetadata,
                                     ExtraBundle lastBundle) {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO,
                buildExtraCaptureInfo(captureMetadata, lastBundle));
    }

    /**
     * Converts face bounds from active-array coordinates into coordinates of an image of
     * outputImgSize, then sends them with the JPEG orientation.
     */
    private void setFaceInfo(CaptureMetadata captureMetadata, Size outputImgSize) {
        CLog.i(getNodeTag(), "setFaceInfo");

        Rect faceInfoActiveArraySize = null;
        Face[] outputFaces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        Integer streamType = null;

        // The stream type is only read when sensor crop is supported; otherwise null is passed
        // when looking up the active array size.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType =  SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        // This is resolved before the null-faces check, so a missing active array size throws even
        // when there are no faces.
        faceInfoActiveArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

        // Without face data no face command is sent for this capture.
        if (outputFaces == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "setFaceInfo:  face num = " + outputFaces.length);

        boolean isFlipOn = false;
        // flip mode 1 means a horizontally flipped image
        if (mAvailableFlipMode && Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE),
                1)) {
            isFlipOn = true;
        }

        // The vendor crop region is preferred, and the standard one is the fallback.
        Rect scalerCropRegion = Optional.ofNullable(
                        SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        Rect[] outputFacesRect = new Rect[outputFaces.length];
        for (int i = 0; i < outputFacesRect.length; i++) {
            // The helpers below are called for their effect on the rectangle. The flip is applied
            // in active-array coordinates first, then the rectangle is mapped onto the image
            // through the crop region.
            outputFacesRect[i] = outputFaces[i].getBounds();
            if (isFlipOn) {
                CalculationUtils.convertRectToHorizontalFlippedRect(outputFacesRect[i],
                        new Size(faceInfoActiveArraySize.width(),
                                faceInfoActiveArraySize.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(outputFacesRect[i], outputImgSize,
                    faceInfoActiveArraySize, scalerCropRegion);

        }

        // The orientation is passed as read and can be null if the metadata lacks it.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, outputFacesRect,
                SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION));
    }

    /**
     * Groups of four dynamic shot modes map to one HDR mode each; for example, 196 gives
     * HDR_MODE_LL_HDR. Any other value falls back to HDR_MODE_MF_HDR and logs an error, so
     * processing continues.
     */
    private void setHdrMode(int dsMode) {
        int hdrMode;
        switch (dsMode) {
            case 190:
            case 191:
            case 192:
            case 193:
                hdrMode = HDR_MODE_MF_HDR;
                break;
            case 195:
            case 196:
            case 197:
            case 198:
                hdrMode = HDR_MODE_LL_HDR;
                break;
            case 240:
            case 241:
            case 242:
            case 243:
                hdrMode = HDR_MODE_NN_HDR;
                break;
            default:
                hdrMode = HDR_MODE_MF_HDR;
                CLog.e(getNodeTag(), "setHdrMode: unsupported ds mode " + dsMode);
        }

        CLog.i(getNodeTag(), "setHdrMode: dsMode=0x%X, hdrMode=0x%X", dsMode, hdrMode);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, hdrMode);
    }

    /**
     * The buffer is described with the frame size and mInputStrideInfo (possibly rebuilt from the
     * valid region), plus the valid region. A nonzero status reports an error and returns false.
     */
    private boolean setInputData(ImageBuffer inputPicture, ExtraBundle lastBundle,
                                 ImageInfo imageInfo) {
        BufferInfo bufferInfo =
                new BufferInfo(inputPicture, imageInfo.getSize(), mInputStrideInfo);
        int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);
        if (result != 0) {
            CLog.e(getNodeTag(), "setInputData: failed to set input data");
            mNodeCallback.onError(lastBundle);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs for every frame. For example, with a 4000x3000 input and a valid region of 4000x2250,
     * the input stride is rebuilt for 4000x2250. If the region is missing or invalid, it becomes
     * the rectangle (0,0,4000,3000) and the frame's own stride is kept.
     */
    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo,
                               ExtraBundle lastBundle) {
        mLastBundle = lastBundle;
        mValidImgRegion =
                SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        mInputStrideInfo = imageInfo.getStrideInfo();
        Size inputSize = Objects.requireNonNull(imageInfo.getSize());

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(),
                    "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
        } else if (inputSize.getWidth() != mValidImgRegion.width()
                || inputSize.getHeight() != mValidImgRegion.height()) {
            mInputStrideInfo = new StrideInfo(
                    new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(),
                "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), inputSize, mValidImgRegion,
                mInputStrideInfo);
    }

    private void setOutputValue(ImageInfo imageInfo, ExtraBundle lastBundle, int dsExtraInfo) {
        // Reset first so values from an earlier capture cannot carry into this one.
        mResultSize = null;
        mOutputStrideInfo = null;
        mCaptureType = 0;
        Size inputSize = Objects.requireNonNull(imageInfo.getSize());

        // When the valid region differs from the input size, the single-bokeh flag decides the
        // result. With the flag, the output takes the region size and a new stride (type 2);
        // without it, the output keeps the input size and stride (type 1).
        if (mValidImgRegion.width() != inputSize.getWidth() ||
                mValidImgRegion.height() != inputSize.getHeight()) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mResultSize = inputSize;
                mOutputStrideInfo = imageInfo.getStrideInfo();
                mCaptureType = 1;
            }
        }

        // Otherwise the bundle's requested size is used, falling back to the input size. For
        // example, a 4000x3000 input with a requested 4000x2252 gets a new stride and type 1; an
        // equal size keeps the input stride and type 0.
        if (mResultSize == null) {
            mResultSize =
                    Optional.ofNullable((Size) lastBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                            .orElse(inputSize);
            if (Objects.equals(mResultSize, inputSize)) {
                mOutputStrideInfo = imageInfo.getStrideInfo();
            } else {
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 1;
            }
        }

        CLog.i(getNodeTag(), "setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d",
                mResultSize, mOutputStrideInfo, mCaptureType);
    }

    /**
     * The index is reduced when the shot has more main pictures than this node takes. For example,
     * with 10 main pictures and a maximum of 8, the 2 extra shots are subtracted: index 5 becomes
     * 3, while index 1 stays 1.
     */
    private void setRefFrameIndex(CaptureMetadata captureMetadata) {
        mRefFrameIndex = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);

        int dsPicMainCount = DynamicShotUtils.getDsPicMainCount(SemCaptureResult.get(captureMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.i(getNodeTag(),
                "setRefFrameIndex: refFrameIndex = %d, dsPicMainCount =%d, maxInputCount = %d",
                mRefFrameIndex, dsPicMainCount, getMaxInputCount());

        if (dsPicMainCount > getMaxInputCount()) {
            int burstShotNumber = dsPicMainCount - getMaxInputCount();
            if (mRefFrameIndex >= burstShotNumber) {
                mRefFrameIndex -= burstShotNumber;
            }
        }

        nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
    }

    private void setRepresentingCaptureResult(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(),
                "setRepresentingCaptureResult: RefFrameIndex is %d and captureMetadata is backed up.", mRefFrameIndex);
        mRepresentingCaptureMetadata = captureMetadata;
    }

    private void setSpecialSceneAe(CaptureMetadata captureMetadata) {
        // Defaults to eight zeros when the statistic is missing, so the native command always
        // receives an array.
        final int[] specialSceneAe = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});

        CLog.i(getNodeTag(), "setSpecialSceneAe - " + Arrays.toString(specialSceneAe));
        nativeCall(NATIVE_COMMAND_SET_SPECIAL_SCENE_AE, (Object) specialSceneAe);
    }

    /**
     * Hook for subclasses to issue additional native calls for the given capture result.
     */
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initCommandMap) {
        // The init command carries the lens facing and is issued before the base class handles
        // initCommandMap.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);

        super.onInitialized(initCommandMap);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputPicture, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "processPictureYuv E");

        ImageInfo imageInfo = inputPicture.getImageInfo();

        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        try {
            // Sent before anything else for the frame, with the current count logged as the
            // picture index.
            setAiDenoiseDebugInfo(captureMetadata);

            setInputValue(captureMetadata, imageInfo, lastBundle);

            // The count is 1-based here: the first frame sees 1, and the last frame sees the
            // maximum input count.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, lastBundle);
            }

            // Back up information of the capture result for hybrid hdr process.
            if (getCurrentCount() == mRefFrameIndex+1) {
                // For example, with mRefFrameIndex 2 the third frame's metadata is kept. Index 0
                // matches the first frame, because processFirstPicture has just set the index.
                setRepresentingCaptureResult(captureMetadata);
            }

            setExtraCaptureInfo(captureMetadata, lastBundle);

            // The subclass hook runs after the extra capture info and before the buffer is handed
            // over.
            nativeCallSpecificCommand(captureMetadata);

            // The error has already been reported through the callback, so only null is returned.
            if (!setInputData(inputPicture, lastBundle, imageInfo)) {
                CLog.i(getNodeTag(), "processPictureYuv X");
                return null;
            }
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(lastBundle);
            return null;
        }

        // Earlier frames return null; only the frame that reaches the maximum count yields the
        // merged image.
        if (isMaxInputCount()) {
            ImageBuffer outputPicture = makeHybridHdr(inputPicture, lastBundle);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return outputPicture;
        } else {
            CLog.i(getNodeTag(), "processPictureYuv X");
            return null;
        }
    }


    @Override
    public void reconfigure(Object param) {
        // The param must be a MultiFrameInitParam. The flip flag, capability and lens facing are
        // refreshed, and init is sent again with the new facing.
        super.reconfigure(param);

        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);

        mAvailableFlipMode =
                initParam.getCamCapability()
                        .getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing())
                .orElse(CameraCharacteristics.LENS_FACING_BACK);

        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
