/*
 * Feeds the YUV frames of one multi-frame capture to a native HDR engine one at a time and returns
 * the fused image once the last frame arrives. processPictureYuv records each frame's input
 * geometry. On the first frame it also derives the output size, capture type and stride, prepares
 * the native capture and sends face rectangles; every frame's buffer is then passed with its valid
 * image region. When the input count reaches its maximum, makeMfHdr runs the merge and wraps the
 * native result with the saved reference-frame metadata and native debug info. Fields carry state
 * from frame to frame, so the first frame's setup has to run before the later frames are accepted.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft;

import app.beltetra.AppUtils;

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
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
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

public abstract class ArcMfHdrNodeBase extends MfHdrNodeBase {
    /**
     * Keys under which the constructor registers native callbacks in mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    // Native Command Ids
    protected static final int NATIVE_COMMAND_ID_INIT = 100;
    protected static final int NATIVE_COMMAND_ID_PREPARE_CAPTURE = 101;
    protected static final int NATIVE_COMMAND_ID_SET_INPUT_DATA = 102;
    protected static final int NATIVE_COMMAND_ID_SET_FACE_INFO = 103;
    protected static final int NATIVE_COMMAND_ID_MAKE_MF_HDR = 104;

    // Native Commands
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(
            NATIVE_COMMAND_ID_INIT, Integer.class) {};

    /**
     * Takes the expected frame count, the result size and capture details, and returns a status
     * where 0 means success.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(NATIVE_COMMAND_ID_PREPARE_CAPTURE, Integer.class, Size.class,
                    ExtraCaptureInfo.class) {};

    /**
     * Takes one frame's buffer description and its valid region; a nonzero status aborts that
     * frame.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(NATIVE_COMMAND_ID_SET_INPUT_DATA, BufferInfo.class, Rect.class) {};

    /**
     * Takes face rectangles in image coordinates plus the JPEG orientation read from the same
     * capture result.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(NATIVE_COMMAND_ID_SET_FACE_INFO, Rect[].class, Integer.class) {};

    /**
     * Takes no arguments and returns the merged image, or null when the merge failed.
     */
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR = new NativeNode.Command<
            DirectBuffer>(NATIVE_COMMAND_ID_MAKE_MF_HDR) {};

    /**
     * Private copy of the last array delivered by the debug-info callback, or null; it is attached
     * to the result in makeMfHdr.
     */
    protected byte[] mDebugInfo = null;
    protected final MfHdrNodeBase.NodeCallback mNodeCallback;
    protected Size mResultSize;
    protected int mCaptureType;
    /**
     * Set when the frame count reaches mRefFrameIndex + 1, then taken and cleared by makeMfHdr.
     */
    protected CaptureMetadata mRepresentingCaptureMetadata;
    /**
     * Zero-based: a value of 2 makes the frame whose count is 3 the source of the result metadata.
     */
    protected int mRefFrameIndex;
    /**
     * Gates reading SCALER_FLIP_MODE in setFaceInfo; when false, face rects are never mirrored.
     */
    protected boolean mAvailableFlipMode;
    protected CamCapability mCamCapability;
    protected int mLensFacing;

    private StrideInfo mInputStrideInfo;
    private StrideInfo mOutputStrideInfo;
    private Rect mValidImgRegion;

    /**
     * Bundle of the most recent frame; native progress events carry no bundle, so progress is
     * reported against this one.
     */
    protected ExtraBundle mLastBundle;

    public ArcMfHdrNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam mfHdrInitParam,
            MfHdrNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, true);
        // The callbacks read mNodeCallback only when an event arrives, so registering them before
        // that field is assigned is harmless.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void extra) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void extra) {
                CLog.Tag tag = getNodeTag();
                if (debugInfo != null) {
                    AppUtils.appendIntAndLogInfo(new StringBuilder("MfHdrDebugInfoNativeCallback: debugInfo size="),
                            debugInfo.length, tag);
                    // Copying keeps mDebugInfo independent of the array the native side passed in.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(tag, "MfHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(mfHdrInitParam, "mfHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        // True only when more than one flip mode is listed: a list of length 1 gives false, a list
        // of length 2 gives true.
        mAvailableFlipMode = mfHdrInitParam.getCamCapability()
                .getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(mfHdrInitParam.getCamCapability());
        // This value is sent to the native engine with the INIT command in onInitialized and in
        // reconfigure.
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);

        mNodeCallback = callback;
    }

    /**
     * Makes the copied result info describe the output size and stride chosen in setOutputValue
     * rather than those of the last input frame.
     */
    private void applySizeAndStride(ImageInfo imageInfo) {
        imageInfo.setSize(mResultSize);
        imageInfo.setStrideInfo(mOutputStrideInfo);
    }

    private ImageBuffer makeMfHdr(ImageBuffer imageBuffer, ExtraBundle bundle) {
        ImageBuffer resultBuffer = null;

        // Taking and clearing the saved metadata stops a later capture from reusing it.
        CaptureMetadata resultMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        // Merges every frame sent earlier; a null result is reported through onError, and the
        // method returns null.
        DirectBuffer processedYuv = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        if (processedYuv == null) {
            mNodeCallback.onError(bundle);
        } else {
            // The result info starts as a copy of the last input's info, with only its size and
            // stride replaced.
            ImageInfo resultImageInfo = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), (ImageInfo imageInfo)-> {
                applySizeAndStride(imageInfo);
            });

            // Exposes the capture type from setOutputValue to downstream consumers of the bundle.
            bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
            resultBuffer = ImageBuffer.wrap(processedYuv, resultImageInfo);
            resultBuffer.getImageInfo().setCaptureMetadata(resultMetadata);
            resultBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        }
        return resultBuffer;
    }

    /**
     * Order matters here: setOutputValue compares against mValidImgRegion from setInputValue,
     * prepareCapture sends mCaptureType and mOutputStrideInfo from setOutputValue, and face rects
     * are mapped to an image the size of the valid region.
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processFirstPicture");
        // set output information (size, captureType, stride info)
        Objects.requireNonNull(imageInfo.getSize());
        CaptureMetadata resultMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(resultMetadata, "captureMetadata");
        // Replaces the capability taken from the init parameters with the one in this bundle;
        // setFaceInfo, which runs next, uses it.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        // A missing dynamic-shot extra info value is treated as 0.
        Integer dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(resultMetadata,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());
        setOutputValue(imageInfo, dsExtraInfo);

        // prepare capture
        prepareCapture(resultMetadata, bundle);

        // set face info
        setFaceInfo(resultMetadata, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    /**
     * Hook called for every frame after first-frame setup and before the frame's input data is
     * sent; this base does nothing in it.
     */
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // do nothing
    }

    private void setFaceInfo(CaptureMetadata resultMetadata, Size inputSize) {
        CLog.i(getNodeTag(), "setFaceInfo");
        Integer physicalId = null;
        // The stream type is read only when sensor crop is supported; otherwise a null physical id
        // is passed when the active array size is looked up.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            physicalId = SemCaptureResult.get(resultMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeSensorArraySize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(physicalId));

        // With no face list in the result, the SET_FACE_INFO command is not sent at all.
        Face[] faces = SemCaptureResult.get(resultMetadata, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
        } else {
            AppUtils.appendIntAndLogInfo(new StringBuilder("setFaceInfo:  face num = "), faces.length, getNodeTag());

            boolean flipWanted;
            if (mAvailableFlipMode) {
                Integer flipModeVal = SemCaptureResult.get(resultMetadata, SemCaptureResult.SCALER_FLIP_MODE);
                // Only a flip mode equal to 1 requests mirroring; null or any other value leaves
                // the rects unflipped.
                flipWanted = Objects.equals(flipModeVal, Integer.valueOf(1));
            } else {
                flipWanted = false;
            }

            Rect[] faceRects = new Rect[faces.length];
            // The vendor crop region is preferred, and the standard crop region is the fallback.
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(resultMetadata,
                    SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(resultMetadata,
                    CaptureResult.SCALER_CROP_REGION));
            for (int i = 0; i < faces.length; i++) {
                // The conversion helpers are called for their effect on this rect, and their
                // return values are not used.
                faceRects[i] = faces[i].getBounds();

                // Mirror face rects horizontally when the scaler flip mode is set
                if (flipWanted) {
                    // Mirroring is applied across the full active array width, before the crop
                    // mapping, while the rect is still in active-array coordinates.
                    CalculationUtils.convertRectToHorizontalFlippedRect(faceRects[i],
                            new Size(activeSensorArraySize.width(), activeSensorArraySize.height()));
                }

                // Convert face rects from active array coordinates to image coordinates using the crop region
                CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], inputSize, activeSensorArraySize,
                        cropRegion);
            }

            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, SemCaptureResult.get(resultMetadata,
                    CaptureResult.JPEG_ORIENTATION));
        }
    }

    /**
     * Runs for every frame, so the valid region, the input stride and mLastBundle always reflect
     * the latest frame.
     */
    private void setInputValue(CaptureMetadata metadata, ImageInfo imageInfo, final ExtraBundle bundle) {
        this.mLastBundle = bundle;
        // set input information (valid image region, stride info)
        mValidImgRegion = SemCaptureResult.get(metadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();
        Size sourceSize = Objects.requireNonNull(imageInfo.getSize());
        // Example: a 4000x3000 picture with a valid region of 4000x2250 gets a new input stride
        // built from 4000x2250. A missing or invalid region becomes 0,0,4000,3000, and the image's
        // own stride is kept.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, sourceSize.getWidth(), sourceSize.getHeight());
        } else {
            if (sourceSize.getWidth() != mValidImgRegion.width() || sourceSize.getHeight() != mValidImgRegion.height()) {
                mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
            }
        }
        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), sourceSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Capture type is 0 when the valid region matches the output size, 1 when it differs, and 2
     * when it differs and single bokeh is needed. Example: with a 4000x3000 output and a 4000x2250
     * region, type 1 keeps 4000x3000, while type 2 shrinks the result to 4000x2250 with a matching
     * new stride.
     */
    private void setOutputValue(ImageInfo imageInfo, int dsExtraInfo) {
        // set output information (resultSize, captureType)
        Size outputSize = Objects.requireNonNull(imageInfo.getSize());
        mResultSize = outputSize;
        mOutputStrideInfo = imageInfo.getStrideInfo();
        mCaptureType = 0;
        if (!(mValidImgRegion.width() == mResultSize.getWidth() && mValidImgRegion.height() == mResultSize.getHeight())) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mCaptureType = 1;
            }
        }
        CLog.i(getNodeTag(), "setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d", mResultSize, mOutputStrideInfo,
                mCaptureType);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> configuredCommands) {
        // The native engine is initialised with the lens facing before the base class finishes its
        // own initialisation.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(configuredCommands);
    }

    public void prepareCapture(CaptureMetadata resultMetadata, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "prepareCapture");
        // Capture type and output stride are packed into the extra info, so setOutputValue must
        // have run before this call.
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(),
                resultMetadata, bundle).setRunningPhysicalId().setSensorName()
                .setCameraType().setProcessType().setZoomRatio()
                .setSceneDetectionInfo().setCaptureType(mCaptureType)
                .setStrideInfo(mOutputStrideInfo).build();

        // The maximum input count tells the native side how many frames to expect; a nonzero
        // status is logged and reported through onError.
        int status = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);
        if (status != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", status);
            mNodeCallback.onError(bundle);
        }
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPictureYuv E");
        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            CaptureMetadata resultMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(resultMetadata, "captureMetadata");

            // Must run before processFirstPicture, which reads the valid region set here.
            setInputValue(resultMetadata, imageInfo, bundle);

            // The count is one-based here: the first frame of a capture sees a count of 1.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, bundle);
            }

            nativeCallSpecificCommand(resultMetadata);

            // save metadata from given index
            if (getCurrentCount() == mRefFrameIndex + 1) {
                CLog.i(getNodeTag(), "processPictureYuv: RefFrameIndex is %d and captureMetadata is backed up.",
                        mRefFrameIndex);
                mRepresentingCaptureMetadata = resultMetadata;
            }

            // set input buffer
            final BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(),
                    mInputStrideInfo);
            int status = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);
            if (status != 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(bundle);
                return null;
            }

        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, getNodeTag());
            mNodeCallback.onError(bundle);
            return null;
        }

        // Intermediate frames return null; only the frame that reaches the maximum count produces
        // output, and its info serves as the template for the result.
        if (isMaxInputCount()) {
            ImageBuffer resultImageBuffer = makeMfHdr(imageBuffer, bundle);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return resultImageBuffer;
        } else {
            CLog.i(getNodeTag(), "processPictureYuv X");
            return null;
        }
    }

    @Override
    public void reconfigure(Object obj) {
        super.reconfigure(obj);
        // The argument must be a MultiFrameInitParam; any other type fails at this cast.
        MultiFrameNodeBase.MultiFrameInitParam param = (MultiFrameNodeBase.MultiFrameInitParam) obj;
        CLog.i(getNodeTag(), "reconfigure - %s", param);

        // Recomputes the same capability-derived fields as the constructor, then re-runs INIT with
        // the new lens facing.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(param.getCamCapability());
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);

        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
