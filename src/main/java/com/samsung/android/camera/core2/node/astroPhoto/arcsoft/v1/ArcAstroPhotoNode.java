/*
 * Drives a native multi-frame astrophotography engine through numbered NativeNode commands and two
 * native callbacks. Before capture, getEVList pushes exposure time, ISO, brightness and camera
 * type from the latest repeating CaptureResult, then asks the native side for an EV list for the
 * requested duration. Each raw picture enters through processPictureRaw. The first frame of a
 * burst also sets linear compression mode, manual EV compensation and capture preparation, and
 * every frame is handed to the native side with its own capture info and reported as progress.
 * When the maximum input count is reached, makeAstroPhoto has the native side process the burst.
 * It wraps the result and any raw frame or DNG metadata posted by the callbacks, and sets them on
 * the picture output port. Failures are reported through NodeCallback.onError with the latest
 * bundle.
 */
package com.samsung.android.camera.core2.node.astroPhoto.arcsoft.v1;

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
import com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcAstroPhotoNode extends AstroPhotoNodeBase {
    private static final CLog.Tag ARC_ASTRO_PHOTO_V1_TAG = new CLog.Tag("v1/" + ArcAstroPhotoNode.class.getSimpleName());

    // define the native commands
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(100, Size.class, ExtraCaptureInfo.class) {};

    /**
     * Returns an Integer status, and setInputData's caller treats only the value 1 as success.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA_RAW =
            new NativeNode.Command<Integer>(101, BufferInfo.class, ExtraCaptureInfo.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE =
            new NativeNode.Command<Void>(102, Integer.class) {};

    /**
     * Takes no arguments and returns the processed image; makeAstroPhoto treats a null result as
     * failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_ASTRO_PHOTO =
            new NativeNode.Command<DirectBuffer>(103) {};

    /**
     * The long array this command returns is handed unchanged to getEVList callers.
     */
    private static final NativeNode.Command<long[]> NATIVE_COMMAND_GET_EV_LIST =
            new NativeNode.Command<long[]>(104, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ISO =
            new NativeNode.Command<Void>(105, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXPOSURE_TIME =
            new NativeNode.Command<Void>(106, Long.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BRIGHTNESS =
            new NativeNode.Command<Void>(107, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_TYPE =
            new NativeNode.Command<Void>(108, Integer.class) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MANUAL_EV_COMP =
            new NativeNode.Command<Void>(109, Float.class) {};

    /**
     * Keys into mNativeCallbacks; the matching handlers are registered in the constructor.
     */
    private static final int NATIVE_CALLBACK_OUTPUT_RAW_FRAME = 1;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 2;

    /** Default value of SENSOR_SENSITIVITY */
    private static final int DEFAULT_SENSOR_SENSITIVITY = 99;

    /**
     * Set for every input picture. It supplies the raw size and stride for the native calls and is
     * the template for both output ImageInfos. It stays null until the first picture arrives,
     * which makeAstroPhoto checks.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * Written by setLatestRepeatingCaptureResult and read only by getEVList.
     */
    private CaptureResult mLatestCaptureResult;
    private CamCapability mCamCapability;
    /**
     * Only set when null, so it holds the size of the first frame after it was last cleared.
     * makeAstroPhoto clears it, so the next burst records its own size.
     */
    private Size mOutputPictureSize = null;
    /**
     * Only the raw frame native callback assigns this; makeAstroPhoto reads it but does not reset
     * it.
     */
    private DirectBuffer mOutputRawFrame = null;
    private byte[] mDngExtraMetadata = null;
    /**
     * Bundle of the most recent picture; the builders, error callbacks and output port all use it.
     */
    private ExtraBundle mLastBundle;
    private final NodeCallback mNodeCallback;

    public ArcAstroPhotoNode(MultiFrameInitParam initParam, NodeCallback callback) {
        super(4800100, ARC_ASTRO_PHOTO_V1_TAG, true);

        // Stores the buffer reference as posted, or null when the native side posts none.
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_RAW_FRAME,
                new NativeNode.NativeCallback<DirectBuffer, Void , Void>() {
                    @Override
                    public void onPostEventFromNative(DirectBuffer outputRawFrame, Void x, Void y) {
                        if (outputRawFrame != null) {
                            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "AstroPhotoOutputRawFrameNativeCallback: outputRawFrame size=" + outputRawFrame.capacity());
                            mOutputRawFrame = outputRawFrame;
                        } else {
                            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "AstroPhotoOutputRawFrameNativeCallback: outputRawFrame is null.");
                            mOutputRawFrame = null;
                        }
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_DNG_EXTRA_METADATA,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] dngExtraMetadata, Void x, Void y) {
                        if (dngExtraMetadata != null) {
                            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "AstroPhotoDngExtraMetadataNativeCallback: dngExtraMetadata size=" + dngExtraMetadata.length);
                            // Copies into a new array, so later changes to the array passed in do
                            // not alter the stored metadata.
                            mDngExtraMetadata = new byte[dngExtraMetadata.length];
                            System.arraycopy(dngExtraMetadata, 0, mDngExtraMetadata, 0, dngExtraMetadata.length);
                        } else {
                            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "AstroPhotoDngExtraMetadataNativeCallback: dngExtraMetadata is null.");
                            mDngExtraMetadata = null;
                        }
                    }
                });

        ConditionChecker.checkNotNull(callback, "callback");

        mCamCapability = initParam.getCamCapability();
        mNodeCallback = callback;
    }

    /**
     * Builds the per-frame info sent with each input frame from the frame's metadata and
     * mLastBundle. mLastBundle must therefore already hold the current frame's bundle, which
     * processPictureInternal sets before calling this.
     */
    private ExtraCaptureInfo buildExtraCaptureInfo(CaptureMetadata metadata) {
        return new ExtraCaptureInfo.Builder(ARC_ASTRO_PHOTO_V1_TAG, metadata, mLastBundle)
                .setSensitivity()
                .setColorCorrectionGains()
                .setBlackLevel()
                .setDrcRatio()
                .setCaptureTotalGain()
                .setCaptureEv()
                .setJpegOrientation()
                .setRawSensorInfo()
                .setExposureTime()
                .setCropRegion()
                .setColorFilterArrangement()
                .build();
    }

    /**
     * Requires mLastPictureImageInfo to be set, because the raw size and stride are read from it.
     */
    private void prepareCapture(CaptureMetadata metadata) {
        Size rawSize = mLastPictureImageInfo.getSize();
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_ASTRO_PHOTO_V1_TAG, metadata, mLastBundle)
                .setCameraType()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setColorFilterArrangement()
                .build();
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, rawSize, extraCaptureInfo);
    }

    /**
     * Runs once per burst, on the frame where the count is 1. All three native setup calls happen
     * before that frame's SET_INPUT_DATA_RAW.
     */
    private void processFirstPicture(CaptureMetadata metadata) {
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG,"processFirstPicture");
        setLinearCompressionMode();
        setManualEvComp();
        prepareCapture(metadata);
    }

    private void processPictureInternal(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        ImageInfo inputImageInfo = imageBuffer.getImageInfo();
        // Both fields are stored first because prepareCapture, setInputData and the option setters
        // read them instead of taking parameters.
        mLastPictureImageInfo = inputImageInfo;
        mLastBundle = extraBundle;

        CaptureMetadata metadata = mLastPictureImageInfo.getCaptureMetadata();
        Objects.requireNonNull(metadata);

        try {
            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw: Current Count=%d, ImageInfo=%s", getCurrentCount(), mLastPictureImageInfo.toSimpleString());

            // Counting restarts after resetCurrentInputCount in makeAstroPhoto, reconfigure or
            // onInitialized, so the next frame is treated as first again.
            if (getCurrentCount() == 1) {   // first input picture
                processFirstPicture(metadata);
            }

            // A failed frame is reported, but processing continues, so progress is still sent for
            // it.
            if (setInputData(imageBuffer, metadata) != 1) {
                CLog.e(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw X: failed to set input data");
                mNodeCallback.onError(mLastBundle);
            }

            // Integer division: for example, a count of 3 with a maximum of 8 gives 300 / 8 = 37.
            // A result of 0 is not reported.
            int progress = getCurrentCount() * 100 / getMaxInputCount();
            if (progress > 0)
                mNodeCallback.onProgress(extraBundle, progress);
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw X: fail - " + e);
            mNodeCallback.onError(mLastBundle);
        }
    }

    private int setInputData(ImageBuffer imageBuffer, CaptureMetadata metadata) {
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, mLastPictureImageInfo.getSize(), mLastPictureImageInfo.getStrideInfo());
        if (mOutputPictureSize == null) {
            mOutputPictureSize = mLastPictureImageInfo.getSize();
        }
        // Returns the native status unchanged, so the caller decides what counts as success.
        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA_RAW, bufferInfo, buildExtraCaptureInfo(metadata));
    }

    private void setLinearCompressionMode() {
        // When the bundle has no linear compression entry, DEFAULT is sent.
        PrivateMetadata.DngLinearCompressionMode linearCompressionMode =
                Optional.ofNullable((PrivateMetadata.DngLinearCompressionMode)mLastBundle.get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE))
                        .orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "setLinearCompressionMode: linearCompressionMode = " + linearCompressionMode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());
    }

    private void setManualEvComp() {
        // When the bundle carries no EV compensation, 0f is sent.
        float manualEvCompValue =
                Optional.ofNullable((Float)mLastBundle.get(ExtraBundle.INFO_EV_COMP)).orElse(0f);
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "setEvComp: manualEvComp = " + manualEvCompValue);
        nativeCall(NATIVE_COMMAND_SET_MANUAL_EV_COMP, manualEvCompValue);
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult result) {
        mLatestCaptureResult = result;
    }

    @Override
    public long[] getEVList(int astroCaptureDuration) {
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "getEVList- astroCaptureDuration: " + astroCaptureDuration);

        // Missing values fall back to an exposure time of 0, ISO DEFAULT_SENSOR_SENSITIVITY,
        // brightness 0 and camera type 0.
        Long exposureTime = Optional.ofNullable(SemCaptureResult.get(mLatestCaptureResult, CaptureResult.SENSOR_EXPOSURE_TIME))
                .orElse(0L);
        Integer iso = Optional.ofNullable(SemCaptureResult.get(mLatestCaptureResult, CaptureResult.SENSOR_SENSITIVITY))
                .orElse(DEFAULT_SENSOR_SENSITIVITY);
        Integer brightnessValue = Optional.ofNullable(
                SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        Integer cameraType = Optional.ofNullable(
                SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(0);

        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "getEVList- exposureTime: " + exposureTime + ", iso: " + iso +
                ", brightnessValue: " + brightnessValue + ", cameraType: " + cameraType);

        // The four setters run before GET_EV_LIST so the list is computed from these values.
        nativeCall(NATIVE_COMMAND_SET_EXPOSURE_TIME, exposureTime);
        nativeCall(NATIVE_COMMAND_SET_ISO, iso);
        nativeCall(NATIVE_COMMAND_SET_BRIGHTNESS, brightnessValue);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_TYPE, cameraType);
        return nativeCall(NATIVE_COMMAND_GET_EV_LIST, astroCaptureDuration);
    }

    @Override
    public ImageBuffer makeAstroPhoto() {
        // The count is reset before processing, so the next frame starts a new burst even when
        // this call fails.
        resetCurrentInputCount();
        DirectBuffer result = nativeCall(NATIVE_COMMAND_PROCESS_ASTRO_PHOTO);

        // Clearing the size here lets the next burst record a fresh size from its first frame.
        if (result == null || mOutputPictureSize == null) {
            CLog.e(ARC_ASTRO_PHOTO_V1_TAG, "makeAstroPhoto: failed to make AstroPhoto");
            mOutputPictureSize = null;
            mNodeCallback.onError(mLastBundle);
            return null;
        }

        if (mLastPictureImageInfo == null) {
            CLog.e(ARC_ASTRO_PHOTO_V1_TAG, "makeAstroPhoto: failed because picture image info is null.");
            mNodeCallback.onError(mLastBundle);
            return null;
        }

        // The final image reuses the last input's ImageInfo, with size, format and stride all
        // taken from mOutputPictureSize.
        ImageBuffer imageBuffer = ImageBuffer.wrap(result, ImageInfo.createAfterCopy(mLastPictureImageInfo, imageInfo -> {
            imageInfo.setSize(mOutputPictureSize);
            imageInfo.setFormat(35);
            imageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
        }));

        // A separate ImageInfo with its own format describes the processed raw frame.
        ImageInfo imgInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, imageInfo -> {
            imageInfo.setSize(mOutputPictureSize);
            imageInfo.setFormat(41);
            imageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
        });

        // Both ImageInfos are built before this point, so clearing the size does not affect them.
        mOutputPictureSize = null;

        if (mOutputRawFrame != null) {
            // Rewinding resets the buffer position to 0, so readers of the wrapped raw frame start
            // at the beginning.
            mOutputRawFrame.rewind();
        }

        Optional.ofNullable(mOutputRawFrame).ifPresent(rawFrame -> {
            mLastBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME, ImageBuffer.wrap(rawFrame, imgInfo));
        });

        Optional.ofNullable(mDngExtraMetadata).ifPresent(rawData -> {
            mLastBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, rawData);
        });

        // The result leaves through the output port, not the return value; every path here returns
        // null.
        Node.set(OUTPUTPORT_PICTURE, imageBuffer, mLastBundle);

        return null;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> commandParams) {
        // The count is reset before the base initialization runs, so the first picture afterwards
        // runs the setup path.
        resetCurrentInputCount();
        super.onInitialized(commandParams);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw E: currentCount = " + getCurrentCount());
        processPictureInternal(imageBuffer, extraBundle);

        ImageBuffer outImageBuffer = null;
        // Only the frame that reaches the maximum count triggers processing; since makeAstroPhoto
        // returns null, this method returns null in both branches.
        if (isMaxInputCount()) {
            outImageBuffer = makeAstroPhoto();
            CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw X");
            return outImageBuffer;
        }
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "processPictureRaw X");
        return null;
    }

    @Override
    public void reconfigure(MultiFrameInitParam param) {
        CLog.i(ARC_ASTRO_PHOTO_V1_TAG, "reconfigure - %s", param);
        mCamCapability = param.getCamCapability();
        // Resetting the count makes the next picture run the first-frame setup under the new
        // parameters.
        resetCurrentInputCount();
    }
}
