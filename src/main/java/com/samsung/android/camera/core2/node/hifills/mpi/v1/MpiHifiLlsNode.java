/*
 * Merges a burst of YUV frames into one output image through a native library, one frame per
 * processPictureYuv call. Construction and reconfigure read the camera capability for flip support
 * and lens facing, and native initialization receives that lens facing. On the first frame the
 * node picks a capture type and result size, prepares the native capture and sends extra capture
 * info. Every frame then sends face rectangles and the image with its valid region. When the
 * maximum input count is reached, native builds the merged buffer, which is wrapped with a copied
 * ImageInfo resized to the result and tagged with metadata and debug info. The native progress and
 * debug-info callbacks share mLastBundle and mDebugInfo with the frame path.
 */
package com.samsung.android.camera.core2.node.hifills.mpi.v1;

import app.beltetra.AppUtils;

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
import com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase;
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
 * Frames must arrive in count order, because state set on count 1 (capture type, result size,
 * capability) is reused by every later frame and by the final merge.
 */
public class MpiHifiLlsNode extends HifiLlsNodeBase {
    /**
     * Keys into mNativeCallbacks under which the constructor registers the debug-info and progress
     * handlers.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final CLog.Tag MPI_HIFI_LLS_V1_TAG = new CLog.Tag("V1/" + MpiHifiLlsNode.class.getSimpleName());
    /**
     * Each command's type argument is what nativeCall returns for it as used below: int result
     * codes for prepare and input data, and a DirectBuffer for the merge. The class array lists
     * the argument types.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT = new Command<Void>(100, new Class[]{Integer.class, Integer.class}) {
    };
    private static final Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new Command<Integer>(101, new Class[]{Integer.class, Integer.class, Size.class}) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new Command<Void>(102, new Class[]{ExtraCaptureInfo.class}) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new Command<Void>(103, new Class[]{Rect[].class, Rect.class, Rect.class}) {
    };
    private static final Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new Command<Integer>(104, new Class[]{DirectBuffer.class, Rect.class}) {
    };
    private static final Command<DirectBuffer> NATIVE_COMMAND_MAKE_HIFILLS = new Command<DirectBuffer>(105, new Class[0]) {
    };
    /**
     * 0 when the valid region covers the whole picture, 1 when it is smaller, and 2 when single
     * bokeh is requested; it is set on the first frame and written into the bundle with the
     * result.
     */
    private int mCaptureType;
    /**
     * Copy of the last debug info reported by native, attached to the output; it is null when
     * native sent none.
     */
    private byte[] mDebugInfo = null;
    /**
     * Extras of the most recent frame; the progress callback uses them, and on the final frame
     * they receive the capture type.
     */
    private ExtraBundle mLastBundle;
    /**
     * Info of the latest input frame; buildExtraCaptureInfo reads its stride, so it must be set
     * before that call.
     */
    private ImageInfo mLastPictureImageInfo = null;
    private final NodeCallback mNodeCallback;
    private int mLensFacing;
    /**
     * True when more than one scaler flip mode is available; only then is the per-frame flip mode
     * checked for faces.
     */
    private boolean mAvailableFlipMode;
    /**
     * Output size: the whole picture size, or the valid region size for capture type 2.
     */
    private Size mResultSize;
    private CamCapability mCamCapability;

    public MpiHifiLlsNode(MultiFrameInitParam param, NodeCallback callback) {
        super(1700100, MPI_HIFI_LLS_V1_TAG, true);
        // Progress from native is forwarded with the current frame's extras, so mLastBundle must
        // be assigned before the input data is sent.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer i, Void ignored1, Void ignored2) {
                mNodeCallback.onProgress(mLastBundle, i);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void ignored1, Void ignored2) {
                if (debugInfo != null) {
                    CLog.Tag tag = MPI_HIFI_LLS_V1_TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("HifiDebugInfoNativeCallback: debugInfo size=");
                    AppUtils.appendIntAndLogInfo(sb, debugInfo.length, tag);
                    // Copies into a fresh array so the stored info does not share the array handed
                    // to the callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                    return;
                }
                CLog.i(MPI_HIFI_LLS_V1_TAG, "HifiDebugInfoNativeCallback: debugInfo is null.");
                // Clears any earlier info so a stale buffer is not attached to the output.
                mDebugInfo = null;
            }
        });
        // Checks the callback before it is stored, since both native handlers above call through
        // mNodeCallback.
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        // NATIVE_COMMAND_INIT receives this value in onInitialized and in reconfigure.
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        mNodeCallback = callback;
    }

    /**
     * Gathers capture-time values from metadata and extras for native. The stride comes from
     * mLastPictureImageInfo, which processPictureYuv sets before calling this.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata, ExtraBundle bundle) {
        return new ExtraCaptureInfo.Builder(MPI_HIFI_LLS_V1_TAG, metadata, bundle)
                .setCaptureType(mCaptureType)
                .setLiveHdrMode()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setZoomRatio()
                .setGyroState()
                .setNoiseIndex()
                .setRunningPhysicalId()
                .setSensorName()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();
    }

    /**
     * Applied to the output's copied ImageInfo. For capture type 2 it builds a fresh stride from
     * the result size, because the cropped output no longer has the input frame's geometry.
     */
    private void setResultGeometry(ImageInfo imageInfo) {
        imageInfo.setSize(mResultSize);
        if (mCaptureType == 2) {
            imageInfo.setStrideInfo(new StrideInfo(mResultSize));
        }
    }

    /**
     * Translates the dynamic shot mode into a native condition code and sends it with the frame
     * count and result size. Returns native's result code; the caller treats any nonzero value as
     * failure.
     */
    private int prepareCapture(int maxInputNum, int dynamicConditionMode, Size resultSize) {
        CLog.i(MPI_HIFI_LLS_V1_TAG, "prepareCapture: maxInputNum=" + maxInputNum + ", dynamicConditionMode=" + dynamicConditionMode);
        int condition;
        final int CONDITION_MODE_LOW_LIGHT = 3;
        final int CONDITION_MODE_MOTION = 11;
        final int CONDITION_MODE_NIGHT = 15;
        // Map the dynamic shot mode to the condition mode expected by the native library
        switch (dynamicConditionMode) {
            // For example, mode 13 yields condition 3, modes 11 and 15 keep their value, and modes
            // 10, 12 and 14 become 0.
            case 13:
                condition = CONDITION_MODE_LOW_LIGHT;
                break;
            case 10:
            case 12:
            case 14:
                condition = 0;
                break;
            case 11:
                condition = CONDITION_MODE_MOTION;
                break;
            case 15:
                condition = CONDITION_MODE_NIGHT;
                break;
            // Unsupported modes are logged and sent as condition 0 instead of failing the capture.
            default:
                CLog.w(MPI_HIFI_LLS_V1_TAG, "[WARNING] prepareCapture: dynamicConditionMode(" + dynamicConditionMode + ") is not supported.");
                condition = 0;
        }
        return nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputNum, Integer.valueOf(condition), resultSize);
    }

    private void setExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, buildExtraCaptureInfo(captureMetadata, bundle));
    }

    /**
     * Native init runs before the base class completes initialization, using the lens facing read
     * at construction.
     */
    @Override
    public void onInitialized(Map<Command<?>, Object[]> map) {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(map);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer image, ExtraBundle extras) {
        CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv E");
        CaptureMetadata captureMetadata;
        try {
            mLastPictureImageInfo = image.getImageInfo();
            captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // The stream type is read only when the capability supports sensor crop; otherwise
            // null is passed to the active-array lookup.
            Integer sensorType = mCamCapability.getSamsungFeatureSensorCropAvailable() ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
            Rect sensorActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorType);
            Size pictureSize = mLastPictureImageInfo.getSize();
            Objects.requireNonNull(pictureSize);
            Rect validImageRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            // For example, a 4000x3000 picture with no usable region gets Rect(0, 0, 4000, 3000),
            // which gives capture type 0 on the first frame.
            if (ImageUtils.isInvalidRect(validImageRegion)) {
                CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv: Valid Image Region is null or invalid. so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
            }
            CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s", getCurrentCount(), getMaxInputCount(), pictureSize, validImageRegion);

            // First-frame setup; everything assigned here persists in fields for the rest of the
            // burst.
            if (getCurrentCount() == 1) {
                // Later frames use this capability for the sensor-crop check; this frame's active
                // array was already looked up with the earlier one.
                mCamCapability = extras.get(ExtraBundle.INFO_CAMCAPABILITY);
                // For example, region (0, 0, 4000, 3000) on a 4000x3000 picture gives type 0, and
                // a 3000x3000 region gives type 1.
                if (validImageRegion.width() == pictureSize.getWidth() && validImageRegion.height() == pictureSize.getHeight()) {
                    mCaptureType = 0;
                } else {
                    mCaptureType = 1;
                }
                // Missing extra info becomes 0, which the single-bokeh check then reads.
                int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
                CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv: dsExtraInfo=0x%X", dsExtraInfo);
                // Single bokeh overrides type 0 or 1 with 2 and shrinks the output to the valid
                // region's size.
                if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                    mResultSize = new Size(validImageRegion.width(), validImageRegion.height());
                    mCaptureType = 2;
                } else {
                    mResultSize = pictureSize;
                }
                Integer dynamicShotHint = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                // The maximum input count is passed along with the result size chosen above.
                int resultCode = prepareCapture(getMaxInputCount(), DynamicShotUtils.getDsMode(dynamicShotHint), mResultSize);
                if (resultCode != 0) {
                    CLog.e(MPI_HIFI_LLS_V1_TAG, "processPictureYuv X: failed to prepare capture");
                    mNodeCallback.onError(extras);
                    return null;
                }
                // Extra capture info is sent once per burst, only after a successful prepare.
                setExtraCaptureInfo(captureMetadata, extras);
            }

            // Faces are sent for every frame, before that frame's image data.
            setFaceInfo(sensorActiveArraySize, captureMetadata);
            // Assigned before the native call so progress callbacks during it report this frame's
            // extras.
            mLastBundle = extras;
            int resultCode = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, image, validImageRegion);
            if (resultCode != 0) {
                CLog.e(MPI_HIFI_LLS_V1_TAG, "processPictureYuv X: failed to set input data");
                mNodeCallback.onError(extras);
                return null;
            }
        } catch (InvalidOperationException e) {
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, MPI_HIFI_LLS_V1_TAG);
            mNodeCallback.onError(extras);
            return null;
        }

        ImageBuffer ret = null;
        // Only the frame that reaches the maximum count triggers the merge; earlier successful
        // frames fall through and return null.
        if (isMaxInputCount()) {
            DirectBuffer hifillsBuffer = nativeCall(NATIVE_COMMAND_MAKE_HIFILLS);
            if (hifillsBuffer == null) {
                CLog.e(MPI_HIFI_LLS_V1_TAG, "processPictureYuv X: failed to make hifi lls");
                mNodeCallback.onError(extras);
                return null;
            }

            // The output takes its other fields from the last frame's info, with size and stride
            // adjusted by setResultGeometry.
            ImageInfo imageInfo = ImageInfo.createAfterCopy(image.getImageInfo(), this::setResultGeometry);
            // mLastBundle holds this frame's extras here, so the capture type travels back with
            // them.
            mLastBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
            CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv: CaptureType %d, ResultSize %s, StrideInfo %s", mCaptureType, mResultSize, imageInfo.getStrideInfo());
            ret = ImageBuffer.wrap(hifillsBuffer, imageInfo);
            // The last frame's metadata and the stored debug info, which may be null, go with the
            // output.
            ret.getImageInfo().setCaptureMetadata(captureMetadata);
            ret.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        }
        CLog.i(MPI_HIFI_LLS_V1_TAG, "processPictureYuv X");
        return ret;
    }

    @Override
    public void reconfigure(Object param) {
        // The base reconfigure runs first. Then the capability-derived fields are refreshed as in
        // the constructor, and native is re-initialized with the new lens facing.
        super.reconfigure(param);
        // The parameter must be a MultiFrameInitParam; any other type throws ClassCastException.
        MultiFrameInitParam multiFrameInitParam = (MultiFrameInitParam) param;
        CLog.i(MPI_HIFI_LLS_V1_TAG, "reconfigure - %s", multiFrameInitParam);
        mAvailableFlipMode = multiFrameInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = multiFrameInitParam.getCamCapability();
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    /**
     * Sends face rectangles with the crop region and active area. Without face metadata, nothing
     * is sent for the frame.
     */
    public void setFaceInfo(Rect activeArea, CaptureMetadata meta) {
        CLog.i(MPI_HIFI_LLS_V1_TAG, "setFaceInfo");
        Face[] faces = SemCaptureResult.get(meta, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(MPI_HIFI_LLS_V1_TAG, "setFaceInfo: faces is null");
            return;
        }

        boolean isFlip = false;
        if (mAvailableFlipMode) {
            Integer flipMode = SemCaptureResult.get(meta, SemCaptureResult.SCALER_FLIP_MODE);
            // Only flip mode 1 counts as flipped; null or any other value leaves faces as
            // reported.
            isFlip = Objects.equals(flipMode, Integer.valueOf(1));
        }
        CLog.Tag tag = MPI_HIFI_LLS_V1_TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("setFaceInfo:  face num = ");
        AppUtils.appendIntAndLogInfo(sb, faces.length, tag);
        Rect[] faceRect = new Rect[faces.length];

        for (int i = 0; i < faceRect.length; i++) {
            faceRect[i] = faces[i].getBounds();
            if (isFlip) {
                // Each face is mirrored within a size built from the active area, not from the
                // crop region.
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRect[i], new Size(activeArea.width(), activeArea.height()));
            }
        }
        // The vendor crop region is preferred, and the standard crop region is the fallback when
        // it is absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(meta, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(meta, CaptureResult.SCALER_CROP_REGION));
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRect, cropRegion, activeArea);
    }
}
