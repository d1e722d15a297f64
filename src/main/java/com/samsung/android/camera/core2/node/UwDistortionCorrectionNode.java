/*
 * Corrects lens distortion in YUV still pictures by passing each picture through the static
 * UWDistortionCorrectionEngine. The engine is started in onInitialized and released in
 * onDeinitialized, and mInit records whether it is running. processPictureYuv changes a picture
 * only when the engine is running and the image has both a size and stride info. It then copies
 * the buffer into a reusable input array, gathers geometry, zoom, field of view, orientation, flip
 * and face data from the capture metadata and capability, and runs the correction into a second
 * array. Finally it writes the result back into the same buffer and sets a processed-option flag.
 * reconfigure, or a capability carried in the extra bundle, replaces the capability used for these
 * lookups.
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
import com.sec.android.vsw.uwdistortioncorrection.solution.UWDistortionCorrectionEngine;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class UwDistortionCorrectionNode extends Node {
    private static final CLog.Tag UW_DISTORTION_CORRECTION_TAG =
            new CLog.Tag(UwDistortionCorrectionNode.class.getSimpleName());

    private final Context mContext;
    private boolean mInit;
    private CamCapability mCapability;
    /**
     * mBuffer holds the input copy and mOutBuffer the corrected output. Both are kept between
     * pictures and dropped on deinitialisation.
     */
    private byte[] mBuffer;
    private byte[] mOutBuffer;

    public UwDistortionCorrectionNode(CamCapability camCapability, Context context,
            NodeCallback nodeCallback) {
        super(2600100, UW_DISTORTION_CORRECTION_TAG, false);

        this.mContext = context;
        this.mCapability = camCapability;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();

        // The engine is static, so it is released only when this node started it.
        if (mInit) {
            UWDistortionCorrectionEngine.release();
            mInit = false;
        }

        // The next picture after reinitialisation allocates fresh arrays.
        mBuffer = null;
        mOutBuffer = null;
    }

    @Override
    public synchronized void onInitialized(
            Map<NativeNode.Command<?>, Object[]> mapCommandParameter) {
        // The engine is started at most once until deinitialisation, and always before the base
        // class finishes initialising.
        if (!mInit) {
            UWDistortionCorrectionEngine.init(mContext);
            mInit = true;
        }
        super.onInitialized(mapCommandParameter);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer buffer, ExtraBundle extraBundle) {
        CLog.i(UW_DISTORTION_CORRECTION_TAG, "processPictureYuv E");
        Size size = buffer.getImageInfo().getSize();
        StrideInfo strideInfo = buffer.getImageInfo().getStrideInfo();
        // In this case the buffer is returned untouched and no processed flag is set.
        if (!mInit || size == null || strideInfo == null) {
            CLog.w(UW_DISTORTION_CORRECTION_TAG, "processPictureYuv - need Initialize");
        } else {
            CaptureMetadata meta = buffer.getImageInfo().getCaptureMetadata();
            // A capability supplied with a picture replaces the stored one and is kept for later
            // pictures too.
            if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) != null) {
                mCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            }

            // The arrays are reallocated only when the buffer size changes. For example, two
            // pictures of capacity 12,000,000 share one pair of arrays, and a third of 8,000,000
            // gets a new pair.
            if (mBuffer == null || mBuffer.length != buffer.capacity()) {
                mBuffer = new byte[buffer.capacity()];
            }
            if (mOutBuffer == null || mOutBuffer.length != buffer.capacity()) {
                mOutBuffer = new byte[buffer.capacity()];
            }
            buffer.get(mBuffer);
            // The position is rewound after the copy so that the corrected bytes are later written
            // back from the start.
            buffer.rewind();

            Face[] faces = SemCaptureResult.get(meta, CaptureResult.STATISTICS_FACES);
            Integer sensorStreamType = SemCaptureResult.get(meta,
                    SemCaptureResult.SENSOR_STREAM_TYPE);
            Rect activeArraySize =
                    mCapability.getSensorInfoActiveArraySize(sensorStreamType);
            // No active array size means a NullPointerException. Nothing here catches it, so it
            // leaves processPictureYuv before the buffer is changed.
            Objects.requireNonNull(activeArraySize);
            // The vendor crop region is preferred and the standard key is the fallback. Both are
            // read, because orElse evaluates its argument eagerly, and the result can still be
            // null.
            Rect cropRegion = Optional.ofNullable(
                            SemCaptureResult.get(meta, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(meta, CaptureResult.SCALER_CROP_REGION));
            // A missing zoom ratio is passed as 0.0f rather than 1.0f.
            float zoomRatio = Optional.ofNullable(
                    SemCaptureResult.get(meta, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(0.0f);
            String runningPhysicalId = SemCaptureResult.get(meta,
                    SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            float fov = mCapability.getSamsungLensInfoFoV(runningPhysicalId);
            int jpegOrientation = Optional.ofNullable(SemCaptureResult.get(meta,
                    CaptureResult.JPEG_ORIENTATION)).orElse(0);
            int flipMode = Optional.ofNullable(
                    SemCaptureResult.get(meta, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
            CLog.i(UW_DISTORTION_CORRECTION_TAG,
                    "processPictureYuv" + " - cameraId : " + runningPhysicalId
                    + ", zoomRatio : " + zoomRatio
                    + ", fov : " + fov
                    + ", activeArraySize : " + activeArraySize
                    + ", strideInfo : " + strideInfo
                    + ", jpegOrientation : " + jpegOrientation
                    + ", flipMode : " + flipMode);

            // The field of view is cast to int, which truncates, so 83.9 becomes 83.
            UWDistortionCorrectionEngine.setImgInfo(strideInfo.getRowStride(),
                    strideInfo.getHeightSlice(), size.getWidth(), size.getHeight(),
                    activeArraySize.width(), activeArraySize.height(),
                    activeArraySize, cropRegion,
                    mCapability.getSamsungRearDualPortraitSecondDualCalibration(), (int) fov,
                    zoomRatio, jpegOrientation, flipMode);
            // When no faces are reported, a null array is passed with a count of 0.
            UWDistortionCorrectionEngine.setFaceInfo(faces,
                    faces != null ? faces.length : 0, 60);
            UWDistortionCorrectionEngine.DistortionCorrection(mBuffer, mOutBuffer, 0);
            // The corrected bytes go into the caller's own buffer, so the same object is returned
            // with new contents.
            buffer.put(mOutBuffer);
            // For the flags, a missing value becomes 0 | 1 = 1, and an existing 4 becomes 5.
            buffer.rewind();
            // Set bit 0 of the processed-option flags
            extraBundle.put(ExtraBundle.INFO_PROCESSED_OPTION, (Optional.ofNullable(
                    extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)
                    | 1));
        }

        CLog.i(UW_DISTORTION_CORRECTION_TAG, "processPictureYuv X");
        return buffer;
    }

    /**
     * Synchronized with processPictureYuv, so the capability cannot change partway through a
     * picture.
     */
    public synchronized void reconfigure(CamCapability camCapability) {
        this.mCapability = camCapability;
    }

    /**
     * Reports an engine error as an integer code.
     */
    public interface NodeCallback {
        void onError(int errorCode);
    }
}
