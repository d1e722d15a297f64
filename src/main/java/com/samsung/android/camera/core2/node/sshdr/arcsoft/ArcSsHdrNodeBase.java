/*
 * Collects a fixed number of YUV frames, passes each one with its capture metadata to a native
 * engine, and on the last frame has the engine merge them into one output image. The constructor
 * registers the native progress and debug-info callbacks and reads lens and flip capability.
 * onInitialized and reconfigure send the init command. processPictureYuv handles the first frame
 * specially by calling prepareCapture and setFaceInfo. Every frame then gets extra capture info,
 * the subclass hook and its input data. The fields holding the last bundle, last image info,
 * first-frame metadata, result size and debug info are shared between these steps.
 */
package com.samsung.android.camera.core2.node.sshdr.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * The base class of the SS-HDR node only for arcsoft engine.
 */
public abstract class ArcSsHdrNodeBase extends SsHdrNodeBase {
    /**
     * Keys into mNativeCallbacks that select which handler a native event is posted to.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Fallback written to both entries of the sensitivity array when the metadata has no WDR
     * sensitivity.
     */
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 222;

    /* default sensor ss-hdr ev value ( frame 1 ~ 2 )*/
    protected static final int[] DEFAULT_SENSOR_SS_HDR_EV = {0, -2};

    /**
     * Each command pairs a native id (100 to 105) with the classes of the arguments nativeCall
     * must pass, in that order; the generic type is what nativeCall returns.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100,
                    Integer.class) {};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101,
                    Integer.class,
                    Size.class,
                    ExtraCaptureInfo.class) {};
    /**
     * Returns a status code where any nonzero value is treated as failure by processPictureYuv.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102,
                    BufferInfo.class,
                    Rect.class) {}; // valid rect
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103,
                    Rect[].class) {}; // face rect
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(104,
                    int[].class, // wdr sensitivity
                    Integer.class, // jpeg orientation
                    Integer.class) {};  // sshdr ev
    /**
     * Takes no arguments and returns the merged image, or null when merging failed.
     */
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SS_HDR =
            new NativeNode.Command<DirectBuffer>(105) {};

    protected final NodeCallback mNodeCallback;
    private boolean mAvailableFlipMode;
    protected CamCapability mCamCapability;
    protected int mLensFacing;
    /**
     * Metadata of the first frame of the burst; it is attached to the merged output and then
     * cleared.
     */
    protected CaptureMetadata mRepresentingCaptureMetadata;
    /**
     * Size of the first frame, used as the size of the merged output.
     */
    protected Size mResultSize;

    /**
     * Bundle of the most recently received frame, so progress reports refer to the latest input.
     */
    protected ExtraBundle mLastBundle;
    /**
     * Debug bytes last reported by the native side, attached to the output image as app4 debug
     * info.
     */
    protected byte[] mDebugInfo = null;
    protected ImageInfo mLastPictureImageInfo = null;

    public ArcSsHdrNodeBase(int maxInputFrameCount, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam initParam, NodeCallback callback) {
        super(maxInputFrameCount, nodeTag, true);

        // Forwards the native progress ratio together with mLastBundle, which is null until the
        // first frame has arrived.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>(){
            @Override
            public void onPostEventFromNative(Integer ratio, Void var2, Void var3) {
                mNodeCallback.onProgress(mLastBundle, ratio);
            }
        });

        // Keeps its own copy of the bytes rather than the array handed over by the native side; a
        // null report clears the stored info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>(){
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void var, Void var2) {
                if(debugInfo != null) {
                    CLog.Tag tag = getNodeTag();
                    CLog.i(tag, "SsHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "SsHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");

        // Flip handling is enabled only when the capability lists more than one scaler flip mode.
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();

        Integer lensFacing = initParam.getCamCapability().getLensFacing();
        Objects.requireNonNull(lensFacing);
        mLensFacing = lensFacing;

        mNodeCallback = callback;
    }

    /**
     * Subclasses send NATIVE_COMMAND_INIT here; it runs on initialization and again on every
     * reconfigure.
     */
    public abstract void nativeCallCommandInit();

    /**
     * Per-frame hook called after the extra capture info and before the input data is sent; the
     * default sends nothing.
     */
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initParams) {
        // The native engine is initialized before the base class finishes its own initialization.
        nativeCallCommandInit();

        super.onInitialized(initParams);
    }

    /**
     * Needs mLastPictureImageInfo to be set already, because its stride info goes into the capture
     * info, so it is only called from processPictureYuv after that field is assigned.
     */
    public void prepareCapture(int captureCount, Size resultSize, CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "prepareCapture");

        ExtraCaptureInfo info = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, mLastBundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setSceneDetectionInfo()
                .setCaptureType(0)
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();

        int returnValue = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE,
                captureCount,
                resultSize,
                info);
        // A failure is only reported, with a null bundle; the caller keeps feeding frames
        // afterwards.
        if (returnValue != 0) {
            CLog.e(getNodeTag(), "prepareCapture: failed(%d)", returnValue);
            mNodeCallback.onError(null);
        }
    }

    /**
     * Returns null for every frame except the last one of the burst, which yields the merged
     * image. Any failure reports onError with this frame's bundle and also returns null.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        final CLog.Tag token = getNodeTag();
        CLog.i(token, "processPictureYuv E");

        try {
            mLastBundle = bundle;
            mLastPictureImageInfo = imageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            Rect validRect = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            Size imageSize = imageBuffer.getImageInfo().getSize();
            Objects.requireNonNull(imageSize);

            StrideInfo strideInfo;
            // Three cases pick the stride. For an invalid region, the full image is used with its
            // own stride. For a region matching the image size, the image stride is kept.
            // Otherwise the stride is derived from the region size, e.g. a 4000x3000 image with a
            // 3840x2880 region gets a stride built from 3840x2880.
            if (ImageUtils.isInvalidRect(validRect)) {
                CLog.i(token, "processPictureYuv: Valid Image Region is null or invalid. so, it made by input picture size.");
                validRect = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
                strideInfo = imageBuffer.getImageInfo().getStrideInfo();
            } else {
                if(imageSize.getWidth() == validRect.width() && imageSize.getHeight() == validRect.height()) {
                    strideInfo = imageBuffer.getImageInfo().getStrideInfo();
                } else {
                    strideInfo = new StrideInfo(new Size(validRect.width(), validRect.height()));
                }
            }
            BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageSize, strideInfo);
            CLog.i(token, "processPictureYuv: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s",
                    getCurrentCount(), getMaxInputCount(), imageSize, validRect);

            // The current count is 1-based, so 1 marks the first frame of the burst.
            if(getCurrentCount() == 1) {
                CLog.i(token, "processPictureYuv: 1st capture");
                mRepresentingCaptureMetadata = captureMetadata;
                // The capability from the frame bundle replaces the one taken from the init
                // parameter.
                mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
                mResultSize = imageSize;

                prepareCapture(getMaxInputCount(), mResultSize, captureMetadata);

                Integer sensorStreamType = null;
                // The stream type is read only when sensor crop is supported; otherwise null is
                // passed when looking up the active array size.
                if(mCamCapability.getSamsungFeatureSensorCropAvailable()) {
                    sensorStreamType = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
                }

                setFaceInfo(captureMetadata,
                        new Size(validRect.width(), validRect.height()),
                        mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
            }

            int[] sensorWdrSensitivity = Optional.ofNullable(
                    SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                    .orElse(new int[] {DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
            Integer captureMetadataJpegOrientation = SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION);
            // Holds one EV value per frame; both it and the sensitivity fall back to the defaults
            // when the metadata lacks them.
            int[] ssHdrEv = Optional.ofNullable(
                    SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.SENSOR_SSHDR_EV))
                    .orElse(DEFAULT_SENSOR_SS_HDR_EV);

            // The EV is picked by frame position, so frame 1 sends ssHdrEv[0] and frame 2 sends
            // ssHdrEv[1] (0 and -2 with the defaults).
            nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO,
                    sensorWdrSensitivity,
                    captureMetadataJpegOrientation,
                    ssHdrEv[getCurrentCount() - 1]);

            nativeCallSpecificCommand(captureMetadata);

            int returnValue = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA,
                    bufferInfo,
                    validRect);

            if(returnValue != 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(bundle);

                return null;
            }
        } catch (InvalidOperationException e) {
            // Raised by the ConditionChecker checks in this block, e.g. when the frame has no
            // capture metadata.
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(bundle);

            return null;
        }

        // Merging happens only once the maximum input count has been reached.
        if (isMaxInputCount()) {
            CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
            // Cleared so that the next burst starts without stale first-frame metadata.
            mRepresentingCaptureMetadata = null;

            DirectBuffer outputImage = nativeCall(NATIVE_COMMAND_MAKE_SS_HDR);
            if (outputImage == null) {
                CLog.e(getNodeTag(), "processPictureYuv X: failed to make hdr");
                mNodeCallback.onError(bundle);

                return null;
            }

            // Copies the last frame's image info but resizes it to the first frame's size.
            ImageInfo processedImageInfo = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(),
                    info -> info.setSize(mResultSize));
            bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 0);

            CLog.i(getNodeTag(), "processPictureYuv: ResultSize %s, StrideInfo %s", mResultSize, processedImageInfo.getStrideInfo());
            ImageBuffer imageBufferBase = ImageBuffer.wrap(
                    outputImage,
                    processedImageInfo);
            // The output carries the first frame's metadata, not the last frame's.
            imageBufferBase.getImageInfo().setCaptureMetadata(captureMetadata);
            imageBufferBase.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

            CLog.i(getNodeTag(), "processPictureYuv X");

            return imageBufferBase;
        }
        CLog.i(getNodeTag(), "processPictureYuv X");
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);

        // The parameter must be a MultiFrameInitParam, or the cast throws.
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);

        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;

        mCamCapability = initParam.getCamCapability();

        Integer lensFacing = initParam.getCamCapability().getLensFacing();
        Objects.requireNonNull(lensFacing);
        mLensFacing = lensFacing;

        nativeCallCommandInit();
    }

    /**
     * Sends face rectangles converted from active-array coordinates into coordinates of the given
     * image size; it returns early without any native call when there are no face statistics.
     */
    public void setFaceInfo(CaptureMetadata captureMetadata, Size imageSize, Rect activeArraySize) {
        CLog.i(getNodeTag(), "setFaceInfo");

        Face[] faceArray = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        if(faceArray == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");

            return;
        }

        // Counts as flipped only when flip modes are available and the metadata reports flip mode
        // 1.
        boolean horizontalFlipped = mAvailableFlipMode &&
                Objects.equals((SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE)), 1);

        Rect[] faceRectArray = new Rect[faceArray.length];
        // The vendor crop region is preferred and the standard crop region is the fallback.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        CLog.Tag nodeTag = getNodeTag();
        CLog.i(nodeTag, "setFaceInfo:  face num = " + faceArray.length);

        // The flip is done first, in active-array space, because it mirrors against the active
        // array size; the mapping to image coordinates then uses the crop region.
        for (int i = 0; i < faceArray.length; i++) {
            faceRectArray[i] = faceArray[i].getBounds();
            if(horizontalFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRectArray[i], new Size(activeArraySize.width(), activeArraySize.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRectArray[i], imageSize, activeArraySize, cropRegion);
        }

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRectArray);
    }
}
