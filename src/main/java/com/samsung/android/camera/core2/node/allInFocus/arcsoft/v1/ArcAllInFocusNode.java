/*
 * Runs an all-in-focus merge of a burst of YUV frames in a native library. processPictureYuv is
 * called once per frame with a running count. The first frame initializes the native side with the
 * lens facing and runtime type, and every frame except the last is handed over with its index. The
 * second-to-last frame also sends face rectangles and capture parameters and triggers processing,
 * and the last frame collects the merged buffer. Debug info posted by native callback is kept and
 * attached to the result, and reconfigure refreshes the capability and lens facing used by the
 * next init.
 */
package com.samsung.android.camera.core2.node.allInFocus.arcsoft.v1;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

import app.core.FilterPredicate;

public class ArcAllInFocusNode extends AllInFocusNodeBase {
    private static final CLog.Tag ARC_AIF_V1_TAG = new CLog.Tag("V1/ArcAllInFocusNode");

    /**
     * Native event id that carries the debug info byte array; it is registered in the constructor.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Set on the first frame; it supplies the timestamp for dump names and capture params, and the
     * output info when processing fails.
     */
    private ImageInfo mFirstImageInfo;
    private byte[] mDebugInfo = null;
    /**
     * Refreshed from the debug setting on every input frame; the output dump on the last frame
     * reuses the value read for that frame.
     */
    private int mNeedDump = 0;
    private CamCapability mCamCapability;
    private int mLensFacing;
    /**
     * Boxed result of the process command, set on the second-to-last frame and read on the last
     * frame to choose the output info.
     */
    private Boolean mIsSuccessAifProcess;

    /**
     * Command ids 100 to 104 are: init (lens facing, runtime type id), set image (buffer, layout,
     * frame index), set info (face rects, capture param), process (returns success) and get result
     * buffer.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100, Integer.class, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_IMAGE
            = new NativeNode.Command<Void>(101, DirectBuffer.class, BufferInfo.class, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INFO
            = new NativeNode.Command<Void>(102, Rect[].class, AllInFocusCaptureParam.class) {
    };

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_AIF
            = new NativeNode.Command<Boolean>(103) {
    };

    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_GET_RESULT_BUFFER
            = new NativeNode.Command<DirectBuffer>(104) {
    };


    public ArcAllInFocusNode(MultiFrameNodeBase.MultiFrameInitParam param) {
        super(3400100, ARC_AIF_V1_TAG, true);

        // Copies the native array into a new one, so the stored debug info is independent of the
        // array passed in; a null array clears any earlier info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {

            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.Tag tag = getNodeTag();
                    AppUtils.appendIntAndLogInfo(new StringBuilder("AIFDebugInfoNativeCallback: debugInfo size="), debugInfo.length, tag);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "AIFDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mCamCapability = param.getCamCapability();
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
    }

    private void dumpAifInputImage(ImageBuffer imageBufferByHeap) {
        try {
            // A failure reading the debug setting leaves mNeedDump at its previous value,
            // initially 0.
            mNeedDump = DebugUtils.DebugMode.CAMERA_AIF_DUMP.getDebugIntValue();
        } catch (Exception ex) {
            // No action required.
        }
        if (mNeedDump == 1) {
            // Rewinding before and after the dump leaves the buffer position at its start for the
            // set-image call that follows.
            imageBufferByHeap.rewind();
            ByteBuffer inputData = imageBufferByHeap.rentByteBuffer();
            // Example name for frame 2: the first frame's timestamp, then _dump_2_, the frame
            // size, an underscore and this frame's timestamp, ending in .nv21.
            String dumpFileName = mFirstImageInfo.getTimestamp() + "_dump_" + getCurrentCount()
                    + "_" + imageBufferByHeap.getImageInfo().getSize() + "_"
                    + imageBufferByHeap.getImageInfo().getTimestamp() + ".nv21";
            FileUtils.dumpToFile(inputData, dumpFileName);
            imageBufferByHeap.returnByteBuffer(inputData);
            imageBufferByHeap.rewind();
        }
    }

    private Rect[] getFaceInfo(CaptureMetadata captureMetadata, Size imageSize) {
        CLog.Tag tag = ARC_AIF_V1_TAG;
        CLog.i(tag, "getFaceInfo");
        Face[] faces = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
        // Missing face metadata returns null, and setAllInFocusCaptureInfo passes that null
        // straight to the native set-info command.
        if (faces == null) {
            CLog.w(tag, "getFaceInfo - faces is null");
            return null;
        }

        // support horizontal flip only
        boolean isHorizontalFlipped = false;
        // Flip is considered only when more than one scaler flip mode is available, and the frame
        // counts as flipped only when the flip mode result equals 1.
        if (mCamCapability.getSamsungScalerFlipAvailableModes().length > 1) {
            isHorizontalFlipped = Objects.equals(
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE),
                    Integer.valueOf(1));
        }

        // The sensor stream type is read only when sensor crop is supported; otherwise a null type
        // is passed when choosing the active array size.
        Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect sensorActiveArray = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));

        Rect[] croppedRect = new Rect[faces.length];
        // The vendor crop region key takes precedence, with the standard crop region as the
        // fallback.
        Rect cropRegion = Optional.ofNullable((Rect) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse((Rect) SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        AppUtils.appendIntAndLogInfo(new StringBuilder("getFaceInfo:  face num = "), faces.length, tag);
        for (int i = 0; i < faces.length; i++) {
            // When the frame is flipped, each face's bounds are first mirrored within the active
            // array, then mapped through the crop region into image coordinates.
            croppedRect[i] = faces[i].getBounds();

            if (isHorizontalFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(
                        croppedRect[i],
                        new Size(sensorActiveArray.width(), sensorActiveArray.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(croppedRect[i], imageSize, sensorActiveArray, cropRegion);
        }

        return croppedRect;
    }

    /**
     * True when the array has at least three entries, enough for the center depth at index 0 and
     * the plane angle at index 2.
     */
    public static boolean hasDepthInfo(int[] depthInfo) {
        return depthInfo.length > 2;
    }

    private void setAllInFocusCaptureInfo(ImageInfo imageInfo, CaptureMetadata captureMetadata) {
        CLog.Tag tag = ARC_AIF_V1_TAG;
        CLog.i(tag, "setAllInFocusCaptureInfo");
        AllInFocusCaptureParam param = new AllInFocusCaptureParam();
        param.firstTimeStamp = mFirstImageInfo.getTimestamp();

        // A missing orientation defaults to 0.
        param.jpegOrientation = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION)).orElse(0);

        // When depth info is missing or rejected by the filter, a three-zero array is used, so
        // center depth and plane angle both become 0; index 1 is not read.
        int[] depthInfo = (int[]) Optional.ofNullable((int[]) SemCaptureResult.get(captureMetadata, SemCaptureResult.DEPTH_INFO))
                .filter(new FilterPredicate(20))
                .orElse(new int[]{0, 0, 0});

        param.centerDepth = depthInfo[0];
        param.planeAngle = depthInfo[2];

        CLog.i(tag, param.toString());
        // Face rectangles are computed against the current frame's size, which must be non-null.
        nativeCall(NATIVE_COMMAND_SET_INFO, getFaceInfo(captureMetadata, Objects.requireNonNull(imageInfo.getSize())), param);
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extra) {
        ImageBuffer resultBuffer = null;
        CLog.Tag tag = ARC_AIF_V1_TAG;
        CLog.i(tag, "processPictureYuv E: cur = %d, total = %d", getCurrentCount(), getMaxInputCount());

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();

        // The count is 1-based. Frame 1 stores the first info and inits the native side; a missing
        // process type defaults to immediate, which getRuntimeType maps to LITE.
        if (getCurrentCount() == 1) {
            mFirstImageInfo = imageInfo;
            Integer processType = Optional.ofNullable((Integer) extra.get(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE))
                    .orElse(ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS);
            RuntimeType runtimeType = getRuntimeType(processType);
            nativeCall(NATIVE_COMMAND_INIT, mLensFacing, runtimeType.getTypeId());
        }

        dumpAifInputImage(imageBuffer);

        Integer lensState = SemCaptureResult.get(captureMetadata, CaptureResult.LENS_STATE);
        Integer lensStall = SemCaptureResult.get(captureMetadata, SemCaptureResult.LENS_FOCUS_LENS_POS_STALL);
        CLog.i(tag, "processPictureYuv: LENS_STATE = " + lensState + ", LENS_POS_STALL = " + lensStall);

        // The last frame is never sent as image data. With a maximum of 5, frames 1 to 4 go to
        // native, frame 4 also triggers processing, and frame 5 only fetches the result and
        // supplies its info.
        if (getCurrentCount() != getMaxInputCount()) {
            BufferInfo bufferInfo = new BufferInfo(
                    imageBuffer,
                    imageInfo.getSize(),
                    imageInfo.getStrideInfo());
            nativeCall(NATIVE_COMMAND_SET_IMAGE, imageBuffer, bufferInfo, getCurrentCount());
        }

        if (getCurrentCount() == (getMaxInputCount() - 1)) {
            setAllInFocusCaptureInfo(imageInfo, captureMetadata);

            mIsSuccessAifProcess = nativeCall(NATIVE_COMMAND_PROCESS_AIF);
            // A failed process returns null at once; the last frame then sees false and takes the
            // failure branch.
            if (!mIsSuccessAifProcess) {
                CLog.i(tag, "processPictureYuv X: processAif failed.");
                return null;
            }
        }

        if (getCurrentCount() == getMaxInputCount()) {
            DirectBuffer outputDirectBuffer = nativeCall(NATIVE_COMMAND_GET_RESULT_BUFFER);

            if (mNeedDump == 1) {
                String dumpFileName =
                        mFirstImageInfo.getTimestamp() + "_output_" + imageInfo.getSize() + ".nv21";
                FileUtils.dumpToFile(outputDirectBuffer, dumpFileName);
                outputDirectBuffer.rewind();
            }

            ImageInfo outputImageInfo = ImageInfo.create();
            // On success the output carries the last frame's info. On failure it carries the first
            // frame's info, and PROCESS_FAIL_INFO is set to 1 in the bundle.
            if (mIsSuccessAifProcess) {
                outputImageInfo.copyFrom(imageInfo);
            } else {
                outputImageInfo.copyFrom(mFirstImageInfo);
                CLog.i(tag, "processPictureYuv: put PROCESS_FAIL_AIF info into extraBundle");
                extra.put(ExtraBundle.PROCESS_FAIL_INFO, 1);
            }
            resultBuffer = ImageBuffer.wrap(outputDirectBuffer, outputImageInfo);
            // Attaches the latest debug info from the native callback, or null if none arrived.
            resultBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(tag, "processPictureYuv X");
        } else {
            CLog.i(tag, "processPictureYuv X");
        }
        // Every frame before the last returns null.
        return resultBuffer;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        CLog.i(ARC_AIF_V1_TAG, "reconfigure - %s", multiFrameInitParam);
        // Refreshes the capability and lens facing so the next init and face mapping use the new
        // camera.
        mCamCapability = multiFrameInitParam.getCamCapability();
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
    }
}
