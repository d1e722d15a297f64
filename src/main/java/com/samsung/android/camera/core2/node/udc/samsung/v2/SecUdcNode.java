/*
 * Runs a native image-restoration library on captured frames through numbered commands and returns
 * a YUV picture. The constructor reads lens facing and flip support from the capability, and
 * onInitialized sends the init command. processPictureRaw and processPictureYuv pick a path by
 * restoration type; any other type passes the input through unchanged. In the multi-raw path, the
 * first frame of a burst sizes the shared output buffer and prepares the native side. Every frame
 * then sends its metadata and is processed into that same buffer, which is wrapped and returned
 * only after the last frame. The output buffer is reused across captures and released in
 * onDeinitialized.
 */
package com.samsung.android.camera.core2.node.udc.samsung.v2;

import app.beltetra.AppUtils;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public class SecUdcNode extends SecUdcNodeBase {
    private static final CLog.Tag SEC_UDC_V2_TAG = new CLog.Tag("V2/SecUdcNode");
    private static final int NATIVE_CALLBACK_PROGRESS = 2;
    /**
     * Each Command holds its native id and the argument types that nativeCall is given for it,
     * listed in the same order as the calls below.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT = new Command<Void>(100,
            Integer.class, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_PREPARE_CAPTURE = new Command<Void>(
            101,
            Integer.class, android.util.Size[].class, Boolean.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT = new Command<Void>(
            103, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_EXTRA_INFO = new Command<Void>(
            104, Face[].class, Integer.class,
            Integer.class) {};
    /**
     * The Boolean result decides success: false makes processPictureMultiRaw report onError and
     * return null.
     */
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC = new Command<Boolean>(
            105, DirectBuffer.class,
            ExtraCaptureInfo.class, DirectBuffer.class) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new Command<Void>(
            106, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_REFERENCE_EV =
            new Command<Void>(107, Integer.class) {};
    /**
     * Returns the native debug bytes that fillResultInfo attaches to the result ImageInfo.
     */
    private static final Command<byte[]> NATIVE_COMMAND_GET_DEBUG_INFO =
            new Command<byte[]>(108) {};
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC =
            new Command<Boolean>(109, BufferInfo.class, DirectBuffer.class) {};

    private final @NonNull NodeCallback mNodeCallback;
    private final @NonNull RestorationType mRestorationType;
    private CamCapability mCamCapability;

    private int mLensFacing;
    private boolean mAvailableFlipMode;

    /**
     * The size mOutputBuffer was last allocated for in the multi-raw path; the single-YUV path
     * compares capacity instead and leaves this field unchanged.
     */
    private Size mOutputBufferSize;
    private DirectBuffer mOutputBuffer;
    /**
     * Set on the first frame of each multi-raw burst and read by fillResultInfo to describe the
     * output image.
     */
    private Size mResultCaptureSize;
    /**
     * Updated on every multi-raw frame so buildExtraCaptureInfo can take its stride info.
     */
    private ImageInfo mLastPictureImageInfo = null;

    /**
     * Bundle of the multi-raw frame last processed, sent along with native progress events; it is
     * null until the first such frame.
     */
    private ExtraBundle mLastBundle;

    public SecUdcNode(@NonNull SecUdcInitParam param, @NonNull NodeCallback callback) {
        super(4100200, SEC_UDC_V2_TAG, true);
        // Native event id 2 carries a progress Integer, which is forwarded with mLastBundle.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(@Nullable Integer arg1, @Nullable Void arg2, @Nullable Void arg3) {
                mNodeCallback.onProgress(mLastBundle, arg1);
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = param.getCamCapability();
        mRestorationType = param.getRstorationType();
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        // Flip is treated as available only when more than one mode is listed, so a single listed
        // mode means no flip command is ever sent.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;

        CLog.i(SEC_UDC_V2_TAG, "SecUdcNode - RestorationType = %s", mRestorationType);
    }

    @NonNull
    private ExtraCaptureInfo buildExtraCaptureInfo(@NonNull CaptureMetadata captureMetadata, @NonNull ExtraBundle extra) {
        // Relies on mLastPictureImageInfo, which processPictureMultiRaw sets before it calls this
        // method.
        return new ExtraCaptureInfo.Builder(SEC_UDC_V2_TAG, captureMetadata, extra).setRunningPhysicalId()
                .setSensorName().setZoomRatio().setRawSensorInfo().setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setColorCorrectionGains().setColorCorrectionTransform().setWdrSensitivity().setBrightnessValue()
                .setExposureTime().setWdrExposureTime().setCaptureEv().setCropRegion().setJpegOrientation()
                .setGyroState().setNoiseIndex().setCaptureTotalGain().setBlackLevel().setLensShading().setPersonalPresetIndex().setPostRawSensitivityBoost().build();
    }

    private void sendFlipMode(@NonNull Integer arg) {
        nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, arg);
    }

    private void sendReferenceEv(@NonNull Integer arg) {
        nativeCall(NATIVE_COMMAND_SET_REFERENCE_EV, arg);
    }

    /**
     * Reached through a kind-2 SecUdcNodeDispatcher when the output ImageInfo is built. It
     * replaces the copied input's size, stride and format with the result capture size and
     * YUV_420_888, because the native output differs from the raw input.
     */
    private void fillResultInfo(@NonNull ImageInfo info) {
        info.setStrideInfo(new StrideInfo(mResultCaptureSize));
        info.setSize(mResultCaptureSize);
        info.setFormat(ImageFormat.YUV_420_888);

        byte[] debugInfo = nativeCall(NATIVE_COMMAND_GET_DEBUG_INFO);
        info.setExtraDebugInfoApp4(debugInfo);
    }

    /**
     * These static entry points let SecUdcNodeDispatcher reach the private senders and
     * fillResultInfo.
     */
    public static void applyResultInfo(SecUdcNode node, ImageInfo info) {
        node.fillResultInfo(info);
    }

    public static void setReferenceEv(SecUdcNode node, Integer arg) {
        node.sendReferenceEv(arg);
    }

    public static void setFlipMode(SecUdcNode node, Integer arg) {
        node.sendFlipMode(arg);
    }

    @Override
    public void onDeinitialized() {
        super.onDeinitialized();
        // Releasing the buffer here means the next first frame or single-YUV call allocates a
        // fresh one.
        if (mOutputBuffer != null) {
            mOutputBuffer.release();
            mOutputBuffer = null;
        }
    }

    @Override
    public void onInitialized(@NonNull Map<Command<?>, Object[]> cmdArgsMap) {
        CLog.i(SEC_UDC_V2_TAG, "initialized");
        // Lens facing and restoration type reach the native side before super.onInitialized
        // receives cmdArgsMap.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        super.onInitialized(cmdArgsMap);
    }

    @Override
    public ImageBuffer processPictureRaw(@NonNull ImageBuffer inPictureRaw, @NonNull ExtraBundle extra) {
        CLog.i(SEC_UDC_V2_TAG, "processPictureRaw E");
        final ImageBuffer outPictureYuv;

        // Only multi-raw types 1 and 4 are handled here; any other type logs an error and returns
        // the raw input unchanged.
        if ((mRestorationType == RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_1) ||
                (mRestorationType == RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_4)) {
            outPictureYuv = processPictureMultiRaw(inPictureRaw, extra);
        } else {
            CLog.e(SEC_UDC_V2_TAG, "processPictureRaw - unsupported restorationType : " + mRestorationType);
            outPictureYuv = inPictureRaw;
        }

        CLog.i(SEC_UDC_V2_TAG, "processPictureRaw X");
        return outPictureYuv;
    }

    @Override
    public ImageBuffer processPictureYuv(@NonNull ImageBuffer inPictureYuv, @NonNull ExtraBundle extra) {
        CLog.i(SEC_UDC_V2_TAG, "processPictureYuv E");
        final ImageBuffer outPictureYuv;

        // Only single-YUV type 1 is restored; other types return the input YUV as is.
        if (mRestorationType == RestorationType.SINGLE_YUV_FRAME_RESTORATION_TYPE_1) {
            outPictureYuv = processPictureSingleYuv(inPictureYuv, extra);
        } else {
            CLog.e(SEC_UDC_V2_TAG, "processPictureYuv - unsupported restorationType : " + mRestorationType);
            outPictureYuv = inPictureYuv;
        }

        CLog.i(SEC_UDC_V2_TAG, "processPictureYuv X");
        return outPictureYuv;
    }

    @Nullable
    private ImageBuffer processPictureMultiRaw(@NonNull ImageBuffer inPictureRaw, @NonNull ExtraBundle extra) {
        mLastBundle = extra;

        ImageBuffer outPictureYuv = null;
        final ImageInfo imageInfo = inPictureRaw.getImageInfo();
        mLastPictureImageInfo = imageInfo;
        final CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        try {
            CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw E : Current Count = %d/%d, Picture Size = %s",
                    getCurrentCount(), getMaxInputCount(), imageInfo.getSize());
            // Count 1 marks the first frame of a burst, so buffer setup and the prepare command
            // run once per burst.
            if (getCurrentCount() == 1) {
                // The result size comes from the bundle when present, otherwise from the input
                // frame's size.
                mResultCaptureSize = (Size) Optional.ofNullable((Size) extra.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(
                        imageInfo.getSize());
                CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw : 1st capture");

                // The buffer is reallocated at NV21 size for the result dimensions when none
                // exists or the stored size differs; otherwise the previous allocation is reused.
                if (mOutputBuffer == null || mOutputBufferSize != mResultCaptureSize) {
                    if (mOutputBuffer != null) {
                        mOutputBuffer.release();
                    }
                    mOutputBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mResultCaptureSize));
                    CLog.i(SEC_UDC_V2_TAG,
                            "processPictureMultiRaw: allocated(" + mResultCaptureSize + ") : " + mOutputBuffer.capacity());
                    mOutputBufferSize = mResultCaptureSize;
                }
                mOutputBuffer.clear();
                // A kind-0 dispatcher sends the flip mode, and only when the capture metadata
                // carries one.
                if (mAvailableFlipMode) {
                    Optional.ofNullable(
                            (Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE)).ifPresent(
                            new SecUdcNodeDispatcher(this, 0));
                }
                // A kind-1 dispatcher sends the reference EV, and only if the bundle has a preview
                // sensor capture EV.
                Optional.ofNullable((Integer) extra.get(ExtraBundle.CONTROL_PREVIEW_SENSOR_CAPTURE_EV)).ifPresent(new SecUdcNodeDispatcher(this, 1));

                int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
                CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw:dsMode = 0x%X ", dsMode);
                // Dynamic-shot modes 141 and 145 set needReverse. That flag goes to prepare along
                // with the max input count and the sizes in order: input first, then result.
                boolean needReverse =
                        dsMode == 141 ||
                        dsMode == 145;
                nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(),
                        new Size[]{imageInfo.getSize(), mResultCaptureSize}, needReverse);
            }

            // The color filter arrangement is looked up for the physical camera that produced this
            // frame. The command is skipped when the capability has no value for it.
            String runningPhysId = SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            Integer colorFilterArrangement = mCamCapability.getSensorInfoColorFilterArrangement(runningPhysId);
            CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw: colorFilterArrangement = " + colorFilterArrangement);
            if (colorFilterArrangement != null) {
                nativeCall(NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT, colorFilterArrangement);
            }

            // Missing metadata falls back to flash state 0 and color temperature -1; faces are
            // passed as read and may be null.
            Integer flashState = (Integer) Optional.ofNullable(
                    (Integer) SemCaptureResult.get(captureMetadata, CaptureResult.FLASH_STATE)).orElse(0);
            Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
            Integer colorTemperature = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(
                    captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(-1);
            CLog.i(SEC_UDC_V2_TAG,
                    "processPictureMultiRaw: flashState = %d, colorTemperature = %d", flashState, colorTemperature);
            nativeCall(NATIVE_COMMAND_SET_EXTRA_INFO, faces, flashState, colorTemperature);

            // Every frame is processed into the same mOutputBuffer. A false result or an
            // InvalidOperationException reports onError and returns null, which drops the burst
            // output.
            if (!nativeCall(NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC, inPictureRaw,
                    buildExtraCaptureInfo(captureMetadata, extra), mOutputBuffer)) {
                CLog.e(SEC_UDC_V2_TAG, "processPictureMultiRaw: NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC is failed");
                mNodeCallback.onError(extra);
                return null;
            }
        } catch (InvalidOperationException e) {
            mNodeCallback.onError(extra);
            return null;
        }

        // Frames before the last return null. For example, with a max input count of 3, frames 1
        // and 2 return null and frame 3 returns the wrapped output.
        if (isMaxInputCount()) {
            CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw: make UDC outBuffer");
            if (mOutputBuffer != null) {
                // The copy of the input info is given a kind-2 dispatcher, which runs
                // fillResultInfo on it.
                ImageInfo outPictureYuvInfo = ImageInfo.createAfterCopy(imageInfo, new SecUdcNodeDispatcher(this, 2));
                outPictureYuv = ImageBuffer.wrap(mOutputBuffer, outPictureYuvInfo);
                // Rewinding makes consumers read the restored image from position zero.
                outPictureYuv.rewind();
                extra.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
            } else {
                CLog.e(SEC_UDC_V2_TAG, "processPictureMultiRaw: fail - process udc fail");
                mNodeCallback.onError(extra);
                return null;
            }
        }

        CLog.i(SEC_UDC_V2_TAG, "processPictureMultiRaw X");
        return outPictureYuv;
    }

    @Nullable
    private ImageBuffer processPictureSingleYuv(ImageBuffer inPictureYuv, @NonNull ExtraBundle extra) {
        CLog.i(SEC_UDC_V2_TAG, "processPictureSingleYuv E");
        ImageInfo imageInfo = inPictureYuv.getImageInfo();

        // The output buffer matches the input's capacity and is reallocated only when that
        // capacity changes.
        if (mOutputBuffer == null || mOutputBuffer.capacity() != inPictureYuv.capacity()) {
            if (mOutputBuffer != null) {
                mOutputBuffer.release();
            }

            mOutputBuffer = DirectBuffer.allocate(inPictureYuv.capacity());
            CLog.i(SEC_UDC_V2_TAG,
                    "processPictureSingleYuv: allocated(" + imageInfo.getStrideInfo() + ") : " + mOutputBuffer.capacity());
        }
        mOutputBuffer.clear();

        // The input is passed with its size and stride so the native code can read the padded
        // planes; false reports onError and returns null.
        if (!nativeCall(NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC,
                new BufferInfo(inPictureYuv, imageInfo.getSize(), imageInfo.getStrideInfo()), mOutputBuffer)) {
            CLog.e(SEC_UDC_V2_TAG, "processPictureSingleYuv: NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC is failed");
            mNodeCallback.onError(extra);
            return null;
        }

        // The input ImageInfo is reused unchanged, since the output has the same capacity and
        // format.
        ImageBuffer outPictureYuv = ImageBuffer.wrap(mOutputBuffer, imageInfo);
        outPictureYuv.rewind();
        CLog.i(SEC_UDC_V2_TAG, "processPictureSingleYuv X");
        return outPictureYuv;
    }

    @Override
    public void reconfigure(@NonNull SecUdcInitParam param) {
        CLog.i(SEC_UDC_V2_TAG, "reconfigure - %s", param);
        // The new capability replaces the old one, but the restoration type stays as it was set in
        // the constructor.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();

        // The native init command is resent only when lens facing changes, using the existing
        // restoration type.
        if (mLensFacing != param.getCamCapability().getLensFacing()) {
            mLensFacing = param.getCamCapability().getLensFacing();
            nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        }
    }
}
