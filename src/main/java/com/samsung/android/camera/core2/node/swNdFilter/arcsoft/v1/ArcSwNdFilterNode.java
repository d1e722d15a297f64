/*
 * Collects a batch of raw frames, hands each one to a native SW ND filter, and when the batch is
 * full produces one processed picture. processPictureRaw stores the frame's image info and bundle
 * in fields. For the first frame it configures native linear compression mode, bayer type and
 * capture size, then sends the frame buffer with per-frame capture info and reports progress. Once
 * the input count reaches the maximum, makeSwNdFilter runs native processing and wraps the result
 * using the cached output size. It also adds the raw frame and DNG extra metadata that native
 * callbacks stored in fields to the bundle, and emits the picture on the output port.
 */
package com.samsung.android.camera.core2.node.swNdFilter.arcsoft.v1;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public class ArcSwNdFilterNode extends SwNdFilterNodeBase {

    private final static CLog.Tag ARC_SW_ND_FILTER_V1_TAG = new CLog.Tag("v1/ArcSwNdFilterNode");

    // Native Callback.
    private static final int NATIVE_CALLBACK_OUTPUT_RAW_FRAME = 1;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 2;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 4;

    // Native Commands.
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Boolean>(100) {};
    /**
     * Carries the input frame size and camera/stride/colour-filter info; it is sent once per
     * batch, on the first frame.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Size.class, ExtraCaptureInfo.class) {};

    /**
     * Sent for every frame with its buffer, capture info and timestamp; setInputData returns the
     * integer result, and any non-zero value counts as failure.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA_RAW
            = new NativeNode.Command<Integer>(102,
            BufferInfo.class, ExtraCaptureInfo.class, Long.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE
            = new NativeNode.Command<Void>(103, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BAYER_TYPE
            = new NativeNode.Command<Void>(104, Integer.class) {};

    /**
     * Returns the processed buffer; a null result makes makeSwNdFilter report onError and return
     * without output.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_SW_ND_FILTER
            = new NativeNode.Command<DirectBuffer>(105) {};

    private final static int DEFAULT_SENSOR_SENSITIVITY = 99;

    private CamCapability mCamCapability;
    private final NodeCallback mNodeCallback;

    /**
     * Info and bundle of the most recent input frame; makeSwNdFilter copies this info for both
     * outputs and writes its results into this bundle.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * Set from the first frame's size in setInputData and cleared after a successful output, so
     * each batch takes its size from its own first frame.
     */
    private Size mOutputPictureSize = null;
    /**
     * These three are written only by the native callbacks below and read in makeSwNdFilter; they
     * are not cleared there, so a value from an earlier batch stays until native posts a new one.
     */
    private DirectBuffer mOutputRawFrame = null;
    private byte[] mDngExtraMetadata = null;
    private byte[] mDebugInfo = null;
    private ExtraBundle mLastBundle;

    private CaptureResult mLatestCaptureResult;

    public ArcSwNdFilterNode(MultiFrameInitParam params, NodeCallback nodeCallback) {
        // The true flag asks the base for a dispatching thread.
        super(5000100, ARC_SW_ND_FILTER_V1_TAG, true);
        // Callbacks are keyed by id; the raw-frame buffer is stored by reference, while the two
        // byte-array callbacks copy into fresh arrays so the stored data does not share the array
        // passed in.
        mNativeCallbacks.put(
                NATIVE_CALLBACK_OUTPUT_RAW_FRAME,
                new NativeNode.NativeCallback<DirectBuffer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(DirectBuffer outputRawFrame, Void unused1, Void unused2) {
                        if (outputRawFrame != null) {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterOutputRawFrameNativeCallback: " +
                                    "outputRawFrame size=" + outputRawFrame.capacity());
                            mOutputRawFrame = outputRawFrame;
                        } else {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterOutputRawFrameNativeCallback: " +
                                    "outputRawFrame is null.");
                            mOutputRawFrame = null;
                        }
                    }
                });
        mNativeCallbacks.put(
                NATIVE_CALLBACK_DNG_EXTRA_METADATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] dngExtraMetadata, Void unused1, Void unused2) {
                        if (dngExtraMetadata != null) {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterDngExtraMetadataNativeCallback: " +
                                    "dngExtraMetadata size=" + dngExtraMetadata.length);
                            mDngExtraMetadata = new byte[dngExtraMetadata.length];
                            System.arraycopy(dngExtraMetadata, 0, mDngExtraMetadata, 0, dngExtraMetadata.length);
                        } else {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterDngExtraMetadataNativeCallback: " +
                                    "dngExtraMetadata is null.");
                            mDngExtraMetadata = null;
                        }
                    }
                });
        mNativeCallbacks.put(
                NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void unused1, Void unused2) {
                        if (debugInfo != null) {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterDebugInfoNativeCallback: " +
                                    "debugInfo size=" + debugInfo.length);
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "SwNdFilterDebugInfoNativeCallback: " +
                                    "debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });

        // Checked after the callbacks are registered; every error and progress path calls
        // mNodeCallback with no null check of its own.
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        mCamCapability = params.getCamCapability();
        mNodeCallback = nodeCallback;
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
    }

    @Override
    public long[] getEVList() {
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "getEVList");
        // Returns null, unlike the empty array from the dummy node, so callers must null-check the
        // result.
        return null;
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult captureResult) {
        mLatestCaptureResult = captureResult;
    }

    @Override
    public ImageBuffer makeSwNdFilter() {
        // The count is reset before the native call, so it is reset on every path, including both
        // failure returns below.
        resetCurrentInputCount();
        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_PROCESS_SW_ND_FILTER);
        // Fails when native returns no buffer or when no frame has set the output size; either way
        // the last frame's bundle goes to onError and nothing is emitted.
        if (directBuffer == null || mOutputPictureSize == null) {
            CLog.e(ARC_SW_ND_FILTER_V1_TAG, "makeSwNdFilter: failed to make swNdFilter");
            mNodeCallback.onError(mLastBundle);
            return null;
        }

        ImageInfo lastPictureImageInfo = mLastPictureImageInfo;
        if (lastPictureImageInfo == null) {
            CLog.e(ARC_SW_ND_FILTER_V1_TAG, "makeSwNdFilter: failed because picture image info is null.");
            mNodeCallback.onError(mLastBundle);
            return null;
        }
        // Example: with a 4000x3000 first frame, the picture is 4000x3000, format 35, with stride
        // built from that size and the native debug info attached.
        ImageBuffer processedImage = ImageBuffer.wrap(directBuffer, ImageInfo.createAfterCopy(
                lastPictureImageInfo, dstImageInfo -> applyRawOutputInfo(dstImageInfo)));
        // The processed raw frame gets the same size and stride but format 41, and no debug info.
        ImageInfo outputRawFrameInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo,
                dstImageInfo -> applyDngOutputInfo(dstImageInfo));
        // Cleared so that the first frame of the next batch sets the size again in setInputData.
        mOutputPictureSize = null;
        if (mOutputRawFrame != null) {
            mOutputRawFrame.rewind();
        }
        // The raw frame and extra metadata go into mLastBundle, the same bundle sent with the
        // picture below, so consumers receive them together.
        Optional.ofNullable(mOutputRawFrame).ifPresent(directBuff ->
                putProcessedRawFrame(outputRawFrameInfo, directBuff));
        Optional.ofNullable(mDngExtraMetadata).ifPresent(extra -> putDngExtraMetadata(extra));
        Node.set(OUTPUTPORT_PICTURE, processedImage, mLastBundle);
        // The picture leaves through OUTPUTPORT_PICTURE; this method returns null on every path.
        return null;
    }

    /**
     * Per-frame exposure, crop, orientation, sensor and black-level info built from the frame's
     * metadata and the last bundle.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata captureMetadata) {
        return new ExtraCaptureInfo.Builder(ARC_SW_ND_FILTER_V1_TAG, captureMetadata, mLastBundle)
                .setSensitivity().setExposureCompensation().setCropRegion().setExposureTime()
                .setBrightnessValue().setJpegOrientation().setRawSensorInfo().setBlackLevel()
                .build();
    }

    /**
     * Builds the picture's image info: the cached output size, format 35, stride from that size,
     * and the native debug info.
     */
    private void applyRawOutputInfo(ImageInfo dstImageInfo) {
        dstImageInfo.setSize(mOutputPictureSize);
        dstImageInfo.setFormat(35);
        dstImageInfo.setExtraDebugInfoApp4(mDebugInfo);
        dstImageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
    }

    private void applyDngOutputInfo(ImageInfo dstImageInfo) {
        dstImageInfo.setSize(mOutputPictureSize);
        dstImageInfo.setFormat(41);
        dstImageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
    }

    /**
     * Stores the processed raw frame in the bundle under the DNG processed-raw key.
     */
    private void putProcessedRawFrame(ImageInfo outputRawFrameInfo, DirectBuffer directBuffer) {
        mLastBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME,
                ImageBuffer.wrap(directBuffer, outputRawFrameInfo));
    }

    private void putDngExtraMetadata(byte[] dngExtraMetadata) {
        mLastBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, dngExtraMetadata);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer image, ExtraBundle extra) {
        // Every frame is passed to native first; only a frame for which isMaxInputCount holds
        // triggers processing, and other frames return null.
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "processPictureRaw E: currentCount = " + getCurrentCount());
        processPictureInternal(image, extra);
        if (isMaxInputCount()) {
            ImageBuffer output = makeSwNdFilter();
            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "processPictureRaw X");
            return output;
        }
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "processPictureRaw X");
        return null;
    }

    @Override
    public void reconfigure(MultiFrameInitParam param) {
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "reconfigure - %s", param);
        // Changes only the capability and the count; the cached output size, last info and native
        // callback data are left as they are.
        mCamCapability = param.getCamCapability();
        resetCurrentInputCount();
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> camInfo) {
        // Resets the count before the base handles initialization.
        resetCurrentInputCount();
        super.onInitialized(camInfo);
    }

    private void processPictureInternal(ImageBuffer image, ExtraBundle extra) {
        ImageInfo imageInfo = image.getImageInfo();
        // Kept in fields because prepareCapture, setInputData, setLinearCompressionMode and
        // makeSwNdFilter read them instead of taking parameters.
        mLastPictureImageInfo = imageInfo;
        mLastBundle = extra;

        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
        try {
            CLog.i(ARC_SW_ND_FILTER_V1_TAG, "processPicture: Current Count=%d, ImageInfo=%s",
                    getCurrentCount(), mLastPictureImageInfo.toSimpleString());

            // When the count is 1, compression mode, bayer type and capture preparation are sent
            // before this frame's input data.
            if (getCurrentCount() == 1) processFirstPicture(captureMetadata);

            // A non-zero native result is reported through onError, but the method does not stop,
            // so progress below is still sent.
            if (setInputData(image, captureMetadata) != 0) {
                CLog.e(ARC_SW_ND_FILTER_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(mLastBundle);
            }

            // Integer percentage; for example, with a maximum of 8 the first frame gives 1*100/8 =
            // 12 and the eighth gives 100, and a count of zero sends no progress.
            int progress = getCurrentCount()*100/getMaxInputCount();
            if (progress > 0) {
                mNodeCallback.onProgress(extra, progress);
            }
            return;
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(ARC_SW_ND_FILTER_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(mLastBundle);
        }
    }

    private void processFirstPicture(CaptureMetadata captureMetadata) {
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "[processPicture] processFirstPicture");
        setLinearCompressionMode();
        setBayerType(captureMetadata);
        prepareCapture(captureMetadata);
    }

    private void prepareCapture(CaptureMetadata captureMetadata) {
        // Uses the first frame's size and stride as the native input geometry for the whole batch.
        Size inputSize = mLastPictureImageInfo.getSize();
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_SW_ND_FILTER_V1_TAG,
                captureMetadata, mLastBundle).setCameraType().setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setColorFilterArrangement().build();
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, inputSize, extraCaptureInfo);
    }
    private void setBayerType(CaptureMetadata captureMetadata) {
        // Prefers the running physical camera id from the capture metadata and falls back to the
        // capability's camera id when that key is absent.
        String runningPhysicalCameraId = (String) Optional.ofNullable(
                        (String) SemCaptureResult.get(
                                captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                .orElse(mCamCapability.getCameraId());
        Integer bayerType = mCamCapability.getSensorInfoColorFilterArrangement(runningPhysicalCameraId);
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "setBayerType: bayerType = " + bayerType);
        // If the capability has no colour-filter arrangement for that id, no bayer command is
        // sent.
        if (bayerType != null) {
            nativeCall(NATIVE_COMMAND_SET_BAYER_TYPE, bayerType);
        }
    }

    private int setInputData(ImageBuffer image, CaptureMetadata captureMetadata) {
        BufferInfo bufferInfo = new BufferInfo(image, mLastPictureImageInfo.getSize(),
                mLastPictureImageInfo.getStrideInfo());

        // Only the first frame after a reset sets the output size; later frames with a different
        // size do not change it.
        if (mOutputPictureSize == null) {
            mOutputPictureSize = mLastPictureImageInfo.getSize();
        }


        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA_RAW, bufferInfo,
                buildExtraCaptureInfo(captureMetadata), mLastPictureImageInfo.getTimestamp());
    }

    private void setLinearCompressionMode() {
        // Falls back to DEFAULT when the bundle has no mode; native receives the enum's integer
        // value.
        PrivateMetadata.DngLinearCompressionMode linearCompressionMode =
                (PrivateMetadata.DngLinearCompressionMode)
                        Optional.ofNullable(
                                        (PrivateMetadata.DngLinearCompressionMode)
                                                mLastBundle.get(
                                                        ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE))
                                .orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);
        CLog.i(ARC_SW_ND_FILTER_V1_TAG, "setLinearCompressionMode: linearCompressionMode = " + linearCompressionMode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());
    }
}
