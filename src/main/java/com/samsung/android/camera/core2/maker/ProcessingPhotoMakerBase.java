package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;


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

    public void sendPictureData(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle) {
        sendPictureTakenCallback(tag, pictureCallback, pictureData, extraBundle);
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
