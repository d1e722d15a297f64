/*
 * Feeds a burst of YUV frames to a native high-resolution merge and returns one merged image once
 * the burst is full. processPictureYuv runs for every frame: setInputValue records the valid image
 * region and input stride. On the frame where the current count is 1, processFirstPicture fixes
 * the output size and capture type, prepares the native capture and sends face rectangles. Every
 * frame then sends its extra capture info and buffer, and the last frame triggers makeHighRes.
 * Native progress and debug-info callbacks feed mNodeCallback and mDebugInfo, and any failure goes
 * to onError and returns null.
 */
package com.samsung.android.camera.core2.node.highRes.arcsoft;

import android.graphics.Rect;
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
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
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

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 *  Base class for HIGHRES Nodes Multi-Frame support.
 */
public abstract class ArcHighResNodeBase  extends HighResNodeBase {
    //Native Node constants
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Integer.class) {};
    /**
     * Returns an integer error code that prepareCapture treats as success only when it is 0; the
     * arguments are the frame count, the output size and the extra capture info.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    /**
     * Returns false when the native side rejects a frame, which makes processPictureYuv report an
     * error and return null.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Boolean>(102, BufferInfo.class, Rect.class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(104, int[].class, Integer.class, Integer.class) {};
    /**
     * A null result means the merge failed; makeHighRes reports it through onError.
     */
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HIGH_RES =
            new NativeNode.Command<DirectBuffer>(105) {};
    /**
     * Keys under which the constructor registers the progress and debug-info handlers in
     * mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    /**
     * Fills both entries of the fallback WDR sensitivity array when the capture result lacks that
     * key.
     */
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 800;

    protected final NodeCallback mNodeCallback;
    /**
     * Set on every frame from capture metadata, or to the full picture rectangle when invalid; it
     * drives the input stride, the output-size decision and the face mapping.
     */
    protected Rect mValidImgRegion;
    protected StrideInfo mInputStrideInfo;
    protected StrideInfo mOutputStrideInfo;
    /**
     * The bundle of the most recent frame, which the progress callback passes along with each
     * progress value.
     */
    protected ExtraBundle mLastBundle;
    /**
     * Metadata of the first frame of the burst; makeHighRes attaches it to the merged output and
     * then clears it.
     */
    protected CaptureMetadata mRepresentingCaptureMetadata;
    protected Size mResultSize; //OutputSize
    protected int mLensFacing;
    /**
     * 0 when the valid region matches the output size, 1 when it differs without single bokeh, 2
     * when single bokeh forces the output to the valid region size.
     */
    private int mCaptureType;
    /**
     * Filled by the debug-info native callback and attached to the merged image as extra debug
     * info.
     */
    protected byte[] mDebugInfo = null;
    protected CamCapability mCamCapability;
    /**
     * True only when the capability lists more than one scaler flip mode; otherwise setFaceInfo
     * never mirrors faces.
     */
    private boolean mAvailableFlipMode;

    /**
     * Registers both native callbacks, then reads flip support, capability and lens facing from
     * the init param; the lens facing is later sent with the native init command.
     */
    public ArcHighResNodeBase(int inputRequirement, CLog.Tag tag, MultiFrameInitParam param, NodeCallback cb) {
        super(inputRequirement, tag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void param1, Void param2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void param1, Void param2) {
                if (debugInfo != null) {
                    CLog.Tag nodeTag = getNodeTag();
                    CLog.i(nodeTag, "HighResDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Copies the bytes so the stored debug info does not share the array handed to
                    // the callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(cb, "callback");
        mAvailableFlipMode = (param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = Objects.requireNonNull(param.getCamCapability());
        mLensFacing = Objects.requireNonNull(param.getCamCapability().getLensFacing());
        mNodeCallback = cb;
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    @Override
    public void onInitialized(Map<Command<?>, Object[]> preLoadedNativeDatas) {
        // Native init with the lens facing runs before the base class finishes its own
        // initialization.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(preLoadedNativeDatas);
    }

    /**
     * Example: a 4000x3000 picture with a valid region of (0,0,4000,2250) keeps that region and
     * rebuilds the input stride from 4000x2250; an invalid region becomes (0,0,4000,3000) and the
     * picture's own stride is kept.
     */
    public void setInputValue(CaptureMetadata captureMetadata, ImageInfo inputImageInfo, ExtraBundle info) {
        mLastBundle = info;

        mValidImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = inputImageInfo.getStrideInfo();
        Size pictureSize = Objects.requireNonNull( inputImageInfo.getSize());

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        } else if (pictureSize.getWidth() != mValidImgRegion.width() || pictureSize.getHeight() != mValidImgRegion.height()) {
            //when actual input size (pictureSize) is different from the valid image region,
            //input size will be calculated from validImgRegion.
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s", getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Must run after setInputValue because it compares mValidImgRegion to the output size.
     * Example: region 4000x3000, output 4000x2250: with the single-bokeh flag the result becomes
     * 4000x3000 with type 2; without it the output size stays and the type is 1.
     */
    public void setOutputValue(ImageInfo outputImageInfo, int dsExtraInfo) {
        mResultSize = Objects.requireNonNull(outputImageInfo.getSize());
        mOutputStrideInfo = outputImageInfo.getStrideInfo();
        mCaptureType = 0;

        if (mValidImgRegion.width() != mResultSize.getWidth() || mValidImgRegion.height() != mResultSize.getHeight()) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mCaptureType = 1;
            }
        }

        CLog.i(getNodeTag(), "setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d", mResultSize, mOutputStrideInfo, mCaptureType);
    }

    public void setFaceInfo(CaptureMetadata capture, Size validImageSize) {
        CLog.i(getNodeTag(), "setFaceInfo");
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // the active-array lookup.
        Integer streamType =
                mCamCapability.getSamsungFeatureSensorCropAvailable() ? SemCaptureResult.get(capture, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

        Rect activeArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));
        Face[] faces = SemCaptureResult.get(capture, CaptureResult.STATISTICS_FACES);
        // Faces are mirrored only when flip modes are available and the result reports flip mode
        // 1.
        boolean isFlip = mAvailableFlipMode ? Objects.equals(SemCaptureResult.get(capture, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1)) : false;
        if (faces != null) {
            Rect[] targetFaces = new Rect[faces.length];
            // Prefers the vendor crop-region key and falls back to the standard crop region when
            // it is absent.
            Rect currentCropRegion = Optional.ofNullable(SemCaptureResult.get(capture, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(capture, CaptureResult.SCALER_CROP_REGION));

            CLog.i(getNodeTag(), "setFaceInfo:  face num = " + faces.length);
            for (int i = 0; i < faces.length; i++) {
                targetFaces[i] = faces[i].getBounds();
                // Face bounds are in active-array coordinates, so mirroring happens across the
                // active array width before the conversion to image coordinates.
                if (isFlip) {
                    CalculationUtils.convertRectToHorizontalFlippedRect(targetFaces[i], new Size(activeArraySize.width(), activeArraySize.height()));
                }
                // Converts the rectangle in place into coordinates of validImageSize, accounting
                // for the crop region in use.
                CalculationUtils.convertRectActiveArrayBaseToImageBase(targetFaces[i], validImageSize, activeArraySize, currentCropRegion);
            }
            // The cast passes the whole array as one command argument instead of spreading it as
            // varargs.
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) targetFaces);
        }
    }

    /**
     * Used as the hook of ImageInfo.createAfterCopy so the output info inherits the input frame's
     * info but carries mResultSize.
     */
    private void setResultSize(ImageInfo outputBuffer) {
        outputBuffer.setSize(mResultSize);
    }

    private ImageBuffer makeHighRes(ImageBuffer inputImage, ExtraBundle info) {
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        // Cleared when taken, so the first-frame metadata is used for one merged output only.
        mRepresentingCaptureMetadata = null;

        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES);
        if (directBuffer == null) {
            CLog.e(getNodeTag(), "makeHighRes: failed to make high resolution.");
            mNodeCallback.onError(info);
            return null;
        }

        // The merged buffer's info is copied from the last input frame, then resized, tagged with
        // the first frame's metadata and given the native debug info.
        ImageBuffer outputImageBuffer = ImageBuffer.wrap(directBuffer, ImageInfo.createAfterCopy(inputImage.getImageInfo(),
                outputImage -> setResultSize(outputImage)));
        outputImageBuffer.getImageInfo().setCaptureMetadata(captureMetadata);
        outputImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        return outputImageBuffer;
    }

    private void setExtraCaptureInfo(CaptureMetadata capture) {
        // Defaults when keys are missing: WDR sensitivity {800, 800}, JPEG orientation 0, capture
        // EV 0.
        int[] sensorWdrSensitivity =
                Optional.ofNullable((int[]) SemCaptureResult.get(capture, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                        .orElse(new int[] {DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
        int jpegOrientation = Optional.ofNullable(SemCaptureResult.get(capture, CaptureResult.JPEG_ORIENTATION)).orElse(0);
        int captureEv = Optional.ofNullable(SemCaptureResult.get(capture, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, sensorWdrSensitivity, jpegOrientation, captureEv);
    }

    /**
     * Depends on mCaptureType, mOutputStrideInfo and mResultSize, so setOutputValue must run
     * first. A nonzero error code is only reported through onError; the method still returns
     * normally.
     */
    public void prepareCapture(CaptureMetadata capture, ExtraBundle info) {
        CLog.i(getNodeTag(), "prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), capture, info)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setStrideInfo(mOutputStrideInfo)
                .build();

        int errorCode = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);
        if (errorCode != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", errorCode);
            mNodeCallback.onError(info);
        }
    }

    /**
     * Order matters: the output size and capture type must exist before prepareCapture, and the
     * face info is mapped into the valid region set by setInputValue for this frame.
     */
    public void processFirstPicture(ImageInfo inputImageInfo, ExtraBundle info) {
        CLog.i(getNodeTag(), "processFirstPicture");
        CaptureMetadata captureMetadata = inputImageInfo.getCaptureMetadata();

        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        mRepresentingCaptureMetadata = captureMetadata;
        // Replaces the capability from construction with the one carried in the bundle, which
        // setFaceInfo then uses.
        mCamCapability = info.get(ExtraBundle.INFO_CAMCAPABILITY);
        // A missing dynamic-shot extra info counts as 0, so no single-bokeh handling applies.
        int dsExtraInfo = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo=%s", DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        setOutputValue(inputImageInfo, dsExtraInfo);
        prepareCapture(captureMetadata, info);
        setFaceInfo(captureMetadata, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputImage, ExtraBundle info) {
        CLog.i(getNodeTag(), "processPictureYuv E");
        ImageBuffer outputHighResImageBuffer = null;

        try {
            ImageInfo inputImageInfo = inputImage.getImageInfo();
            CaptureMetadata captureMetadata = inputImageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            setInputValue(captureMetadata, inputImageInfo, info);

            // First-frame setup happens before this frame's extra info and buffer are sent.
            if (getCurrentCount() == 1) {
                processFirstPicture(inputImageInfo, info);
            }

            // Sent for every frame, each time ahead of that frame's buffer.
            setExtraCaptureInfo(captureMetadata);
            // The buffer keeps the picture size but uses mInputStrideInfo, which setInputValue may
            // have rebuilt from the valid region.
            BufferInfo bufferInfo = new BufferInfo(inputImage, inputImageInfo.getSize(), mInputStrideInfo);
            boolean isSuccess = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);

            if (!isSuccess) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(info);
                return null;
            }

        } catch (InvalidOperationException e) {
            // An InvalidOperationException raised anywhere in the per-frame steps is reported like
            // any other failure and ends this frame with null.
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(info);
            return null;
        }

        // Only the frame that reaches the maximum input count triggers the merge; makeHighRes
        // receives this last frame.
        if (isMaxInputCount()) {
            outputHighResImageBuffer = makeHighRes(inputImage, info);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return outputHighResImageBuffer;
        } else {
            CLog.i(getNodeTag(), "processPictureYuv X");
            return null;
        }
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        MultiFrameInitParam initParam = ((MultiFrameInitParam) param);
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        mAvailableFlipMode = (initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
