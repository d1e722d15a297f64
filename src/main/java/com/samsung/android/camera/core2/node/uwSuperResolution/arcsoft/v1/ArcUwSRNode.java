/*
 * Merges a burst of YUV frames into one super-resolution picture through a native library. Each
 * frame's info and valid region are recorded and its capture info is rebuilt; the first frame of a
 * burst also sets the result size and capture type, then sends PREPARE_CAPTURE, SET_SHOT_MODE and
 * SET_CROP_INFO. Every frame then goes in through SET_INPUT_DATA. When the input count reaches the
 * maximum, MAKE returns the output buffer, which is wrapped with the last frame's info plus the
 * first frame's metadata and debug bytes. Progress and failures go to the NodeCallback.
 */
package com.samsung.android.camera.core2.node.uwSuperResolution.arcsoft.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ArcSoft UW Super Resolution Node
 */
public class ArcUwSRNode extends UwSRNodeBase {
    private static final CLog.Tag ARC_UW_SUPER_RESOLUTION_V1_TAG = new CLog.Tag("V1/ArcUwSRNode");

    /**
     * Event ids the native side posts; the constructor registers one handler for progress values
     * and one for a debug info byte array.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /** Command list to run NativeNode */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_UW_SUPER_RESOLUTION
            = new NativeNode.Command<DirectBuffer>(103) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_CROP_INFO
            = new NativeNode.Command<Integer>(104, Rect.class, Rect.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_SHOT_MODE
            = new NativeNode.Command<Integer>(105, Integer.class) {};

    /**
     * Receives progress and every failure; it is set once in the constructor and checked there for
     * null.
     */
    private final NodeCallback mNodeCallback;
    /**
     * Bundle of the latest frame given to processPictureYuv, and the one that progress events are
     * reported with.
     */
    private ExtraBundle mLastBundle;
    /**
     * Region of the frame holding valid pixels. It is sent with each frame and compared with the
     * frame size to choose the capture type.
     */
    private Rect mValidImgRegion; // cropped region
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * Metadata of the burst's first frame, held until MAKE so the output carries it, then cleared.
     */
    private CaptureMetadata mRepresentingCaptureMetadata; // for result metadata
    private Size mResultSize;
    private int mCaptureType;
    /**
     * Latest debug bytes from the native callback, attached to the output picture; null when the
     * native side sent none.
     */
    private byte[] mDebugInfo = null;
    /**
     * False until the first frame of a burst has prepared the native capture. It is reset after
     * each result so that the next burst prepares again.
     */
    private boolean mIsFirstInputFrameProcessed = false;
    private ExtraCaptureInfo mUwSrExtraCaptureInfo;

    public ArcUwSRNode(MultiFrameNodeBase.MultiFrameInitParam param, NodeCallback callback) {
        super(3900100,
                ARC_UW_SUPER_RESOLUTION_V1_TAG,
                true);
        // Progress values are forwarded with mLastBundle, the bundle of the most recent input
        // frame.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer val, Void aVoid, Void aVoid2) {
                mNodeCallback.onProgress(mLastBundle, val);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] val, Void aVoid, Void aVoid2) {
                if (val != null) {
                    CLog.Tag tag = getNodeTag();
                    CLog.i(tag, "UwSrDebugInfoNativeCallback: debugInfo size=" + val.length);

                    // Stores its own copy rather than keeping a reference to the passed array.
                    mDebugInfo = new byte[val.length];
                    System.arraycopy(val, 0, mDebugInfo, 0, val.length);
                } else {
                    CLog.Tag tag = getNodeTag();
                    CLog.i(tag, "UwSrDebugInfoNativeCallback: debugInfo is null.");

                    mDebugInfo = null;
                }
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    /**
     * Rebuilt for every frame from that frame's metadata and bundle. It must follow setInputValue,
     * because it reads mLastPictureImageInfo's stride info, and it must come before
     * processFirstPicture, whose PREPARE_CAPTURE sends it.
     */
    private void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        mUwSrExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, bundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setBrightnessValue()
                .setDrcRatio()
                .setProcessType()
                .setRunningPhysicalId()
                .setSensorName()
                .setZoomRatio()
                .setSceneDetectionInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setCaptureEv()
                .build();
    }

    private void applyCaptureAndDebugInfo(CaptureMetadata captureMetadata, ImageInfo imageInfo) {
        imageInfo.setCaptureMetadata(captureMetadata);
        imageInfo.setExtraDebugInfoApp4(mDebugInfo);
    }

    private ImageBuffer makeUwSuperResolution(ExtraBundle bundle) {
        // Cleared first, so the frame after this call starts a new burst even when this merge
        // fails.
        mIsFirstInputFrameProcessed = false;
        // The first frame's metadata is taken and the field cleared before the native call, so it
        // is dropped even when MAKE fails.
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        DirectBuffer outputBuffer = nativeCall(NATIVE_COMMAND_MAKE_UW_SUPER_RESOLUTION);

        // A null buffer from MAKE means the merge failed: the error goes to the callback and no
        // picture is returned.
        if (outputBuffer == null) {
            CLog.e(getNodeTag(), "makeUwSuperResolution: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        }

        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "makeUwSuperResolution: failed because picture image info is null.");
            mNodeCallback.onError(bundle);
            return null;
        }

        CLog.i(getNodeTag(), "makeUwSuperResolution: CaptureType %d, ResultSize %s, %s",
                mCaptureType, mLastPictureImageInfo.getSize(), mLastPictureImageInfo.getStrideInfo());
        // The output info is a copy of the last frame's info given the first frame's metadata and
        // the current debug bytes, so its size and stride follow the last input.
        ImageInfo outputImageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo,
                imageInfo -> applyCaptureAndDebugInfo(captureMetadata, imageInfo));
        ImageBuffer outputImageBuffer = ImageBuffer.wrap(outputBuffer, outputImageInfo);

        // Tells later stages whether the result came from a cropped valid region (1) or the full
        // frame (0).
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        return outputImageBuffer;
    }

    private void prepareCapture() {
        // Sends the burst length, the result size and the capture info built for the current
        // frame, so setOutputValue and buildExtraCaptureInfo must have run first.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, mUwSrExtraCaptureInfo);
    }

    private void processFirstPicture(ImageInfo imageInfo) {
        CLog.i(getNodeTag(), "processFirstPicture");

        Objects.requireNonNull(imageInfo.getSize());
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        // Kept so that the final picture carries this first frame's metadata rather than the last
        // frame's.
        mRepresentingCaptureMetadata = captureMetadata;

        // Order matters: setOutputValue sets mResultSize, which prepareCapture sends, and the
        // capture is prepared before shot mode and crop info are set.
        setOutputValue(imageInfo);
        prepareCapture();
        setShotMode(captureMetadata);
        setCropInfo(captureMetadata);
    }

    private void setCropInfo(CaptureMetadata captureMetadata) {
        // The vendor crop region comes first, with the standard one as fallback; the base image
        // coordinates default to an empty rect at the origin.
        Rect cropRegion = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        Rect baseImageCoordinates = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));

        CLog.i(getNodeTag(), "setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseImageCoordinates);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseImageCoordinates);
    }

    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;
        mLastPictureImageInfo = imageInfo;
        // Read per frame; a missing or invalid region falls back to the whole picture just below.
        mValidImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        Size size = mLastPictureImageInfo.getSize();
        Objects.requireNonNull(size);

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. " +
                    "so, it made by input picture size.");
            // Example: a 4000x3000 frame without a usable region gets Rect(0, 0, 4000, 3000),
            // which later gives capture type 0.
            mValidImgRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
        }

        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s",
                getCurrentCount(), getMaxInputCount(), size, mValidImgRegion);
    }

    private void setOutputValue(ImageInfo imageInfo) {
        Size size = imageInfo.getSize();
        Objects.requireNonNull(size);

        mResultSize = size;
        // capture type 1 when the valid image region differs from the picture size
        mCaptureType = 0;
        // Example: a 3000x2250 region on a 4000x3000 frame gives type 1. Only width and height are
        // compared, so a 4000x3000 region at any offset gives 0.
        if (mValidImgRegion.width() != mResultSize.getWidth() ||
                mValidImgRegion.height() != mResultSize.getHeight()) {
            mCaptureType = 1;
        }
    }

    private void setShotMode(CaptureMetadata captureMetadata) {
        // A missing hint defaults to shot mode 0.
        Integer shotMode = Optional.ofNullable(
                SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(0);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode);
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> commandList) {
        // Reset before super, so the first frame after initialization prepares a new native
        // capture.
        mIsFirstInputFrameProcessed = false;
        super.onInitialized(commandList);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPictureYuv E: currentCount = %d", getCurrentCount());

        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

            // Must run first: it sets mLastPictureImageInfo and mValidImgRegion, which
            // buildExtraCaptureInfo and setOutputValue read.
            setInputValue(captureMetadata, imageInfo, bundle);
            buildExtraCaptureInfo(captureMetadata, bundle);

            if (!mIsFirstInputFrameProcessed) {
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(mLastPictureImageInfo);
            }

            Integer ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, mValidImgRegion, mUwSrExtraCaptureInfo);
            // Any positive result counts as failure; zero or a negative value lets the frame
            // proceed.
            if (ret > 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }

            // Frames before the last only feed the native side and return null. Example: with a
            // max input count of 5, calls 1 to 4 return null and call 5 returns the merged
            // picture.
            if (isMaxInputCount()) {
                ImageBuffer outputImageBuffer = makeUwSuperResolution(bundle);
                CLog.i(getNodeTag(), "processPictureYuv X");
                return outputImageBuffer;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        CLog.i(getNodeTag(), "processPictureYuv X");
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        // Any param that is not a MultiFrameInitParam throws ClassCastException here, after
        // super.reconfigure has already run.
        MultiFrameNodeBase.MultiFrameInitParam newInitParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        CLog.i(getNodeTag(), "reconfigure - %s", newInitParam);

        // The next frame after reconfiguration prepares the native capture again under the new
        // parameters.
        mIsFirstInputFrameProcessed = false;
    }
}
