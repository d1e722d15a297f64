/*
 * Drives a native AI clear zoom engine for multi-frame capture by sending numbered commands
 * through nativeCall and receiving progress and debug info through registered native callbacks.
 * For each input, setInputValue records the bundle, image info and requested output size, pushes
 * the overheat level and asks the subclass to build its extra capture info. setCropInfo,
 * setFaceInfo and setFlipMode forward metadata-derived values to native. makeAiClearZoom then
 * takes the native result buffer and wraps it with image info copied from the last input, so
 * setInputValue must run first. reconfigure decides whether face rects get mirrored.
 */
package com.samsung.android.camera.core2.node.aiClearZoom.arcsoft;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiClearZoom.AiClearZoomNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

/**
 * This class is a AI-ClearZoom with ArcSoft.
 */

public abstract class ArcAiClearZoomNodeBase extends AiClearZoomNodeBase {

    /**
     * Ids of the native callbacks registered in the constructor: progress events are forwarded to
     * the node callback, and debug info events keep a copy that is attached to the output image.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * The commands used here are sent with arguments in the order of the classes listed after
     * their id, such as crop region then base rect for SET_CROP_INFO; MAKE_AI_CLEAR_ZOOM takes no
     * argument and its result is used as a DirectBuffer.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, android.util.Size.class, ExtraCaptureInfo.class) {
            };
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, BufferInfo.class, ExtraCaptureInfo.class) {
            };
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_AI_CLEAR_ZOOM =
            new NativeNode.Command<DirectBuffer>(103) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO =
            new NativeNode.Command<Void>(104, android.graphics.Rect.class, android.graphics.Rect.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(106, Integer.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(107, Integer.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(108, android.graphics.Rect[].class, android.graphics.Rect.class, Integer.class) {
            };
    protected static final int FIRST_CAPTURE_INDEX = 1;
    protected static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;
    protected final CamCapability mCamCapability;
    protected final NodeCallback mNodeCallback;
    /**
     * Read once and cleared by makeAiClearZoom, which stamps it onto the output image info;
     * nothing in this class assigns it, so if it is unset, null is handed on as the output
     * metadata.
     */
    protected CaptureMetadata mRepresentingCaptureMetadata;
    /**
     * Starts at DEFAULT_FIRST_RAW_INPUT_INDEX (-1); nothing in this class reassigns it.
     */
    protected int mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
    /**
     * Set from INFO_RESULT_CAPTURE_SIZE in setInputValue; gives the output image its size and the
     * size its StrideInfo is built from.
     */
    protected Size mOutputPictureSize;
    /**
     * Bundle of the latest input; native progress events are reported together with it.
     */
    private ExtraBundle mLastBundle;
    protected ExtraCaptureInfo mAiClearZoomExtraCaptureInfo;
    /**
     * Image info of the latest input, used as the template for the output; makeAiClearZoom reports
     * an error while it is null.
     */
    protected ImageInfo mLastPictureImageInfo = null;
    /**
     * Copy of the last debug info sent by native, or null; set on the output through
     * setExtraDebugInfoApp4.
     */
    private byte[] mDebugInfo = null;
    /**
     * True when the capability lists more than one scaler flip mode; set in reconfigure and read
     * by setFaceInfo.
     */
    private boolean mAvailableFlipMode;

    public ArcAiClearZoomNodeBase(int id, CLog.Tag tag, MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam,
                                  NodeCallback callback) {
        // Passes true as the safe-to-run flag; the native callbacks are stored in mNativeCallbacks
        // by their ids.
        super(id, tag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer eventType, Void ignore1, Void ignore2) {
                // The native integer is passed on as the progress value, paired with the bundle
                // last recorded by setInputValue.
                mNodeCallback.onProgress(mLastBundle, eventType);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void ignore1, Void ignore2) {
                if (debugInfo != null) {
                    CLog.Tag name = getNodeTag();
                    CLog.i(name, "AiClearZoomDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Keeps a separate array instead of holding on to the one passed in by the
                    // callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "AiClearZoomDebugInfoNativeCallback: debugInfo is null.");
                    // A null event clears earlier debug info, so an old block is not attached to
                    // the next output.
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");

        mCamCapability = multiFrameInitParam.getCamCapability();
        mNodeCallback = callback;
    }

    /**
     * The output keeps the other fields of the last input image info but takes the representing
     * metadata, the requested output size, a StrideInfo for that size, YUV_420_888 format and the
     * latest debug info.
     */
    private void configureMakeOutputInfo(CaptureMetadata representingCaptureMetadata, ImageInfo outImgInfo) {
        outImgInfo.setCaptureMetadata(representingCaptureMetadata);
        outImgInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
        outImgInfo.setSize(mOutputPictureSize);
        outImgInfo.setFormat(ImageFormat.YUV_420_888);
        outImgInfo.setExtraDebugInfoApp4(mDebugInfo);
    }

    private void dispatchSetFlipMode(Integer flipMode) {
        CLog.i(getNodeTag(), "[processPicture] setFlipMode: flipMode = %d", flipMode);
        nativeCall(ArcAiClearZoomNodeBase.NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
    }

    /**
     * Prefers the realtime hint from the bundle, falls back to CONTROL_OVER_HEAT_HINT from the
     * metadata and then to 0; for example, with no bundle hint and a metadata hint of 2, the value
     * 2 is sent.
     */
    private void setOverHeatLevel(CaptureMetadata representingMetadata, ExtraBundle extraBundle) {
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(representingMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                    .orElse(0);
        }
        CLog.i(getNodeTag(), "[processPicture] setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * This will build extra capture info.
     */
    public abstract void buildExtraCaptureInfo(CaptureMetadata representingCaptureMetadata, ExtraBundle extraBundle);

    /**
     * This will make ai clear zoom internal.
     */
    public ImageBuffer makeAiClearZoom(ExtraBundle extraBundle) {
        // The metadata is taken and cleared before the native call, so it is used only once, even
        // when an error return follows.
        CaptureMetadata representingCaptureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        CLog.i(getNodeTag(), "[processPicture] makeAiClearZoom E");
        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_AI_CLEAR_ZOOM);
        CLog.i(getNodeTag(), "[processPicture] makeAiClearZoom X");

        // A null native buffer or a missing input image info both end in onError and a null
        // result, and the bundle's capture type is left untouched.
        if (directBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make ai clear zoom");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Builds the output info from the last input image info through configureMakeOutputInfo,
        // then wraps the native buffer with it.
        ImageInfo outImgInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo,
                info -> configureMakeOutputInfo(representingCaptureMetadata, info));

        ImageBuffer outPicImgBuf = ImageBuffer.wrap(directBuffer, outImgInfo);

        // Capture type 3 is set only on the success path.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);

        CLog.i(getNodeTag(), "processPicture X");
        return outPicImgBuf;
    }

    @Override
    public ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        // Produces the output through the same makeAiClearZoom path as a full merge, whatever
        // count getCurrentCount reports.
        CLog.i(getNodeTag(), "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());
        return makeAiClearZoom(extraBundle);
    }

    /**
     * This will process picture internal process.
     */
    public abstract ImageBuffer processPictureInternal(ImageBuffer imgBuf, ExtraBundle extraBundle);

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        // Raw and YUV inputs share one path, so processPictureInternal in the subclass must handle
        // both formats.
        return processPictureInternal(imageBuffer, extraBundle);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imgBuf, ExtraBundle extraBundle) {
        return processPictureInternal(imgBuf, extraBundle);
    }

    @Override
    public void reconfigure(Object param) {
        // The base class is reconfigured first; param must be a MultiFrameInitParam, or the cast
        // throws.
        super.reconfigure(param);
        MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        int[] samsungScalerFlipAvailableModes = multiFrameInitParam.getCamCapability().getSamsungScalerFlipAvailableModes();
        // Flipping needs at least two listed modes; for example, a capability of {0, 1} enables
        // face flipping, while {0} or an empty array disables it.
        mAvailableFlipMode = samsungScalerFlipAvailableModes.length > 1;
        CLog.i(getNodeTag(), "reconfigure - %s", param);
    }

    /**
     * This will update crop info.
     */
    public void setCropInfo(CaptureMetadata representingCaptureMetadata) {
        // Missing base image coordinates become an empty Rect(0, 0, 0, 0). The crop region prefers
        // the vendor SCALER_CROP_REGION and falls back to the standard CaptureResult key, which
        // can itself be null.
        Rect baseInfo = Optional.ofNullable(SemCaptureResult.get(representingCaptureMetadata, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(representingCaptureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(representingCaptureMetadata, CaptureResult.SCALER_CROP_REGION));
        CLog.i(getNodeTag(), "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseInfo);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseInfo);
    }

    /**
     * This will update face info.
     */
    public void setFaceInfo(CaptureMetadata representationMetadata) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        // The sensor stream type is read only when sensor crop is supported; otherwise a null mode
        // is used to look up the active array size, and a null size throws.
        Integer sensorMode = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorMode = SemCaptureResult.get(representationMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeRect = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorMode));
        Face[] faces = SemCaptureResult.get(representationMetadata, CaptureResult.STATISTICS_FACES);
        // Without face statistics, no face command is sent to native.
        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);
        // Faces are mirrored only when flipping is supported and this frame's flip mode equals 1.
        boolean needFaceFlip = mAvailableFlipMode
                && Objects.equals(SemCaptureResult.get(representationMetadata, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
        Rect facesRect[] = new Rect[faces.length];
        for (int i = 0; i < facesRect.length; i++) {
            // The same Rect object is stored before the flip call, so native receives whatever
            // that call changes in place, measured against the active array width and height.
            Rect faceRect = faces[i].getBounds();
            facesRect[i] = faceRect;
            if (needFaceFlip) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRect, new Size(activeRect.width(), activeRect.height()));
            }
        }
        // A missing JPEG orientation is sent as 0.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, facesRect, activeRect, Optional.ofNullable(SemCaptureResult.get(representationMetadata, CaptureResult.JPEG_ORIENTATION))
                .orElse(0));
    }

    /**
     * This will update flip mode.
     */
    public void setFlipMode(CaptureMetadata representingCaptureMetadata) {
        // The flip mode is sent only when the metadata carries it; otherwise nothing is sent.
        Optional.ofNullable(SemCaptureResult.get(representingCaptureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(this::dispatchSetFlipMode);
    }

    /**
     * This will update ai clear zoom data as inputs.
     */
    public void setInputValue(CaptureMetadata representingCaptureMetadata, ImageInfo imageInfo, ExtraBundle extraBundle) {
        // Must run before makeAiClearZoom, which relies on the image info and output size recorded
        // here; a missing INFO_RESULT_CAPTURE_SIZE throws before any native call.
        mLastBundle = extraBundle;
        mLastPictureImageInfo = imageInfo;
        mOutputPictureSize = Objects.requireNonNull((Size) extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));

        // The overheat level reaches native before the subclass builds its extra capture info.
        setOverHeatLevel(representingCaptureMetadata, extraBundle);
        buildExtraCaptureInfo(representingCaptureMetadata, extraBundle);

        // The valid image region is read only for logging.
        Rect cropRegion = SemCaptureResult.get(representingCaptureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, ImageInfo=%s, " +
                        "validImgRegion=%s", getCurrentCount(), getMaxInputCount(),
                mLastPictureImageInfo.toSimpleString(), cropRegion);
    }
}
