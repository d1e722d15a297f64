/*
 * Builds and drives the software ND filter photo pipeline. RAW_SENSOR frames delivered by
 * SwNdFilterMultiPictureCallback enter a SwNdFilterNodeBase, whose output feeds an
 * ImageCodecNodeBase, then a DngManageNode, whose output reaches mDngPackingCallback. That
 * callback hands each result to the app's SwNdFilterPictureCallback as a processed picture, a raw
 * picture or both, chosen by the save option. Node creation and release both hold
 * mPictureProcessLock, the lock the multi-picture callback takes around each picture, so feeding a
 * picture and tearing down nodes do not overlap. The maker also configures one raw
 * picture-callback stream and forwards preview results to the filter node.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * This class controls the SwNdFilter image capture of APP
 */
public class SwNdFilterPhotoMaker extends PhotoMakerBase {
    /**
     * Shared with SwNdFilterMultiPictureCallback through the static getter so both classes log
     * under one tag.
     */
    private static final CLog.Tag SW_ND_FILTER_PHOTO_TAG = new CLog.Tag(SwNdFilterPhotoMaker.class.getSimpleName());

    private ImageCodecNodeBase mImageCodecNode;

    private SwNdFilterNodeBase mSwNdFilterNode;

    private DngManageNode mDngManageNode;

    /**
     * Save option: 2 delivers only the raw picture, 3 delivers the processed picture and then the
     * DNG, any other value delivers only the processed picture.
     */
    private Integer mProExpertSaveOption = 3;

    /**
     * Set through the DNG_LINEAR_COMPRESSION_MODE private-key setter.
     */
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode = PrivateMetadata.DngLinearCompressionMode.DEFAULT;

    private SwNdFilterPictureCallback mSwNdFilterPictureCallback;

    /**
     * Sent alongside each RAW picture into the filter node; set back to null once a packed result
     * has been delivered and on release.
     */
    private ExtraBundle mNdCaptureBundle;

    public SwNdFilterPhotoMaker(Class<?> clazz, Context context, Handler cameraHandler) {
        super(clazz, context, cameraHandler);
        // The preview callback stream is requested as YUV_420_888.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        // Installing the callback here routes device picture events back into this maker from
        // construction on.
        mCamDeviceMultiPictureCallback = new SwNdFilterMultiPictureCallback(this);
    }

    /**
     * These static accessors let the package-level callback read private state; each returns the
     * current value, which may be null before initialization or after release.
     */
    public static ExtraBundle getNdCaptureBundle(SwNdFilterPhotoMaker maker) {
        return maker.mNdCaptureBundle;
    }

    public static SwNdFilterNodeBase getSwNdFilterNode(SwNdFilterPhotoMaker maker) {
        return maker.mSwNdFilterNode;
    }

    public static SwNdFilterPictureCallback getSwNdFilterPictureCallback(SwNdFilterPhotoMaker maker) {
        return maker.mSwNdFilterPictureCallback;
    }

    public static CLog.Tag getSwNdFilterPhotoTag() {
        return SW_ND_FILTER_PHOTO_TAG;
    }

    /**
     * Filter-node errors go to the generic picture callback with reason 0, while progress goes to
     * the SwNdFilter callback with the ratio unchanged.
     */
    private final SwNdFilterNodeBase.NodeCallback mSwNdFilterNodeBaseCallback = new SwNdFilterNodeBase.NodeCallback() {

        @Override
        public void onError(ExtraBundle extra) {
            CallbackHelper.PictureCallbackHelper.onError(SW_ND_FILTER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(ExtraBundle extra, int ratio) {
            CallbackHelper.SwNdFilterPictureCallbackHelper.onProgress(SW_ND_FILTER_PHOTO_TAG, mSwNdFilterPictureCallback, ratio,
                    mCamDevice);
        }
    };

    /**
     * The DNG node's only callback signals a failure, reported as picture error reason 0.
     */
    private final DngManageNode.NodeCallback mDngNodeCallback =
            () -> CallbackHelper.PictureCallbackHelper.onError(SW_ND_FILTER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);

    private final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {

        @Override
        public void onError(int reason) {
            CallbackHelper.PictureCallbackHelper.onError(SW_ND_FILTER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int ratio) {
            // Codec progress is mapped into the last tenth of overall progress with integer
            // division: ratio 0 gives 90, 55 gives 95, 100 gives 100.
            CallbackHelper.PictureCallbackHelper.onProgress(SW_ND_FILTER_PHOTO_TAG, mPictureCallback, 90 + (ratio / 10), mCamDevice);
        }

        @Override
        public void onThumbnail(ImageBuffer imageBuffer) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(SW_ND_FILTER_PHOTO_TAG, mThumbnailCallback, imageBuffer, mCamDevice);
        }
    };

    private final Node.OutputPort.PortDataCallback<ImageBuffer> mDngPackingCallback = new Node.OutputPort.PortDataCallback<ImageBuffer>() {

        @Override
        public void onDataReceived(ImageBuffer dataBuffer, ExtraBundle extra) {
            CLog.i(SW_ND_FILTER_PHOTO_TAG, "onDataReceived : mDngPackingCallback %s", dataBuffer);

            // With no client callback the result is dropped and mNdCaptureBundle is left set.
            if (mSwNdFilterPictureCallback == null) {
                CLog.e(SW_ND_FILTER_PHOTO_TAG, "onDataReceived - SwNdFilterPictureCallback is null");
                return;
            }

            ImageInfo info = dataBuffer.getImageInfo();

            // Size and capture metadata must both be present before capture-available is announced
            // from that metadata.
            ConditionChecker.checkNotNull(info.getSize(), "ImageInfo size is null");
            ConditionChecker.checkNotNull(info.getCaptureMetadata(), "ImageInfo CaptureMetadata is null");

            sendCaptureAvailable(dataBuffer.getImageInfo().getCaptureMetadata());

            // Example traces: option 2 sends only onRawPictureTaken with this buffer; option 3
            // sends onPictureTaken, then onRawPictureTaken with the DNG buffer taken from the
            // extra bundle; option 1 sends only onPictureTaken.
            if (mProExpertSaveOption.intValue() == 2) {
                CallbackHelper.SwNdFilterPictureCallbackHelper.onRawPictureTaken(SW_ND_FILTER_PHOTO_TAG, mSwNdFilterPictureCallback, dataBuffer, extra, mCamDevice);
            } else {
                CallbackHelper.SwNdFilterPictureCallbackHelper.onPictureTaken(SW_ND_FILTER_PHOTO_TAG, mSwNdFilterPictureCallback, dataBuffer, extra, mCamDevice);

                if (mProExpertSaveOption.intValue() == 3) {
                    ImageBuffer dngBuffer = extra.get(ExtraBundle.DNG_RESULT_DNG);
                    CallbackHelper.SwNdFilterPictureCallbackHelper.onRawPictureTaken(SW_ND_FILTER_PHOTO_TAG, mSwNdFilterPictureCallback, dngBuffer, extra, mCamDevice);
                }
            }

            // Clearing after each delivered result means the next capture starts without the
            // previous bundle.
            mNdCaptureBundle = null;
        }
    };

    @Override
    public int getMakerShootingMode() {
        return 41;
    }

    @Override
    public void initializeMaker(CamCapability cameraCharacteristics) {
        super.initializeMaker(cameraCharacteristics);
        CLog.i(SW_ND_FILTER_PHOTO_TAG, "initializeMaker E");

        // Holding the lock while nodes are created and wired keeps an arriving picture from being
        // attached to a half-built chain.
        mPictureProcessLock.lock();
        try {
            mSwNdFilterNode = NodeFactory.create(SwNdFilterNodeBase.class,
                    new MultiFrameNodeBase.MultiFrameInitParam(cameraCharacteristics), mSwNdFilterNodeBaseCallback);
            mSwNdFilterNode.initialize(true);

            mImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
            mImageCodecNode.initialize(true);

            mDngManageNode = new DngManageNode(mDngNodeCallback);
            mDngManageNode.initialize(true);

            // Wiring order fixes the data path: filter output to codec input, codec output to DNG
            // node input.
            Node.connectPort(mSwNdFilterNode.OUTPUTPORT_PICTURE, mImageCodecNode.INPUTPORT_PICTURE);
            Node.connectPort(mImageCodecNode.OUTPUTPORT_PICTURE, mDngManageNode.INPUTPORT_PICTURE);
            // The DNG node's output ends the chain at mDngPackingCallback rather than at another
            // node.
            Node.setOutputPortDataCallback(mDngManageNode.OUTPUTPORT_PICTURE, mDngPackingCallback);
        } finally {
            mPictureProcessLock.unlock();
        }

        CLog.i(SW_ND_FILTER_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability cameraCharacteristics) {
        CLog.i(SW_ND_FILTER_PHOTO_TAG, "releaseMaker");

        // Each node is released and nulled under the lock, so later picture and preview callbacks
        // see null and drop their data; the base release runs only after the lock is freed.
        mPictureProcessLock.lock();
        try {
            if (mSwNdFilterNode != null) {
                mSwNdFilterNode.release();
                mSwNdFilterNode = null;
            }

            if (mImageCodecNode != null) {
                mImageCodecNode.release();
                mImageCodecNode = null;
            }

            if (mDngManageNode != null) {
                mDngManageNode.release();
                mDngManageNode = null;
            }
            mNdCaptureBundle = null;
        } finally {
            mPictureProcessLock.unlock();
        }

        super.releaseMaker(cameraCharacteristics);
    }

    @Override
    public void onPreviewResult(CaptureResult result, CamCapability cameraCharacteristics) {
        // Preview results reach the filter node only while it exists and is activated; otherwise
        // they are ignored.
        Optional.ofNullable(mSwNdFilterNode)
                .filter(node -> node.isActivated())
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(result));
    }

    @Override
    public int getDsCondition(CaptureResult result) {
        return 14483456;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // The map is built lazily on the first call, extending the base map with two setters;
        // later calls return the same map.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE, this::setLinearCompressionMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION, this::setProExpertSaveOption);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    private void setLinearCompressionMode(Object value) {
        // A value of any other type fails the cast with ClassCastException.
        mLinearCompressionMode = (PrivateMetadata.DngLinearCompressionMode) value;
    }

    private void setProExpertSaveOption(Object value) {
        // The value must be an Integer; it is read through intValue when a packed result arrives.
        mProExpertSaveOption = (Integer) value;
    }

    /**
     * Adopts the chosen stream's format and size, converting its integer device id into the string
     * camera id PicCbImgSizeConfig takes.
     */
    private void applyRawStreamConfig(CamCapabilityContainer.SecStreamConfig config) {
        mFirstRawPicCbImageFormat = config.getFormat();
        String cameraId = Integer.toString(config.getDeviceId());
        mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(config.getSize(), cameraId);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // Only the raw slot is filled; its size is null when no raw size config was chosen.
        SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption);
        return new SessionConfig.PicCbConfigCollector(null, null, rawConfig);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // No second picture-callback stream is requested.
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // No third picture-callback stream is requested.
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        // No fourth picture-callback stream is requested.
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public void setRawPicCbConfig(CamCapability cameraCharacteristics,
            List<CamCapabilityContainer.SecStreamConfig> secStreamConfigList) {
        // Reset first so that, if no config matches, format 0 and a null size config remain. For
        // example, a compressed width of 5472 requires MODE_MAXIMUM_RESOLUTION, while 4000
        // requires MODE_DEFAULT.
        mFirstRawPicCbImageFormat = 0;
        mFirstRawPicCbImgSizeConfig = null;
        // Wide compressed pictures need the raw stream of the maximum resolution sensor mode
        SensorPixelMode requiredMode =
                mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= 5472 ? SensorPixelMode.MODE_MAXIMUM_RESOLUTION : SensorPixelMode.MODE_DEFAULT;

        // The first config in list order with the required sensor pixel mode wins; later matches
        // are ignored.
        secStreamConfigList.stream()
                .filter(config -> config.getSensorPixelMode() == requiredMode)
                .findFirst()
                .ifPresent(this::applyRawStreamConfig);
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability cameraCharacteristics, DeviceConfiguration config) {
        // Samsung pro-raw stream configs take precedence; other raw sizes are used only when that
        // list is empty.
        List<CamCapabilityContainer.SecStreamConfig> secStreamConfigList = cameraCharacteristics.getSamsungScalerAvailableProRawStreamConfigs();

        if (secStreamConfigList.isEmpty()) {
            Size rawSize;
            // With the max-raw-size-only feature, the first listed raw size is used; otherwise the
            // size comes from getMaximumSizeInRatio over the JPEG sizes for the stream type, given
            // the first picture-callback size.
            if (cameraCharacteristics.getSamsungFeatureMaxRawSizeOnly()) {
                rawSize = cameraCharacteristics.getRawPictureSizes().get(0);
            } else {
                Size firstPicCbImgSize = config.getFirstPicCbImgSizeConfig().getSize();
                rawSize = CalculationUtils.getMaximumSizeInRatio(firstPicCbImgSize,
                        cameraCharacteristics.getSamsungScalerAvailableJpegPictureSizes(config.getParameters().getStreamType().getValue()));
            }

            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null raw size leaves the size config null while the format is still RAW_SENSOR.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(rawSize)
                    .map(size -> new PicCbImgSizeConfig(size, cameraCharacteristics.getCameraId()))
                    .orElse(null);
        } else {
            setRawPicCbConfig(cameraCharacteristics, secStreamConfigList);
        }
    }

    @Override
    public void sendCaptureAvailable(int requestId, Long frameNumber) {
        // Capture-available goes to the SwNdFilter callback, not the generic picture callback.
        CallbackHelper.SwNdFilterPictureCallbackHelper.onCaptureAvailable(SW_ND_FILTER_PHOTO_TAG, mSwNdFilterPictureCallback, requestId, frameNumber, mCamDevice);
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SW_ND_FILTER_PHOTO_TAG;
    }
}
