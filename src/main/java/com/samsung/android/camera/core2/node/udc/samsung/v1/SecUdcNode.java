/*
 * Runs under-display-camera restoration on captured frames through a fixed set of native commands.
 * The constructor registers a native progress event that forwards progress, together with the
 * latest frame's bundle, to the NodeCallback, and onInitialized sends INIT with the lens facing
 * and the restoration code. For the multi-raw type, processPictureRaw prepares native state and
 * the output buffer when getCurrentCount() is 1, feeds every frame with its metadata, and returns
 * a result only once the maximum input count is reached. For the single-YUV type,
 * processPictureYuv restores one frame in a single call. Both paths share and reuse mOutputBuffer,
 * which is released in onDeinitialized. SecUdcNodeActionConsumer calls back into the static
 * helpers at the end of the file.
 */
package com.samsung.android.camera.core2.node.udc.samsung.v1;

import app.beltetra.AppUtils;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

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
    private static final CLog.Tag SEC_UDC_V1_TAG = new CLog.Tag("V1/SecUdcNode");

    /**
     * Event id under which the native progress handler is stored in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 2;

    /**
     * Bundle of the most recent multi-raw frame. Native progress events are reported against it.
     */
    private ExtraBundle mLastBundle;
    private final NodeCallback mNodeCallback;
    /**
     * Output buffer reused across captures. It is reallocated only when the needed size changes.
     */
    private DirectBuffer mOutputBuffer;
    private Size mOutputBufferSize;
    /**
     * Result size taken from INFO_RESULT_CAPTURE_SIZE, or the input size when that is absent.
     * initOutputInfo reads it to describe the final image.
     */
    private Size mResultCaptureSize;
    /**
     * Set at the start of each multi-raw frame. buildExtraCaptureInfo reads its stride, so it is
     * null until a multi-raw frame has arrived.
     */
    private ImageInfo mLastPictureImageInfo = null;
    private CamCapability mCamCapability;
    private final RestorationType mRestorationType;
    /**
     * True when the capability lists more than one scaler flip mode. Only then is the per-capture
     * flip mode forwarded.
     */
    private boolean mAvailableFlipMode;
    private int mLensFacing;

    /**
     * Each command pairs a native id with the argument classes given to nativeCall. The type
     * parameter is the result type: Void, Boolean success for the two process commands, or the
     * debug-info bytes.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT =
            new Command<Void>(100, Integer.class, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_PREPARE_CAPTURE =
            new Command<Void>(101, Integer.class, Size[].class, Boolean.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT =
            new Command<Void>(103, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_EXTRA_INFO =
            new Command<Void>(104, Face[].class, Integer.class, Integer.class) {};
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC =
            new Command<Boolean>(105, DirectBuffer.class, ExtraCaptureInfo.class, DirectBuffer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new Command<Void>(106, Integer.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_REFERENCE_EV = new Command<Void>(107, Integer.class) {};
    private static final Command<byte[]> NATIVE_COMMAND_GET_DEBUG_INFO = new Command<byte[]>(108) {};
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC =
            new Command<Boolean>(109, BufferInfo.class, DirectBuffer.class) {};

    public SecUdcNode(final SecUdcInitParam initParam, NodeCallback callback) {
        super(4100100, SEC_UDC_V1_TAG, true);

        // Registered before the callback check. The handler reads mNodeCallback and mLastBundle
        // when an event arrives, not at registration.
        mNativeCallbacks.put(
            NATIVE_CALLBACK_PROGRESS,
            new NativeCallback<Integer, Void, Void>() {
                @Override
                public void onPostEventFromNative(Integer progress, Void result, Void result2) {
                    mNodeCallback.onProgress(mLastBundle, progress);
                }
            }
        );

        // Only the callback is checked. A null capability in initParam throws NullPointerException
        // when the flip modes are read a few lines below.
        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = initParam.getCamCapability();
        mRestorationType = initParam.getRstorationType();
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;
        CLog.i(SEC_UDC_V1_TAG, "SecUdcNode - RestorationType = %s" , mRestorationType);
    }

    /**
     * Collects per-frame metadata for the native multi-raw call. The stride comes from
     * mLastPictureImageInfo, so that field must already hold the current frame.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle extraBundle) {
        return new ExtraCaptureInfo.Builder(SEC_UDC_V1_TAG, metadata, extraBundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setZoomRatio()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setColorCorrectionGains()
                .setColorCorrectionTransform()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setCaptureEv()
                .setCropRegion()
                .setJpegOrientation()
                .setGyroState()
                .setNoiseIndex()
                .setCaptureTotalGain()
                .setBlackLevel()
                .build();
    }

    @Override
    public void onInitialized(Map<Command<?>, Object[]> cmdMap) {
        CLog.i(SEC_UDC_V1_TAG, "initialized");
        // INIT runs before the base initialisation. For example,
        // MULTI_RAW_FRAME_RESTORATION_TYPE_1 sends restoration code 0 along with the lens facing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        super.onInitialized(cmdMap);
    }

    @Override
    public void onDeinitialized() {
        super.onDeinitialized();
        // The buffer is released after base deinitialisation and nulled, so the next capture
        // allocates a new one.
        if (mOutputBuffer!=null) {
            mOutputBuffer.release();
            mOutputBuffer = null;
        }
    }

    @Override
    public void reconfigure(SecUdcInitParam param) {
        CLog.i(SEC_UDC_V1_TAG, "reconfigure - %s", param);
        // Flip availability and capability are refreshed on every call. INIT is resent only when
        // the lens facing changes. mRestorationType is final, so the type in param is not applied.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();

        if (mLensFacing != param.getCamCapability().getLensFacing()) {
            mLensFacing = param.getCamCapability().getLensFacing();
            nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        }
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPictureRaw E");
        ImageBuffer outImageBuffer = imageBuffer;
        // Only the multi-raw type is processed. Any other type logs an error and returns the input
        // buffer unchanged.
        if (mRestorationType == RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_1) {
            outImageBuffer = processPictureMultiRaw(outImageBuffer, extraBundle);
        } else {
            CLog.e(SEC_UDC_V1_TAG, "processPictureRaw - unsupported restorationType : " + mRestorationType);
        }
        CLog.i(SEC_UDC_V1_TAG, "processPictureRaw X");
        return outImageBuffer;
    }

    /**
     * Returns null for each intermediate frame and after any failure; failures are also reported
     * through onError. It returns the wrapped output buffer once the last frame has been
     * processed.
     */
    private ImageBuffer processPictureMultiRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        mLastBundle = extraBundle;
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        mLastPictureImageInfo = imageInfo;
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        // This check sits outside the try, so a missing metadata object is not routed to onError.
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

        try {
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw E : Current Count = %d/%d, Picture Size = %s",
                    getCurrentCount(), getMaxInputCount(), imageInfo.getSize());

            // First frame of the set: choose the output size, make sure the buffer fits, and
            // prepare native state.
            if (getCurrentCount() == 1) {
                mResultCaptureSize = Optional.ofNullable((Size) extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                        .orElse(imageInfo.getSize());

                CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw : 1st capture");
                // The old buffer is released before a buffer sized for the result is allocated.
                if (mOutputBuffer == null || mOutputBufferSize != mResultCaptureSize) {
                    if (mOutputBuffer != null) {
                        mOutputBuffer.release();
                    }
                    mOutputBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mResultCaptureSize));
                    CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw: allocated(" + mResultCaptureSize + ") : " + mOutputBuffer.capacity());

                    mOutputBufferSize = mResultCaptureSize;
                }
                mOutputBuffer.clear();

                // Action 0 ends in applyFlipMode. When the metadata has no flip mode, nothing is
                // sent.
                if (mAvailableFlipMode) {
                    Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE))
                            .ifPresent(new SecUdcNodeActionConsumer(this, 0));
                }
                // Action 1 ends in applyReferenceEv with the preview sensor EV from the bundle,
                // when that value is present.
                Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.CONTROL_PREVIEW_SENSOR_CAPTURE_EV))
                        .ifPresent(new SecUdcNodeActionConsumer(this, 1));

                int dsMode = DynamicShotUtils.getDsMode(
                        SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
                CLog.i(SEC_UDC_V1_TAG,"processPictureMultiRaw:dsMode = 0x%X ", dsMode);
                // Sends the frame count, the sizes as {input, result}, and a flag that is true
                // only when dsMode equals 141.
                nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(),
                        new Size[]{imageInfo.getSize(), mResultCaptureSize},
                        dsMode == 141); // num of input images, input(original) size, output(result) size
            }

            // Sent on every frame for the running physical sensor, and skipped when the capability
            // has no arrangement for that id.
            String phyId = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            Integer colorFilter = mCamCapability.getSensorInfoColorFilterArrangement(phyId);
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw: colorFilterArrangement = " + colorFilter);
            if (colorFilter != null) {
                nativeCall(NATIVE_COMMAND_SET_COLOR_FILTER_ARRANGEMENT, colorFilter);
            }

            // Defaults are flash state 0 and colour temperature -1 when absent. Faces are passed
            // as read, possibly null.
            int flashState = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, CaptureResult.FLASH_STATE)).orElse(0);
            Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
            int colorTemperature = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(-1);
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw: flashState = %d, colorTemperature = %d", flashState, colorTemperature);
            nativeCall(NATIVE_COMMAND_SET_EXTRA_INFO, faces, flashState, colorTemperature);

            // Every frame goes to the same mOutputBuffer. A false result reports onError and ends
            // this frame with null.
            boolean success = nativeCall(NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC,
                    imageBuffer, buildExtraCaptureInfo(captureMetadata, extraBundle), mOutputBuffer).booleanValue();

            if (!success) {
                CLog.e(SEC_UDC_V1_TAG, "processPictureMultiRaw: NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC is failed");
                mNodeCallback.onError(extraBundle);
                return null;
            }

        } catch (InvalidOperationException e) {
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // make outBuffer for udc
        if (isMaxInputCount()) {
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw: make UDC outBuffer");

            if (mOutputBuffer == null) {
                CLog.e(SEC_UDC_V1_TAG, "processPictureMultiRaw: fail - process udc fail");
                mNodeCallback.onError(extraBundle);
                return null;
            }

            // make latestChainedInfo (using raw capture info)
            ImageInfo latestChainedInfo = ImageInfo.createAfterCopy(imageInfo,
                    new SecUdcNodeActionConsumer(this, 2));

            // wrap the output buffer as the result image
            ImageBuffer outImageBuffer = ImageBuffer.wrap(mOutputBuffer, latestChainedInfo);
            // Rewound so readers start at the first byte.
            outImageBuffer.rewind();

            extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw X");

            return outImageBuffer;
        }

        CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw X");
        // Intermediate frames produce no image; their data is already handed to native code.
        return null;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPictureYuv E");
        ImageBuffer outImageBuffer = imageBuffer;
        // Only the single-YUV type is processed. Other types return the input unchanged after an
        // error log.
        if (mRestorationType == RestorationType.SINGLE_YUV_FRAME_RESTORATION_TYPE_1) {
            outImageBuffer = processPictureSingleYuv(outImageBuffer, extraBundle);
        } else {
            CLog.e(SEC_UDC_V1_TAG, "processPictureYuv - unsupported restorationType : " + mRestorationType);
        }
        CLog.i(SEC_UDC_V1_TAG, "processPictureYuv X");
        return outImageBuffer;
    }

    private ImageBuffer processPictureSingleYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv E");
        ImageInfo outImageInfo = imageBuffer.getImageInfo();
        // The output matches the input in byte size, so the buffer is reallocated only when the
        // input capacity differs.
        if (mOutputBuffer == null || mOutputBuffer.capacity() != imageBuffer.capacity()) {
            if (mOutputBuffer != null) {
                mOutputBuffer.release();
            }
            mOutputBuffer = DirectBuffer.allocate(imageBuffer.capacity());
            CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv: allocated(" + outImageInfo.getStrideInfo() + ") : " + mOutputBuffer.capacity());
        }
        mOutputBuffer.clear();

        // The input is described by its own size and stride, and the result is written into
        // mOutputBuffer.
        boolean success = nativeCall(NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC,
                new BufferInfo(imageBuffer, outImageInfo.getSize(), outImageInfo.getStrideInfo()),
                mOutputBuffer
        ).booleanValue();
        if (!success) {
            CLog.e(SEC_UDC_V1_TAG, "processPictureSingleYuv: NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC is failed");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        // The input's ImageInfo is reused, so the result keeps the same size, stride and format.
        ImageBuffer outImageBuffer = ImageBuffer.wrap(mOutputBuffer, outImageInfo);
        outImageBuffer.rewind();

        CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv X");
        return outImageBuffer;
    }

    /**
     * Requires mResultCaptureSize from a first multi-raw frame. It builds the stride from that
     * size and attaches the native debug bytes to the info.
     */
    public static void initOutputInfo(SecUdcNode thisRef, ImageInfo outInfo) {
        outInfo.setStrideInfo(new StrideInfo(thisRef.mResultCaptureSize));
        outInfo.setSize(thisRef.mResultCaptureSize);
        outInfo.setFormat(ImageFormat.YUV_420_888);
        outInfo.setExtraDebugInfoApp4(thisRef.nativeCall(NATIVE_COMMAND_GET_DEBUG_INFO));
    }

    public static void applyFlipMode(SecUdcNode thisRef, Integer mode) {
        thisRef.nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, mode);
    }

    public static void applyReferenceEv(SecUdcNode thisRef, Integer captureEv) {
        thisRef.nativeCall(NATIVE_COMMAND_SET_REFERENCE_EV, captureEv);
    }

    /**
     * Static accessors give SecUdcNodeActionConsumer and other callers access to private state.
     */
    public static ExtraBundle getLastBundle(SecUdcNode thisRef) { return thisRef.mLastBundle; }

    public static NodeCallback getNodeCallback(SecUdcNode thisRef) { return thisRef.mNodeCallback; }
}
