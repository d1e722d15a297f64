package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.BasketCollector;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Base of the photo makers that process their pictures in the framework (image post processing):
 * it adds thumbnail and picture depth streams and the state of the picture sequence being
 * processed.
 */
public abstract class ProcessingPhotoMakerBase extends PhotoMakerBase {
    private final CLog.Tag PROCESSING_PHOTO_BASE_TAG = getMakerTag();

    /**
     * Guards mCurrentPictureSequenceId and mCurrentPictureProcessSequence, so a frame is matched
     * and processed against the same sequence.
     */
    protected final Object mCurrentPictureProcessLock = new Object();
    protected int mCurrentPictureSequenceId = -1;
    protected ProcessRequest.Sequence<ImageBuffer> mCurrentPictureProcessSequence;

    protected volatile boolean mIsIPPCapturing;
    protected boolean mNeedFusionHighRes;
    protected FrameRate mSubPreviewCbFrameRate = FrameRate.RATIO_MAX_PREVIEW_FPS;
    protected Size mThumbnailCbImageSize;
    protected int mPictureDepthCbImageFormat;
    protected Size mPictureDepthCbImageSize;
    protected Integer mPreviewExtraSurfaceOption = mExtraPreviewSurfaceOption;
    protected RawPictureCallback mRawPictureCallback;
    /**
     * Gives the watermark info of a picture when watermarking is enabled; without one the
     * watermark chain runs with no WATERMARK_INFO.
     */
    protected WatermarkGenerator mWatermarkGenerator;
    /**
     * The basket collector of each picture sequence (by sequence id) whose images are handed on
     * together.
     */
    protected final Map<Integer, BasketCollector> mBasketCollectorMap = new ConcurrentHashMap<>();

    public ProcessingPhotoMakerBase(Class<?> keyClass, Context context, Handler handler) {
        super(keyClass, context, handler);
        mCamDeviceThumbnailCallback = new ThumbnailDispatcher(this, 1);
    }

    /**
     * The general thumbnail handler: the thumbnail stream's image goes to the thumbnail callback.
     */
    static void handleThumbnailTaken(ProcessingPhotoMakerBase maker, ImageBuffer thumbnail, CamCapability camCapability) {
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(maker.PROCESSING_PHOTO_BASE_TAG, maker.mThumbnailCallback,
                thumbnail, maker.mCamDevice);
    }

    @Override
    public void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        super.prepareFirstPicCbConfig(camCapability, deviceConfig);
        mNeedFusionHighRes = deviceConfig.getExtraShotInfoNeedFusionHighres();
        prepareThumbnailCbConfig(camCapability, deviceConfig);
        prepareDepthCbConfig(camCapability);
    }

    /**
     * The thumbnail takes the smallest available thumbnail size in the ratio of the first
     * picture; a configuration that asks for no thumbnail stream leaves the size null.
     */
    public void prepareThumbnailCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        if (mThumbnailCbImageFormat == 0 || deviceConfig.getExtraShotInfoNeedNoThumbnailStream()
                || mFirstCompPicCbImgSizeConfig == null) {
            mThumbnailCbImageSize = null;
            return;
        }
        mThumbnailCbImageSize = CalculationUtils.getMinimumSizeInRatio(mFirstCompPicCbImgSizeConfig.getSize(),
                camCapability.getSamsungScalerAvailableThumbnailSizes());
    }

    /**
     * Makers with a picture depth stream choose its size here.
     */
    public void prepareDepthCbConfig(CamCapability camCapability) {
    }

    @Override
    public SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        if (mThumbnailCbImageFormat == 0 || mThumbnailCbImageSize == null) {
            return null;
        }
        return new SessionConfig.ImageCbConfig(mThumbnailCbImageFormat, mThumbnailCbImageSize, mThumbnailCbOption);
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        SessionConfig.ImageCbConfig previewDepthCbConfig = (mPreviewDepthCbImageFormat != 0 && mPreviewDepthCbImageSize != null)
                ? new SessionConfig.ImageCbConfig(mPreviewDepthCbImageFormat, mPreviewDepthCbImageSize, mPreviewDepthCbOption) : null;
        SessionConfig.ImageCbConfig pictureDepthCbConfig = (mPictureDepthCbImageFormat != 0 && mPictureDepthCbImageSize != null)
                ? new SessionConfig.ImageCbConfig(mPictureDepthCbImageFormat, mPictureDepthCbImageSize, mPictureDepthCbOption) : null;
        if (previewDepthCbConfig == null && pictureDepthCbConfig == null) {
            return null;
        }
        return new SessionConfig.DepthCbConfigCollector(previewDepthCbConfig, pictureDepthCbConfig);
    }

    /**
     * The surface the HAL renders the preview to; makers that need another orientation or format
     * make a private surface for it.
     */
    protected Surface createPrivatePreviewSurface(Surface previewSurface, CamCapability camCapability, int lensFacing) {
        return previewSurface;
    }

    /**
     * The distortion correction bits of the dynamic shot extra info. Both need the preview request
     * to ask for lens distortion correction and the device to configure that correction: the
     * ultra wide one below zoom ratio 1, the wide one from the zoom ratio the wide configuration
     * names.
     */
    protected int getDistortionDsExtraInfo(CamCapability camCapability) {
        String cameraId = camCapability.getCameraId();
        Integer correctionMode = SemCaptureRequest.get(mPreviewRequestBuilderMap, cameraId,
                SemCaptureRequest.CONTROL_LENS_DISTORTION_CORRECTION_MODE);
        Float zoomRatio = SemCaptureRequest.get(mPreviewRequestBuilderMap, cameraId, CaptureRequest.CONTROL_ZOOM_RATIO);
        if (correctionMode == null || correctionMode == 0 || zoomRatio == null) {
            return 0;
        }
        if (!NodeFeature.FEATURE_CONFIG_UW_DISTORTION_CORRECTION.isEmpty() && zoomRatio < 1.0f) {
            return DynamicShotExtraInfo.UW_DISTORTION.getId();
        }
        float wideZoomRatio = NodeFeature.getWideDistortionCorrectionZoomRatio();
        if (!NodeFeature.FEATURE_CONFIG_WIDE_DISTORTION_CORRECTION.isEmpty() && wideZoomRatio > 0.0f
                && zoomRatio >= wideZoomRatio) {
            return DynamicShotExtraInfo.WIDE_DISTORTION.getId();
        }
        return 0;
    }

    /**
     * Puts the image into the sequence's basket collector. Once the basket is full, its images go
     * to the picture processor in basket order and the collector is dropped. Returns false when
     * there is no collector or it does not wait for this image, so the caller handles the image
     * itself.
     */
    protected boolean processWithBasketCollector(BasketCollector basketCollector,
            ProcessRequest.Sequence<ImageBuffer> sequence, ImageBuffer image, CamCapability camCapability) {
        if (basketCollector == null || !basketCollector.collect(image)) {
            return false;
        }
        List<ImageBuffer> images = basketCollector.takeIfFull();
        if (images != null) {
            mBasketCollectorMap.remove(sequence.getId());
            for (ImageBuffer collectedImage : images) {
                Optional.ofNullable(sequence.nextRequest(ProcessRequest.Usage.RESOURCE_IMAGE, collectedImage, camCapability))
                        .ifPresent(request -> PictureProcessorManager.getInstance().process(request, mContext));
            }
        }
        return true;
    }

    public void sendPictureData(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle) {
        sendPictureTakenCallback(tag, pictureCallback, pictureData, extraBundle);
    }

    /**
     * Sends the picture an AGIF burst sequence produced, like any other taken picture.
     */
    public void sendAgifPictureTakenCallback(int sequenceId, ImageBuffer pictureData) {
        CLog.i(PROCESSING_PHOTO_BASE_TAG, "sendAgifPictureTakenCallback - sequenceId %d", sequenceId);
        sendPictureTakenCallback(PROCESSING_PHOTO_BASE_TAG, mPictureCallback, pictureData, new ExtraBundle());
    }

    /**
     * Sends the thumbnail embedded in an encoded (JPEG or HEIC) picture to the thumbnail callback.
     */
    public void sendThumbnailFromEncodedImage(ImageBuffer encodedImage) {
        ImageUtils.SimpleImage thumbnail;
        switch (encodedImage.getImageInfo().getFormat()) {
            case HEIC:
                thumbnail = ImageUtils.extractThumbnailFromHeic(encodedImage);
                break;
            default:
                thumbnail = ImageUtils.extractThumbnailFromJpeg(encodedImage);
                break;
        }
        encodedImage.rewind();
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PROCESSING_PHOTO_BASE_TAG, mThumbnailCallback,
                thumbnail.getBuffer(), thumbnail.getFormat(), thumbnail.getSize(), mCamDevice);
    }
}
