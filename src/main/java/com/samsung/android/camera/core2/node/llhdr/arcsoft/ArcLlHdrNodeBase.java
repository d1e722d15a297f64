/*
 * Drives a native multi-frame low-light HDR merge over YUV frames. Each frame passes through
 * processPictureYuv, which records that frame's valid image region and stride. On the first frame
 * it also derives the output size and capture type, prepares the native session and sends face
 * rectangles; on every frame it then sends per-frame capture data and the buffer. State set on the
 * first frame (result size, output stride, capture type) and on the reference frame (the metadata
 * backup) is read when the last frame triggers makeLlHdr. Native progress and debug-info events
 * reach the node through handlers registered in the constructor, and failures are reported through
 * the NodeCallback and yield null.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft;

import app.beltetra.ArgConsumer;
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
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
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

public abstract class ArcLlHdrNodeBase extends LlHdrNodeBase {

    /**
     * Keys for the native event handlers that the constructor registers in mNativeCallbacks;
     * progress events carry an Integer id and debug-info events carry a byte array.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Native command ids 100 to 105, each declared with the argument classes its nativeCall
     * passes, in order; the type parameter is what nativeCall returns, so PREPARE_CAPTURE and
     * SET_INPUT_DATA yield an int status where any non-zero value is handled as failure, and
     * MAKE_LL_HDR yields the merged buffer or null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100, Integer.class) {
    };
    @SuppressWarnings("FieldCanBeLocal")
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(
            101, Integer.class, Size.class, ExtraCaptureInfo.class
    ) {
    };
    @SuppressWarnings("FieldCanBeLocal")
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(
            102, BufferInfo.class, Rect.class) {
    };
    @SuppressWarnings("FieldCanBeLocal")
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(103, Rect[].class) {
    };
    @SuppressWarnings("FieldCanBeLocal")
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO
            = new NativeNode.Command<Void>(
            104, int[].class, Integer.class, Integer.class
    ) {
    };

    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_LL_HDR
            = new NativeNode.Command<DirectBuffer>(105) {
    };

    /**
     * Used for both entries of the WDR sensitivity pair when a frame's metadata lacks that value.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 222;

    /**
     * Set on the first frame: either the input size, or the valid-region size when a crop also
     * needs single bokeh.
     */
    protected Size mResultSize;
    /**
     * 0 when the valid region matches the frame, 1 for a crop only, 2 for a crop with single
     * bokeh; it is put on the bundle with the result.
     */
    protected int mCaptureType;
    /**
     * Zero-based index compared with the one-based current count, so index 0 backs up the first
     * frame's metadata.
     */
    protected int mRefFrameIndex;
    /**
     * Latest copy from the native debug callback, attached to the output; null if the native side
     * sent null.
     */
    protected byte[] mDebugInfo = null;
    /**
     * Bundle of the most recent frame; it is handed to onProgress because native progress events
     * carry only an id.
     */
    protected ExtraBundle mLastBundle;
    /**
     * Held from the reference frame until makeLlHdr takes and clears it.
     */
    protected CaptureMetadata mRepresentingCaptureMetadata;
    protected int mLensFacing;
    protected CamCapability mCamCapability;
    protected final NodeCallback mNodeCallback;
    private Rect mValidImgRegion;
    private StrideInfo mOutputStrideInfo;
    private StrideInfo mInputStrideInfo;
    /**
     * True when the capability lists more than one scaler flip mode; only then are face rectangles
     * checked for a horizontal flip.
     */
    private boolean mAvailableFlipMode;

    public ArcLlHdrNodeBase(
            int maxInputCount,
            CLog.Tag nodeTag,
            MultiFrameInitParam initParam,
            NodeCallback callback
    ) {
        super(maxInputCount, nodeTag, true);

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");

        this.mAvailableFlipMode = (initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        this.mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        this.mLensFacing = AppUtils.getLensFacingValue(this.mCamCapability);
        this.mNodeCallback = callback;

        // Progress is forwarded with the bundle of the latest frame, while debug info is copied
        // into a node-owned array so that makeLlHdr can attach it later.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer repeatId, Void p2, Void p3) {
                mNodeCallback.onProgress(mLastBundle, repeatId);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void p2, Void p3) {
                if (debugInfo != null) {
                    CLog.Tag tag = getNodeTag();
                    AppUtils.appendIntAndLogInfo(
                            new StringBuilder("LlHdrDebugInfoNativeCallback: debugInfo size="),
                            debugInfo.length, tag);

                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "LlHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
    }

    /**
     * Runs the native merge once every frame is in, then wraps the returned buffer with image info
     * copied from the last input frame, the backed-up reference metadata and the latest debug
     * info. The metadata field is cleared before the native call, so it is gone even when the
     * merge fails; a null native result fires onError and returns null.
     */
    private ImageBuffer makeLlHdr(ImageBuffer eigthBitImageBuffer, ExtraBundle extraBundle) {
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null; //not need anymore

        DirectBuffer outBuffer = nativeCall(NATIVE_COMMAND_MAKE_LL_HDR);

        if (outBuffer == null) {
            CLog.e(getNodeTag(), "makeLlHdr: failed to make hdr");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Applies the result size and output stride to the copied info
        ImageInfo info = ImageInfo.createAfterCopy(
                eigthBitImageBuffer.getImageInfo(),
                new ArgConsumer(22, this)
        );
        // Puts the capture type decided on the first frame on the bundle that accompanies the
        // result.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        ImageBuffer outImageBuffer = ImageBuffer.wrap(outBuffer, info);
        outImageBuffer.getImageInfo().setCaptureMetadata(captureMetadata);
        outImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        return outImageBuffer;
    }

    /**
     * Writes the node's result size and output stride, which setOutputValue derives on the first
     * frame, into the given info.
     */
    public static void applyOutputInfo(ArcLlHdrNodeBase myself, ImageInfo imageInfo) {
        imageInfo.setSize(myself.mResultSize);
        imageInfo.setStrideInfo(myself.mOutputStrideInfo);
    }

    /**
     * Subclasses send their native init command here; it runs during initialization before the
     * base class, and again on every reconfigure.
     */
    public abstract void nativeCallCommandInit();

    /**
     * Per-frame hook that runs after the extra capture info and before the frame buffer are sent;
     * it does nothing by default.
     */
    public void nativeCallSpecificCommand(CaptureMetadata metadata) {
    }

    /**
     * Sets up the native session once per capture. It relies on setInputValue having already set
     * mValidImgRegion for this frame, because setOutputValue compares that region with the input
     * size and setFaceInfo uses its size as the image base. setOutputValue must also come before
     * prepareCapture, which sends the capture type, result size and output stride that it
     * computes.
     */
    private void processFirstPicture(ImageInfo inputImageInfo, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processFirstPicture");

        Objects.requireNonNull(inputImageInfo.getSize());
        CaptureMetadata captureMetadata = inputImageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        // Replaces the capability from init or reconfigure with the one this capture's bundle
        // carries; the face conversion reads it afterwards.
        this.mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // A missing dynamic-shot value counts as 0.
        Integer dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        setOutputValue(inputImageInfo, dsExtraInfo);
        prepareCapture(captureMetadata, extraBundle);
        Size validImgRegionSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
        setFaceInfo(captureMetadata, validImgRegionSize);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initParam) {
        nativeCallCommandInit();
        super.onInitialized(initParam);
    }

    @Override
    public void reconfigure(Object configParam) {
        super.reconfigure(configParam);

        // The cast throws if configParam is not a MultiFrameInitParam; flip support, capability
        // and lens facing are then refreshed before the native side is reinitialized.
        MultiFrameInitParam initParam = (MultiFrameInitParam) (configParam);

        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        // To update CAM Capability.
        this.mAvailableFlipMode = (initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        this.mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        this.mLensFacing = AppUtils.getLensFacingValue(this.mCamCapability);

        nativeCallCommandInit();
    }

    /**
     * Sends the maximum frame count, the result size and a capture-info object built from
     * metadata, bundle, capture type and output stride. A non-zero status reports an error but
     * does not stop processFirstPicture, which still goes on to send face info.
     */
    public void prepareCapture(CaptureMetadata captureMetadata, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "prepareCapture");

        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, extraBundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setSunDetectionInfo()
                .setStrideInfo(mOutputStrideInfo)
                .build();

        int result = nativeCall(
                NATIVE_COMMAND_PREPARE_CAPTURE,
                getMaxInputCount(),
                mResultSize,
                extraCaptureInfo);

        if (result != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", result);
            mNodeCallback.onError(extraBundle);
        }
    }

    /**
     * Converts each detected face from sensor active-array coordinates into the valid-image-region
     * space and sends the whole array to native. When the metadata has no face list, nothing is
     * sent; an empty list sends an empty array.
     */
    private void setFaceInfo(CaptureMetadata captureMetadata, Size validImgSize) {
        CLog.i(getNodeTag(), "setFaceInfo");

        // The stream type is looked up only when sensor crop is supported; otherwise the active
        // array is requested with a null stream type.
        Integer inputStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable().booleanValue()
                ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

        Rect activeSize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(inputStreamType));

        Face[] faceList = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if (faceList == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
            return;
        }

        // Faces are mirrored only when flip is supported and the metadata flip mode equals 1.
        boolean isFlipped = mAvailableFlipMode &&
                Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
        Rect[] rectList = new Rect[faceList.length];
        // Prefers the vendor crop region and falls back to the standard one.
        Rect cropRect = Optional.ofNullable((Rect) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        CLog.Tag tag = getNodeTag();
        AppUtils.appendIntAndLogInfo(new StringBuilder("setFaceInfo:  face num = "), faceList.length, tag);

        for (int i = 0; i < rectList.length; i++) {
            rectList[i] = faceList[i].getBounds();

            // The mirror is applied in active-array space before the conversion, since it uses the
            // active array size.
            if (isFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(rectList[i],
                        new Size(activeSize.width(), activeSize.height()));
            }

            CalculationUtils.convertRectActiveArrayBaseToImageBase(rectList[i], validImgSize, activeSize, cropRect);
        }

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, rectList);
    }

    /**
     * Sends WDR sensitivity, JPEG orientation and capture EV for each frame; a missing WDR value
     * falls back to {222, 222} and a missing EV to 0, while a missing orientation is passed as
     * null.
     */
    private void setExtraCaptureInfo(CaptureMetadata captureMetadata) {
        int[] sensorWdrSensitivity = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                .orElse(new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
        Integer jpegOrientation = SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION);
        int captureEv = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);

        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, sensorWdrSensitivity, jpegOrientation, captureEv);
    }

    /**
     * Feeds one frame into the merge and returns the merged image only when this frame completes
     * the set; otherwise it returns null. Example with max count 3 and reference index 1: frame 1
     * runs the first-picture setup, frame 2 has its metadata backed up, and frame 3 is sent and
     * then makeLlHdr runs. An InvalidOperationException or a non-zero set-input status reports the
     * error and returns null before any merge.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPictureYuv E");

        try {
            ImageInfo inputImageInfo = inputImageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = inputImageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

            // Must run before the first-picture setup, which reads the valid region set here.
            setInputValue(captureMetadata, inputImageInfo, extraBundle);

            // The count is one-based, so 1 marks the first frame of this capture.
            if (getCurrentCount() == 1) {
                processFirstPicture(inputImageInfo, extraBundle);
            }

            setExtraCaptureInfo(captureMetadata);
            nativeCallSpecificCommand(captureMetadata);

            if (getCurrentCount() == (mRefFrameIndex + 1)) {
                CLog.i(getNodeTag(),
                        "processPictureYuv: RefFrameIndex is %d and captureMetadata is backed up.",
                        mRefFrameIndex);
                mRepresentingCaptureMetadata = captureMetadata;
            }

            BufferInfo bufferInfo = new BufferInfo(inputImageBuffer, inputImageInfo.getSize(),
                    mInputStrideInfo);
            // The valid region tells native which part of the buffer to use; setInputValue
            // adjusted the stride to match it.
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);

            if (result != 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, getNodeTag());
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The merge runs only once the count reaches the maximum, after this frame's data has been
        // sent.
        if (isMaxInputCount()) {
            ImageBuffer outputBuffer = makeLlHdr(inputImageBuffer, extraBundle);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return outputBuffer;
        }

        CLog.i(getNodeTag(), "processPictureYuv X");
        return null;
    }

    /**
     * Stores this frame's bundle, valid image region and input stride. A missing or invalid region
     * becomes the full frame, and a region whose size differs from the frame gets a stride built
     * from the region size; for example, a 4000x3000 frame with a 4000x2250 region gets a stride
     * for 4000x2250.
     */
    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo inputImageInfo, ExtraBundle extrabundle) {
        this.mLastBundle = extrabundle;
        this.mValidImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        this.mInputStrideInfo = inputImageInfo.getStrideInfo();

        Size size = Objects.requireNonNull(inputImageInfo.getSize());

        if (ImageUtils.isInvalidRect(this.mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            this.mValidImgRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
        } else if ((size.getWidth() != this.mValidImgRegion.width())
                || (size.getHeight() != this.mValidImgRegion.height())) {
            this.mInputStrideInfo = new StrideInfo(new Size(this.mValidImgRegion.width(), this.mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(),
                "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), size, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Derives the result size, output stride and capture type from the input size and the valid
     * region. Equal sizes give type 0 with the input size and stride. When they differ, a
     * single-bokeh request shrinks the result to the region with a new stride (type 2), and
     * otherwise the full input size is kept (type 1). For example, a 4000x3000 input with a
     * 3000x3000 region and bokeh gives a 3000x3000 result of type 2.
     */
    private void setOutputValue(ImageInfo inputImageInfo, int dsExtraInfo) {
        this.mResultSize = Objects.requireNonNull(inputImageInfo.getSize());
        this.mOutputStrideInfo = inputImageInfo.getStrideInfo();
        this.mCaptureType = 0;

        if ((this.mValidImgRegion.width() != mResultSize.getWidth())
                || (this.mValidImgRegion.height() != mResultSize.getHeight())) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                //bokeh and also crop case
                this.mResultSize = new Size(this.mValidImgRegion.width(), this.mValidImgRegion.height());
                this.mOutputStrideInfo = new StrideInfo(mResultSize);
                this.mCaptureType = 2;
            } else {
                //only crop
                this.mCaptureType = 1;
            }
        }

        CLog.i(getNodeTag(), "setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d",
                mResultSize, mOutputStrideInfo, mCaptureType);
    }
}
