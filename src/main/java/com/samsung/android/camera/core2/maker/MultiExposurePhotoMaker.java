/*
 * Handles still capture for a multi-exposure shooting mode. It sets up a YUV uncompressed stream
 * and an optional RAW stream, and passes camera-device picture and burst events on to a
 * MultiExposurePictureCallback. For stream setup, prepareRawPicCbConfig either picks a Bayer RAW
 * size itself or hands off to setRawPicCbConfig, which picks a pro-RAW stream by sensor pixel
 * mode. createFirstPicCbConfig then reads the fields those methods leave behind. The callbacks
 * built in the constructor and the lifecycle methods share mPictureProcessLock, so initialize and
 * release wait for any picture still being handled. No compressed first picture stream is
 * requested.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A Photo Maker class responsible for multi exposure mode
 */
class MultiExposurePhotoMaker extends PhotoMakerBase {
    /**
     * Tag used by every log line and every CallbackHelper call in this maker, and returned by
     * getMakerTag.
     */
    private static final CLog.Tag MULTI_EXPOSURE_PHOTO_TAG = new CLog.Tag(MultiExposurePhotoMaker.class.getSimpleName());

    /**
     * Receiver of every multi-exposure event forwarded from the camera callbacks; it is passed to
     * CallbackHelper on each forward.
     */
    private MultiExposurePictureCallback mMultiExposurePictureCallback;

    /**
     * True when the stream config was declared for exactly the given pixel mode; setRawPicCbConfig
     * uses it as a filter, and the first match wins.
     */
    private static boolean matchesSensorPixelMode(
            SensorPixelMode sensorPixelMode, CamCapabilityContainer.SecStreamConfig secStreamConfig
    ) {
        return secStreamConfig.getSensorPixelMode() == sensorPixelMode;
    }

    /**
     * Pairs a size with the capability's camera id, as used on the Bayer RAW path in
     * prepareRawPicCbConfig.
     */
    private static PicCbImgSizeConfig createPicCbImgSizeConfig(CamCapability camCapability, Size size) {
        return new PicCbImgSizeConfig(size, camCapability.getCameraId());
    }

    /**
     * Copies the chosen pro-RAW stream's format and size into the RAW fields. The camera id comes
     * from the stream config's own device id as a decimal string (device id 2 gives "2"), not from
     * the capability.
     */
    private void applyRawPicCbConfig(CamCapabilityContainer.SecStreamConfig rawConfig) {
        mFirstRawPicCbImageFormat = rawConfig.getFormat();
        String cameraId = Integer.toString(rawConfig.getDeviceId());
        mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(rawConfig.getSize(), cameraId);
    }

    /**
     * Create a new instance.
     *
     * @param makerType       The class of the maker.
     * @param context         The context
     * @param defaultCallback The handler passed to the base maker
     */
    public MultiExposurePhotoMaker(Class<?> makerType, Context context,
            Handler defaultCallback) {
        super(makerType, context, defaultCallback);
        // The uncompressed first picture stream is fixed at YUV_420_888; createFirstPicCbConfig
        // pairs it with the compressed picture size.
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        // Single-shot device events: capture-available and shutter are forwarded as they arrive,
        // errors carry the device failure reason, and sequence completion is only logged.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int arrayIndex, Long timestamp) {
                sendCaptureAvailable(arrayIndex, timestamp);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long lastFrameNumber) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, lastFrameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);

                // Goes on only while picture processing is enabled; otherwise the client gets an
                // error with reason 0. The lock is not held in that case, which is why this early
                // return sits outside the try and its finally.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG,
                            mMultiExposurePictureCallback, 0, mCamDevice);
                    return;
                }

                // YUV and RAW frames pass through and any other format is logged as unsupported.
                // The finally releases the lock on every path, including an exception from
                // getImageInfo.
                try {
                    ImageInfo imgInfo = pictureData.getImageInfo();
                    switch (imgInfo.getFormat()) {
                        case YUV_420_888:
                        case RAW_SENSOR:
                            break;
                        default:
                            CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imgInfo.getFormat());
                            break;
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onShutter(int arrayIndex, Long timestamp) {
                CallbackHelper.MultiExposurePictureCallbackHelper.onShutter(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, arrayIndex, timestamp, mCamDevice);
            }
        };

        // Burst events map onto the multi-exposure lifecycle: an applied request reports the burst
        // as started and a removed request reports it completed, both by sequence id. Burst errors
        // are reported with reason 0, not the failure's own reason.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                CallbackHelper.MultiExposurePictureCallbackHelper.onMultiExposureBurstPictureStarted(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, sequenceId, mCamDevice);
            }

            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d", captureFailure.getSequenceId());

                CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, 0, mCamDevice);
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);

                CallbackHelper.MultiExposurePictureCallbackHelper.onMultiExposureBurstPictureCompleted(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, sequenceId, mCamDevice);
            }
        };
    }

    /**
     * Methods for Maker
     */

    @Override
    public CLog.Tag getMakerTag() {
        return MULTI_EXPOSURE_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode value; unlike MultiViewVideoMaker, it does not depend on device
        // usage.
        return 42;
    }


    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The uncompressed stream takes its size from mFirstCompPicCbImgSizeConfig, so that field
        // must be set before this call. The RAW size becomes null when no RAW config was chosen,
        // for example after setRawPicCbConfig found no matching stream.
        return new SessionConfig.PicCbConfigCollector(
                null /** no first comp pic cb in this maker */,
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        Optional.ofNullable(mFirstRawPicCbImgSizeConfig)
                                .map(PicCbImgSizeConfig::getSize).orElse(null), mFirstRawPicCbOption)
        );
    }

    /**
     * Methods for lifecycle
     */
    @Override
    public void initializeMaker(CamCapability camCapability) {
        // Base initialization runs first. The lock is then taken and dropped at once, so this
        // returns only after any picture handler holding the lock has finished.
        super.initializeMaker(camCapability);

        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "initializeMaker E");

        mPictureProcessLock.lock();
        mPictureProcessLock.unlock();

        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "releaseMaker");
        // Waiting on the lock before the base release keeps base state in place until an in-flight
        // onPictureTaken ends.
        mPictureProcessLock.lock();
        mPictureProcessLock.unlock();
        super.releaseMaker(camCapability);
    }

    /**
     * Forwards the received index as the sequence id; it is called from the device's
     * onCaptureAvailable.
     */
    @Override
    public void sendCaptureAvailable(int sequenceId, Long timestamp) {
        CallbackHelper.MultiExposurePictureCallbackHelper.onCaptureAvailable(MULTI_EXPOSURE_PHOTO_TAG,
                mMultiExposurePictureCallback, sequenceId, timestamp, mCamDevice);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built on the first call from the base map plus the blend-mode key, then cached in the
        // field and returned unchanged on later calls.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            AppUtils.putMaker(1, mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap(),
                    MakerPrivateKey.MULTI_EXPOSURE_BLEND_MODE);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // Pro-RAW stream configs take precedence; the Bayer path below runs only when the
        // capability lists none.
        List<CamCapabilityContainer.SecStreamConfig> proRawConfigs =
                camCapability.getSamsungScalerAvailableProRawStreamConfigs();
        if (proRawConfigs.isEmpty()) {
            Size bayerRawSize;
            // With the max-RAW-only feature, the first listed RAW size is used, so that list must
            // not be empty. Otherwise the RAW size is the largest JPEG size for the current stream
            // type that fits the first picture size's ratio.
            if (camCapability.getSamsungFeatureMaxRawSizeOnly()) {
                bayerRawSize = camCapability.getRawPictureSizes().get(0);
            } else {
                bayerRawSize = CalculationUtils.getMaximumSizeInRatio(
                        deviceConfiguration.getFirstPicCbImgSizeConfig().getSize(),
                        camCapability.getSamsungScalerAvailableJpegPictureSizes(
                                deviceConfiguration.getParameters().getStreamType().getValue()
                        )
                );
            }
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null size leaves the RAW config null, and createFirstPicCbConfig then passes a
            // null RAW size.
            mFirstRawPicCbImgSizeConfig =
                    Optional.ofNullable(bayerRawSize)
                            .map(size -> createPicCbImgSizeConfig(camCapability, size))
                            .orElse(null);
            return;
        }
        setRawPicCbConfig(camCapability, proRawConfigs);
    }

    @Override
    public void setRawPicCbConfig(CamCapability camCapability,
            List<CamCapabilityContainer.SecStreamConfig> rawPicConfigs) {
        // Clearing first means that if no stream matches below, no RAW stream is configured,
        // rather than a stale one from an earlier call.
        mFirstRawPicCbImageFormat = 0;
        mFirstRawPicCbImgSizeConfig = null;

        Size firstCompPicSize = mFirstCompPicCbImgSizeConfig.getSize();
        // Widths of 5472 or more select maximum-resolution streams: a 6000-wide picture picks
        // MODE_MAXIMUM_RESOLUTION and a 4000-wide picture picks MODE_DEFAULT. This depends on
        // mFirstCompPicCbImgSizeConfig being set.
        SensorPixelMode sensorPixelMode = firstCompPicSize.getWidth() >= 5472
                ? SensorPixelMode.MODE_MAXIMUM_RESOLUTION
                : SensorPixelMode.MODE_DEFAULT;

        // Only the first config in list order with that mode is applied; later matches are
        // ignored.
        rawPicConfigs.stream()
                .filter(rawConfig -> matchesSensorPixelMode(sensorPixelMode, rawConfig))
                .findFirst()
                .ifPresent(rawConfig -> applyRawPicCbConfig(rawConfig));
    }
}
