/*
 * Runs a wide distortion correction engine over YUV pictures and writes the result back in place.
 * onInitialized starts the static engine once and onDeinitialized releases it, with mInit tracking
 * whether it is live. processPictureYuv copies the image into a reused byte array and reads from
 * the capture metadata the geometry, crop, zoom, field of view, orientation, flip and faces the
 * engine needs. It then copies the corrected bytes back into the same buffer. Every method other
 * than the constructor is synchronized on the node, so processing never overlaps init, deinit or
 * reconfigure.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.sec.android.vsw.widedistortioncorrection.solution.WideDistortionCorrectionEngine;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class WideDistortionCorrectionNode extends Node {
    private static final CLog.Tag WIDE_DISTORTION_CORRECTION_TAG = new CLog.Tag("WideDistortionCorrectionNode");

    private final Context mContext;

    /**
     * True from engine init until release; while false, processPictureYuv returns the image
     * uncorrected.
     */
    private boolean mInit;
    /**
     * Reused input and output arrays sized to the image capacity, reallocated only when the
     * capacity changes and dropped on deinit.
     */
    private byte[] mBuffer;
    private byte[] mOutBuffer;

    /**
     * Source of the active array size, field of view and calibration data for each frame; replaced
     * by reconfigure or by a capability carried in the output bundle.
     */
    private CamCapability mCapability;

    public WideDistortionCorrectionNode(CamCapability capability,
                                        Context context,
                                        WideDistortionCorrectionNode.NodeCallback callback) {
        super(350, WIDE_DISTORTION_CORRECTION_TAG, false);

        mContext = context;
        mCapability = capability;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();

        // Releases only after an init, so a deinit with no prior init, or a second deinit, makes
        // no engine call.
        if (mInit) {
            WideDistortionCorrectionEngine.release();
            mInit = false;
        }

        // Dropping the arrays frees their memory; the next processed frame allocates them again.
        mBuffer = null;
        mOutBuffer = null;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> configuration) {
        // The guard stops repeated onInitialized calls from starting the engine twice.
        if (!mInit) {
            WideDistortionCorrectionEngine.init(mContext);
            mInit = true;
        }

        super.onInitialized(configuration);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer inputImage, ExtraBundle outputExtraBundle) {
        CLog.i(WIDE_DISTORTION_CORRECTION_TAG, "processPictureYuv E");

        Size size = inputImage.getImageInfo().getSize();
        StrideInfo strideInfo = inputImage.getImageInfo().getStrideInfo();
        // If the engine is not initialized, or size or stride info is null, the image is returned
        // untouched with only a warning logged.
        if (mInit && size != null && strideInfo != null) {
            CaptureMetadata captureMetadata = inputImage.getImageInfo().getCaptureMetadata();

            // A capability in the bundle is kept in mCapability, so it also applies to later
            // frames until replaced.
            if (outputExtraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) != null) {
                mCapability = outputExtraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            }

            // For example, a capacity of 1000 against an 800-byte array gives a new 1000-byte
            // array, while equal lengths reuse the existing array.
            if (mBuffer == null || mBuffer.length != inputImage.capacity()) {
                mBuffer = new byte[inputImage.capacity()];
            }

            if (mOutBuffer == null || mOutBuffer.length != inputImage.capacity()) {
                mOutBuffer = new byte[inputImage.capacity()];
            }

            // Reading moves the buffer position to the end, so the rewind is needed for the later
            // put to write from the start.
            inputImage.get(mBuffer);
            inputImage.rewind();

            Face[] faces = SemCaptureResult.<Face[]>get(captureMetadata, CaptureResult.STATISTICS_FACES);
            Integer id = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
            Rect activeArraySize = mCapability.getSensorInfoActiveArraySize(id);
            // Throws NullPointerException before any engine call if the capability has no active
            // array size for this stream type.
            Objects.requireNonNull(activeArraySize);
            // The vendor crop region wins, and the standard CaptureResult key is used only when it
            // is null, so the result can still be null.
            Rect scalerCropRegion = Optional.ofNullable(SemCaptureResult.<Rect>get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
            // A missing zoom ratio becomes 0; a missing orientation or flip mode below also
            // becomes 0.
            float zoomRatio = Optional.ofNullable(SemCaptureResult.<Float>get(captureMetadata, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(0.f);
            String runningPhysicalId = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            float fov = mCapability.getSamsungLensInfoFoV(runningPhysicalId);
            int jpegOrientation = Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata, CaptureResult.JPEG_ORIENTATION)).orElse(0);
            int flipMode = Optional.ofNullable(SemCaptureResult.<Integer>get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);

            CLog.i(WIDE_DISTORTION_CORRECTION_TAG,
                    "processPictureYuv - cameraId : " + runningPhysicalId +
                            ", zoomRatio : " + zoomRatio +
                            ", fov : " + fov +
                            ", activeArraySize : " + activeArraySize +
                            ", strideInfo : " + strideInfo +
                            ", jpegOrientation : " + jpegOrientation +
                            ", flipMode : " + flipMode);

            // The engine is told the stride and slice height separately from the visible size, and
            // the field of view is truncated to int, so 83.7 becomes 83.
            WideDistortionCorrectionEngine.setImgInfo(strideInfo.getRowStride(),
                    strideInfo.getHeightSlice(),
                    size.getWidth(),
                    size.getHeight(),
                    activeArraySize.width(),
                    activeArraySize.height(),
                    activeArraySize,
                    scalerCropRegion,
                    mCapability.getSamsungRearDualPortraitSecondDualCalibration(),
                    (int) fov,
                    zoomRatio,
                    jpegOrientation,
                    flipMode);
            // A null face array is passed with a count of 0.
            WideDistortionCorrectionEngine.setFaceInfo(faces, faces != null ? faces.length : 0, 60);
            // The engine reads mBuffer and writes the corrected frame into mOutBuffer, leaving the
            // input array untouched.
            WideDistortionCorrectionEngine.DistortionCorrection(mBuffer, mOutBuffer, 0);

            // Overwrites the input with the corrected bytes, then rewinds so downstream readers
            // start at position 0.
            inputImage.put(mOutBuffer);
            inputImage.rewind();

            // ORs bit 2 into INFO_PROCESSED_OPTION and keeps bits already set, so 1 becomes 3 and
            // an absent value becomes 2.
            outputExtraBundle.put(ExtraBundle.INFO_PROCESSED_OPTION, Optional.ofNullable(outputExtraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0) | 2);
        } else {
            CLog.w(WIDE_DISTORTION_CORRECTION_TAG, "processPictureYuv - need Initialize");
        }

        CLog.i(WIDE_DISTORTION_CORRECTION_TAG, "processPictureYuv X");
        return inputImage;
    }

    /**
     * Replaces the capability used for later frames; being synchronized, it cannot change it
     * partway through a frame.
     */
    public synchronized void reconfigure(CamCapability capability) {
        mCapability = capability;
    }

    public interface NodeCallback {
        void onError(int error);
    }
}
