/*
 * Runs panorama capture as a preview-driven maker. Every main preview frame passes through a node
 * chain holding the stitching node and is then forwarded to the app's preview callback, while no
 * picture or depth streams are configured. PanoramaNodeCallback hands the stitched JPEG buffer to
 * doPanoramaPostProcess, which feeds a picture pipeline wired in initializeMaker: Exif, image
 * codec, non-destruction chain, watermark chain, converter, XMP injector and SEF. The SEF node's
 * file output gets a Display P3 SEF entry where supported and is delivered with progress 100.
 * Preview-side nodes are guarded by mPreviewProcessLock and picture-side nodes by
 * mPictureProcessLock; initializeMaker must run before frames, key setters or post-processing
 * touch the nodes, and releaseMaker clears them.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Size;
import android.util.SizeF;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PanoramaCaptureResult;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.node.ConverterNode;
import com.samsung.android.camera.core2.node.ExifManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.XMPInjectorNode;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.panorama.PanoramaNodeBase;
import com.samsung.android.camera.core2.repository.InMemoryCaptureResult;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.SEFInterface;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

class PanoramaPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag PANORAMA_PHOTO_TAG = new CLog.Tag("PanoramaPhotoMaker");
    /**
     * Frame rate ratio used for the stitching repeating key in setRepeatingKey.
     */
    private static final FrameRate PREVIEW_CB_FRAME_RATE = FrameRate.RATIO_4_OVER_5;

    /**
     * Ignores the error code and always throws, so any NonDestructionNode error surfaces as an
     * InvalidOperationException rather than an error callback.
     */
    private static void reportNonDestructionError(int error) {
        throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
    }

    /**
     * A watermark failure is reported on the picture callback with code 0, not on the panorama
     * event callback.
     */
    private final WatermarkNode.NodeCallback mWaterMarkCallback = () -> notifyPictureErrorInternal();

    public PanoramaPhotoMaker(Class<?> cls, Context context, Handler handler) {
        super(cls, context, handler);
        // Preview frames and the first uncompressed picture callback are both requested as
        // YUV_420_888, the format the stitching node receives through the preview chain.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        // Public AE mode requests are ignored; createMakerRequestBuilder writes CONTROL_AE_MODE on
        // the preview builders itself.
        mIgnoredPublicSettingList.add(MakerPublicKey.REQUEST_CONTROL_AE_MODE);

        // Every main preview frame from the device is routed to processPreviewImageInternal, which
        // stitches it and then forwards it.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> processPreviewImageInternal(image, camCapability);
        mMainPreviewCbOption = 34;
    }

    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // The preview callback uses the first compressed picture size, the same size passed to the
        // stitching node as previewSize and used for the buffer size in
        // preparePreviewBufferCallbackForwarder.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mMainPreviewCbOption),
                null);
    }

    @Override
    public synchronized void preparePreviewBufferCallbackForwarder() {
        try {
            // Buffers are sized as padded NV21 for the configured size; an
            // IllegalArgumentException from preparation is rethrown as InvalidOperationException
            // with the cause kept.
            prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mFirstCompPicCbImgSizeConfig.getSize()),
                    2, 0);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // Returns no configuration; the panorama picture comes from the stitching node's output in
        // doPanoramaPostProcess, not from a capture stream, and the same holds for the other
        // picture and depth collectors below.
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback realCb, Handler handler) throws CamAccessException {
        // Holds the maker's monitor so the forwarder swap and buffer preparation are not
        // interleaved with preparePreviewBufferCallbackForwarder, which is synchronized on the
        // same object.
        synchronized (this) {
            CLog.i(PANORAMA_PHOTO_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(realCb)));

            // A null handler falls back to the maker's event handler, so the forwarder always has
            // a handler to post on.
            mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                    PreviewCallbackForwarder.newInstance(realCb, (Handler) Optional
                            .ofNullable(handler)
                            .orElse(getEventHandler())));
            // Before the session is connected, only the repeating-key flag is recorded and -1 is
            // returned; no buffers are prepared on this path.
            if (!getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
                enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, realCb != null);
                return -1;
            }
            try {
                prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mFirstCompPicCbImgSizeConfig.getSize()),
                        2, 0);
            } catch (IllegalArgumentException e) {
                CLog.e(PANORAMA_PHOTO_TAG, "setMainPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }
            // A null realCb turns the main preview callback key off; otherwise it is turned on,
            // and the result of applying the key is returned.
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, realCb != null);
        }
    }


    @Override
    public void setRepeatingKey(CamCapability camCapability) {
        super.setRepeatingKey(camCapability);
        // The stitching key is always enabled, on top of whatever the base class set, at
        // PREVIEW_CB_FRAME_RATE.
        enableRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_STITCHING_MAKER,
                PREVIEW_CB_FRAME_RATE, true);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once and cached; later calls return the same map, including any entries added by
        // the base class.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // The orientation and motion-stitching setters dereference mPanoramaNode, so these
            // keys must not be applied before initializeMaker or after releaseMaker.
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> applyDeviceOrientation(value));
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.ENABLE_MOTION_STITCHING,
                    value -> applyMotionStitchingEnable(value));
            // view angle factors are accepted but not applied by this maker
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR,
                    value -> ignoreSetting(value));
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR,
                    value -> ignoreSettingValue(value));
            // One boolean initializes both the watermark chain and the non-destruction chain, so
            // watermarking and non-destruction follow the same flag.
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.ENABLE_WATERMARK,
                    value -> applyNodeChainInitialization(value));
            // The value means disable, so it is inverted before enabling the chain: true turns the
            // non-destruction chain off.
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.DISABLE_NON_DESTRUCTION,
                    value -> applyNonDestructionEnable(value));
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 4;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return PANORAMA_PHOTO_TAG;
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a device, no request builders are created and the call returns without an
        // exception.
        if (mCamDevice == null) {
            CLog.e(PANORAMA_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, 2, null);
        // Only the preview builders get CONTROL_AE_MODE 1; the picture builders created next keep
        // their template default.
        SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), CaptureRequest.CONTROL_AE_MODE, 1);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, 2, null);
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        CLog.i(PANORAMA_PHOTO_TAG, "initializeMaker E");
        // Depends on mCamDevice being set; zero or negative rates come from getMaxImageRate when
        // the lens view angles are not positive.
        Size maxImgRate = getMaxImageRate();
        if (maxImgRate.getWidth() <= 0 || maxImgRate.getHeight() <= 0) {
            throw new InvalidOperationException(String.format(Locale.UK, "initializeMaker is failed - get invalid max imageRate with pictureSize %s",
                    mFirstCompPicCbImgSizeConfig.getSize()));
        }
        // Picks the capability thumbnail size nearest in aspect ratio to the preview-side picture
        // size; a missing or empty match aborts initialization.
        Size thumbnailSize = CalculationUtils.getNearestSizeInRatio(
                mFirstCompPicCbImgSizeConfig.getSize(), camCapability.getJpegAvailableThumbnailSizes());
        if (thumbnailSize == null || thumbnailSize.getWidth() < 1 || thumbnailSize.getHeight() < 1) {
            throw new InvalidOperationException(String.format(Locale.UK, "initializeMaker is failed - " +
                    "can't find thumbnailSize which corresponds with pictureSize %s", mFirstCompPicCbImgSizeConfig.getSize()));
        }
        // Throws NullPointerException if the capability reports no sensor orientation.
        int cameraOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
        int lensFacing = AppUtils.getLensFacingValue(camCapability);
        int scaleRate = getImageScaleRate();
        PanoramaNodeBase.PanoramaInitParam panoramaInitParam = new PanoramaNodeBase.PanoramaInitParam();
        panoramaInitParam.context = mContext;
        panoramaInitParam.maxHorizontalRate = maxImgRate.getWidth();
        panoramaInitParam.maxVerticalRate = maxImgRate.getHeight();
        panoramaInitParam.scaleRate = scaleRate;
        panoramaInitParam.cameraOrientation = cameraOrientation;
        panoramaInitParam.lensFacing = lensFacing;
        panoramaInitParam.maxFrameCount = 5000;
        // Both view angles are looked up for the aspect ratio of the configured size, the same
        // ratio used in getMaxImageRate.
        panoramaInitParam.verticalViewAngle = camCapability.getSamsungLensInfoVerticalViewAngle(ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize()));
        panoramaInitParam.horizontalViewAngle = camCapability.getSamsungLensInfoHorizontalViewAngle(ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize()));
        panoramaInitParam.previewSize = mFirstCompPicCbImgSizeConfig.getSize();
        panoramaInitParam.thumbnailSize = thumbnailSize;
        panoramaInitParam.cacheDir = mContext.getFilesDir();

        // The preview chain is built under the preview lock so processPreviewImageInternal never
        // sees it half-built.
        mPreviewProcessLock.lock();
        try {
            mPanoramaNode = NodeFactory.create(PanoramaNodeBase.class, panoramaInitParam, mPanoramaNodeCallback);
            mPanoramaNode.initialize(true);
            // The stitching node is the only node in the preview chain, so the chain's preview
            // input goes straight to it.
            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {});
            mPreviewNodeChain.addNode(mPanoramaNode, PanoramaNodeBase.class, Node.PORT_TYPE_PREVIEW);
        } finally {
            mPreviewProcessLock.unlock();
        }

        // All picture-side nodes are created and connected under the picture lock, the same lock
        // doPanoramaPostProcess takes before using them.
        mPictureProcessLock.lock();
        try {
            mExifManageNode = new ExifManageNode(mExifManageNodeCallback);
            mExifManageNode.initialize(true);

            // This codec node, placed after Exif, is the decoder configured per capture in
            // configureDecodeImageCodecNode, separate from the encoder inside the watermark chain.
            mImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);

            mNonDestructionNodeChain = createNonDestructionNodeChain();
            mWatermarkNodeChain = createWatermarkNodeChain(camCapability);

            mConverterNode = new ConverterNode(mConverterNodeCallback);
            mConverterNode.initialize(true);
            mConverterNode.setPortType(Node.PORT_TYPE_PICTURE, Node.PORT_TYPE_PICTURE_FILE);

            mXMPInjectorNode = new XMPInjectorNode(mXMPInjectorNodeCallback);
            mXMPInjectorNode.initialize(true);

            mSefNode = new SefNode(mSefNodeCallback);
            mSefNode.initialize(true);

            // connect node to node
            Node.connectPort(mExifManageNode.OUTPUTPORT_PICTURE, mImageCodecNode.INPUTPORT_PICTURE);
            // The non-destruction and watermark chains are entered through their
            // NonDestructionNode and WatermarkNode input ports.
            Node.connectPort(mImageCodecNode.OUTPUTPORT_PICTURE, mNonDestructionNodeChain.getNode(NonDestructionNode.class).INPUTPORT_PICTURE);
            Node.connectPort(mNonDestructionNodeChain.getNode(NonDestructionNode.class).OUTPUTPORT_PICTURE, mWatermarkNodeChain.getNode(WatermarkNode.class).INPUTPORT_PICTURE);
            // The watermark chain's output is taken from its codec node, which
            // createWatermarkNodeChain adds after the watermark node.
            Node.connectPort(mWatermarkNodeChain.getNode(ImageCodecNodeBase.class).OUTPUTPORT_PICTURE, mConverterNode.INPUTPORT_PICTURE);
            Node.connectPort(mConverterNode.OUTPUTPORT_PICTURE_FILE, mXMPInjectorNode.INPUTPORT_PICTURE_FILE);
            // The SEF node ends the pipeline; its file output is passed to
            // mOutPortPictureCallback.
            Node.connectPort(mXMPInjectorNode.OUTPUTPORT_PICTURE_FILE, mSefNode.INPUTPORT_PICTURE_FILE);

            // set output port data callback
            Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE_FILE, mOutPortPictureCallback);
        } finally {
            mPictureProcessLock.unlock();
        }
        CLog.i(PANORAMA_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(PANORAMA_PHOTO_TAG, "releaseMaker");

        // Each node is released and nulled only if present, so a second call, or a call after a
        // failed initializeMaker, skips nodes already cleared.
        mPreviewProcessLock.lock();
        try {
            if (mPanoramaNode != null) {
                mPanoramaNode.release();
                mPanoramaNode = null;
            }
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }

        mPictureProcessLock.lock();
        try {
            if (mExifManageNode != null) {
                mExifManageNode.release();
                mExifManageNode = null;
            }
            if (mConverterNode != null) {
                mConverterNode.release();
                mConverterNode = null;
            }
            if (mXMPInjectorNode != null) {
                mXMPInjectorNode.release();
                mXMPInjectorNode = null;
            }
            if (mImageCodecNode != null) {
                mImageCodecNode.release();
                mImageCodecNode = null;
            }
            if (mNonDestructionNodeChain != null) {
                mNonDestructionNodeChain.release();
                mNonDestructionNodeChain = null;
            }
            if (mWatermarkNodeChain != null) {
                mWatermarkNodeChain.release();
                mWatermarkNodeChain = null;
            }
            if (mSefNode != null) {
                mSefNode.release();
                mSefNode = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }
        // The base class is released only after every node here has been released under its lock.
        super.releaseMaker(camCapability);
    }

    /**
     * Shared by the main decode codec node and the encoder in the watermark chain; progress and
     * thumbnail events are ignored, and any codec error throws instead of posting an error
     * callback.
     */
    protected final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onThumbnail(ImageBuffer buffer) {
        }

        @Override
        public void onError(int error) {
            throw new InvalidOperationException("ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback throws Error");
        }
    };

    private final ConverterNode.NodeCallback mConverterNodeCallback = new ConverterNode.NodeCallback() {
        @Override
        public void onError() {
            // Converter, Exif, SEF and XMP errors all report the generic -1 error on the panorama
            // event callback.
            postGenericError(PanoramaPhotoMaker.this);
        }
    };

    private final ExifManageNode.NodeCallback mExifManageNodeCallback = new ExifManageNode.NodeCallback() {
        @Override
        public void onError() {
            postGenericError(PanoramaPhotoMaker.this);
        }
    };

    /**
     * Created during field initialization with this maker and handed to NodeFactory in
     * initializeMaker.
     */
    private final PanoramaNodeBase.NodeCallback mPanoramaNodeCallback = new PanoramaNodeCallback(this);

    private final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            postGenericError(PanoramaPhotoMaker.this);
        }
    };

    private final XMPInjectorNode.NodeCallback mXMPInjectorNodeCallback = new XMPInjectorNode.NodeCallback() {
        @Override
        public void onError() {
            postGenericError(PanoramaPhotoMaker.this);
        }
    };

    private PanoramaNodeBase mPanoramaNode;
    private NodeChain<Image, Image> mPreviewNodeChain;

    private ExifManageNode mExifManageNode;
    private ConverterNode mConverterNode;
    private XMPInjectorNode mXMPInjectorNode;
    private ImageCodecNodeBase mImageCodecNode;

    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;

    private SefNode mSefNode;

    private WatermarkInfo mWatermarkInfo;

    private void processPreviewImageInternal(Image image, CamCapability camCapability) {
        // The frame is processed only if lockIfFlagEnabled takes the preview lock; otherwise it is
        // neither stitched nor forwarded.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // The frame goes through the stitching node before the app's preview callback sees
                // it.
                mPreviewNodeChain.process(image);

                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                        PANORAMA_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Describes the stitched output as JPEG of the given size, carrying the capture result that
     * PanoramaNodeCallback stored from the last thumbnail.
     */
    private static void fillPostProcessInfo(Size postProcessImageSize, PanoramaCaptureResult result, ImageInfo imageInfo) {
        imageInfo.setSize(postProcessImageSize);
        imageInfo.setFormat(ImageFormat.JPEG);
        imageInfo.setCaptureResult(result.getCaptureResult());
        imageInfo.setStrideInfo(new StrideInfo(postProcessImageSize));
    }

    private int getImageScaleRate() {
        float ratio = ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize());
        // Example: a 1440x1080 size is 4:3 and gives 1440 / 320 = 4; a 1920x1080 size is not 4:3
        // and gives 1920 / 256 = 7 after integer division.
        if (ImageUtils.compareRatio(ratio, (float) (4.0f / 3.0f))) {
            return mFirstCompPicCbImgSizeConfig.getSize().getWidth() / 320;
        } else {
            return mFirstCompPicCbImgSizeConfig.getSize().getWidth() / 256;
        }
    }

    private Size getMaxImageRate() {
        // Uses the device's own capability, not the one passed to initializeMaker, and needs
        // mCamDevice to be non-null.
        CamCapability camCapability = mCamDevice.getCamCapability();
        float ratio = (float)mFirstCompPicCbImgSizeConfig.getSize().getWidth() / mFirstCompPicCbImgSizeConfig.getSize().getHeight();
        SizeF angle = new SizeF(camCapability.getSamsungLensInfoHorizontalViewAngle(ratio),
                camCapability.getSamsungLensInfoVerticalViewAngle(ratio));

        Size maxRate;
        if (angle.getWidth() > 0.0f && angle.getHeight() > 0.0f) {
            // Example: a horizontal view angle of 60 degrees gives (360 / 60) * 1.5 = 9, and a
            // vertical angle of 45 gives (360 / 45) * 1.5 = 12, both truncated to int.
            maxRate = new Size((int)((360.0f / angle.getWidth()) * 1.5f),
                    (int)((360.0f / angle.getHeight()) * 1.5f));
        } else {
            // A zero or negative view angle yields 0x0, which makes initializeMaker throw.
            maxRate = new Size(0, 0);
        }
        CLog.v(PANORAMA_PHOTO_TAG, "horizontal max rate: %d, vertical max rate: %d", maxRate.getWidth(), maxRate.getHeight());
        return maxRate;
    }

    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain() {
        NodeChain<ImageBuffer, ImageBuffer> chain =
                new NodeChain<>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {});
        // Errors from this node go to reportNonDestructionError and therefore throw.
        NonDestructionNode node =
                new NonDestructionNode(error -> reportNonDestructionError(error), mContext);
        chain.addNode(node, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        return chain;
    }

    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> chain =
                new NodeChain<>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {});
        WatermarkNode watermarkNode =
                new WatermarkNode(new WatermarkNode.WatermarkInitParam(camCapability), mWaterMarkCallback);
        ImageCodecNodeBase imageCodecNodeBase =
                NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // Order matters: the watermark node runs first, then the codec node that provides the
        // chain's output port used in initializeMaker.
        chain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);
        chain.addNode(imageCodecNodeBase, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
        return chain;
    }

    private void configureDecodeImageCodecNode(ImageInfo imageInfo) {
        // The watermark is treated as applied only when the chain is active and watermark info is
        // present; the same condition gates the keep-origin flag in
        // configureNonDestructionNodeChain.
        boolean isWatermarkApplied = mWatermarkNodeChain.isActivated() && mWatermarkInfo != null;
        // The decoder is initialized with false and gets no compress configuration when no
        // watermark will be drawn.
        mImageCodecNode.initialize(isWatermarkApplied);
        if (isWatermarkApplied) {
            mImageCodecNode.setCompressConfiguration(new CompressConfiguration
                    .DecodeBuilder(mCamDevice.getCamCapability(), imageInfo).build());
        }
    }

    private void configureNonDestructionNodeChain(ExtraBundle extraBundle) {
        if (mNonDestructionNodeChain.isEnabled() && mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            // Asks the pipeline to keep the original image only when non-destruction is enabled
            // and a watermark will be applied.
            extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
        }
    }

    private void configureWatermarkNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle extraBundle, JpegUtils.ExternalJpegMetadata jpegMetadata) {
        // While the chain is active, the encoder is configured even if watermark info is null; the
        // info itself is added to the bundle only when present.
        if (mWatermarkNodeChain.isActivated()) {
            if (mWatermarkInfo != null) {
                extraBundle.put(ExtraBundle.WATERMARK_INFO, mWatermarkInfo);
            }
            // The encoder gets the same external JPEG metadata that doPanoramaPostProcess built,
            // including the stitched orientation.
            mWatermarkNodeChain.getNode(ImageCodecNodeBase.class).setCompressConfiguration(
                    new CompressConfiguration.EncodeBuilder(256, camCapability, imageInfo)
                            .setExtJpegMetadata(jpegMetadata).build()
            );
        }
    }

    private void doPanoramaPostProcess(PanoramaCaptureResult panoramaResult) {
        // Records whether this call deactivated the watermark and non-destruction chains, so the
        // finally block reactivates them only in that case.
        boolean activationChanged = false;
        // If the picture lock cannot be taken, nothing is processed and a generic -1 error is
        // posted instead.
        if (mPictureProcessLock.lockIfFlagEnabled()) {
            Size jpegSize = panoramaResult.getJpegSize();
            Size croppedSize = panoramaResult.getCroppedSize();
            int fullSize = panoramaResult.getFullSize();
            try {
                if (mWatermarkNodeChain.isEnabled() && mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
                    /*
                     * If panorama result size is smaller than watermark image size with its margins,
                     * disable watermarkNode and nondestructionNode for this capture
                     */
                    int minWidth = (mWatermarkInfo.getMargin().getLeftRight() + mWatermarkInfo.getBitmapImage().getWidth());
                    int minHeight = (mWatermarkInfo.getMargin().getTopBottom() + mWatermarkInfo.getBitmapImage().getHeight());
                    CLog.i(PANORAMA_PHOTO_TAG, "doPanoramaPostProcess : watermarkInfo = %s", mWatermarkInfo);
                    CLog.i(PANORAMA_PHOTO_TAG, "doPanoramaPostProcess : required result size {minWidth %d, minHeight %d}, croppedSize = %s",
                            minWidth, minHeight, croppedSize);
                    // Example: a left-right margin of 40 and a bitmap width of 300 need a width of
                    // 340, so a cropped width of 320 turns both chains off for this capture only.
                    if (croppedSize.getWidth() < minWidth || croppedSize.getHeight() < minHeight) {
                        CLog.w(PANORAMA_PHOTO_TAG, "doPanoramaPostProcess : " +
                                "panorama result image does not meet minimum size for applying watermark.");
                        activationChanged = true;
                        mWatermarkNodeChain.setActivate(false);
                        mNonDestructionNodeChain.setActivate(false);
                    }
                }
                JpegUtils.ExternalJpegMetadata jpegMetadata = new JpegUtils.ExternalJpegMetadata();
                jpegMetadata.extOrientation = panoramaResult.getJpegOrientation();
                jpegMetadata.shotType = 1;
                ImageInfo imageInfo =
                        ImageInfo.create(info -> fillPostProcessInfo(jpegSize, panoramaResult, info));
                ExtraBundle extraBundle = new ExtraBundle();
                // Stores the wall-clock time of device boot: current epoch milliseconds minus
                // milliseconds elapsed since boot.
                extraBundle.put(ExtraBundle.INFO_BOOTING_TIME, (System.currentTimeMillis() - SystemClock.elapsedRealtime()));

                ExifManageNode.ExifConfiguration exifConfiguration = new ExifManageNode.ExifConfiguration();
                exifConfiguration.writeType = 100;
                exifConfiguration.jpegMetadata = JpegUtils.loadJpegMetadata(imageInfo, extraBundle,
                        new JpegUtils.JpegCamCapability.Builder(mCamDevice.getCamCapability()).setAvailableColorSpaceModes()
                                .setAeCompensationStep().setAvailableApertures().setIccProfile().setMinDigitalZoom().build(),
                        jpegMetadata, false);
                mExifManageNode.setExifConfiguration(exifConfiguration);
                // XMP gets the cropped size, the full size and a 1 or 0 flag for vertical
                // panoramas.
                mXMPInjectorNode.setXMPConfiguration(new XMPInjectorNode.XMPConfiguration(
                        croppedSize, fullSize, panoramaResult.isVertical() ? 1 : 0));
                mXMPInjectorNode.setActivate(true);

                // start modify picture - set input data
                ImageBuffer dstBuffer = ImageBuffer.wrap(panoramaResult.getJpegData(), imageInfo);
                // All three configure steps must run before Node.set below, because they prepare
                // the decoder, the keep-origin flag and the encoder that the pipeline uses for
                // this buffer.
                configureDecodeImageCodecNode(imageInfo);
                configureNonDestructionNodeChain(extraBundle);
                configureWatermarkNodeChain(imageInfo, mCamDevice.getCamCapability(), extraBundle, jpegMetadata);

                Map<SefNode.SefNodeParam, byte[]> paramMap =
                        extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
                paramMap.put(SefNode.SefNodeParam.PANORAMA_SHOT_INFO, "Panorama_Shot_Info".getBytes(Charset.defaultCharset()));
                paramMap.put(SefNode.SefNodeParam.PANORAMA_CAPTURE_MODE_INFO, String.valueOf(5).getBytes(Charset.defaultCharset()));
                extraBundle.put(ExtraBundle.JPEG_INFO_MODIFIED_ORIENTATION, panoramaResult.getJpegOrientation());
                // Hands the stitched JPEG to the head of the picture pipeline; the final file
                // comes back through mOutPortPictureCallback.
                Node.set(mExifManageNode.INPUTPORT_PICTURE, dstBuffer, extraBundle);
            } finally {
                if (activationChanged) {
                    // Reactivates the chains after this capture, even if an exception was thrown
                    // above, so the next capture starts with watermarking active again.
                    mWatermarkNodeChain.setActivate(true);
                    mNonDestructionNodeChain.setActivate(true);
                }
                mPictureProcessLock.unlock();
            }
        } else {
            CLog.e(PANORAMA_PHOTO_TAG, "doPanoramaPostProcess fail - pictureProcess is not enabled");
            postErrorCallback(-1);
        }
    }

    public static void runPostProcess(PanoramaPhotoMaker panoramaPhotoMaker, PanoramaCaptureResult panoramaResult) {
        // Static entry point that PanoramaNodeCallback uses to start post-processing on this
        // maker.
        panoramaPhotoMaker.doPanoramaPostProcess(panoramaResult);
    }

    public static CLog.Tag getPanoramaTag() {
        return PANORAMA_PHOTO_TAG;
    }

    public static void ignoreSetting(Object value) {
    }

    private void applyDeviceOrientation(Object value) {
        // The value must be an Integer; any other type throws ClassCastException.
        mPanoramaNode.setDeviceOrientation((Integer) value);
    }

    private void applyMotionStitchingEnable(Object value) {
        mPanoramaNode.setMotionStitchingEnable((Boolean) value);
    }

    public static void ignoreSettingValue(Object value) {
    }

    private void applyNodeChainInitialization(Object value) {
        // The value must be a Boolean; the same flag initializes both chains.
        mWatermarkNodeChain.initialize((Boolean) value);
        mNonDestructionNodeChain.initialize((Boolean) value);
    }

    private void applyNonDestructionEnable(Object value) {
        mNonDestructionNodeChain.enableNodeChain(!((Boolean) value));
    }

    private void notifyPictureErrorInternal() {
        // Uses error code 0 on the picture callback; panorama event errors use postErrorCallback
        // instead.
        CallbackHelper.PictureCallbackHelper.onError(PANORAMA_PHOTO_TAG, mPictureCallback,
                0, mCamDevice);
    }

    private void notifyCaptureResultInternal(ImageFile imageFile, PanoramaEventCallback callback) {
        // Sends 100 first, completing the 0 to 95 range reported during stitching.
        callback.onProgressStitching(100, mCamDevice);
        // The Display P3 SEF entry is written into the file before the callback receives it.
        addDisplayP3Sef(imageFile.getImageInfo().getCaptureResult(), imageFile);
        callback.onCaptureResult(imageFile, mCamDevice);
    }

    public static void postGenericError(PanoramaPhotoMaker panoramaPhotoMaker) {
        panoramaPhotoMaker.postErrorCallback(-1);
    }

    public static void notifyPictureError(PanoramaPhotoMaker panoramaPhotoMaker) {
        panoramaPhotoMaker.notifyPictureErrorInternal();
    }

    public static void onOutputPictureReceived(PanoramaPhotoMaker panoramaPhotoMaker, ImageFile imageFile,
                                               ExtraBundle extraBundle) {
        panoramaPhotoMaker.onOutputPictureReceivedInternal(imageFile, extraBundle);
    }

    private void notifyPanoramaErrorInternal(int error, PanoramaEventCallback callback) {
        callback.onError(error, mCamDevice);
    }

    private void postErrorCallback(int error) {
        // The error is dropped if no panorama event callback is registered.
        Optional.ofNullable(mMakerCallbackManager.getPanoramaEventCallback())
                .ifPresent(callback -> notifyPanoramaErrorInternal(error, callback));
    }

    /**
     * Both mOutPortPictureCallback and PanoramaNodeCallback.onDataReceived end here; without a
     * registered callback, the finished file is not delivered and no SEF entry is added.
     */
    private void onOutputPictureReceivedInternal(ImageFile imageFile, ExtraBundle extraBundle) {
        CLog.v(PANORAMA_PHOTO_TAG, "onDataReceived : mOutPortPictureCallback " + imageFile);
        Optional.ofNullable(mMakerCallbackManager.getPanoramaEventCallback())
                .ifPresent(callback -> notifyCaptureResultInternal(imageFile, callback));
    }

    private final Node.OutputPort.PortDataCallback<ImageFile> mOutPortPictureCallback =
            (imageFile, extraBundle) -> onOutputPictureReceivedInternal(imageFile, extraBundle);

    private void addDisplayP3Sef(CaptureResult result , File imageFile) {
        if (imageFile == null) {
            CLog.i(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is skipped - file is null");
            return;
        }

        // The SEF entry is added only when the capability lists color space mode 1; otherwise the
        // file is left unchanged.
        int[] availableColorSpace = mCamDevice.getCamCapability().getSamsungControlColorSpaceAvailableModes();
        if (ArrayUtils.contains(availableColorSpace, 1)) {
            TotalCaptureMetadata totalMetadata = new TotalCaptureMetadata(new InMemoryCaptureResult(result));
            SEFInterface.SefParam sefParam = SEFInterface.makeDisplayP3InfoSefParam(totalMetadata);
            // A null parameter from the metadata means there is nothing to add, and the file is
            // left as is.
            if (sefParam == null) {
                CLog.i(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is skipped - sefParam is null");
                return;
            }
            try {
                // Any exception from writing is only logged, so the picture is still delivered
                // without the entry.
                SEFInterface.addData(imageFile, List.of(sefParam));
            } catch (Exception e){
                CLog.w(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is failed");
            }
        }
    }
}
