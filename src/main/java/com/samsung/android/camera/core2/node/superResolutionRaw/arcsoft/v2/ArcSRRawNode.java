/*
 * Feeds a burst of RAW and YUV frames to a native super-resolution engine and returns one
 * YUV_420_888 picture once the burst is full. Every input passes through processPictureInternal,
 * which records the frame's info and output size, sends the overheat level, rebuilds the shared
 * extra capture info and hands the buffer and its timestamp to the native side. The first frame of
 * a burst (count 1) also sends flip, image-policy and fast-capture settings and then prepares the
 * capture. The first RAW_SENSOR frame also sends sensor size, shot mode, crop and extra info, and
 * its metadata is kept for the output. When isMaxInputCount() holds, makeSuperResolution fetches
 * the native result and wraps it.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2;

import android.graphics.ImageFormat;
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
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.ArcSRRawNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSRRawNode extends ArcSRRawNodeBase {

    /**
     * Value of getCurrentCount() for the first frame of a burst; reaching it resets the RAW
     * tracking and runs the per-burst setup.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;
    /**
     * Means no RAW_SENSOR frame has been seen yet in the current burst; once a RAW frame stores
     * its count, later RAW frames skip the RAW setup.
     */
    private static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;

    private static final CLog.Tag ARC_SUPER_RESOLUTION_RAW_V2_TAG = new CLog.Tag("V2/ArcSRRawNode");

    /**
     * nativeCall below passes arguments in the order of the types declared here; for example, 101
     * gets the max input count, the output size and the extra capture info.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, BufferInfo.class, ExtraCaptureInfo.class, Long.class) {};
    /**
     * Yields the merged result buffer, or null on native failure, which makeSuperResolution
     * reports through onError.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION
            = new NativeNode.Command<DirectBuffer>(103) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO
            = new NativeNode.Command<Void>(104, Rect.class, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE
            = new NativeNode.Command<Void>(105, Integer.class, int[].class, String.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL
            = new NativeNode.Command<Void>(106, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE
            = new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INIT_CAPTURE_INFO
            = new NativeNode.Command<Void>(108, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO
            = new NativeNode.Command<Void>(109, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SPECIAL_IMAGE_CAPTURE_POLICY
            = new NativeNode.Command<Void>(110, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FAST_CAPTURE_OPTION
            = new NativeNode.Command<Void>(111, Integer.class) {};

    /**
     * Final picture size, taken from INFO_RESULT_CAPTURE_SIZE of each input's bundle; it is sent
     * when preparing the capture and becomes the size of the output image info.
     */
    private Size mOutputPictureSize;

    /**
     * Count at which the first RAW frame of the burst arrived; it is reset on the first capture so
     * each burst gets one RAW setup.
     */
    private int mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;

    public ArcSRRawNode(MultiFrameNodeBase.MultiFrameInitParam param, SRRawNodeBase.NodeCallback callback) {
        super(4_000_200, ARC_SUPER_RESOLUTION_RAW_V2_TAG, param, callback);
    }

    /**
     * Rebuilds the shared extra capture info from this frame's metadata and bundle, reading the
     * stride of mLastPictureImageInfo, so setInputValue must run first; the same object then goes
     * to prepare-capture, shot mode, extra buffer info and every input call.
     */
    private void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle extras) {
        mSrRawExtraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, extras)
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
                .setCaptureTotalGain()
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setLensShading()
                .setBlackLevel()
                .setColorFilterArrangement()
                .setRawSensorInfo()
                .setNoiseIndex()
                .setMultiFrameEv()
                .setSunDetectionInfo()
                .build();
    }

    private ImageBuffer makeSuperResolution(ExtraBundle extras) {
        // The first RAW frame's metadata is taken and cleared so the next burst cannot reuse it;
        // it becomes the output's metadata, and is null if no RAW frame arrived.
        CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;
        DirectBuffer arcBuf = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        if (arcBuf == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed to make super resolution");
            mNodeCallback.onError(extras);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed because picture image info is null.");
            mNodeCallback.onError(extras);
            return null;
        }
        // The output info is copied from the last input's info, then configureSuperResolutionInfo
        // overrides metadata, stride, size and format so the buffer is described as a YUV picture
        // of the output size.
        ImageBuffer ionBuf = ImageBuffer.wrap(arcBuf, ImageInfo.createAfterCopy(mLastPictureImageInfo, info -> configureSuperResolutionInfo(this, captureMetadata, info)));
        extras.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        return ionBuf;
    }

    /**
     * Stride is derived from the output size alone rather than copied from the input info.
     */
    public static void configureSuperResolutionInfo(ArcSRRawNode node, CaptureMetadata captureMetadata, ImageInfo imageInfo) {
        imageInfo.setCaptureMetadata(captureMetadata);
        imageInfo.setStrideInfo(new StrideInfo((node.mOutputPictureSize)));
        imageInfo.setSize(node.mOutputPictureSize);
        imageInfo.setFormat(ImageFormat.YUV_420_888);
        imageInfo.setExtraDebugInfoApp4(node.mDebugInfo);
    }

    /**
     * Reached through IndexedConsumer index 0 only when the flip mode key is present; the value
     * goes to the native side unchanged.
     */
    public static void onFlipModeChanged(ArcSRRawNode node, Integer newFlipMode) {
        CLog.i(node.getNodeTag(), "setFlipMode: flipMode = %d", newFlipMode);
        node.nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, newFlipMode);
    }

    /**
     * Sends the extra capture info built for the current frame, so buildExtraCaptureInfo must have
     * run before this.
     */
    private void prepareCapture() {
        CLog.i(getNodeTag(), "prepareCapture: MaxInputCount = %d, OutputPictureSize = %s", getMaxInputCount(), mOutputPictureSize);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize, mSrRawExtraCaptureInfo);
    }

    /**
     * Runs once per burst at the first frame, whatever its format; the three settings reach the
     * native side before prepareCapture.
     */
    private void processFirstPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "processFirstPicture");
        setFlipMode(captureMetadata);
        setSpecialImageCapturePolicy(captureMetadata);
        setFastCaptureOption(captureMetadata);
        prepareCapture();
    }

    /**
     * Runs once per burst at the first RAW_SENSOR frame; sensor size and stride come from this
     * frame's info, set just before by setInputValue.
     */
    private void processFirstRawPicture(CaptureMetadata captureMetadata) {
        CLog.i(getNodeTag(), "processFirstRawPicture");
        mRepresentingCaptureMetadata = captureMetadata;
        setInitCaptureInfo();
        setShotMode(captureMetadata);
        setCropInfo(captureMetadata);
        setExtraBufferInfo();
    }

    private void setCropInfo(CaptureMetadata captureMetadata) {
        // Missing base coordinates fall back to an empty 0,0,0,0 rect; a missing vendor crop
        // region falls back to the standard camera2 crop region.
        Rect aeRegionRect = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES)).orElse(new Rect(0, 0, 0, 0));
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        CLog.i(getNodeTag(), "setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, aeRegionRect);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, aeRegionRect);
    }

    private void setExtraBufferInfo() {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO, mSrRawExtraCaptureInfo);
    }

    private void setFastCaptureOption(CaptureMetadata captureMetadata) {
        // An absent option is sent as 0.
        int currentVal = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_FAST_CAPTURE_OPTION)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_FAST_CAPTURE_OPTION, currentVal);
    }

    private void setFlipMode(CaptureMetadata captureMetadata) {
        // When the flip mode key is missing, no flip command is sent for this burst.
        Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE)).ifPresent(
                new IndexedConsumer(0, this)
        );
    }

    private void setInitCaptureInfo() {
        // requireNonNull throws NullPointerException on a missing size, which the
        // InvalidOperationException handler in processPictureInternal does not catch.
        Size size = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        StrideInfo strideInfo = mLastPictureImageInfo.getStrideInfo();
        nativeCall(NATIVE_COMMAND_SET_INIT_CAPTURE_INFO, size, strideInfo);
    }

    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo picImageInfo, ExtraBundle extras) {

        // Every input overwrites these, so after the burst they describe the last frame, whose
        // info is the template for the output; requireNonNull throws if the bundle lacks a result
        // size.
        mLastBundle = extras;
        mLastPictureImageInfo = picImageInfo;
        mOutputPictureSize = Objects.requireNonNull(extras.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));

        // Read only for the log line.
        Rect validImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(),
                getMaxInputCount(),
                mLastPictureImageInfo.toSimpleString(),
                validImgRegion);
    }

    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle extras) {
        // get overHeatHint from the EXTRA_BUNDLE first, fall back to the capture metadata
        Integer overheatHint = extras.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        // Example: with no hint in the bundle and none in the metadata, 0x0 is logged and sent.
        if (overheatHint == null) {
            overheatHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(getNodeTag(), "setOverHeatLevel: overHeatHint = 0x%X", overheatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overheatHint);
    }

    private void setSpecialImageCapturePolicy(CaptureMetadata captureMetadata) {
        // An absent policy is sent as 0L.
        long specialImageQualityPolicy = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY)).orElse(0L);
        nativeCall(NATIVE_COMMAND_SET_SPECIAL_IMAGE_CAPTURE_POLICY, specialImageQualityPolicy);
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> commandMap) {
        super.onInitialized(commandMap);
    }

    public ImageBuffer processPictureInternal(ImageBuffer ionBuf, ExtraBundle extras) {
        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d", ionBuf.getImageInfo().getFormat(), getCurrentCount());
        try {
            ImageInfo imageInfo = ionBuf.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            // Checked before setInputValue, so a frame without metadata changes no shared state.
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

            // Order matters: setInputValue stores the image info whose stride
            // buildExtraCaptureInfo reads, and the rebuilt info is used by the setup and input
            // commands below.
            setInputValue(captureMetadata, imageInfo, extras);
            setOverHeatLevel(captureMetadata, extras);
            buildExtraCaptureInfo(captureMetadata, extras);

            // Example with a max of 5: frame 1 resets the RAW index and prepares capture; if
            // frames 1 and 2 are YUV and frame 3 is RAW, frame 3 stores index 3 and runs RAW
            // setup, and frames 4 and 5 skip it. If frame 1 is RAW, both blocks run, prepare
            // first.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
                processFirstPicture(captureMetadata);
            }
            if (mFirstRawInputIndex == DEFAULT_FIRST_RAW_INPUT_INDEX && imageInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(captureMetadata);
            }
            // The buffer is described with this frame's own size, stride and format id; the
            // timestamp comes from mLastPictureImageInfo, which setInputValue set to this same
            // frame.
            BufferInfo bufferInfo = new BufferInfo(ionBuf, imageInfo.getSize(), imageInfo.getStrideInfo(), imageInfo.getFormat().getId());
            long timeStamp = mLastPictureImageInfo.getTimestamp();
            Integer retValue = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mSrRawExtraCaptureInfo, timeStamp);
            // Any nonzero code counts as failure; the error is reported and this call returns null
            // without reaching makeSuperResolution.
            if (retValue != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(extras);
                return null;
            }

        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extras);
            return null;
        }

        ImageBuffer dstBuf;
        // Inputs for which isMaxInputCount() is false return null; only then is the merged picture
        // produced.
        if (isMaxInputCount()) {
            dstBuf = makeSuperResolution(extras);
        } else {
            dstBuf = null;
        }
        CLog.i(getNodeTag(), "processPicture X");
        return dstBuf;
    }

    /**
     * RAW and YUV inputs share one path; the format check inside decides whether RAW setup runs.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer ionBuf, ExtraBundle extras) {
        return processPictureInternal(ionBuf, extras);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer ionBuf, ExtraBundle extras) {
        return processPictureInternal(ionBuf, extras);
    }

    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);
        // The cast throws ClassCastException for any other parameter type; the value is only
        // logged here.
        MultiFrameNodeBase.MultiFrameInitParam param = (MultiFrameNodeBase.MultiFrameInitParam) initParam;
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V2_TAG, "reconfigure - %s", param);
    }

    public void setShotMode(CaptureMetadata captureMetadata) {
        int dynamicShotHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        // Defaults to eight zeros when the statistics key is absent; the sensor name comes from
        // the extra capture info, so it must already be built.
        int[] statisticSceneAe = Optional.ofNullable((int[]) SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE)).orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dynamicShotHint, statisticSceneAe, mSrRawExtraCaptureInfo.getSensorName());
    }
}
