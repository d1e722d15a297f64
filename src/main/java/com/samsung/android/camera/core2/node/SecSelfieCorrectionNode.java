/*
 * Runs a selfie-correction library over YUV still captures in place, adding the bundle's
 * dual-pixel image when one with a known size is present. processPictureYuv drives each capture.
 * initSelfieCorrection restarts the library and resizes the working arrays when the size or
 * capacity changes. setImageInfo and setFaceInfo then pass capture metadata, and one of the two
 * process methods copies pixels into the arrays, runs the library and writes the output back into
 * the same buffers. The library is reached through static calls; mInit tracks whether it has been
 * initialized, so it is released before each restart and in onDeinitialized.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.selfiecorrection.SelfieCorrectionInterface;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecSelfieCorrectionNode extends Node {
    public interface NodeCallback
    {
        void onError(int error);
    }

    private static final CLog.Tag SEC_SELFIE_CORRECTION_TAG = new CLog.Tag("SecSelfieCorrectionNode");
    /**
     * True from init until release; it prevents releasing a library that was never initialized and
     * makes a restart release first.
     */
    private boolean mInit;
    private Size mPictureSize;
    /**
     * Input and output copies of the image, sized to the buffer's capacity and reused across
     * captures while that capacity stays the same.
     */
    private byte[] mBuffer;
    private byte[] mOutBuffer;
    /**
     * Dual-pixel input and output copies, sized to the dual-pixel buffer's capacity.
     */
    private byte[] mDualPixelBuffer;
    private byte[] mOutDualPixelBuffer;

    @NonNull
    private final Context mContext;
    @NonNull
    private CamCapability mCamCapability;

    /**
     * Instantiates a SecSelfieCorrection.
     */
    public SecSelfieCorrectionNode(@NonNull CamCapability camCapability,
            @NonNull Context context) {
        super(360, SEC_SELFIE_CORRECTION_TAG, false);
        mCamCapability = camCapability;
        mContext = context;
    }

    /**
     * Does nothing when the size matches and mBuffer already has the buffer's capacity. Otherwise
     * only arrays whose length differs are reallocated, but the library is always restarted:
     * released if it was running, then init and setContext. mPictureSize is set here, and
     * setImageInfo relies on it.
     */
    private void initSelfieCorrection(ImageBuffer src, Size pictureSize) {
        if (mPictureSize != null && mPictureSize.equals(pictureSize) && mBuffer != null && mBuffer.length == src.capacity()) {
            // already initialized
            return;
        }
        CLog.i(SEC_SELFIE_CORRECTION_TAG, "initSelfieCorrection: allocate " + src.capacity());
        mPictureSize = pictureSize;

        if (mBuffer == null || mBuffer.length != src.capacity()) {
            mBuffer = new byte[src.capacity()];
        }

        if (mOutBuffer == null || mOutBuffer.length != src.capacity()) {
            mOutBuffer = new byte[src.capacity()];
        }

        if (mInit) {
            SelfieCorrectionInterface.release();
        }

        SelfieCorrectionInterface.init();
        SelfieCorrectionInterface.setContext(mContext);
        mInit = true;
    }

    /**
     * Copies the image into mBuffer, runs the library with null dual-pixel buffers and writes
     * mOutBuffer back. Each rewind leaves the buffer at position 0 for the next copy and for later
     * nodes.
     */
    private void processSelfieCorrection(ImageBuffer dst) {
        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processSelfieCorrection");
        dst.get(mBuffer);
        dst.rewind();

        SelfieCorrectionInterface.setBufferInfo(mBuffer, mOutBuffer, null, null);
        SelfieCorrectionInterface.process();

        dst.put(mOutBuffer);
        dst.rewind();
    }

    /**
     * Zeroes a reused dual-pixel output array so it starts like a freshly allocated one. Both the
     * main image and the dual-pixel buffer are overwritten in place, so the bundle's dual-pixel
     * data carries the corrected result.
     */
    private void processSelfieCorrectionWithDualPixel(ImageBuffer dst, ImageBuffer dualPixel, ExtraBundle inExtraBundle) {
        Size dualPixelSize = dualPixel.getImageInfo().getSize();
        if (dualPixelSize == null) {
            return;
        }

        if (mDualPixelBuffer == null || mDualPixelBuffer.length != dualPixel.capacity()) {
            mDualPixelBuffer = new byte[dualPixel.capacity()];
        }

        if (mOutDualPixelBuffer == null || mOutDualPixelBuffer.length != dualPixel.capacity()) {
            mOutDualPixelBuffer = new byte[dualPixel.capacity()];
        } else {
            Arrays.fill(mOutDualPixelBuffer, (byte) 0);
        }

        dst.get(mBuffer);
        dst.rewind();
        dualPixel.get(mDualPixelBuffer);
        dualPixel.rewind();

        FileUtils.dumpImageIfEnabled(mDualPixelBuffer, "in_SelfieCorrection_dualPixel_", dualPixel.getImageInfo());

        // Without HDR_CROP_REGION the whole picture is used; a 4000x3000 capture gives the
        // rectangle 0,0,4000,3000.
        Rect hdrCropRegion =  Optional.ofNullable((Rect) inExtraBundle.get(ExtraBundle.HDR_CROP_REGION)).orElse(new Rect(0, 0, mPictureSize.getWidth(), mPictureSize.getHeight()));
        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processSelfieCorrectionWithDualPixel - size : " + dualPixelSize + ", hdrCropRegion : " + hdrCropRegion);
        SelfieCorrectionInterface.set2PDImageInfo(dualPixelSize.getWidth(), dualPixelSize.getHeight(), hdrCropRegion);
        SelfieCorrectionInterface.setBufferInfo(mBuffer, mOutBuffer, mDualPixelBuffer, mOutDualPixelBuffer);
        SelfieCorrectionInterface.process();

        FileUtils.dumpImageIfEnabled(mOutDualPixelBuffer, "out_SelfieCorrection_dualPixel_", dualPixel.getImageInfo());

        dst.put(mOutBuffer);
        dst.rewind();
        dualPixel.put(mOutDualPixelBuffer);
        dualPixel.rewind();
    }

    private static void setFaceInfo(CaptureMetadata metadata) {
        Face[] faces = SemCaptureResult.get(metadata, CaptureResult.STATISTICS_FACES);
        // Passes a count of 0 when the metadata has no faces.
        SelfieCorrectionInterface.setFaceInfo(faces, faces != null ? faces.length : 0, 60);
    }

    /**
     * Reads per-capture values from the metadata, defaulting missing entries to zoom 1.0 and
     * orientation, flip mode and shooting mode 0. It passes them to the library with mPictureSize
     * and the stride. The sensor stream type is looked up only when sensor crop is supported;
     * otherwise null is passed to getSensorInfoActiveArraySize.
     */
    private void setImageInfo(CaptureMetadata metadata, StrideInfo strideInfo) {
        Integer sensorStreamType = null;
        if(mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(metadata, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        String cameraId = SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        float fov = mCamCapability.getSamsungLensInfoFoV(cameraId);
        float zoomRatio = Optional.ofNullable((Float) SemCaptureResult.get(metadata, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(1.0f);
        int deviceOrientation = Optional.ofNullable(SemCaptureResult.<Integer>get(metadata, CaptureResult.JPEG_ORIENTATION)).orElse(0);
        int flipMode = Optional.ofNullable((Integer) SemCaptureResult.get(metadata, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
        int shootingMode = Optional.ofNullable((Integer) SemCaptureResult.get(metadata, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        SelfieCorrectionInterface.setShootingMode(shootingMode);

        CLog.i(SEC_SELFIE_CORRECTION_TAG, "setImageInfo: cameraId " + cameraId
                + ", fov : " + fov
                + ", zoomRatio : " + zoomRatio
                + ", deviceOrientation : " + deviceOrientation
                + ", flipMode : " + flipMode
                + ", shootingMode : " + shootingMode);

        Rect activeArraySizeRect = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
        // The vendor crop region comes first; the standard SCALER_CROP_REGION is used only when
        // the vendor key is missing.
        Rect cropRegionRect = Optional.ofNullable((Rect) SemCaptureResult.get(metadata, SemCaptureResult.SCALER_CROP_REGION)).orElse(
                SemCaptureResult.get(metadata, CaptureResult.SCALER_CROP_REGION));
        SelfieCorrectionInterface.setImageInfo(
                mPictureSize.getWidth(), mPictureSize.getHeight(),
                strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                activeArraySizeRect.width(), activeArraySizeRect.height(),
                Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType)),
                cropRegionRect, mCamCapability.getSamsungRearDualPortraitSecondDualCalibration(),
                (int) fov, zoomRatio, deviceOrientation, flipMode);
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        if (mInit) {
            SelfieCorrectionInterface.release();
            mInit = false;
        }
        mBuffer = null;
        mOutBuffer = null;
        mDualPixelBuffer = null;
        mOutDualPixelBuffer = null;
        mPictureSize = null;
    }

    @Override
    public void onInitialized(@NonNull Map<NativeNode.Command<?>, Object[]> commandsMap) {
        super.onInitialized(commandsMap);
    }

    @Nullable
    @Override
    public synchronized ImageBuffer processPictureYuv(@NonNull ImageBuffer srcImageBuffer,
            @NonNull ExtraBundle inExtraBundle) {
        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPictureYuv E");

        ImageInfo srcImageInfo = srcImageBuffer.getImageInfo();
        Size pictureSize = Objects.requireNonNull(srcImageInfo.getSize());
        CaptureMetadata metadata = srcImageInfo.getCaptureMetadata();
        initSelfieCorrection(srcImageBuffer, pictureSize);
        setImageInfo(metadata, srcImageInfo.getStrideInfo());
        setFaceInfo(metadata);

        ImageBuffer dualPixelBuffer = inExtraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_DUAL_PIXEL);
        if (dualPixelBuffer != null && dualPixelBuffer.getImageInfo().getSize() != null) {
            processSelfieCorrectionWithDualPixel(srcImageBuffer, dualPixelBuffer, inExtraBundle);
        } else {
            processSelfieCorrection(srcImageBuffer);
        }

        // mark selfie correction (bit 8) as processed
        inExtraBundle.put(ExtraBundle.INFO_PROCESSED_OPTION,
                Optional.ofNullable((Integer) inExtraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0) | 8);

        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPictureYuv X");
        return srcImageBuffer;
    }

    /**
     * The new capability takes effect at the next setImageInfo.
     */
    public void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }
}
