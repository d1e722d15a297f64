/*
 * Builds a three-stage pipeline for a multi-frame astro capture and configures the raw picture
 * stream it needs. Raw frames from the camera device's multi-picture callback go to the astro
 * photo node. Its output goes to the image codec node, then to the DNG manage node, and the final
 * buffer reaches the client's astro picture callback through the DNG packing callback.
 * initializeMaker creates and connects the nodes, and releaseMaker tears them down, both while
 * holding mPictureProcessLock; frames are fed only while that lock is held. Per-capture settings
 * arrive as setters in the maker private key map before a capture.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

class AstroPhotoMaker extends PhotoMakerBase {
    /**
     * One tag is shared by every log line and callback helper call in this maker, so all its
     * output can be grouped under a single name.
     */
    private static final CLog.Tag ASTRO_PHOTO_TAG = new CLog.Tag("AstroPhotoMaker");
    private static final long[] mETList = new long[5];
    private static final int[] mISOList = new int[5];
    private static final byte[] mEVList = new byte[20];

    private AstroPhotoNodeBase mAstroPhotoNode;
    private ImageCodecNodeBase mImageCodecNode;
    private DngManageNode mDngManageNode;
    private AstroPictureCallback mAstroPictureCallback;
    /**
     * Read by mDngPackingCallback: 2 sends only the node output as the raw picture, 3 sends the
     * node output as the picture and then the DNG taken from the meta bundle, and any other value
     * sends only the picture.
     */
    private Integer mProExpertSaveOption = 3;
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode = PrivateMetadata.DngLinearCompressionMode.DEFAULT;
    private Integer mAstroCaptureDuration;
    /**
     * Passed as the meta bundle with each raw frame given to the astro node, and reset to null
     * after a final result is delivered and on release.
     */
    private ExtraBundle mAstroCaptureBundle;

    /**
     * Progress from the astro stage goes to the astro picture callback, but its errors go to the
     * generic picture callback with error code 0.
     */
    final private AstroPhotoNodeBase.NodeCallback mAstroPhotoNodeCallback = new AstroPhotoNodeBase.NodeCallback() {
        @Override
        public void onProgress(ExtraBundle extraBundle, int progressRate) {
            CallbackHelper.AstroPictureCallbackHelper.onProgress(ASTRO_PHOTO_TAG, mAstroPictureCallback,
                    progressRate, mCamDevice);
        }

        @Override
        public void onError(ExtraBundle extraBundle) {
            CallbackHelper.PictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    /**
     * used in DngManageNode
     */
    final private DngManageNode.NodeCallback mDngNodeCallback =
            () -> CallbackHelper.PictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);

    /**
     * used in ImageCodecNode
     */
    final private ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onProgress(int progressRate) {
            // Codec progress is squeezed into the top tenth of the range by integer division, so
            // 50 becomes 50/10 + 90 = 95 and 55 also becomes 95; a codec range of 0 to 100 maps to
            // 90 to 100.
            CallbackHelper.PictureCallbackHelper.onProgress(ASTRO_PHOTO_TAG, mPictureCallback, progressRate / 10 + 90, mCamDevice);
        }

        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onThumbnail(ImageBuffer thumbnail) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(ASTRO_PHOTO_TAG, mThumbnailCallback, thumbnail, mCamDevice);
        }
    };


    /**
     * receives the output of DngManageNode.
     */
    final private Node.OutputPort.PortDataCallback<ImageBuffer> mDngPackingCallback = new Node.OutputPort.PortDataCallback<ImageBuffer>() {
        @Override
        public void onDataReceived(ImageBuffer imageBuffer, ExtraBundle metaBundle) {
            CLog.i(ASTRO_PHOTO_TAG, "onDataReceived : mDngPackingCallback %s", imageBuffer);
            // Without an astro picture callback the finished buffer is only logged and nothing is
            // delivered.
            if (mAstroPictureCallback != null) {
                ImageBuffer dngOutput = imageBuffer;
                ImageInfo resultImageInfo = imageBuffer.getImageInfo();
                // Size and capture result are checked before the capture-available event and
                // before any picture callback fires.
                ConditionChecker.checkNotNull(resultImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(resultImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");

                sendCaptureAvailable(imageBuffer.getImageInfo().getCaptureMetadata());
                // Option 2 delivers the pipeline output only as a raw picture, with no processed
                // picture.
                if (mProExpertSaveOption == 2) {
                    CallbackHelper.AstroPictureCallbackHelper.onRawPictureTaken(ASTRO_PHOTO_TAG, mAstroPictureCallback, dngOutput, metaBundle, mCamDevice);
                } else {
                    CallbackHelper.AstroPictureCallbackHelper.onPictureTaken(ASTRO_PHOTO_TAG, mAstroPictureCallback, imageBuffer, metaBundle, mCamDevice);

                    if (mProExpertSaveOption == 3) {
                        // For option 3 the DNG does not come from the port data; it is read from
                        // the meta bundle under DNG_RESULT_DNG and sent after the processed
                        // picture.
                        dngOutput = metaBundle.get(ExtraBundle.DNG_RESULT_DNG);
                        CallbackHelper.AstroPictureCallbackHelper.onRawPictureTaken(ASTRO_PHOTO_TAG, mAstroPictureCallback, dngOutput, metaBundle, mCamDevice);
                    }
                }
                // Clearing the bundle here stops the next capture from reusing this capture's
                // metadata.
                mAstroCaptureBundle = null;
            } else {
                CLog.e(ASTRO_PHOTO_TAG, "onDataReceived - AstroPictureCallback is null");
            }
        }
    };

    public AstroPhotoMaker(Class<?> clientClass, Context context, Handler cameraHandler) {
        super(clientClass, context, cameraHandler);
        // Preview and the first uncompressed picture callback both use YUV_420_888, and
        // createFirstPicCbConfig reads the second value.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstUnCompPicCbImageFormat = mMainPreviewCbImageFormat;

        // Handles each frame of the multi-frame sequence; only onPictureTaken feeds the pipeline,
        // and the other events are forwarded or logged.
        mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {

            @Override
            public void onError(ProcessRequest.Sequence<ImageBuffer> sequence, CaptureFailure captureFailure, int frameIdx, int numberOfFrames) {
                CLog.i(ASTRO_PHOTO_TAG, "MultiPictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.AstroPictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mAstroPictureCallback, 0, mCamDevice);
            }

            @Override
            public void onShutter(int frameIdx, Long frameNumber) {
                CallbackHelper.AstroPictureCallbackHelper.onShutter(ASTRO_PHOTO_TAG, mAstroPictureCallback, frameIdx, frameNumber, mCamDevice);
            }

            @Override
            public void onCaptureAvailable(int frameIdx, Long frameNumber) {
                sendCaptureAvailable(frameIdx, frameNumber);
            }

            @Override
            public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> sequence, ImageBuffer pictureData, CamCapability currentCapability,
                    boolean hasThumbnailImage, int frameIdx, int numberOfFrames) {
                CLog.i(ASTRO_PHOTO_TAG, "MultiPictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The && order means the lock is tried only while the device is capturing, and
                // unlock runs in the finally only when lockIfFlagEnabled returned true.
                if (mCamDevice.getCaptureState() == CamDevice.CaptureState.CAPTURING && mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureImageInfo = pictureData.getImageInfo();
                        switch (pictureImageInfo.getFormat()) {
                            case RAW_SENSOR:
                                // The codec's compress configuration is rebuilt from each raw
                                // frame's info and the current capability before the frame enters
                                // the astro node, so the codec is set up when the astro output
                                // reaches it.
                                CompressConfiguration compressConfiguration = new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, currentCapability,
                                        pictureImageInfo).build();
                                mImageCodecNode.setCompressConfiguration(compressConfiguration);

                                // If releaseMaker has already cleared the astro node, the frame is
                                // dropped without any callback.
                                Optional.ofNullable(mAstroPhotoNode)
                                        .filter(Objects::nonNull)
                                        .ifPresent(node -> Node.set(node.INPUTPORT_PICTURE, pictureData, mAstroCaptureBundle));
                                break;
                            // Any format other than RAW_SENSOR is logged and dropped; it produces
                            // no error callback.
                            default:
                                CLog.e(ASTRO_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureImageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(ASTRO_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
                }
            }

            @Override
            public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> sequence, ImageBuffer pictureData, CamCapability currentCapability) {
            }

            @Override
            public void onPictureSequenceCompleted(int frameIdx, long frameNumber) {
                CLog.i(ASTRO_PHOTO_TAG, "MultiPictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", frameIdx, frameNumber);
            }
        };

        // The single-picture callback carries calibration data: onPictureTaken hands it to the
        // astro callback, and shutter and sequence-completed events are ignored.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure captureFailure) {
                CallbackHelper.AstroPictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mAstroPictureCallback, 0, mCamDevice);
            }

            @Override
            public void onShutter(int frameIdx, Long frameNumber) {
            }

            @Override
            public void onCaptureAvailable(int frameIdx, Long frameNumber) {
                sendCaptureAvailable(frameIdx, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer calibrationData, ExtraBundle metaBundle, CamCapability currentCapability,
                                       boolean hasThumbnailImage) {
                CallbackHelper.AstroPictureCallbackHelper.onCalibrationPictureTaken(ASTRO_PHOTO_TAG, mAstroPictureCallback,
                        calibrationData, metaBundle, mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int frameIdx, long frameNumber) {
            }
        };
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // No compressed callback is configured. The uncompressed callback uses the YUV format with
        // the compressed size config's size. The raw callback uses the format and size from
        // prepareRawPicCbConfig, with a null size if no raw size was chosen.
        return new SessionConfig.PicCbConfigCollector(null, new SessionConfig.ImageCbConfig(
                mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                mFirstUnCompPicCbOption), new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // Only the first picture callback set carries streams for this maker, so the second, third
        // and fourth are empty.
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(null, null, null);
    }

    @Override
    public void initializeMaker(CamCapability lCam) {
        super.initializeMaker(lCam);

        CLog.i(ASTRO_PHOTO_TAG, "initializeMaker E");

        // Holding the lock while nodes are built and connected keeps onPictureTaken from pushing
        // frames into a partly wired pipeline.
        mPictureProcessLock.lock();
        try {
            // The astro node is created from the capability through the multi-frame init
            // parameter, and its progress and errors go to mAstroPhotoNodeCallback.
            mAstroPhotoNode = NodeFactory.create(AstroPhotoNodeBase.class, new MultiFrameNodeBase.MultiFrameInitParam(lCam),
                    mAstroPhotoNodeCallback);
            mAstroPhotoNode.initialize(true);

            mImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
            mImageCodecNode.initialize(true);

            mDngManageNode = new DngManageNode(mDngNodeCallback);
            mDngManageNode.initialize(true);

            // The port order fixes the data path: astro output feeds the codec, and codec output
            // feeds DNG handling.
            Node.connectPort(mAstroPhotoNode.OUTPUTPORT_PICTURE, mImageCodecNode.INPUTPORT_PICTURE);
            Node.connectPort(mImageCodecNode.OUTPUTPORT_PICTURE, mDngManageNode.INPUTPORT_PICTURE);
            // Only the DNG node's output leaves the pipeline, and it is delivered through
            // mDngPackingCallback.
            Node.setOutputPortDataCallback(mDngManageNode.OUTPUTPORT_PICTURE, mDngPackingCallback);
        } finally {
            mPictureProcessLock.unlock();
        }

        CLog.i(ASTRO_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability lCam) {
        CLog.i(ASTRO_PHOTO_TAG, "releaseMaker");
        // Release runs under the same lock as frame processing, and each field is nulled so later
        // frames and preview results find no node. The base class is released only after the lock
        // is dropped.
        mPictureProcessLock.lock();
        try {
            if (mAstroPhotoNode != null) {
                mAstroPhotoNode.release();
                mAstroPhotoNode = null;
            }

            if (mImageCodecNode != null) {
                mImageCodecNode.release();
                mImageCodecNode = null;
            }

            if (mDngManageNode != null) {
                mDngManageNode.release();
                mDngManageNode = null;
            }

            mAstroCaptureBundle = null;
        } finally {
            mPictureProcessLock.unlock();
        }

        super.releaseMaker(lCam);
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability lCam) {
        // Each preview result is stored in the astro node as its latest repeating result; it is
        // ignored while no node exists.
        Optional.ofNullable(mAstroPhotoNode).filter(Objects::nonNull)
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(captureResult));
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // The map is built once from the base map plus three setters and the same instance is
        // returned afterwards; a value of the wrong type throws ClassCastException when its setter
        // runs.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ASTRO_CAPTURE_DURATION,
                    (value) -> mAstroCaptureDuration = (Integer) value);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE,
                    (value) -> mLinearCompressionMode = (PrivateMetadata.DngLinearCompressionMode) value);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION,
                    (value) -> mProExpertSaveOption = (Integer) value);
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability lCam, DeviceConfiguration deviceConfiguration) {
        List<CamCapabilityContainer.SecStreamConfig> secRawStreamConfigs = lCam.getSamsungScalerAvailableProRawStreamConfigs();
        Size outMaximumSize;
        // An empty ProRaw list selects the fallback path; otherwise setRawPicCbConfig picks among
        // the listed configs.
        if (secRawStreamConfigs.isEmpty()) {
            if (lCam.getSamsungFeatureMaxRawSizeOnly()) {
                // With the max-raw-size-only feature, the first listed raw size is used, and
                // List.get(0) throws if that list is empty.
                outMaximumSize = lCam.getRawPictureSizes().get(0);
            } else {
                // Otherwise the largest JPEG size for the current stream type that matches the
                // aspect ratio of the first picture callback size is used.
                List<Size> outList = lCam.getSamsungScalerAvailableJpegPictureSizes(
                        deviceConfiguration.getParameters().getStreamType().getValue());
                outMaximumSize =
                        CalculationUtils.getMaximumSizeInRatio(deviceConfiguration.getFirstPicCbImgSizeConfig().getSize(), outList);
            }

            // No ProRaw stream configs: use a plain RAW_SENSOR stream.
            int rawCaptureFormatH = 32;
            mFirstRawPicCbImageFormat = rawCaptureFormatH;
            // A null size leaves the raw size config null, so createFirstPicCbConfig passes a null
            // raw size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(outMaximumSize)
                    .map(size -> new PicCbImgSizeConfig(size, lCam.getCameraId()))
                    .orElse(null);
        } else {
            setRawPicCbConfig(lCam, secRawStreamConfigs);
        }
    }

    @Override
    public void setRawPicCbConfig(CamCapability lCam,
                                  List<CamCapabilityContainer.SecStreamConfig> secRawStreamConfigs) {
        // Both fields are reset first, so when no config matches, the raw format stays 0 and the
        // size config stays null.
        mFirstRawPicCbImageFormat = 0;
        mFirstRawPicCbImgSizeConfig = null;

        final int maxSensorResolutionWidth = 5472;

        // The mode follows the first compressed callback width: 8000 is at least 5472 and selects
        // MODE_MAXIMUM_RESOLUTION, while 4000 selects MODE_DEFAULT.
        SensorPixelMode sensorPixelMode = mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= maxSensorResolutionWidth
                ? SensorPixelMode.MODE_MAXIMUM_RESOLUTION : SensorPixelMode.MODE_DEFAULT;

        // The first config in list order whose pixel mode matches wins, and its device id becomes
        // the camera id string of the size config.
        secRawStreamConfigs.stream().filter(
                config -> config.getSensorPixelMode() == sensorPixelMode).findFirst()
                .ifPresent(config -> {
                    mFirstRawPicCbImageFormat = config.getFormat();
                    mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(config.getSize(),
                            Integer.toString(config.getDeviceId()));
                });
    }

    @Override
    public int getMakerShootingMode() {
        return 43;
    }

    @Override
    public void sendCaptureAvailable(int frameIdx, Long frameNumber) {
        // Capture-available events go to the astro picture callback rather than the generic
        // picture callback.
        CallbackHelper.AstroPictureCallbackHelper.onCaptureAvailable(ASTRO_PHOTO_TAG, mAstroPictureCallback, frameIdx, frameNumber, mCamDevice);
    }

    @Override
    public CLog.Tag getMakerTag() {
        return ASTRO_PHOTO_TAG;
    }

    @Override
    public int getDsCondition(CaptureResult result) {
        // The capture result is not read, and every call returns the same constant.
        return 14417920;
    }
}
