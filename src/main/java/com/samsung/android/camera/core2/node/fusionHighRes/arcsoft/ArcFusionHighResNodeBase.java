/*
 * Merges a series of YUV frames into one output image in native code, one frame per
 * processPictureYuv call. Each frame first passes through setInputValue, which records its bundle,
 * valid image region and stride. The first frame also sends capture setup, face rectangles and the
 * HDR flag, and the second sends exposure-related capture info. makeHighRes then passes every
 * frame before the last as input data and runs the merge on the last, returning that buffer with
 * any debug bytes attached. Native callbacks report progress against the latest bundle and store
 * debug bytes until the final frame uses them.
 */
package com.samsung.android.camera.core2.node.fusionHighRes.arcsoft;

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
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * NodeBase class for fusion.highres(ARCSoft)
 */
public abstract class ArcFusionHighResNodeBase extends FusionHighResNodeBase {
    /**
     * Bundle of the most recent frame; the progress callback reports against it, so it always
     * refers to the frame last given to setInputValue.
     */
    private ExtraBundle mLastBundle;
    /**
     * Region of the current frame that holds real pixels; it is rebuilt for every frame and is
     * never null once setInputValue has run.
     */
    private Rect mValidImgRegion;
    /**
     * Stride sent with each frame's buffer; it is replaced by a stride built from the valid region
     * when that region's size differs from the picture size.
     */
    private StrideInfo mInputStrideInfo;
    /**
     * Debug bytes from the native callback, held until the final frame takes them and then
     * cleared.
     */
    private byte[] mDebugInfo = null;

    // JNI Callback Constants
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    /**
     * Event ids that the native side posts back, mapped to handlers in the constructor.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    // JNI Command Constants
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(
                    100, Integer.class) {
            };
    /**
     * Native command ids 100 to 106; the type argument is the result type and the listed classes
     * give the argument order each nativeCall must match.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(
                    101, Integer.class, ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Boolean>(
                    102, BufferInfo.class, Rect.class, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(
                    103, Rect[].class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(
                    104, ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_MAKE_HIGH_RES =
            new NativeNode.Command<Boolean>(
                    105, BufferInfo.class, Rect.class, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE =
            new NativeNode.Command<Void>(
                    106, Boolean.class) {
            };

    private boolean mAvailableFlipMode;
    private CamCapability mCamCapability;
    private int mLensFacing;

    /**
     * Receives progress and error reports; it is final and set only after the null check in the
     * constructor.
     */
    private final NodeCallback mNodeCallback;

    public ArcFusionHighResNodeBase(int fusionId, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam initParam, NodeCallback callback) {
        super(fusionId, nodeTag, true);

        // Progress reaches mNodeCallback with whichever bundle was stored last, not with the
        // bundle of the frame that triggered the event.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.Tag tag = getNodeTag();
                    CLog.i(tag, "HighResDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Keeps a private copy so that later changes to the array passed in do not
                    // alter what is attached to the output.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // Callbacks are registered before this check, but mNodeCallback is only assigned below,
        // after the check passes.
        ConditionChecker.checkNotNull(callback, "callback");
        // Flip handling is possible only when the camera lists more than one flip mode, for
        // example both off and horizontal.
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        // Throws NullPointerException when the capability reports no lens facing.
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());

        mNodeCallback = callback;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> commandParams) {
        // The native side is initialized with the lens facing before the base class finishes its
        // own setup.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);

        super.onInitialized(commandParams);
    }

    @Override
    public void reconfigure(Object object) {
        // The object is cast to MultiFrameInitParam, so any other type raises ClassCastException
        // after the base reconfigure has already run.
        super.reconfigure(object);
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) object;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());

        // Reinitializes the native side so it matches the new lens facing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    private void prepareCapture(CaptureMetadata metadata, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "prepareCapture");
        ExtraCaptureInfo.Builder builder = new ExtraCaptureInfo.Builder(getNodeTag(), metadata, extraBundle);
        ExtraCaptureInfo capturInfo = builder.setRunningPhysicalId().setSensorName().setCameraType()
                .setSceneDetectionInfo().build();
        // Tells the native side how many frames to expect, along with the physical id, sensor
        // name, camera type and scene detection info.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), capturInfo);
    }

    private void setExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extraBundle) {
        // Sent on the second frame only, carrying DRC ratio, WDR sensitivity and exposure time,
        // JPEG orientation and capture EV.
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, buildExtraCaptureInfo(metadata, extraBundle));
    }

    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extraBundle) {
        ExtraCaptureInfo.Builder builder = new ExtraCaptureInfo.Builder(getNodeTag(), metadata, extraBundle);
        ExtraCaptureInfo captureInfo = builder.setDrcRatio().setWdrSensitivity().setWdrExposureTime()
                .setJpegOrientation().setCaptureEv().build();
        return captureInfo;
    }

    private void setHdrMode(CaptureMetadata captureMetadata) {
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.i(getNodeTag(), "setHdrMode: dsMode = 0x%X", dsMode);

        // The HDR flag is true only when the dynamic shot mode equals 211; any other mode,
        // including a missing hint, sends false.
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, (dsMode == 211));
    }

    private void setFaceInfo(CaptureMetadata metadata, Size pictureSize) {
        CLog.i(getNodeTag(), "setFaceInfo");
        Integer streamType = null;
        // The stream type is read only when sensor crop is supported; otherwise null is passed
        // when looking up the active array size.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(metadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeArraySize = mCamCapability.getSensorInfoActiveArraySize(streamType);
        Objects.requireNonNull(activeArraySize);
        Face[] faces = SemCaptureResult.get(metadata, CaptureResult.STATISTICS_FACES);
        // Faces are mirrored only when flip is supported and the frame's flip mode equals 1.
        boolean ifFlip = mAvailableFlipMode &&
                Objects.equals(SemCaptureResult.get(metadata, SemCaptureResult.SCALER_FLIP_MODE), 1);

        // When the metadata has no face list, no face command is sent.
        if (faces != null) {
            Rect[] face_rects = new Rect[faces.length];
            // Prefer the vendor crop region, fall back to the standard one
            Rect cropRegion = Optional.ofNullable((Rect) SemCaptureResult.get(metadata, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse((Rect) SemCaptureResult.get(metadata, CaptureResult.SCALER_CROP_REGION));
            CLog.Tag tag = getNodeTag();
            CLog.i(tag, "setFaceInfo:  face num = " + faces.length);
            for (int i = 0; i < face_rects.length; i++) {
                face_rects[i] = faces[i].getBounds();
                if (ifFlip) {
                    // Mirrors the rectangle across the active array width before mapping it, so
                    // the later mapping works on unflipped sensor coordinates.
                    CalculationUtils.convertRectToHorizontalFlippedRect(face_rects[i], new Size(activeArraySize.width(), activeArraySize.height()));
                }
                // Maps each rectangle from active array coordinates into the output picture, using
                // the crop region to account for zoom.
                CalculationUtils.convertRectActiveArrayBaseToImageBase(face_rects[i], pictureSize,
                        activeArraySize, cropRegion);
            }
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, face_rects);
        }
    }

    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo,
                                 ExtraBundle extraBundle) {
        mLastBundle = extraBundle;

        mValidImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();

        Size pictureSize = imageInfo.getSize();
        Objects.requireNonNull(pictureSize);
        // For example, with a 4000x3000 picture and an invalid region, the region becomes
        // (0,0,4000,3000) and the image's own stride is kept.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        } else if ((pictureSize.getWidth() != mValidImgRegion.width()) || (pictureSize.getHeight() != mValidImgRegion.height())) {
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "setInputValue: Current Count = %d/%d, Picture Size = %s, Valid Image Region = %s, inputStrideInfo = %s",
                getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Must run after setInputValue, because the face mapping reads mValidImgRegion to get the
     * picture size.
     */
    public void processFirstPicture(ImageInfo imageInfo, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processFirstPicture");

        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        // Replaces the capability from the constructor with the one in this capture's bundle;
        // setFaceInfo then reads the replacement.
        mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // Used only for logging; a missing value is shown as 0.
        int dsExtraInfoValue = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "processFirstPicture: dsExtraInfo = %s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfoValue).toString());

        prepareCapture(captureMetadata, extraBundle);

        // Faces are mapped into the valid region's size, not the full buffer size.
        Size pictureSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
        setFaceInfo(captureMetadata, pictureSize);
        setHdrMode(captureMetadata);
    }

    private ImageBuffer makeHighRes(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(), mInputStrideInfo);
        // A missing capture EV is sent as 0.
        int captureEV = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);

        // Only the frame that brings the count to its maximum runs the merge; every earlier frame
        // is only queued as input.
        if (isMaxInputCount()) {
            CLog.i(getNodeTag(), "makeHighRes E (%d/%d)", getCurrentCount(), getMaxInputCount());
            boolean hadError = !nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES, bufferInfo, mValidImgRegion, captureEV);
            if (hadError) {
                CLog.e(getNodeTag(), "makeHighRes X: failed to make high resolution.");
                // On a merge failure the error goes to the callback and no image is returned.
                mNodeCallback.onError(extraBundle);
                return null;
            } else {
                // It must be set release to last input frame
                imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
                mDebugInfo = null;

                CLog.i(getNodeTag(), "makeHighRes X");
                // Returns the same buffer object that came in as the last input.
                return imageBuffer;
            }
        } else {
            CLog.i(getNodeTag(), "makeHighRes E (%d/%d)", getCurrentCount(), getMaxInputCount());
            boolean hadError = !nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion, captureEV);
            if (hadError) {
                CLog.e(getNodeTag(), "makeHighRes X: failed to set input data.");
                // After an input failure the method still returns null and keeps going, so later
                // frames are still sent.
                mNodeCallback.onError(extraBundle);
            }
            CLog.i(getNodeTag(), "makeHighRes X");
            return null;
        }
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPictureYuv E");
        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // Runs before the count checks so that the region and stride are ready for
            // processFirstPicture and makeHighRes.
            setInputValue(captureMetadata, imageInfo, extraBundle);

            // Set extra info (face, dynamic shot, capture info)
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, extraBundle);
            } else if (getCurrentCount() == 2) {
                setExtraCaptureInfo(captureMetadata, extraBundle);
            }

            ImageBuffer outputBuffer = makeHighRes(imageBuffer, extraBundle);
            CLog.i(getNodeTag(), "processPictureYuv X");
            return outputBuffer;
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            // Any InvalidOperationException in these steps is reported through the callback, and
            // null is returned.
            mNodeCallback.onError(extraBundle);
        }
        return null;
    }
}
