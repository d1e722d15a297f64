/*
 * Turns pictures from the camera device into picture callbacks for the app. JPEG and JPEG_R frames
 * are sent on as they are, with a thumbnail made from the JPEG first when the device supplied
 * none. YUV frames are encoded through two connected node chains: a non-destruction chain (codec,
 * then NonDestructionNode) feeds a watermark chain (WatermarkNode, codec, SEF node), and the SEF
 * output becomes the taken picture. initializeMaker must build and connect both chains before
 * pictures or private-key values arrive, and releaseMaker sets them to null. Building, releasing
 * and per-picture processing all hold mPictureProcessLock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.PictureCallbackHelper;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.ThumbnailCallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.container.WatermarkIngredients;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;

class ProLitePhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag PROLITE_PHOTO_TAG = new CLog.Tag("ProLitePhotoMaker");

    /**
     * While true, the device's onShutter is ignored and the shutter is reported from
     * onPictureTaken using the picture's own timestamp; it is cleared after one such report.
     */
    private boolean mDelayedShutter;
    /**
     * When non-null, each YUV picture gets WATERMARK_INFO and the non-destruction chain is asked
     * to keep the origin image; when null, both steps are skipped.
     */
    private WatermarkGenerator mWatermarkGenerator;
    /**
     * Built in initializeMaker and null after releaseMaker; its output is connected into
     * mWatermarkNodeChain, so processing starts here.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    /**
     * Its SefNode output port delivers the final picture through forwardPictureTakenInternal.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;

    public ProLitePhotoMaker(Class<?> shootingMode, Context context, Handler callbackHandler) {
        super(shootingMode, context, callbackHandler);

        // Uncompressed pictures arrive as YUV_420_888, which is the case in onPictureTaken that
        // runs the node chains.
        this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        this.mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        this.mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        this.mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        this.mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int requestId, Long timestamp) {
                sendCaptureAvailableFromHAL(requestId, timestamp);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(PROLITE_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                PictureCallbackHelper.onError(PROLITE_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(PROLITE_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability caps, boolean hasThumbnailImage) {
                CLog.i(PROLITE_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);

                // Pictures are handled only while the processing flag is enabled. Holding the lock
                // for the whole picture means releaseMaker, which takes the same lock, cannot null
                // the chains mid-picture.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureImageInfo = pictureData.getImageInfo();
                        if (mDelayedShutter) {
                            // The request id comes from the capture result's REQ_ID; -1 is used
                            // when there is no capture result or the key maps to null.
                            int requestId = Optional.ofNullable(pictureImageInfo.getCaptureResult())
                                    .map(captureResult -> captureResult.get(ExtraBundle.REQ_ID)).orElse(-1);
                            PictureCallbackHelper.onShutter(PROLITE_PHOTO_TAG, mPictureCallback, requestId, pictureImageInfo.getTimestamp(), mCamDevice);
                            // Cleared so that later shutters go through onShutter as usual.
                            mDelayedShutter = false;
                        }
                        switch (pictureImageInfo.getFormat()) {
                            case JPEG:
                            case JPEG_R:
                                // A thumbnail is produced from the JPEG itself only when the
                                // device did not provide one.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                sendPictureTakenCallback(PROLITE_PHOTO_TAG, mPictureCallback, pictureData, extraBundle);
                                break;
                            case YUV_420_888:
                                // Both chains must be configured before processFull, so that their
                                // codecs have a compress configuration and extraBundle carries the
                                // watermark parameters.
                                configureNonDestructionNodeChain(pictureImageInfo, caps, extraBundle);
                                configureWatermarkNodeChain(pictureImageInfo, caps, extraBundle);

                                NodeChain<ImageBuffer, ImageBuffer> imageBufferImageBufferNodeChain = mNonDestructionNodeChain;
                                // Runs the non-destruction chain and, through the connection, the
                                // watermark chain; the picture reaches the app via the SEF output
                                // callback, not from here.
                                imageBufferImageBufferNodeChain.processFull(ImageBuffer.class, pictureData, extraBundle);
                                break;
                            default:
                                // Other formats are only logged, so neither a picture nor an error
                                // callback is sent.
                                CLog.e(PROLITE_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureImageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(PROLITE_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    // Reason 0 is reported because no capture failure exists here.
                    PictureCallbackHelper.onError(PROLITE_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int requestId, Long timeStamp) {
                // Suppressed while a shutter is pending, so that the app gets exactly one shutter
                // per picture from onPictureTaken.
                if (!mDelayedShutter) {
                    PictureCallbackHelper.onShutter(PROLITE_PHOTO_TAG, mPictureCallback, requestId, timeStamp, mCamDevice);
                }
            }
        };
    }

    @Override
    public CLog.Tag getMakerTag() {
        return PROLITE_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 5;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once, on first call: base entries plus two keys for this maker. Later calls return
        // the same map.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // The value must be a Boolean. It is applied to both chains, so initializeMaker must
            // already have run, or the chain fields are null.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK, makerPrivateValue ->
                    initializeWatermarkChains(makerPrivateValue));
            // The flag is inverted: true disables the non-destruction chain.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION, makerPrivateValue ->
                    setNonDestructionEnabledInternal(makerPrivateValue));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public void initializeMaker(CamCapability cameraCaps) {
        CLog.i(PROLITE_PHOTO_TAG, "initializeMaker E");
        mPictureProcessLock.lock();
        try {
            mNonDestructionNodeChain = createNonDestructionNodeChain(cameraCaps);
            mWatermarkNodeChain = createWatermarkNodeChain(cameraCaps);
            // Makes the non-destruction chain's output the watermark chain's input.
            mNonDestructionNodeChain.connectNodeChain(mWatermarkNodeChain);
        } finally {
            mPictureProcessLock.unlock();
        }
        CLog.i(PROLITE_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability cameraCapability) {
        CLog.i(PROLITE_PHOTO_TAG, "releaseMaker");
        // Taking the lock makes release wait for any picture still being processed.
        mPictureProcessLock.lock();
        try {
            if (mNonDestructionNodeChain != null) {
                mNonDestructionNodeChain.release();
                mNonDestructionNodeChain = null;
            }

            if (mWatermarkNodeChain != null) {
                mWatermarkNodeChain.release();
                mWatermarkNodeChain = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }

        // Base cleanup runs after the chains are freed and outside the lock.
        super.releaseMaker(cameraCapability);
    }

    private final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onProgress(int percentage) {
            // Maps codec progress into the 90–100 range with integer division: 50 gives 95, 100
            // gives 100, and 5 gives 90.
            PictureCallbackHelper.onProgress(PROLITE_PHOTO_TAG, mPictureCallback, (90 + (percentage / 10)), mCamDevice);
        }

        @Override
        public void onError(int errorReason) {
            // The codec's reason is dropped and reason 0 is reported.
            PictureCallbackHelper.onError(PROLITE_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onThumbnail(ImageBuffer thumbnailImageData) {
            // Only this codec, in the watermark chain, sends thumbnails to the app.
            ThumbnailCallbackHelper.onThumbnailTaken(PROLITE_PHOTO_TAG, mThumbnailCallback, thumbnailImageData, mCamDevice);
        }
    };
    /**
     * No-op callbacks for the non-destruction chain's codec, so progress, errors and thumbnails
     * reach the app only from the watermark chain's codec.
     */
    private final ImageCodecNodeBase.NodeCallback mOriginalImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onProgress(int i) {
        }

        @Override
        public void onError(int errorReason) {
        }

        @Override
        public void onThumbnail(ImageBuffer thumbnailImageData) {
        }
    };

    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain(CamCapability cameraCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });

        Node.PortType inport = Node.PORT_TYPE_PICTURE;

        ImageCodecNodeBase imageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mOriginalImageCodecNodeCallback);
        NonDestructionNode nonDestructionNode = new NonDestructionNode(ProLitePhotoMaker::nonDestructionCallbackError, mContext);

        // Nodes run in the order added: encode first, then NonDestructionNode on the encoded data.
        nodeChain.addNode(imageCodecNodeBase, ImageCodecNodeBase.class, inport);
        nodeChain.addNode(nonDestructionNode, NonDestructionNode.class, inport);

        return nodeChain;
    }

    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(CamCapability cameraCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });

        Node.PortType inport = Node.PORT_TYPE_PICTURE;

        WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(cameraCapability), mWatermarkCallback);
        ImageCodecNodeBase imageCodecNodeBase = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // The watermark is drawn on the YUV image before the codec encodes it, and the SEF node
        // then works on the encoded output.
        nodeChain.addNode(watermarkNode, WatermarkNode.class, inport);
        nodeChain.addNode(imageCodecNodeBase, ImageCodecNodeBase.class, inport);

        SefNode sefNode = new SefNode(ProLitePhotoMaker::sefNodeCallbackError);

        nodeChain.addNode(sefNode, SefNode.class, inport);

        // The final SEF output is delivered as the taken picture
        Node.setOutputPortDataCallback(sefNode.OUTPUTPORT_PICTURE, this::forwardPictureTakenInternal);

        return nodeChain;
    }

    /**
     * Any WatermarkNode error becomes a picture error with reason 0.
     */
    private final WatermarkNode.NodeCallback mWatermarkCallback = this::reportPictureError;

    private static void putWatermarkInfoInternal(ImageInfo imageInfo, final ExtraBundle nodeParam, WatermarkGenerator watermarkGenerator) {
        // The watermark is built from the image size only.
        WatermarkIngredients ingredients = new WatermarkIngredients(imageInfo.getSize());
        WatermarkInfo watermarkInfo = watermarkGenerator.createWatermarkInfo(ingredients);
        nodeParam.put(ExtraBundle.WATERMARK_INFO, watermarkInfo);
    }

    private static void nonDestructionCallbackError(int errorReason) {
        // Errors from these nodes surface as an exception on whichever thread runs the callback,
        // not as a picture error callback.
        throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
    }

    private static void sefNodeCallbackError() {
        throw new InvalidOperationException("SefNode.NodeCallback throws Error");
    }

    private void forwardPictureTakenInternal(ImageBuffer outputData, ExtraBundle nodeParam) {
        sendPictureTakenCallback(PROLITE_PHOTO_TAG, mPictureCallback, outputData, nodeParam);
    }

    private void configureNonDestructionNodeChain(ImageInfo imageInfo, CamCapability cameraCapability, ExtraBundle nodeParam) {
        // A disabled chain is left with whatever compress configuration it last had.
        if (!mNonDestructionNodeChain.isEnabled()) return;

        // Keeping the origin image is requested only when watermarking will actually run: chain
        // active and a generator present.
        if (mWatermarkNodeChain.isActivated() && mWatermarkGenerator != null) {
            nodeParam.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
        }

        CompressConfiguration codecConfiguration = new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, cameraCapability, imageInfo).build();
        ImageCodecNodeBase imageCodecNodeBase = mNonDestructionNodeChain.getNode(ImageCodecNodeBase.class);
        imageCodecNodeBase.setCompressConfiguration(codecConfiguration);
    }

    private void configureWatermarkNodeChain(ImageInfo imageInfo, CamCapability cameraCapability, ExtraBundle nodeParam) {
        if (!mWatermarkNodeChain.isActivated()) return;

        // With no generator, no WATERMARK_INFO is added, and the chain still encodes.
        Optional.ofNullable(mWatermarkGenerator)
                .ifPresent(watermarkGenerator -> putWatermarkInfoInternal(imageInfo, nodeParam, watermarkGenerator));

        CompressConfiguration codecConfiguration = new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, cameraCapability, imageInfo).build();
        ImageCodecNodeBase imageCodecNodeBase = mWatermarkNodeChain.getNode(ImageCodecNodeBase.class);
        imageCodecNodeBase.setCompressConfiguration(codecConfiguration);
    }

    private void initializeWatermarkChains(Object param) {
        // The same Boolean goes to both chains, watermark chain first; a non-Boolean value throws
        // ClassCastException.
        mWatermarkNodeChain.initialize((boolean) param);
        mNonDestructionNodeChain.initialize((boolean) param);
    }

    private void setNonDestructionEnabledInternal(Object params) {
        mNonDestructionNodeChain.enableNodeChain(!((boolean) params));
    }

    private void reportPictureError() {
        PictureCallbackHelper.onError(PROLITE_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
    }
}
