/*
 * Builds still photos with a single-camera bokeh effect while running palm detection on preview.
 * Each preview image goes first to a background chain holding the palm node and then through a
 * preview chain holding the bokeh node, whose output becomes the shown preview frame. The bokeh
 * node's callbacks keep the latest preview data in the mLatest* fields. When a YUV or raw capture
 * frame arrives, that data is copied into snapshot fields and attached to the process sequence
 * before the frame goes to a basket collector or the picture processor. initializeMaker must build
 * both chains before preview frames are processed, and releaseMaker tears them down under the same
 * preview lock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.local.util.MarshalUtils;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * maker that contain feature SingleBokeh
 */
class SingleBokehPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * Tag used for every log line and callback-helper call made by this maker.
     */
    private static final CLog.Tag SINGLE_BOKEH_PHOTO_TAG = new CLog.Tag("SingleBokehPhotoMaker");

    /**
     * Palm node, created in initializeMaker and run only through the background chain executor.
     * The palm setters and the palm repeating-key entries call it directly, so they need
     * initializeMaker to have run. releaseMaker sets it to null.
     */
    private ArcPalmNode mArcPalmNode;
    /**
     * The fields from here to mPreviewFaces are a snapshot. They are copied from the matching
     * mLatest* fields under the picture lock when a YUV or raw frame arrives, so the values
     * attached to a sequence are the ones current at that frame, not later preview updates.
     */
    private Rect[] mPreviewObjectRoiInfo;
    private int[] mPreviewObjectInfo;
    private byte[] mPreviewColor;
    private int mPreviewColorFormat;
    private int[][] mLandmarkX;
    private int[][] mLandmarkY;
    private Face[] mPreviewFaces;
    /**
     * Preview chain whose only node is the bokeh node. Its output image, not the camera image, is
     * what producePreviewFrame receives.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Bokeh node created in initializeMaker. Most private-key setters and onPreviewResult call it.
     * The preview callback re-initializes it whenever it reports itself de-initialized.
     */
    private SingleBokehNodeBase mSingleBokehNode;
    /**
     * Wraps the background chain holding the palm node. It is fed every preview image before the
     * bokeh chain runs.
     */
    private MakerUtils.BgNodeChainExecutor mSingleBokehBgNodeChainExecutor;
    /**
     * The mLatest* fields are written from the bokeh node callbacks. They are read only when a
     * capture frame is snapshotted, or to detect changes before forwarding events.
     */
    private Rect[] mLatestPreviewObjectRoiInfo;
    private int[] mLatestPreviewObjectInfo;
    private byte[] mLatestPreviewColor;
    private int mLatestPreviewColorFormat;
    private int[][] mLatestLandmarkX;
    private int[][] mLatestLandmarkY;
    private Face[] mLatestPreviewFaces;
    /**
     * Last rects received by onSingleBokehInfoChanged, compared with the next call to drop
     * repeated events.
     */
    private NormalizedRect[] mLatestFocusedRects;
    /**
     * Last converted rects received by onSingleBokehInfoV2Changed, used the same way as
     * mLatestFocusedRects for the V2 event.
     */
    private BokehFocusedRectWithPet[] mLatestBokehFocusedRectsWithPet;

    /**
     * Forwards palm rects to the client's palm-detection callback. mCamDevice is read once into a
     * local, so the null check and the call use the same reference.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long id, Rect rect) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(palmDetectionEventCallback
                                -> palmDetectionEventCallback.onPalmDetection(id, rect, camDevice));
            }
        }
    };

    /**
     * Receives bokeh node events. It maps error reasons to client callbacks, suppresses unchanged
     * bokeh-state reports, and stores preview data for the next capture.
     */
    private final SingleBokehNodeBase.NodeCallback mSingleBokehNodeCallback = new SingleBokehNodeBase.NodeCallback() {
        @Override
        public void onError(int reason) {
            // Reasons 1 and 3 both become a picture error with code 0. Reason 2 goes to the bokeh
            // event callback with the reason unchanged. Any other reason is dropped silently.
            switch (reason) {
                case 1: // fall through
                case 3: {
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                    break;
                }
                case 2: {
                    final SingleBokehEventCallback singleBokehEventCallback =
                            mMakerCallbackManager.getSingleBokehEventCallback();
                    // Needs both a registered bokeh event callback and a device; otherwise reason
                    // 2 is not reported anywhere.
                    if (singleBokehEventCallback != null && mCamDevice != null) {
                        singleBokehEventCallback.onError(reason, mCamDevice);
                    }
                    break;
                }
            }
        }

        @Override
        public void onSingleBokehInfoChanged(int bokehState, NormalizedRect[] rects) {
            // The client is called only when the state or the rects differ from the last values
            // received; the log is written only when the state itself changed. Example: two calls
            // with state 0 and equal rects give one callback. The state field is shared with the
            // V2 handler, so a change already seen by one handler is not seen as a change by the
            // other.
            Optional.ofNullable(mMakerCallbackManager.getSingleBokehEventCallback())
                    .ifPresent(singleBokehEventCallback -> {
                        if (mCamDevice != null &&
                                (!Objects.equals(mLatestPreviewBokehState, bokehState)
                                        || !Arrays.equals(mLatestFocusedRects, rects))) {
                            singleBokehEventCallback.onSingleBokehInfoChanged(bokehState, rects, mCamDevice);
                            if (!Objects.equals(mLatestPreviewBokehState, bokehState)) {
                                CLog.i(SINGLE_BOKEH_PHOTO_TAG, "onSingleBokehInfoChanged bokehState %d, camDevice %s",
                                        bokehState, mCamDevice);
                            }
                        }
                    });
            // Stored after the comparison, so the check above compares against the previous call.
            // Stored even when no callback is registered or the device is absent.
            mLatestFocusedRects = rects;
            mLatestPreviewBokehState = bokehState;
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Stored before forwarding, so a capture taken later attaches these faces even if no
            // face-detection callback is registered.
            mLatestPreviewFaces = faces;
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(
                                swFaceDetectionEventCallback -> swFaceDetectionEventCallback.onSwFaceDetection(faces,
                                        camDevice));
            }
        }

        @Override
        public void onPreviewObjectInfo(int[] info, Rect[] roiInfo) {
            // Stored only; attached to a capture sequence when both info and ROI are non-null.
            mLatestPreviewObjectInfo = info;
            mLatestPreviewObjectRoiInfo = roiInfo;
        }

        @Override
        public void onPreviewColor(byte[] color, int format) {
            // Colour and its format are kept together and attached together at capture time.
            mLatestPreviewColor = color;
            mLatestPreviewColorFormat = format;
        }

        @Override
        public void onPreviewLandmark(int[][] landmarkX, int[][] landmarkY) {
            // Both arrays are needed; a capture attaches landmarks only when X and Y are both
            // non-null.
            mLatestLandmarkX = landmarkX;
            mLatestLandmarkY = landmarkY;
        }

        @Override
        public void onSingleBokehInfoV2Changed(int bokehState, int[] rectsWithPetInfo) {
            // Unmarshalling may yield null, which skips the rect conversion below but is still
            // stored and compared.
            final SingleBokehEventCallback singleBokehEventCallback =
                    mMakerCallbackManager.getSingleBokehEventCallback();
            final BokehFocusedRectWithPet[] rectsWithPets =
                    MarshalUtils.unmarshalBokehFocusRectInfo(rectsWithPetInfo);
            Optional.ofNullable(singleBokehEventCallback)
                    .ifPresent(cb -> {
                        // Converts each focused rect from preview-callback image coordinates,
                        // using mMainPreviewCbSize, before the comparison. This happens only when
                        // a callback is registered, so the stored array holds unconverted rects
                        // when none is registered.
                        if (rectsWithPets != null) {
                            for (BokehFocusedRectWithPet rectWithPet : rectsWithPets) {
                                CalculationUtils.convertRectImageBaseToNormalizeArrayBase(rectWithPet.getFocusedRect(),
                                        mMainPreviewCbSize.getWidth(), mMainPreviewCbSize.getHeight());
                            }
                        }
                        if (mCamDevice != null &&
                                (!Objects.equals(mLatestPreviewBokehState, bokehState)
                                        || !Arrays.equals(mLatestBokehFocusedRectsWithPet, rectsWithPets))) {
                            cb.onSingleBokehInfoV2Changed(bokehState, rectsWithPets, mCamDevice);
                            if (!Objects.equals(mLatestPreviewBokehState, bokehState)) {
                                CLog.i(SINGLE_BOKEH_PHOTO_TAG, "onSingleBokehInfoV2Changed bokehState %d, camDevice %s",
                                        bokehState, mCamDevice);
                            }
                        }
                    });
            // Stored even when nothing was forwarded, mirroring the V1 handler.
            mLatestBokehFocusedRectsWithPet = rectsWithPets;
            mLatestPreviewBokehState = bokehState;
        }

        // SEF data from the node is not used by this maker.
        @Override
        public void onSefData(List<byte[]> sefList) {
        }
    };

    /**
     * Volatile because it is written from node callbacks and read when a capture frame is
     * snapshotted. A value of -1 means no state received yet; it is set in the constructor and in
     * releaseMaker.
     */
    private volatile int mLatestPreviewBokehState;
    /**
     * Bokeh state captured for the current YUV or raw frame. It decides whether origin-keep and
     * crop flags are set.
     */
    private volatile int mCaptureBokehState;

    /**
     * Treats 0 and 1000 as success. Objects.equals makes a null state false. Example: 1000 returns
     * true, while the initial -1 returns false.
     */
    private boolean isSuccessState(Integer state) {
        return Objects.equals(state, Integer.valueOf(0))
                || Objects.equals(state, Integer.valueOf(1000));
    }

    public SingleBokehPhotoMaker(Class<?> makerClass, Context context, Handler callbackHandler) {
        super(makerClass, context, callbackHandler);
        // Preview callback is YUV. Each of the three picture streams uses JPEG for the compressed
        // stream and YUV for the uncompressed stream, and the thumbnail stream is YUV.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mPreviewUpdateByHal = false;
        // Starting at -1 makes the first real state always count as a change, so it is forwarded.
        mLatestPreviewBokehState = -1;

        mCamDeviceMainPreviewCallback
            = (image, capability) -> {
            // Skips the frame when the preview flag is off. Order: palm chain on the camera image
            // with an empty bundle, then the bokeh chain whose result is produced as preview.
            // After that come the extra preview frame and the client preview callback with the
            // original image, and last a re-initialize of a de-initialized bokeh node.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mSingleBokehBgNodeChainExecutor.execute(image, new ExtraBundle());
                    producePreviewFrame(mPreviewNodeChain.process(image));
                    produceExtraPreviewFrame(image);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                        SINGLE_BOKEH_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                    if (mSingleBokehNode != null && mSingleBokehNode.isDeInitialized()) {
                        mSingleBokehNode.initialize(true, true, 0);
                    }
                } finally {
                    // Released in finally, so an exception in a node does not leave preview
                    // processing locked.
                    mPreviewProcessLock.unlock();
                }
            }
        };

        // Handles captures that carry a process sequence. YUV and raw frames gather preview
        // metadata and go to collectors or the processor, and JPEG frames are sent on as draft
        // images.
        mCamDeviceMultiPictureCallback
            = new CamDevice.MultiPictureCallback() {

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                        sequenceId, frameNumber, mCamDevice);
            }

            @Override
            public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> sequence,
                                       ImageBuffer pictureData,
                                       CamCapability capability,
                                       boolean hasThumbnailImage,
                                       int requestIndex,
                                       int requestListSize) {
                CLog.i(SINGLE_BOKEH_PHOTO_TAG, "MultiPictureCallback onPictureTaken - pictureData %s, "
                                + "hasThumbnailImage %b, requestIndex %d, requestListSize %d",
                        pictureData, hasThumbnailImage, requestIndex, requestListSize);
                final ImageInfo info = pictureData.getImageInfo();
                // Null and done sequences report error code 0. A sequence already in error is
                // ignored, since its error has already been reported.
                if (sequence == null) {
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "MultiPictureCallback onPictureTaken fail - Process Sequence is null in sequence map");
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                    return;
                }
                if (sequence.isError()) {
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "MultiPictureCallback onPictureTaken fail - sequence got error, ignore callback");
                    return;
                }
                if (sequence.isDone()) {
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "MultiPictureCallback onPictureTaken fail - already sequence is done");
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                    return;
                }
                switch (info.getFormat()) {
                    case JPEG_R:
                    case JPEG: {
                        // Compressed frames become a DRAFT_IMAGE request on the same sequence.
                        // They do not take the metadata snapshot below.
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                PictureProcessorManager.getInstance().process(sequence.nextRequest(
                                        ProcessRequest.Usage.DRAFT_IMAGE, pictureData, capability), context);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            // Picture processing is disabled, so the sequence gets an error
                            // request. That request is processed and an error callback fired only
                            // if errorRequest returns non-null.
                            CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                                    "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
                            Optional.ofNullable(sequence.errorRequest(0, String.format(Locale.UK,
                                    "%s : maker was disconnected but getting image(format %s) from onPictureTaken",
                                    getMakerTag(), info.getFormat()))).ifPresent(request -> {
                                PictureProcessorManager.getInstance().process(request, context);
                                CallbackHelper.PictureCallbackHelper
                                        .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                                                0, mCamDevice);
                            });
                        }
                        break;
                    }
                    case YUV_420_888: //Fall through
                    case RAW_SENSOR: {
                        // The crop comes from the vendor valid-image region. When it is absent,
                        // the full image rectangle is used instead.
                        Rect validImgRegion = SemCaptureResult.get(info.getCaptureResult(),
                                SemCaptureResult.SCALER_VALID_IMAGE_REGION);

                        final Size imageSize = Objects.requireNonNull(info.getSize());
                        if (validImgRegion == null) {
                            CLog.i(SINGLE_BOKEH_PHOTO_TAG, "MultiPictureCallback onPictureTaken: Valid Image "
                                    + "Region is null or invalid. so, it made by input picture size.");
                            validImgRegion = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
                        }
                        CLog.i(SINGLE_BOKEH_PHOTO_TAG, "MultiPictureCallback onPictureTaken: Picture Size="
                                + "%s, Valid Image Region=%s", imageSize, validImgRegion);

                        // Example: a 4000x3000 frame with region (0,375,4000,2625) gives
                        // 4000x2250. That differs from the frame size, so a successful bokeh state
                        // also marks the sequence for cropping. An invalid region keeps the full
                        // size, so no crop flag is set.
                        Size croppedSize = ImageUtils.isInvalidRect(validImgRegion) ? imageSize :
                                new Size(validImgRegion.width(), validImgRegion.height());
                        // Progress is computed in float and truncated. Example: requestIndex 1 of
                        // 3 gives (int)33.3 = 33, where integer division would give 0. This call
                        // uses mCamDevice without a null check.
                        CallbackHelper.PictureCallbackHelper.onProcessingFrameCollected(
                                SINGLE_BOKEH_PHOTO_TAG, mPictureCallback, mCamDevice.getSequenceId(sequence.getId()),
                                (int) (((float) requestIndex) / requestListSize * 100), mCamDevice);

                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                // Snapshot of the latest preview data taken under the picture
                                // lock. Every value below is read from these snapshot fields.
                                mCaptureBokehState = mLatestPreviewBokehState;
                                mPreviewFaces = mLatestPreviewFaces;
                                mLandmarkX = mLatestLandmarkX;
                                mLandmarkY = mLatestLandmarkY;
                                mPreviewColor = mLatestPreviewColor;
                                mPreviewColorFormat = mLatestPreviewColorFormat;
                                mPreviewObjectInfo = mLatestPreviewObjectInfo;
                                mPreviewObjectRoiInfo = mLatestPreviewObjectRoiInfo;
                                // Origin-keep and crop flags are set only for a success state (0
                                // or 1000). A failed or unknown state such as -1 leaves them
                                // unset.
                                if (isSuccessState(mCaptureBokehState)) {
                                    sequence.set(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
                                    if (!croppedSize.equals(info.getSize())) {
                                        sequence.set(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE
                                                , true);
                                    }
                                }
                                // The state is attached even when it is -1. The optional items
                                // below are attached only when present, and landmarks, colour and
                                // instance data each require their paired value.
                                sequence.set(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_STATUS, mCaptureBokehState);
                                Optional.ofNullable(mPreviewFaces)
                                        .ifPresent(faces -> sequence.set(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_FACES,
                                                faces));
                                Optional.ofNullable(mLandmarkX).ifPresent(
                                        landMarkX -> Optional.ofNullable(mLandmarkY).ifPresent(landMarkY -> {
                                            sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X, landMarkX);
                                            sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y, landMarkY);
                                        }));

                                Optional.ofNullable(mPreviewColor).ifPresent(color -> {
                                    sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR, color);
                                    sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT,
                                            mPreviewColorFormat);
                                });
                                if (mPreviewObjectInfo != null && mPreviewObjectRoiInfo != null) {
                                    sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_INFO,
                                            mPreviewObjectInfo);
                                    sequence.set(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_INSTANCE_ROI,
                                            mPreviewObjectRoiInfo);
                                }
                                Optional.ofNullable(mMainPreviewCbSize).ifPresent(previewSize ->
                                        sequence.set(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE, previewSize));

                                // A basket collector for this sequence gets the frame first. Only
                                // if it does not take it is a RESOURCE_IMAGE request made. A null
                                // request raises an error only when the sequence is not already in
                                // error, which avoids a second report.
                                if (!processWithBasketCollector(
                                        mBasketCollectorMap.get(sequence.getId()), sequence, pictureData, capability)) {
                                    final ProcessRequest<ImageBuffer> request =
                                            sequence.nextRequest(ProcessRequest.Usage.RESOURCE_IMAGE,
                                                    pictureData, capability);
                                    if (request != null) {
                                        PictureProcessorManager.getInstance().process(request, context);
                                    } else {
                                        CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                                                "MultiPictureCallback onPictureTaken - nextRequest is null");
                                        if (!(sequence.isError())) {
                                            CallbackHelper.PictureCallbackHelper
                                                    .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                                                            0, mCamDevice);
                                        }
                                    }
                                }
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                                    "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
                            Optional.ofNullable(sequence.errorRequest(0, String.format(Locale.UK,
                                    "%s : maker was disconnected but getting image(format %s) from onPictureTaken",
                                    getMakerTag(), info.getFormat()))).ifPresent(request -> {
                                PictureProcessorManager.getInstance().process(request, context);
                                CallbackHelper.PictureCallbackHelper
                                        .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                                                0, mCamDevice);
                            });
                        }
                        break;
                    }
                    // Unsupported formats are logged and dropped without an error callback, so the
                    // sequence gets nothing for this frame.
                    default: {
                        CLog.w(SINGLE_BOKEH_PHOTO_TAG, "unsupported format(" + info.getFormat() + ").");
                        break;
                    }
                }
            }

            @Override
            public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> sequence,
                                       ImageBuffer depthData, CamCapability capability) {
                // The capture result is required, since its sequence id is logged when the
                // sequence is missing.
                CLog.i(SINGLE_BOKEH_PHOTO_TAG, "MultiPictureCallback onPictureDepth - depthData : %s, format : %s",
                        depthData, depthData.getImageInfo().getFormat());
                final ImageInfo sourceInfo = depthData.getImageInfo();
                final CaptureResult result = sourceInfo.getCaptureResult();
                ConditionChecker.checkNotNull(result, "captureResult");
                if (sequence == null) {
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "MultiPictureCallback onPictureDepth - Process Sequence(sequenceId:%d) is null in "
                            + "sequence map", result.getSequenceId());
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                    return;
                }
                // Only raw depth frames are used, and they go solely to the basket collector. Its
                // result is ignored, so a depth frame that no collector takes is not processed
                // further.
                if (sourceInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                    if (mPictureProcessLock.lockIfFlagEnabled()) {
                        try {
                            processWithBasketCollector(mBasketCollectorMap.get(sequence.getId()), sequence, depthData,
                                    capability);
                        } finally {
                            mPictureProcessLock.unlock();
                        }
                    } else {
                        CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                                "MultiPictureCallback onPictureDepth - pictureProcess is not enabled");
                        Optional.ofNullable(sequence.errorRequest(0, String.format(Locale.UK,
                                "%s : maker was disconnected but getting image(format %s) from onPictureDepth",
                                getMakerTag(), sourceInfo.getFormat())))
                                .ifPresent(request -> {
                                    PictureProcessorManager.getInstance().process(request, context);
                                    CallbackHelper.PictureCallbackHelper
                                            .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                                                    0, mCamDevice);
                                });
                    }
                } else {
                    CLog.w(SINGLE_BOKEH_PHOTO_TAG, "unsupported format(" + depthData.getImageInfo().getFormat()
                            + ").");
                }
            }

            // A missing sequence is only logged, with no client error. Otherwise the failure
            // reason goes into an error request, and the error callback fires only when that
            // request is non-null.
            @Override
            public void onError(ProcessRequest.Sequence<ImageBuffer> sequence,
                                CaptureFailure captureFailure, int imageCount, int requestListSize) {
                CLog.e(SINGLE_BOKEH_PHOTO_TAG, "MultiPictureCallback onError - reason %d",
                        captureFailure.getReason());
                if (sequence == null) {
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "MultiPictureCallback onError - Process Sequence is null in sequence map");
                    return;
                }
                Optional.ofNullable(sequence.errorRequest(captureFailure.getReason(), String.format(Locale.UK,
                        "%s : getting onError sequenceId %d, frameNumber %d, requestIndex %d/%d, reason %d",
                        getMakerTag(), captureFailure.getSequenceId(), captureFailure.getFrameNumber(), imageCount,
                        requestListSize, captureFailure.getReason()))).ifPresent(request -> {
                    PictureProcessorManager.getInstance().process(request, context);
                    CallbackHelper.PictureCallbackHelper.onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback,
                            captureFailure.getReason(), mCamDevice);
                });
            }

            // Completion is only logged; finishing the sequence is left to the processor requests
            // made above.
            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SINGLE_BOKEH_PHOTO_TAG,
                        "MultiPictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }
        };

        // Handles captures without a process sequence. Only compressed images are delivered here.
        mCamDevicePictureCallback
            = new CamDevice.PictureCallback() {

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback, sequenceId,
                        frameNumber, mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData,
                                       ExtraBundle frameData,
                                       CamCapability capability,
                                       boolean hasThumbnailImage) {
                CLog.i(SINGLE_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        final ImageInfo imageInfo = pictureData.getImageInfo();
                        // When the HAL sent no thumbnail, one is made from the encoded image
                        // before the picture callback. Uncompressed images are logged and dropped
                        // without an error callback.
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback, pictureData, frameData);
                        } else {
                            CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                                    "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                            + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // Processing is disabled, so the picture is dropped and error code 0 is
                    // reported.
                    CLog.e(SINGLE_BOKEH_PHOTO_TAG,
                            "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper
                            .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
                return;
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                // Failures here have no sequence to error out, so the reason goes straight to the
                // client.
                CallbackHelper.PictureCallbackHelper
                        .onError(SINGLE_BOKEH_PHOTO_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SINGLE_BOKEH_PHOTO_TAG,
                        "PictureCallback onPictureSequenceCompleted - sequenceId %d, "
                                + "frameNumber %d", sequenceId, frameNumber);
            }
        };
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode value reported for this maker.
        return 25;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SINGLE_BOKEH_PHOTO_TAG;
    }

    /**
     * The compressed and uncompressed first streams both take their size from the compressed size
     * config. The raw stream size is null when no raw config was chosen in setRawPicCbConfig.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    /**
     * Built once on first call, on top of the base map. Both palm keys drive the same palm
     * repeating key. For PALM_DETECTION_MODE the flag is whatever mArcPalmNode.setMode returns, so
     * that entry needs the palm node to exist.
     */
    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>>
    getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                            (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION,
                            (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                            mArcPalmNode.setMode(((Integer) value).intValue())));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Built once on first call, on top of the base map. ENABLE_PALM_DETECTION maps true to palm
     * mode 2 and false to mode 0, while PALM_DETECTION_MODE in the repeating map passes the
     * caller's value. The bokeh and palm entries need initializeMaker to have run.
     */
    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> setDeviceOrientation((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    v -> mSingleBokehNode.setFaceDetectionEnable(((Boolean) v)));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> mArcPalmNode.setMode(((boolean) value) ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> mArcPalmNode.setInterval(((Long) value)));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SINGLE_BOKEH_RELIGHT_LEVEL,
                    v -> mSingleBokehNode.setRelightLevel((Integer) v));
            // accepted but not applied by this maker
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE,
                    v -> {
                    });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SET_SENSOR_LANDSCAPE,
                    v -> mSingleBokehNode.setSensorCameraLandscape((Boolean) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SINGLE_BOKEH_SPECIAL_EFFECT_INFO,
                    v -> mSingleBokehNode.setSpecialEffectInfo((Pair) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    v -> mSingleBokehNode.setBokehFaceRetouchLevel((Integer) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL,
                    v -> mSingleBokehNode.setFaceColorLevel((Integer) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    v -> mSingleBokehNode.setSelfieToneMode((Integer) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    v -> mSingleBokehNode.setSlimFaceLevel((Integer) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    v -> mSingleBokehNode.setEyeEnlargementLevel((Integer) v));
            // accepted but not applied by this maker
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION,
                    v -> {
                    });
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getDsExtraInfo(CaptureResult captureResult, CamCapability capability) {
        // Adds bit 0x20000 to whatever the base class reports, keeping its other bits. Example:
        // base 0x1 gives 0x20001.
        int dsExtraInfo = super.getDsExtraInfo(captureResult, capability);
        dsExtraInfo |= 0x20000;
        return dsExtraInfo;
    }

    /**
     * Orientation goes to both the bokeh node and the palm node, so both must already exist.
     */
    private void setDeviceOrientation(int value) {
        mSingleBokehNode.setDeviceOrientation(value);
        mArcPalmNode.setDeviceOrientation(value);
    }

    /**
     * Runs after the base initialization, since the node parameters read mMainPreviewCbSize and
     * mPreviewDepthCbImageSize. Holding the preview lock keeps the preview callback, which takes
     * the same lock, from using half-built chains.
     */
    @Override
    public void initializeMaker(CamCapability capability) {
        super.initializeMaker(capability);

        CLog.i(SINGLE_BOKEH_PHOTO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            mSingleBokehNode = NodeFactory.create(SingleBokehNodeBase.class,
                    new SingleBokehNodeBase.SingleBokehInitParam(mContext, capability, mMainPreviewCbSize,
                            mPreviewDepthCbImageSize, true, false, true),
                    mSingleBokehNodeCallback);
            mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1,
                    Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mSingleBokehNode, SingleBokehNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, capability, mPalmNodeCallback);
            final NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key
                    <ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mSingleBokehBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain,
                    mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(SINGLE_BOKEH_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Feeds preview metadata to the bokeh node. A missing flash state counts as unavailable, so
     * setAeFlashMode gets false. The active array depends on the stream type only when sensor crop
     * is supported. The crop region prefers the vendor key and falls back to the standard key. AF
     * regions and faces are sent only when present, and pet info only when the capability allows
     * it.
     */
    @Override
    public void onPreviewResult(CaptureResult previewResult, CamCapability capability) {
        if (mSingleBokehNode != null) {
            mSingleBokehNode.setAeFlashMode(Optional.ofNullable(
                    SemCaptureResult.get(previewResult, CaptureResult.FLASH_STATE))
                    .orElse(Integer.valueOf(CaptureResult.FLASH_STATE_UNAVAILABLE)) ==
                    CaptureResult.FLASH_STATE_FIRED);
            Rect activeArraySize = capability.getSensorInfoActiveArraySize(
                    capability.getSamsungFeatureSensorCropAvailable() ?
                            SemCaptureResult.get(previewResult, SemCaptureResult.SENSOR_STREAM_TYPE)
                            : null);
            Rect crop = Optional.ofNullable((Rect) SemCaptureResult.get(previewResult,
                    SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(previewResult, CaptureResult.SCALER_CROP_REGION));
            MeteringRectangle[] afRegion = SemCaptureResult.get(previewResult, CaptureResult.CONTROL_AF_REGIONS);
            if (afRegion != null) {
                mSingleBokehNode.setAfRegion(afRegion, crop, activeArraySize);
            }
            Face[] faceInSensorSize = SemCaptureResult.get(previewResult, CaptureResult.STATISTICS_FACES);
            if (faceInSensorSize != null) {
                mSingleBokehNode.setPreviewHwFaceInfo(faceInSensorSize, activeArraySize, crop);
            }
            if (capability.getSamsungFeaturePetDetectionInfoAvailable()) {
                mSingleBokehNode.setPreviewPetDetectionInfo(
                        MarshalUtils.unmarshalPetDetectionInfo(
                                SemCaptureResult.get(previewResult, SemCaptureResult.CONTROL_PET_DETECTION_INFO)),
                        activeArraySize, crop);
            }
            mSingleBokehNode.setPreviewResult(previewResult);
        }
    }

    /**
     * An empty depth-size list disables depth and leaves the format untouched. With multi-raw
     * support, the first size in list order whose width is at least the first compressed picture
     * width is taken. Example: [2000x1500, 4000x3000] with width 4000 gives 4000x3000. Without
     * multi-raw support, the largest size is used.
     */
    @Override
    public void prepareDepthCbConfig(CamCapability capability) {
        List<Size> depthAvailableDepthSizes = capability.getSamsungDepthAvailableDepthSizes(ImageFormat.RAW_SENSOR);
        if (depthAvailableDepthSizes.isEmpty()) {
            mPictureDepthCbImageSize = null;
            CLog.i(SINGLE_BOKEH_PHOTO_TAG, "prepareDepthCbConfig: PictureDepthCbImageSize is null");
            return;
        }

        if (capability.getSamsungFeatureSingleCamSupportMultiRawStream()) {
            mPictureDepthCbImageSize = depthAvailableDepthSizes.stream()
                    .filter(size -> size.getWidth() >= mFirstCompPicCbImgSizeConfig.getSize().getWidth())
                    .findFirst().orElse(null);
            if (mPictureDepthCbImageSize != null) {
                // The format is set only when a size matched; with no match the size stays null
                // and only a warning is logged.
                mPictureDepthCbImageFormat = ImageFormat.RAW_SENSOR;
            } else {
                CLog.w(SINGLE_BOKEH_PHOTO_TAG, "prepareDepthCbConfig: there is not any size matched with designated "
                        + "condition in the SamsungDepthAvailableDepthSizes list.");
            }
        } else {
            mPictureDepthCbImageSize = ArrayUtils.getMaxSize(depthAvailableDepthSizes);
            mPictureDepthCbImageFormat = ImageFormat.RAW_SENSOR;
            CLog.i(SINGLE_BOKEH_PHOTO_TAG, "prepareDepthCbConfig: PictureDepthCbImageSize is " + mPictureDepthCbImageSize);
        }
    }

    /**
     * Without the night bokeh feature, setRawPicCbConfig is not called here, so the raw fields
     * keep whatever values they already hold.
     */
    @Override
    public void prepareRawPicCbConfig(CamCapability capability, DeviceConfiguration deviceConfig) {
        if (capability.getSamsungFeatureBokehNightAvailable()) {
            setRawPicCbConfig(capability, StreamConfigUtils.getDistinctRawStreamConfigs(
                    capability.getSamsungScalerAvailableSuperNightRawStreamConfigs()));
        }
    }

    @Override
    public void setRawPicCbConfig(CamCapability capability,
                                  List<CamCapabilityContainer.SecStreamConfig> secStreamConfigs) {
        // Reset first, so that when no raw stream is chosen the raw stream ends up disabled, with
        // format UNKNOWN and a null size config.
        mFirstRawPicCbImgSizeConfig = null;
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;

        // No night bokeh gives no stream. With multi-raw support, the first config that over-fits
        // the compressed picture size is used; otherwise the first config in the list. An empty
        // list yields null.
        final CamCapabilityContainer.SecStreamConfig rawStream =
                capability.getSamsungFeatureBokehNightAvailable() ?
                        capability.getSamsungFeatureSingleCamSupportMultiRawStream() ?
                                StreamConfigUtils.getFirstOverFitRawStreamConfig(secStreamConfigs,
                                        mFirstCompPicCbImgSizeConfig.getSize()) :
                                secStreamConfigs.stream().findFirst().orElse(null)
                        : null;

        Optional.ofNullable(rawStream).ifPresent(config -> {
            // The stream's device id becomes the physical camera id string stored with the raw
            // size.
            final String physicalCameraId = Integer.toString(config.getDeviceId());
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(config.getSize(), physicalCameraId);
        });
    }

    /**
     * Tears down the nodes and chains under the preview lock, so a running preview frame finishes
     * first. The bokeh state is reset to -1, so the next session's first state is forwarded. The
     * base release runs last, after this maker's cleanup.
     */
    @Override
    public void releaseMaker(CamCapability capability) {
        CLog.i(SINGLE_BOKEH_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            if (mSingleBokehNode != null) {
                mSingleBokehNode.release();
                mSingleBokehNode = null;
            }
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
            if (mSingleBokehBgNodeChainExecutor != null) {
                mSingleBokehBgNodeChainExecutor.release();
                mSingleBokehBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
            mLatestFocusedRects = null;
            mLatestPreviewBokehState = -1;
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(capability);
    }
}
