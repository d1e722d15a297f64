/*
 * Routes camera frames for a single-camera portrait capture into picture processing and reports
 * results to the client callbacks. In the multi-picture callback, JPEG/JPEG_R frames become draft
 * requests, and YUV/RAW frames go to a basket collector or else become resource requests; on the
 * first frame of a sequence they are tagged with bokeh-success and crop flags. RAW depth frames go
 * to the basket collector. Every image path runs under mPictureProcessLock only while its enable
 * flag is set, and otherwise turns the sequence into a processed error request and reports
 * onError. The configuration methods pick depth and raw stream sizes from the capabilities, and
 * initializeMaker/releaseMaker create and dispose of a single-bokeh node.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Maker whose capture callbacks are wired up in the constructor; the base class is expected to
 * hand them to the camera device.
 */
class SinglePortraitPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag SINGLE_PORTRAIT_PHOTO_TAG = new CLog.Tag("SinglePortraitPhotoMaker");

    /**
     * Node created in initializeMaker and released in releaseMaker; it is null before
     * initialization and after release.
     */
    private SingleBokehNodeBase mSingleBokehNode;

    public SinglePortraitPhotoMaker(Class<?> newDeviceTag, Context activityContext, Handler resultHandler) {
        super(newDeviceTag, activityContext, resultHandler);
        // Every compressed picture stream is JPEG, while preview, thumbnail and all uncompressed
        // picture streams use YUV_420_888.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        // Each preview frame is passed straight to the client's preview callback without any
        // processing.
        mCamDeviceMainPreviewCallback = this::notifyPreviewFrame;
        // Multi-picture path: images arrive tied to a ProcessRequest.Sequence, which carries
        // per-capture flags and hands out the requests that PictureProcessorManager consumes.
        mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onError(final ProcessRequest.Sequence<ImageBuffer> processSequence, CaptureFailure failure, int requestIndex, int requestSize) {
                CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onError - reason %d", failure.getReason());
                // The error request is processed before the client's onError runs, so the manager
                // sees the failure first; the client gets the HAL failure reason.
                Consumer<ProcessRequest> processRequestConsumer = (processRequest) -> {
                    PictureProcessorManager.getInstance().process(processRequest, activityContext);
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback,
                            failure.getReason(), mCamDevice);
                };
                // With no sequence the failure is only logged, and the client receives no onError
                // from this method.
                if (processSequence != null) {
                    // errorRequest may return null, in which case Optional skips both the
                    // processing step and the client notification.
                    Optional.ofNullable(processSequence.errorRequest(failure.getReason(), String.format(Locale.UK,
                            "%s : getting onError sequenceId %d, frameNumber %d, requestIndex %d/%d, reason %d",
                            getMakerTag(), failure.getSequenceId(), failure.getFrameNumber(), requestIndex, requestSize,
                            failure.getReason())))
                            .ifPresent(processRequestConsumer);
                } else {
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onError - Process Sequence is null in sequence map");
                }
            }

            @Override
            public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> processSequence, ImageBuffer depthPictureData, CamCapability camInfo) {
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureDepth - depthData : %s, format : %s", depthPictureData, depthPictureData.getImageInfo().getFormat());

                ImageInfo depthPictureInfo = depthPictureData.getImageInfo();
                CaptureResult captureResult = depthPictureInfo.getCaptureResult();
                // The capture result is checked before the sequence, because the null-sequence log
                // message reads its sequence id.
                ConditionChecker.checkNotNull(captureResult, "captureResult");
                if (processSequence == null) {
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureDepth - Process Sequence(sequenceId:%d) is null in sequence map", captureResult.getSequenceId());
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                    return;
                }
                // Only RAW_SENSOR depth frames are processed; any other format is logged and
                // dropped without notifying the client.
                if (depthPictureInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                    // When lockIfFlagEnabled returns true the lock is held, and the finally block
                    // releases it even if processing throws.
                    if (mPictureProcessLock.lockIfFlagEnabled()) {
                        try {
                            // The boolean result is ignored here; unlike onPictureTaken, there is
                            // no fallback to nextRequest for depth frames.
                            processWithBasketCollector(mBasketCollectorMap.get(processSequence.getId()), processSequence, depthPictureData, camInfo);
                        } finally {
                            mPictureProcessLock.unlock();
                        }
                    } else {
                        CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureDepth - pictureProcess is not enabled");
                        // Processing is disabled, so the sequence is marked with error reason 0,
                        // the error request is processed, and the client receives onError(0).
                        Optional.ofNullable(processSequence.errorRequest(0, String.format(Locale.UK,
                                "%s : maker was disconnected but getting image(format %s) from onPictureDepth",
                                getMakerTag(), depthPictureInfo.getFormat())))
                                .ifPresent(processRequest -> {
                                    PictureProcessorManager.getInstance().process(processRequest, activityContext);
                                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                                });
                    }
                } else {
                    CLog.w(SINGLE_PORTRAIT_PHOTO_TAG, "unsupported format(" + depthPictureData.getImageInfo().getFormat() + ").");
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> processSequence, ImageBuffer pictureData, CamCapability camInfo, boolean hasThumbnailImage, int requestIndex, int requestSize) {
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b, requestIndex %d, requestListSize %d", pictureData, hasThumbnailImage, requestIndex, requestSize);

                ImageInfo pictureInfo = pictureData.getImageInfo();
                CaptureResult captureResult = pictureInfo.getCaptureResult();
                // The capture result and the frame size are required; the size, named previewSize,
                // is the picture's own size and is later compared with the valid image region.
                ConditionChecker.checkNotNull(captureResult, "captureResult");
                Size previewSize = pictureInfo.getSize();
                Objects.requireNonNull(previewSize);
                if (processSequence == null) {
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - Process Sequence is null in sequence map");
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                    return;
                }
                // An errored sequence returns silently, whereas the null-sequence and
                // done-sequence cases both report onError to the client.
                if (processSequence.isError()) {
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - sequence got error, ignore callback");
                    return;
                }
                if (processSequence.isDone()) {
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - already sequence is done");
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                    return;
                }
                // JPEG/JPEG_R frames take the draft path, YUV/RAW frames take the processing path,
                // and every other format is logged and ignored.
                switch (pictureInfo.getFormat()) {
                    case JPEG: /* fall through */
                    case JPEG_R:
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                // The draft request is passed on without a null check, unlike the
                                // YUV/RAW path below.
                                final ProcessRequest<ImageBuffer> currentRequest = processSequence.nextRequest(ProcessRequest.Usage.DRAFT_IMAGE, pictureData, camInfo);
                                PictureProcessorManager.getInstance().process(currentRequest, activityContext);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
                            Optional.ofNullable(processSequence.errorRequest(0, String.format(Locale.UK,
                                    "%s : maker was disconnected but getting image(format %s) from onPictureTaken",
                                    getMakerTag(), pictureInfo.getFormat())))
                                    .ifPresent(processRequest -> {
                                        PictureProcessorManager.getInstance().process(processRequest, activityContext);
                                        CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                                    });
                        }
                        break;

                    case YUV_420_888:
                    case RAW_SENSOR:
                        // Progress is computed by float division, then scaled and truncated; for
                        // example, requestIndex 2 of requestSize 3 gives 66.67 → 66. It is
                        // reported before the lock check, so it is sent even when processing is
                        // disabled.
                        CallbackHelper.PictureCallbackHelper.onProcessingFrameCollected(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback,
                                mCamDevice.getSequenceId(processSequence.getId()), (int) ((float) requestIndex / requestSize * 100),
                                mCamDevice);
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                // The flags are computed only while the sequence has processed
                                // nothing, so later frames of the same capture reuse the first
                                // frame's decision.
                                if (processSequence.getCurrentProcessCount() == 0) {
                                    boolean isBokehStatusSuccess = isBokehStatusSuccess(captureResult);
                                    // Short-circuit: the valid image region is read only when the
                                    // bokeh state reports success; otherwise cropping is false.
                                    boolean needCropPictureImage = isBokehStatusSuccess && needCropPictureImage(captureResult, previewSize);

                                    // The keep-origin-image flag follows bokeh success directly; a
                                    // failed or missing bokeh state stores false.
                                    processSequence.set(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, isBokehStatusSuccess);
                                    processSequence.set(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE, needCropPictureImage);

                                    CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken : isBokehStatusSuccess %b, needCropPictureImage %b",
                                            isBokehStatusSuccess, needCropPictureImage);
                                }
                                // The preview size is written on every frame, and only when a main
                                // preview size has been configured.
                                Optional.ofNullable(mMainPreviewCbSize).ifPresent(previewSize1 -> putPreviewSize(processSequence, previewSize1));
                                // The basket collector is tried first; if it reports that it did
                                // not take the frame, the frame becomes a RESOURCE_IMAGE request
                                // instead.
                                boolean isProcessOnNodeManager = processWithBasketCollector(mBasketCollectorMap.get(processSequence.getId()), processSequence, pictureData, camInfo);
                                if (!isProcessOnNodeManager) {
                                    ProcessRequest<ImageBuffer> currentRequest = processSequence.nextRequest(ProcessRequest.Usage.RESOURCE_IMAGE, pictureData, camInfo);
                                    if (currentRequest != null) {
                                        PictureProcessorManager.getInstance().process(currentRequest, activityContext);
                                    } else {
                                        CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken - nextRequest is null");
                                        // If nextRequest returned null because the sequence
                                        // already failed, that failure is not reported to the
                                        // client a second time.
                                        if (!processSequence.isError()) {
                                            CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                                        }
                                    }
                                }
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
                            Optional.ofNullable(processSequence.errorRequest(0, String.format(Locale.UK,
                                    "%s : maker was disconnected but getting image(format %s) from onPictureTaken",
                                    getMakerTag(), pictureInfo.getFormat())))
                                    .ifPresent(processRequest -> {
                                        PictureProcessorManager.getInstance().process(processRequest, activityContext);
                                        CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                                    });
                        }
                        break;
                    default:
                        CLog.w(SINGLE_PORTRAIT_PHOTO_TAG, "unsupported format(" + pictureInfo.getFormat() + ").");
                        break;
                }
            }

            // Stores the configured preview size on the sequence under the single-bokeh
            // preview-size key.
            private void putPreviewSize(ProcessRequest.Sequence<ImageBuffer> processSequence, Size previewSize) {
                processSequence.set(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE, previewSize);
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                // Shutter events are forwarded unchanged for both the multi-picture and the
                // single-picture paths.
                CallbackHelper.PictureCallbackHelper.onShutter(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }
        };
        // Single-picture path: there is no sequence here, and only compressed images are delivered
        // to the client.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                // The failure reason is forwarded directly; no processing request is created on
                // this path.
                CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback,
                        failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camInfo, boolean hasThumbnailImage) {
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);

                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureInfo = pictureData.getImageInfo();

                        // For a compressed image that arrived without a thumbnail, a thumbnail is
                        // built from the encoded image first, so the client receives it before the
                        // picture. Uncompressed images are logged, and no callback is made.
                        if (ImgFormat.isCompressedFormat(pictureInfo.getFormat())) {
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, pictureData, extraBundle);
                        } else {
                            CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // Processing is disabled, so the picture is dropped and the client receives
                    // onError with reason 0.
                    CLog.e(SINGLE_PORTRAIT_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(SINGLE_PORTRAIT_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }
        };
    }

    private static void onFaceShapeCorrection(Object value) {
        // Nothing to apply for this key.
    }

    private static void onDeviceOrientation(Object value) {
        // Nothing to apply for this key.
    }

    /**
     * Reads the vendor bokeh state; if the key is absent from the result, the answer is false.
     */
    private boolean isBokehStatusSuccess(CaptureResult captureResult) {
        return Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BOKEH_STATE))
                .map(SinglePortraitPhotoMaker::isBokehStatusOk)
                .orElse(false);
    }

    // Bokeh states 0 and 1000 count as success.
    private static Boolean isBokehStatusOk(Integer status) {
        return status == 0 || 1000 == status;
    }

    /**
     * If the valid image region key is absent, the answer is false. Otherwise it compares the
     * region's exact width and height with the picture size, not their ratio. For example, a
     * 2000x1500 region against 4000x3000 counts as different, while a 4000x3000 region against
     * 4000x3000 does not.
     */
    private boolean needCropPictureImage(CaptureResult result, Size previewSize) {
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION))
                .map(drArea -> isAnyDifferentRatio(previewSize, drArea))
                .orElse(false);
    }

    /**
     * Only the rectangle's width and height are used; its left/top offset does not affect the
     * result.
     */
    private static Boolean isAnyDifferentRatio(Size aspectRatio, Rect cropRegion) {
        return isSizeDifferent(new Size(cropRegion.width(), cropRegion.height()), aspectRatio);
    }

    private static Boolean isSizeDifferent(Size size, Size otherSize) {
        return !size.equals(otherSize);
    }

    @Override
    public int getMakerShootingMode() {
        return 25;
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability camInfo, DeviceConfiguration deviceConfig) {
        // When bokeh night is unavailable, setRawPicCbConfig is not called from here, and the raw
        // fields keep whatever values they already had.
        if (camInfo.getSamsungFeatureBokehNightAvailable()) {
            // Duplicate entries are removed from the super-night raw configs before one of them is
            // chosen.
            final List<CamCapabilityContainer.SecStreamConfig> mRawStreamConfigs = StreamConfigUtils.getDistinctRawStreamConfigs(camInfo.getSamsungScalerAvailableSuperNightRawStreamConfigs());
            setRawPicCbConfig(camInfo, mRawStreamConfigs);
        }
    }

    @Override
    public void prepareDepthCbConfig(CamCapability camInfo) {
        // Only RAW_SENSOR depth sizes are considered.
        List<Size> depthSizes = camInfo.getSamsungDepthAvailableDepthSizes(ImageFormat.RAW_SENSOR);
        if (!depthSizes.isEmpty()) {
            if (camInfo.getSamsungFeatureSingleCamSupportMultiRawStream()) {
                // The first size in list order whose width is at least the first compressed
                // picture width is chosen. For example, with a 4000-wide picture and sizes
                // [3000x2250, 4032x3024, 4608x3456], it picks 4032x3024. This needs
                // mFirstCompPicCbImgSizeConfig to be set beforehand.
                mPictureDepthCbImageSize = depthSizes.stream()
                        .filter(size -> isDepthSizeWideEnough(size)).findFirst().orElse(null);

                // If no size qualifies, the depth size becomes null and the depth format is left
                // untouched.
                if (mPictureDepthCbImageSize != null) {
                    mPictureDepthCbImageFormat = ImageFormat.RAW_SENSOR;
                } else {
                    CLog.w(SINGLE_PORTRAIT_PHOTO_TAG, "prepareDepthCbConfig: there is not any size matched with designated condition in the SamsungDepthAvailableDepthSizes list.");
                }
            } else {
                // Without multi-raw support, the largest size as chosen by ArrayUtils.getMaxSize
                // is used, with no width requirement.
                mPictureDepthCbImageSize = ArrayUtils.getMaxSize(depthSizes);
                mPictureDepthCbImageFormat = ImageFormat.RAW_SENSOR;
                CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "prepareDepthCbConfig: PictureDepthCbImageSize is " + mPictureDepthCbImageSize);
            }
        } else {
            // If no depth sizes are advertised, the depth size is cleared, and the depth format is
            // not changed here.
            mPictureDepthCbImageSize = null;
            CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "prepareDepthCbConfig: PictureDepthCbImageSize is null");
        }
    }

    @Override
    public int getDsExtraInfo(CaptureResult captureResult, CamCapability camInfo) {
        // Keeps every bit from the base info and adds one more; for example, a base value of 0x1
        // becomes 0x20001.
        return super.getDsExtraInfo(captureResult, camInfo) | 0x20000;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built lazily once: the base map is fetched, and these two keys are added or replaced
        // with no-op handlers so the keys are accepted without effect. Later calls return the same
        // map instance.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, SinglePortraitPhotoMaker::onDeviceOrientation);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION, SinglePortraitPhotoMaker::onFaceShapeCorrection);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    private boolean isDepthSizeWideEnough(Size depthSize) {
        // Compares width only; height plays no part in whether a depth size qualifies.
        return depthSize.getWidth() >= mFirstCompPicCbImgSizeConfig.getSize().getWidth();
    }

    @Override
    public void initializeMaker(CamCapability camInfo) {
        // Base initialization runs before the node is created, and releaseMaker releases the node
        // before the base, reversing that order.
        super.initializeMaker(camInfo);

        CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "initializeMaker E");

        // The init parameters use a 0x0 size; the remaining arguments are passed as fixed
        // constants.
        SingleBokehNodeBase.SingleBokehInitParam param = new SingleBokehNodeBase.SingleBokehInitParam(mContext, camInfo,
                new Size(0, 0), null, false, false, true);
        // Every node callback is empty, so node events such as errors, face detection and SEF data
        // are ignored by this maker.
        mSingleBokehNode = NodeFactory.create(SingleBokehNodeBase.class, param, new SingleBokehNodeBase.NodeCallback() {
            @Override
            public void onSefData(List<byte[]> list) {

            }

            @Override
            public void onSingleBokehInfoChanged(int status, NormalizedRect[] rects) {

            }

            @Override
            public void onSingleBokehInfoV2Changed(int status, int[] shifts) {
            }

            @Override
            public void onSwFaceDetection(Face[] faces) {

            }

            @Override
            public void onError(int errorId) {

            }

            @Override
            public void onPreviewColor(byte[] info, int info_length) {

            }

            @Override
            public void onPreviewLandmark(int[][] points, int[][] extra_points) {

            }

            @Override
            public void onPreviewObjectInfo(int[] object_infos, Rect[] fds) {

            }
        });

        mSingleBokehNode.initialize(false);

        CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camInfo) {
        CLog.i(SINGLE_PORTRAIT_PHOTO_TAG, "releaseMaker");

        // The null check lets release run even when the node was never created or was already
        // released, and clearing the field stops a second release of the same node.
        if (mSingleBokehNode != null) {
            mSingleBokehNode.release();
            mSingleBokehNode = null;
        }

        super.releaseMaker(camInfo);
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SINGLE_PORTRAIT_PHOTO_TAG;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // Both the compressed and the uncompressed first streams take their size from the
        // compressed size config. The raw entry gets a null size when no raw config was chosen,
        // and format 0 from setRawPicCbConfig.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    /**
     * @param camInfo          : CamCapability
     * @param configContainers : A list of SecStreamConfig
     */
    @Override
    public void setRawPicCbConfig(CamCapability camInfo, List<CamCapabilityContainer.SecStreamConfig> configContainers) {

        // Resetting first means that if bokeh night is unavailable or no config is found, the raw
        // stream stays at format 0 with no size config.
        mFirstRawPicCbImgSizeConfig = null;
        mFirstRawPicCbImageFormat = 0;

        // Optional.of on the capability flag followed by filter(it -> it) runs the selection only
        // when the flag is true.
        Optional.of(camInfo.getSamsungFeatureBokehNightAvailable())
                .filter(it -> it)
                .ifPresent((flagIsUsingBokehNightMode) -> {
                    final CamCapabilityContainer.SecStreamConfig sc;
                    if (camInfo.getSamsungFeatureSingleCamSupportMultiRawStream()) {
                        // With multi-raw support, the choice is the config StreamConfigUtils picks
                        // relative to the first compressed size; without it, the list's first
                        // entry is used. An empty list leaves sc null, and nothing is applied.
                        sc = StreamConfigUtils.getFirstOverFitRawStreamConfig(configContainers, mFirstCompPicCbImgSizeConfig.getSize());
                    } else {
                        sc = configContainers.stream()
                                .findFirst()
                                .orElse(null);
                    }
                    Optional.ofNullable(sc).ifPresent(this::applyRawPicCbConfig);
                });
    }

    private void applyRawPicCbConfig(CamCapabilityContainer.SecStreamConfig superNightRawConfig) {
        // The config's numeric device id is stored as its decimal string in the size config.
        final String deviceId = Integer.toString(superNightRawConfig.getDeviceId());
        mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
        mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(superNightRawConfig.getSize(), deviceId);
    }

    private void notifyPreviewFrame(Image previewFrame, CamCapability camCapability) {
        // Forwards the frame to the client's preview callback, tagged with this maker's log tag.
        CallbackHelper.PreviewCallbackHelper.onPreviewFrame(SINGLE_PORTRAIT_PHOTO_TAG, mMainPreviewCallback, previewFrame, mCamDevice);
    }
}
