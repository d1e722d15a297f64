/*
 * connectCamDevice drives setup in this order. It validates the DeviceConfiguration against the
 * capability and copies its surfaces, callback sizes and picture-stream settings into fields
 * through the prepare methods. It then starts the maker's initialization thread, builds the
 * request builders, creates the capture session from the create*Config methods, and finally
 * derives the repeating keys. Once the session is CONNECTED, startPreviewRepeating turns the keys
 * in mRepeatingModeManager into per-stream request counts, and applyRepeatingKey and
 * setMainPreviewCallback restart it when a key changes. Device picture, burst and thumbnail events
 * reach the app through CallbackHelper. producePreviewFrame and produceExtraPreviewFrame copy YUV
 * frames into preview surfaces through one ImageWriter per surface, guarded by its own lock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageWriter;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PreviewCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MutableReference;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Base maker for photo sessions. It configures preview, preview callback, picture, thumbnail and
 * depth streams from the DeviceConfiguration, runs the preview repeating request with the counts
 * of the enabled repeating keys and relays the device's preview and picture events. When the
 * preview is not updated by the HAL (mPreviewUpdateByHal false), the maker itself writes the
 * frames it gets from the main preview callback to the preview surfaces (producePreviewFrame).
 */
public abstract class PhotoMakerBase extends MakerBase {
    /**
     * The tag for every log and callback relay below. It takes getMakerTag() at construction, so
     * each subclass logs under its own tag.
     */
    private final CLog.Tag PHOTO_BASE_TAG = getMakerTag();

    /**
     * Holds which repeating keys are on. setRepeatingKey fills it during connectCamDevice,
     * startPreviewRepeating reads its counts, and releaseMaker resets it.
     */
    protected final PhotoMakerRepeatingModeManager mRepeatingModeManager = new PhotoMakerRepeatingModeManager(getMakerTag());
    /**
     * Filled for the main preview callback by prepareBufferCallbackForwarder, called from
     * preparePreviewBufferCallbackForwarder; it starts empty.
     */
    protected final MutableReference<BufferForwarder> mMainPreviewBufferForwarderRef = new MutableReference<>(null);
    /**
     * Filled for the sub preview callback by finishSessionConfiguration, and only when both a sub
     * callback and a sub size are set.
     */
    protected final MutableReference<BufferForwarder> mSubPreviewBufferForwarderRef = new MutableReference<>(null);
    protected final MutableReference<BufferForwarder> mBurstPictureBufferForwarderRef = new MutableReference<>(null);

    /**
     * The app callback for capture-available, shutter, picture and error events.
     * sendCaptureAvailable skips it when it is null.
     */
    protected PictureCallback mPictureCallback;
    protected ThumbnailCallback mThumbnailCallback;
    /**
     * A value of 0 means no thumbnail stream, and createThumbnailCbConfig then returns null.
     */
    protected int mThumbnailCbImageFormat;
    /**
     * The depth stream and the PREVIEW_DEPTH repeating key both need a non-zero format and a size;
     * either one missing turns both off.
     */
    protected int mPreviewDepthCbImageFormat;
    protected Size mPreviewDepthCbImageSize;
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> mMakerPrivateKeyGetterExecutionMap;

    /**
     * Receives single-picture events from the device. Capture-available goes through
     * sendCaptureAvailableFromHAL, so a subclass overriding sendCaptureAvailable changes this path
     * too.
     */
    protected CamDevice.PictureCallback mCamDevicePictureCallback = new CamDevice.PictureCallback() {
        @Override
        public void onCaptureAvailable(int requestId, Long timestamp) {
            sendCaptureAvailableFromHAL(requestId, timestamp);
        }

        @Override
        public void onShutter(int requestId, Long timestamp) {
            // Passes the device's request id and timestamp on unchanged.
            CallbackHelper.PictureCallbackHelper.onShutter(PHOTO_BASE_TAG, mPictureCallback, requestId, timestamp, mCamDevice);
        }

        @Override
        public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle, CamCapability camCapability,
                                   boolean isThumbnailAvailable) {
            // The capability and thumbnail flag are ignored; the extra bundle from the device is
            // passed on as is.
            sendPictureTakenCallback(PHOTO_BASE_TAG, mPictureCallback, imageBuffer, extraBundle);
        }

        @Override
        public void onError(CaptureFailure captureFailure) {
            // Only the failure's reason code reaches the app callback.
            CallbackHelper.PictureCallbackHelper.onError(PHOTO_BASE_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
        }

        @Override
        public void onPictureSequenceCompleted(int requestId, long frameNumber) {
            // nothing to do
        }
    };

    /**
     * Receives multi-picture events. The sequence, picture type and format are not passed on, so
     * each picture is reported like a single one.
     */
    protected CamDevice.MultiPictureCallback mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {
        @Override
        public void onCaptureAvailable(int requestId, Long timestamp) {
            sendCaptureAvailableFromHAL(requestId, timestamp);
        }

        @Override
        public void onShutter(int requestId, Long timestamp) {
            CallbackHelper.PictureCallbackHelper.onShutter(PHOTO_BASE_TAG, mPictureCallback, requestId, timestamp, mCamDevice);
        }

        @Override
        public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, ImageBuffer imageBuffer,
                                   CamCapability camCapability, boolean isThumbnailAvailable, int picType, int picFormat) {
            // No bundle comes with a multi picture, so a new empty ExtraBundle is sent with each
            // one.
            sendPictureTakenCallback(PHOTO_BASE_TAG, mPictureCallback, imageBuffer, new ExtraBundle());
        }

        @Override
        public void onError(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, CaptureFailure captureFailure,
                            int picType, int picFormat) {
            CallbackHelper.PictureCallbackHelper.onError(PHOTO_BASE_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
        }

        @Override
        public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, ImageBuffer imageBuffer,
                                   CamCapability camCapability) {
            // nothing to do
        }

        @Override
        public void onPictureSequenceCompleted(int requestId, long frameNumber) {
            // nothing to do
        }
    };

    /**
     * Only taken pictures are relayed, to mBurstPictureCallback; applied, error and removed events
     * stop here.
     */
    protected CamDevice.BurstPictureCallback mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
        @Override
        public void onBurstRequestApplied(int requestId) {
            // nothing to do
        }

        @Override
        public void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean isLast) {
            // isLast and the capability are not passed on.
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(PHOTO_BASE_TAG, mBurstPictureCallback, imageBuffer, mCamDevice);
        }

        @Override
        public void onBurstRequestError(CaptureFailure captureFailure) {
            // nothing to do
        }

        @Override
        public void onBurstRequestRemoved(int requestId) {
            // nothing to do
        }
    };

    /**
     * Relays the thumbnail to mThumbnailCallback; the capability is not used.
     */
    protected CamDevice.ThumbnailCallback mCamDeviceThumbnailCallback = (thumbnail, camCapability) ->
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PHOTO_BASE_TAG, mThumbnailCallback, thumbnail, mCamDevice);

    /**
     * Preview depth frames and, just below, picture depth frames are ignored in this class.
     */
    protected CamDevice.PreviewDepthCallback mCamDevicePreviewDepthCallback = (image, camCapability) -> {
        // nothing to do
    };

    protected CamDevice.PictureDepthCallback mCamDevicePictureDepthCallback = (imageBufferSequence, imageBuffer, camCapability) -> {
        // nothing to do
    };

    /**
     * Session and preview state events are handled by PhotoMakerBase$8 and PhotoMakerBase$7, each
     * given this maker. The session one leads to CONNECTED, as connectCamDevice notes.
     */
    protected final CamDevice.SessionStateCallback mCamDeviceSessionStateCallback = new PhotoMakerBase$8(this);
    protected final CamDevice.PreviewStateCallback mCamDevicePreviewStateCallback = new PhotoMakerBase$7(this);

    /**
     * Writers of the frames the maker produces, by target surface; made on first use and closed
     * with the maker.
     */
    private final Map<Surface, ImageWriter> mPreviewImageWriterMap = new HashMap<>();
    /**
     * Written by enableProducePreviewFrame and read by producePreviewFrame, which may run on
     * another thread. volatile makes the write visible there without a lock. It is false until
     * enabled.
     */
    private volatile boolean mProducePreviewFrame;

    /**
     * keyClass, context and handler go to MakerBase unchanged.
     */
    public PhotoMakerBase(Class<?> keyClass, Context context, Handler handler) {
        super(keyClass, context, handler);
    }

    // ---------------------------------------------------------------------------------------------
    //   Repeating keys
    // ---------------------------------------------------------------------------------------------

    public final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, boolean enable) throws CamAccessException {
        // Uses FrameRate.RATIO_MAX_PREVIEW_FPS as the frame rate.
        return applyRepeatingKey(repeatingKey, FrameRate.RATIO_MAX_PREVIEW_FPS, enable);
    }

    /**
     * Records the key and, when that changed the manager's state while the preview repeats,
     * restarts the preview repeating request with the new counts. Returns -1 otherwise.
     */
    public final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, FrameRate frameRate, boolean enable) throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "applyRepeatingKey - %s, frameRate %s, enable %b", repeatingKey, frameRate, enable);
        // The restart needs all three: the manager reports a change, a device is attached, and its
        // repeating state id is 1. Example: with no device attached, the key is still recorded and
        // -1 is returned, so the next startPreviewRepeating picks it up.
        if (mRepeatingModeManager.enableRepeatingKey(repeatingKey, frameRate, enable)
                && mCamDevice != null && mCamDevice.getRepeatingState().getId() == 1) {
            // Returns startPreviewRepeating's result; that call also re-sizes the main preview
            // callback buffers before restarting.
            return startPreviewRepeating();
        }
        return -1;
    }

    public final boolean enableRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, boolean enable) {
        // Uses the same default frame rate as applyRepeatingKey.
        return enableRepeatingKey(repeatingKey, FrameRate.RATIO_MAX_PREVIEW_FPS, enable);
    }

    /**
     * Only updates the manager; the running request is left as it is.
     */
    public final boolean enableRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, FrameRate frameRate, boolean enable) {
        CLog.v(PHOTO_BASE_TAG, "enableRepeatingKey - %s, frameRate %s, enable %b", repeatingKey, frameRate, enable);
        // Returns the manager's answer for this change, which applyRepeatingKey uses to decide
        // whether to restart.
        return mRepeatingModeManager.enableRepeatingKey(repeatingKey, frameRate, enable);
    }

    /**
     * Derives the keys from what is configured. Without HAL preview updates the main preview
     * callback feeds the preview that this maker produces, so it always repeats then.
     */
    protected void setRepeatingKey(CamCapability camCapability) {
        // The main and sub preview callback keys follow whether those callbacks are set at this
        // moment.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SUB_PREVIEW_CALLBACK, mSubPreviewCallback != null);
        // Depth repeats only with both a format and a size, matching the test in
        // createDepthCbConfig.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_DEPTH,
                mPreviewDepthCbImageFormat != 0 && mPreviewDepthCbImageSize != null);

        // mPreviewUpdateByHal chooses between the plain surface keys and the PRIVATE ones. Only
        // the chosen set is written here; the other keeps its state, which after releaseMaker's
        // reset is off.
        if (mPreviewUpdateByHal) {
            // The main surface key is on when either a surface or only its size was configured.
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE,
                    getMainPreviewSurface() != null || getMainPreviewSurfaceSize() != null);
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, getFirstExtraPreviewSurface() != null);
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, getSecondExtraPreviewSurface() != null);
        } else {
            // The private main surface key is on unconditionally, even when no main preview
            // surface was given.
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PRIVATE_PREVIEW_SURFACE, true);
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_PRIVATE_EXTRA_PREVIEW_SURFACE, getFirstExtraPreviewSurface() != null);
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_PRIVATE_EXTRA_PREVIEW_SURFACE, getSecondExtraPreviewSurface() != null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    //   Configuration checks
    // ---------------------------------------------------------------------------------------------

    private static Size getSurfaceSize(Surface surface, String name) {
        // Turns an abandoned buffer queue into an IllegalArgumentException that names the surface,
        // so checkAvailableDeviceConfiguration fails the same way as for any other bad size.
        try {
            return NativeUtils.getSurfaceSize(surface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for " + name + " fail - " + e);
        }
    }

    /**
     * Throws when the size is absent from the capability's preview sizes for streamType. The
     * message reads, for example, "previewSize(1920x1080) is not available".
     */
    private static void checkPreviewSize(CamCapability camCapability, Integer streamType, Size size, String name) {
        if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(size)) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s(%s) is not available", name, size));
        }
    }

    /**
     * Checks only the compressed config's size against the JPEG picture sizes for streamType. The
     * uncompressed stream gets that same size in createPicCbConfig, so one check covers both.
     */
    private static void checkPicCbSize(int compFormat, int unCompFormat, CamCapability camCapability, Integer streamType,
                                       PicCbImgSizeConfig picCbImgSizeConfig, String name) {
        // Without a compressed or uncompressed format the callback is not configured.
        if (compFormat == 0 && unCompFormat == 0) {
            return;
        }
        if (!camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType).contains(picCbImgSizeConfig.getSize())) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s(%s) is not available", name, picCbImgSizeConfig.getSize()));
        }
    }

    /**
     * These wrappers fix the name used in the error message. The surface forms read the size from
     * the surface itself.
     */
    static void checkPhotoSurfaceAvailable(CamCapability camCapability, Integer streamType, Surface surface) {
        checkPreviewSize(camCapability, streamType, getSurfaceSize(surface, "previewSurface"), "previewSize");
    }

    static void checkPhotoSizeAvailable(CamCapability camCapability, Integer streamType, Size size) {
        checkPreviewSize(camCapability, streamType, size, "previewSize");
    }

    static void checkFirstPreviewSurface(CamCapability camCapability, Integer streamType, Surface surface) {
        checkPreviewSize(camCapability, streamType, getSurfaceSize(surface, "first extraPreviewSurface"), "first extraPreviewSurfaceSize");
    }

    static void checkSecondPreviewSurface(CamCapability camCapability, Integer streamType, Surface surface) {
        checkPreviewSize(camCapability, streamType, getSurfaceSize(surface, "second extraPreviewSurface"), "second extraPreviewSurfaceSize");
    }

    static void checkFirstPreviewCbImgSize(CamCapability camCapability, Integer streamType, PreviewCbImgSizeConfig config) {
        checkPreviewSize(camCapability, streamType, config.getSize(), "mainPreviewCbImgSize");
    }

    static void checkSecondPreviewCbImgSize(CamCapability camCapability, Integer streamType, PreviewCbImgSizeConfig config) {
        checkPreviewSize(camCapability, streamType, config.getSize(), "subPreviewCbImgSize");
    }

    /**
     * The picture formats come from the maker's current fields, not from the configuration. A
     * callback whose two formats are both 0 is therefore not checked.
     */
    static void checkFirstPhotoPicCbSize(PhotoMakerBase maker, CamCapability camCapability, Integer streamType, PicCbImgSizeConfig config) {
        checkPicCbSize(maker.mFirstCompPicCbImageFormat, maker.mFirstUnCompPicCbImageFormat, camCapability, streamType, config, "firstPicCbImgSize");
    }

    static void checkSecondPhotoPicCbSize(PhotoMakerBase maker, CamCapability camCapability, Integer streamType, PicCbImgSizeConfig config) {
        checkPicCbSize(maker.mSecondCompPicCbImageFormat, maker.mSecondUnCompPicCbImageFormat, camCapability, streamType, config, "secondPicCbImgSize");
    }

    static void checkThirdPhotoPicCbSize(PhotoMakerBase maker, CamCapability camCapability, Integer streamType, PicCbImgSizeConfig config) {
        checkPicCbSize(maker.mThirdCompPicCbImageFormat, maker.mThirdUnCompPicCbImageFormat, camCapability, streamType, config, "thirdPicCbImgSize");
    }

    static void checkFourthPhotoPicCbSize(PhotoMakerBase maker, CamCapability camCapability, Integer streamType, PicCbImgSizeConfig config) {
        checkPicCbSize(maker.mFourthCompPicCbImageFormat, maker.mFourthUnCompPicCbImageFormat, camCapability, streamType, config, "fourthPicCbImgSize");
    }

    /**
     * The four has*Size tests are identical. A picture config with no size is skipped by
     * checkAvailableDeviceConfiguration rather than rejected.
     */
    static boolean hasFirstPicCbSize(PicCbImgSizeConfig config) {
        return config.getSize() != null;
    }

    static boolean hasSecondPicCbSize(PicCbImgSizeConfig config) {
        return config.getSize() != null;
    }

    static boolean hasThirdPicCbSize(PicCbImgSizeConfig config) {
        return config.getSize() != null;
    }

    static boolean hasFourthPicCbSize(PicCbImgSizeConfig config) {
        return config.getSize() != null;
    }

    /**
     * True when a camera id is given. prepareSecondPicCbConfig and prepareThirdPicCbConfig then
     * add that id to their option flags.
     */
    static boolean hasSecondPicCbCameraId(PicCbImgSizeConfig config) {
        return config.getCameraId() != null;
    }

    static boolean hasThirdPicCbCameraId(PicCbImgSizeConfig config) {
        return config.getCameraId() != null;
    }

    /**
     * Throws IllegalArgumentException on the first configured item the capability doesn't offer.
     */
    public final void checkAvailableDeviceConfiguration(CamDevice camDevice, DeviceConfiguration deviceConfig) {
        CLog.v(PHOTO_BASE_TAG, "checkAvailableDeviceConfiguration");
        CamCapability camCapability = camDevice.getCamCapability();

        // The size lists are looked up by stream type only with sensor crop and no dynamic FOV.
        final Integer streamType = (!camCapability.getSamsungFeatureDynamicFovAvailable()
                && camCapability.getSamsungFeatureSensorCropAvailable())
                ? deviceConfig.getParameters().getStreamType().getValue() : null;

        // The checks run in a fixed order: surfaces, then preview callback sizes, then the four
        // picture sizes. Any item that is null in the configuration is skipped.
        Optional.ofNullable(deviceConfig.getMainPreviewSurface())
                .ifPresent(surface -> checkPhotoSurfaceAvailable(camCapability, streamType, surface));
        Optional.ofNullable(deviceConfig.getMainPreviewSurfaceSize())
                .ifPresent(size -> checkPhotoSizeAvailable(camCapability, streamType, size));
        Optional.ofNullable(deviceConfig.getFirstExtraPreviewSurface())
                .ifPresent(surface -> checkFirstPreviewSurface(camCapability, streamType, surface));
        Optional.ofNullable(deviceConfig.getSecondExtraPreviewSurface())
                .ifPresent(surface -> checkSecondPreviewSurface(camCapability, streamType, surface));
        Optional.ofNullable(deviceConfig.getMainPreviewCbImgSizeConfig())
                .ifPresent(config -> checkFirstPreviewCbImgSize(camCapability, streamType, config));
        Optional.ofNullable(deviceConfig.getSubPreviewCbImgSizeConfig())
                .ifPresent(config -> checkSecondPreviewCbImgSize(camCapability, streamType, config));
        // A picture config without a size drops out at the filter and is not validated.
        Optional.ofNullable(deviceConfig.getFirstPicCbImgSizeConfig())
                .filter(PhotoMakerBase::hasFirstPicCbSize)
                .ifPresent(config -> checkFirstPhotoPicCbSize(this, camCapability, streamType, config));
        Optional.ofNullable(deviceConfig.getSecondPicCbImgSizeConfig())
                .filter(PhotoMakerBase::hasSecondPicCbSize)
                .ifPresent(config -> checkSecondPhotoPicCbSize(this, camCapability, streamType, config));
        Optional.ofNullable(deviceConfig.getThirdPicCbImgSizeConfig())
                .filter(PhotoMakerBase::hasThirdPicCbSize)
                .ifPresent(config -> checkThirdPhotoPicCbSize(this, camCapability, streamType, config));
        Optional.ofNullable(deviceConfig.getFourthPicCbImgSizeConfig())
                .filter(PhotoMakerBase::hasFourthPicCbSize)
                .ifPresent(config -> checkFourthPhotoPicCbSize(this, camCapability, streamType, config));
    }

    // ---------------------------------------------------------------------------------------------
    //   INHERITED
    // ---------------------------------------------------------------------------------------------

    @Override
    public int getMakerType() {
        // Maker type 1 is fixed for all photo makers.
        return 1;
    }

    /**
     * The capability argument is dropped; only the no-argument hook runs.
     */
    @Override
    public void initializeMaker(CamCapability camCapability) {
        CLog.i(PHOTO_BASE_TAG, "initializeMaker");
        initializeMaker();
    }

    /**
     * Hook for makers that build their nodes from mCamDevice; runs on the initializing thread.
     */
    protected void initializeMaker() {
    }

    /**
     * Hook for makers that release their nodes; runs from releaseMaker(CamCapability).
     */
    protected void releaseMaker() {
    }

    /**
     * Resets every repeating key and closes the writers of the produced preview frames. The keys
     * are derived again by setRepeatingKey on the next connection.
     */
    public void releaseMaker(CamCapability camCapability) {
        // The order is the subclass hook, then the key reset, then the writers. The writer map
        // lock keeps writePreviewFrame from touching the map while it is being cleared.
        CLog.i(PHOTO_BASE_TAG, "releaseMaker");
        releaseMaker();
        mRepeatingModeManager.reset();
        synchronized (mPreviewImageWriterMap) {
            // Every writer is closed before the map forgets it; the next produced frame creates a
            // new one.
            mPreviewImageWriterMap.values().forEach(ImageWriter::close);
            mPreviewImageWriterMap.clear();
        }
    }

    @Override
    public void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfig) {
    }

    /**
     * Builds the preview and still-capture builders into their maps. Without a device it only logs
     * and leaves the maps as they were.
     */
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice != null) {
            createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
            createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, null);
        } else {
            CLog.e(PHOTO_BASE_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
        }
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfig,
                                              MakerStateCallback makerStateCb, Handler eventHandler) throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s", camDevice, deviceConfig,
                Integer.toHexString(System.identityHashCode(makerStateCb)));

        // All three checks run before any field changes, so a rejected configuration leaves the
        // maker as it was.
        checkValidConnection(camDevice, deviceConfig);
        ConditionChecker.checkNotNull(makerStateCb, "callback");
        checkAvailableDeviceConfiguration(camDevice, deviceConfig);

        // The same CamDevice as the one already held means a reconnect.
        boolean isReconnecting = camDevice.equals(mCamDevice);
        // checkTransitState is asked before anything is assigned. The state itself changes only
        // after the session has been created.
        MakerUtils.CamDeviceSessionState targetState = isReconnecting
                ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING;
        getCamDeviceSessionState().checkTransitState(targetState);

        // The state callback is wrapped to run on eventHandler, or on the maker's own event
        // handler when none is given.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(makerStateCb,
                Optional.ofNullable(eventHandler).orElse(getEventHandler()));
        CamCapability camCapability = camDevice.getCamCapability();

        // mCamDevice is set before the prepare and create steps because createMakerRequestBuilder
        // and createThumbnailCbConfig read it.
        mCamDevice = camDevice;
        // prepareSurfaceConfig must come first: it sets the main preview surface size that
        // preparePreviewCbConfig falls back to.
        prepareSurfaceConfig(deviceConfig);
        preparePreviewCbConfig(deviceConfig);
        prepareFirstPicCbConfig(camCapability, deviceConfig);
        prepareSecondPicCbConfig(camCapability, deviceConfig);
        prepareThirdPicCbConfig(deviceConfig);
        prepareFourthPicCbConfig(deviceConfig);

        mDeviceUsageType = deviceConfig.getDeviceUsageType();
        setPictureEncodeFormat(deviceConfig);
        setMirrorMode(deviceConfig.getParameters().getSensorFlipMode());

        if (isReconnecting) {
            // On reconnect, processes are disabled and the previous maker state is released before
            // initialization starts again. That release also resets every repeating key and closes
            // the preview writers.
            enableProcesses(false);
            TraceWrapper.traceBegin(PHOTO_BASE_TAG + "-releaseMaker");
            releaseMaker(camCapability);
            TraceWrapper.traceEnd();
        }

        // Initialization runs on its own thread while the builders and the session are created.
        // Both failure paths below join that thread before releasing, so releaseMaker never runs
        // beside initializeMaker.
        startInitializeMakerThread(camCapability);

        try {
            createMakerRequestBuilder();
            setSessionKeys(camCapability.getAvailableSamsungSessionKeyNames(), deviceConfig.getParameters().getSessionKeys());

            CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] createCaptureSession E");
            // Each stream config is built from the fields the prepare steps just filled. A stream
            // that isn't configured, such as no thumbnail or no depth, is passed as null.
            camDevice.createCaptureSession(
                    new SessionConfig.Builder(createSurfaceConfig(deviceConfig),
                            createBuilderConfig(),
                            buildCameraParameter(deviceConfig.getParameters()),
                            mCamDeviceSessionStateCallback)
                            .setPreviewCbConfigs(createPreviewCbConfig(camCapability))
                            .setFirstPicCbConfigs(createFirstPicCbConfig())
                            .setSecondPicCbConfigs(createSecondPicCbConfig())
                            .setThirdPicCbConfigs(createThirdPicCbConfig())
                            .setFourthPicCbConfigs(createFourthPicCbConfig())
                            .setThumbnailCbConfig(createThumbnailCbConfig())
                            .setDepthCbConfigs(createDepthCbConfig())
                            .build());
            CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            // A device error becomes an InvalidOperationException with the cause chained, after
            // the maker state has been released.
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            // Access and argument errors are rethrown as they are, after the same join and
            // release.
            CLog.e(PHOTO_BASE_TAG, "createCaptureSession fail - " + e);
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw e;
        }

        // Keys are derived only after the session exists, so a failed connect leaves them as
        // releaseMaker reset them.
        setRepeatingKey(camCapability);

        // CONNECTED follows from the session's onConfigured (PhotoMakerBase$8).
        setCamDeviceSessionState(targetState);
        CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] connectCamDevice X");
    }

    /**
     * Runs in onConfigured once the maker is initialized: the main preview callback buffers are
     * sized for the configured session.
     */
    static void applyConfiguredSession(PhotoMakerBase maker) {
        // Runs again on every configured session, so the main callback buffers follow any size
        // change made by a reconnect.
        maker.preparePreviewBufferCallbackForwarder();
    }

    /**
     * Runs last in onConfigured: the sub preview callback buffers are sized for the configured
     * session.
     */
    static void finishSessionConfiguration(PhotoMakerBase maker) {
        // Needs both the sub callback and its size. The buffers are padded NV21 of
        // mSubPreviewCbSize, sized the same way as the main callback's.
        if (maker.mSubPreviewCallback != null && maker.mSubPreviewCbSize != null) {
            maker.prepareBufferCallbackForwarder(maker.mSubPreviewCallback, maker.mSubPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(maker.mSubPreviewCbSize), 2, 0);
        }
    }

    @Override
    public void onCamDeviceConnected() {
        // This and the connection events below are only logged in this class.
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceConnected");
    }

    @Override
    public void onCamDeviceConnectFailed() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceConnectFailed");
    }

    @Override
    public void onCamDeviceDisconnected() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceDisconnected");
    }

    @Override
    public void onCamDeviceClosed() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceClosed");
    }

    @Override
    public void onFirstPrevRepeatingReqApplied(int requestId) {
        CLog.v(PHOTO_BASE_TAG, "onFirstPrevRepeatingReqApplied - " + requestId);
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");
        // Throws unless the session is CONNECTED.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Buffers are sized before the request starts, so the first main preview callback frames
        // get buffers of the current size.
        preparePreviewBufferCallbackForwarder();

        // One count per repeating mode is taken from the keys enabled now, and each goes to its
        // matching setter. For example, PREVIEW_SURFACE feeds setMainPreviewRequestCnt.
        MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();
        try {
            return mCamDevice.startPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setPreviewDepthRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_DEPTH))
                            .setArCoreRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_AR_CORE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                            .build(),
                    mCamDevicePreviewStateCallback);
        } catch (CamDeviceException e) {
            // A device error becomes an InvalidOperationException; a CamAccessException passes
            // through.
            CLog.e(PHOTO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized void stopRepeating() throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "stopRepeating");
        // Throws unless CONNECTED; a device error becomes an InvalidOperationException.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.stopRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopRepeating fail", e);
        }
    }

    @Override
    public synchronized <T> T getPublicSetting(CaptureRequest.Key<T> key) {
        // Requires CONNECTED. Only the first element of each map key, the camera id, is compared
        // with the device's id.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // The first preview builder of this device answers; null when there is none.
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : mPreviewRequestBuilderMap.entrySet()) {
            if (Objects.equals(entry.getKey().first, mCamDevice.getId())) {
                return SemCaptureRequest.get(entry.getValue(), key);
            }
        }
        return null;
    }

    /**
     * Before CONNECTED only the key is recorded and -1 is returned; afterwards the buffers are
     * sized and the preview repeating request follows the key.
     */
    @Override
    public int setMainPreviewCallback(PreviewCallback previewCallback, Handler eventHandler) throws CamAccessException {
        synchronized (this) {
            CLog.i(PHOTO_BASE_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));

            // Uses two wrappers: PreviewCallbackForwarder moves calls to eventHandler or the
            // maker's event handler, and PreviewBufferCallbackForwarder wraps that forwarder.
            mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(PreviewCallbackForwarder.newInstance(
                    previewCallback, Optional.ofNullable(eventHandler).orElse(getEventHandler())));
            // Example: a callback set before the session is CONNECTED only flips its key;
            // startPreviewRepeating later sizes the buffers and counts the key.
            if (!getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
                enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
                return -1;
            }

            // Buffers are sized before the key can restart the preview.
            preparePreviewBufferCallbackForwarder();
            // Returns -1 when no restart happened, as applyRepeatingKey does.
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
        }
    }

    /**
     * Sizes the main preview callback buffers as padded NV21 at mMainPreviewCbSize.
     */
    public synchronized void preparePreviewBufferCallbackForwarder() {
        // This is called from several places, so a missing callback or size is simply skipped.
        if (mMainPreviewCallback == null || mMainPreviewCbSize == null) {
            return;
        }
        try {
            // An IllegalArgumentException from prepareBufferCallbackForwarder surfaces as an
            // InvalidOperationException with the cause chained.
            prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, 0);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    //   Session configuration
    // ---------------------------------------------------------------------------------------------

    protected void prepareSurfaceConfig(DeviceConfiguration deviceConfig) {
        Size previewSurfaceSize;
        // An explicit size wins over the surface's own size; with neither this throws.
        if (deviceConfig.getMainPreviewSurfaceSize() != null) {
            previewSurfaceSize = deviceConfig.getMainPreviewSurfaceSize();
        } else if (deviceConfig.getMainPreviewSurface() != null) {
            try {
                previewSurfaceSize = NativeUtils.getSurfaceSize(deviceConfig.getMainPreviewSurface());
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new InvalidOperationException("getSurfaceSize for mainPreviewSurface fail ", e);
            }
        } else {
            throw new InvalidOperationException("previewSurfaceSize is null.");
        }

        // The surface is stored even when null, since a size alone is allowed.
        setMainPreviewSurface(deviceConfig.getMainPreviewSurface());
        // Usage type 1 sets option bit 0x400 and any other value clears it. A reconnect with a
        // different usage type therefore doesn't keep the bit from before.
        if (1 == deviceConfig.getMainPreviewSurfaceUsageType()) {
            mMainPreviewSurfaceOption |= 0x400;
        } else {
            mMainPreviewSurfaceOption &= ~0x400;
        }
        setMainPreviewSurfaceSize(previewSurfaceSize);

        // Extra surfaces are stored as given, null included, replacing any from an earlier
        // connection.
        setFirstExtraPreviewSurface(deviceConfig.getFirstExtraPreviewSurface());
        setSecondExtraPreviewSurface(deviceConfig.getSecondExtraPreviewSurface());
    }

    /**
     * Example: with no main callback config and a 1920x1080 main preview surface,
     * mMainPreviewCbSize becomes 1920x1080.
     */
    public void preparePreviewCbConfig(DeviceConfiguration deviceConfig) {
        // Both callback sizes fall back to the main preview surface size.
        mMainPreviewCbSize = Optional.ofNullable(deviceConfig.getMainPreviewCbImgSizeConfig())
                .map(PreviewCbImgSizeConfig::getSize).orElse(getMainPreviewSurfaceSize());
        mSubPreviewCbSize = Optional.ofNullable(deviceConfig.getSubPreviewCbImgSizeConfig())
                .map(PreviewCbImgSizeConfig::getSize).orElse(getMainPreviewSurfaceSize());
    }

    /**
     * Stores the first compressed picture config as given. Unlike the second and third, its camera
     * id is not turned into option bits.
     */
    static void applyFirstPicCbConfig(PhotoMakerBase maker, PicCbImgSizeConfig config) {
        maker.mFirstCompPicCbImgSizeConfig = config;
    }

    /**
     * The camera id is stored above bit 16 of the option flags, on top of the reset option 2.
     */
    static void applySecondPicCbConfig(PhotoMakerBase maker, PicCbImgSizeConfig config) {
        // Example: camera id "2" shifts to 0x20000, so option 2 becomes 0x20002. An id that isn't
        // a decimal integer makes Integer.parseInt throw NumberFormatException.
        maker.mSecondCompPicCbOption |= (Integer.parseInt(config.getCameraId()) << 16);
    }

    public void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // Without first-picture support, the compressed config keeps whatever value it had before.
        if (isFirstPicCbImageSupported()) {
            Optional.ofNullable(deviceConfig.getFirstPicCbImgSizeConfig())
                    .ifPresent(config -> applyFirstPicCbConfig(this, config));
        }
        // The raw config is chosen whenever a raw format is set, whether or not the compressed
        // picture is supported.
        if (0 != mFirstRawPicCbImageFormat) {
            prepareRawPicCbConfig(camCapability, deviceConfig);
        }
    }

    /**
     * Picks the raw picture stream for mFirstRawPicCbImageFormat from the capability.
     */
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // Uses the capability's pro raw list. The method is public and not final, so a subclass
        // can pick another list.
        setRawPicCbConfig(camCapability, camCapability.getSamsungScalerAvailableProRawStreamConfigs());
    }

    public void setRawPicCbConfig(CamCapability camCapability, List<CamCapabilityContainer.SecStreamConfig> secRawStreamConfigs) {
        // Takes the first configuration whose format equals the raw format and keeps its size,
        // with its device id as a decimal string. With no match, the raw config becomes null.
        mFirstRawPicCbImgSizeConfig = secRawStreamConfigs.stream()
                .filter(config -> config.getFormat() == mFirstRawPicCbImageFormat)
                .findFirst()
                .map(config -> new PicCbImgSizeConfig(config.getSize(), Integer.toString(config.getDeviceId())))
                .orElse(null);
    }

    protected void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        if (isSecondPicCbImageSupported()) {
            // The option is reset to 2 on every supported call, so camera id bits from an earlier
            // connection are dropped before new ones are added.
            mSecondCompPicCbImgSizeConfig = deviceConfig.getSecondPicCbImgSizeConfig();
            mSecondCompPicCbOption = 2;
            Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                    .filter(PhotoMakerBase::hasSecondPicCbCameraId)
                    .ifPresent(config -> applySecondPicCbConfig(this, config));
        }
        // The uncompressed option copies the compressed one even when second-picture support is
        // off and the compressed option was left as it was.
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    public void prepareThirdPicCbConfig(DeviceConfiguration deviceConfig) {
        if (isThirdPicCbImageSupported()) {
            mThirdCompPicCbImgSizeConfig = deviceConfig.getThirdPicCbImgSizeConfig();
            mThirdCompPicCbOption = 2;
            Optional.ofNullable(mThirdCompPicCbImgSizeConfig)
                    .filter(PhotoMakerBase::hasThirdPicCbCameraId)
                    .ifPresent(config -> mThirdCompPicCbOption |= (Integer.parseInt(config.getCameraId()) << 16));
        }
        mThirdUnCompPicCbOption = mThirdCompPicCbOption;
    }

    public void prepareFourthPicCbConfig(DeviceConfiguration deviceConfig) {
        if (isFourthPicCbImageSupported()) {
            mFourthCompPicCbImgSizeConfig = deviceConfig.getFourthPicCbImgSizeConfig();
            // No camera id is encoded for the fourth picture, so its option stays 2.
            mFourthCompPicCbOption = 2;
        }
        mFourthUnCompPicCbOption = mFourthCompPicCbOption;
    }

    /**
     * Without HAL preview updates the preview surfaces are left out of the session: this maker
     * writes them itself.
     */
    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        if (!mPreviewUpdateByHal) {
            // The main preview config keeps its option flags and mirror mode but has no surface,
            // size or source, and both extra preview configs are null.
            return new SessionConfig.SurfaceConfigCollector(
                    new SessionConfig.PreviewSurfaceConfig(null, mMainPreviewSurfaceOption, null, null, mMirrorMode),
                    null, null, null, null);
        }
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(), mMainPreviewSurfaceOption,
                        getMainPreviewSurfaceSize(), deviceConfiguration.getMainPreviewSurfaceSource(), mMirrorMode),
                null,
                null,
                new SessionConfig.ExtraPreviewSurfaceConfig(getFirstExtraPreviewSurface(), mExtraPreviewSurfaceOption, mPreviewUpdateByHal),
                new SessionConfig.ExtraPreviewSurfaceConfig(getSecondExtraPreviewSurface(), mExtraPreviewSurfaceOption, mPreviewUpdateByHal));
    }

    protected SessionConfig.BuilderConfig createBuilderConfig() {
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, mPictureRequestBuilderMap, null);
    }

    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // A format of 0 means no callback stream, and that side of the collector is null.
        SessionConfig.ImageCbConfig mainPreviewCbConfig = (mMainPreviewCbImageFormat != 0)
                ? new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption) : null;
        SessionConfig.ImageCbConfig subPreviewCbConfig = (mSubPreviewCbImageFormat != 0)
                ? new SessionConfig.ImageCbConfig(mSubPreviewCbImageFormat, mSubPreviewCbSize, mSubPreviewCbOption) : null;
        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCbConfig, subPreviewCbConfig);
    }

    private static SessionConfig.PicCbConfigCollector createPicCbConfig(int compFormat, int unCompFormat, int rawFormat,
            PicCbImgSizeConfig compSizeConfig, PicCbImgSizeConfig rawSizeConfig, Integer compOption, Integer unCompOption,
            Integer rawOption) {
        // The compressed and uncompressed streams share the compressed config's size; only raw has
        // its own.
        Size size = compSizeConfig != null ? compSizeConfig.getSize() : null;
        // All three ImageCbConfig objects are built even when a format is 0.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(compFormat, size, compOption),
                new SessionConfig.ImageCbConfig(unCompFormat, size, unCompOption),
                new SessionConfig.ImageCbConfig(rawFormat, rawSizeConfig != null ? rawSizeConfig.getSize() : null, rawOption));
    }

    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return createPicCbConfig(mFirstCompPicCbImageFormat, mFirstUnCompPicCbImageFormat, mFirstRawPicCbImageFormat,
                mFirstCompPicCbImgSizeConfig, mFirstRawPicCbImgSizeConfig, mFirstCompPicCbOption, mFirstUnCompPicCbOption,
                mFirstRawPicCbOption);
    }

    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return createPicCbConfig(mSecondCompPicCbImageFormat, mSecondUnCompPicCbImageFormat, mSecondRawPicCbImageFormat,
                mSecondCompPicCbImgSizeConfig, mSecondRawPicCbImgSizeConfig, mSecondCompPicCbOption, mSecondUnCompPicCbOption,
                mSecondRawPicCbOption);
    }

    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return createPicCbConfig(mThirdCompPicCbImageFormat, mThirdUnCompPicCbImageFormat, mThirdRawPicCbImageFormat,
                mThirdCompPicCbImgSizeConfig, mThirdRawPicCbImgSizeConfig, mThirdCompPicCbOption, mThirdUnCompPicCbOption,
                mThirdRawPicCbOption);
    }

    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return createPicCbConfig(mFourthCompPicCbImageFormat, mFourthUnCompPicCbImageFormat, mFourthRawPicCbImageFormat,
                mFourthCompPicCbImgSizeConfig, mFourthRawPicCbImgSizeConfig, mFourthCompPicCbOption, mFourthUnCompPicCbOption,
                mFourthRawPicCbOption);
    }

    /**
     * The thumbnail takes the available thumbnail size nearest in ratio to the first picture.
     */
    public SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        // Returns null without a format or a device; the device is needed for its thumbnail size
        // list.
        if (mThumbnailCbImageFormat == 0 || mCamDevice == null) {
            return null;
        }
        // With no first picture config, the picture size is null and is passed to
        // getNearestSizeInRatio as null.
        Size pictureSize = mFirstCompPicCbImgSizeConfig != null ? mFirstCompPicCbImgSizeConfig.getSize() : null;
        Size thumbnailSize = CalculationUtils.getNearestSizeInRatio(pictureSize,
                mCamDevice.getCamCapability().getJpegAvailableThumbnailSizes());
        // When no thumbnail size is found, no thumbnail config is made.
        return thumbnailSize != null ? new SessionConfig.ImageCbConfig(mThumbnailCbImageFormat, thumbnailSize, mThumbnailCbOption) : null;
    }

    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        if (mPreviewDepthCbImageFormat == 0 || mPreviewDepthCbImageSize == null) {
            return null;
        }
        return new SessionConfig.DepthCbConfigCollector(
                new SessionConfig.ImageCbConfig(mPreviewDepthCbImageFormat, mPreviewDepthCbImageSize, mPreviewDepthCbOption), null);
    }

    /**
     * Each call builds a new empty map; subclasses with private keys override it.
     */
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Should be over written if there is exist.
        return new HashMap<>();
    }

    // ---------------------------------------------------------------------------------------------
    //   Picture and preview output
    // ---------------------------------------------------------------------------------------------

    /**
     * Reports a capture-available event of the HAL; makers with their own picture callback
     * override sendCaptureAvailable.
     */
    public final void sendCaptureAvailableFromHAL(int requestId, Long frameNumber) {
        // This is final, so HAL events always go through sendCaptureAvailable. Both device
        // callback fields pass the device timestamp as the second argument.
        sendCaptureAvailable(requestId, frameNumber);
    }

    public void sendCaptureAvailable(int requestId, Long frameNumber) {
        // Without a callback, the event is dropped.
        Optional.ofNullable(mPictureCallback).ifPresent(callback -> callback.onCaptureAvailable(requestId, frameNumber, mCamDevice));
    }

    /**
     * Reports the capture of a picture by the sequence id and sensor timestamp of its metadata.
     */
    public void sendCaptureAvailable(CaptureMetadata captureMetadata) {
        // The sensor timestamp goes into the frameNumber parameter, matching what the HAL path
        // passes there.
        sendCaptureAvailable(captureMetadata.getSequenceId(), captureMetadata.get(CaptureResult.SENSOR_TIMESTAMP));
    }

    public void sendPictureTakenCallback(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle) {
        CallbackHelper.PictureCallbackHelper.onPictureTaken(tag, pictureCallback, pictureData, extraBundle, mCamDevice);
    }

    /**
     * Sends the thumbnail embedded in a JPEG picture to the thumbnail callback.
     */
    public void sendJpegThumbnail(ImageBuffer jpegData) {
        // Extraction reads jpegData; the rewind resets its position so later readers see the whole
        // JPEG.
        ImageUtils.SimpleImage thumbnail = ImageUtils.extractThumbnailFromJpeg(jpegData);
        jpegData.rewind();
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PHOTO_BASE_TAG, mThumbnailCallback, thumbnail.getBuffer(),
                thumbnail.getFormat(), thumbnail.getSize(), mCamDevice);
    }

    /**
     * Lets the maker write preview frames even while the HAL updates the preview.
     */
    public void enableProducePreviewFrame(boolean enable) {
        CLog.i(PHOTO_BASE_TAG, "enableProducePreviewFrame - " + enable);
        mProducePreviewFrame = enable;
    }

    /**
     * Writes a processed preview frame to the main preview surface when this maker produces the
     * preview.
     */
    public void producePreviewFrame(Image image) {
        // Example: with the HAL updating the preview and the flag off, frames are dropped. With
        // mPreviewUpdateByHal false, every non-null frame is written whatever the flag says.
        if (image == null || (mPreviewUpdateByHal && !mProducePreviewFrame)) {
            return;
        }
        writePreviewFrame(getMainPreviewSurface(), image);
    }

    /**
     * Writes a preview frame to the extra preview surfaces when the HAL doesn't update them.
     */
    public void produceExtraPreviewFrame(Image image) {
        // Extra surfaces have no override flag: while the HAL updates the preview, nothing is
        // written to them.
        if (image == null || mPreviewUpdateByHal) {
            return;
        }
        // Each surface is written separately; writePreviewFrame skips a null surface.
        writePreviewFrame(getFirstExtraPreviewSurface(), image);
        writePreviewFrame(getSecondExtraPreviewSurface(), image);
    }

    private void writePreviewFrame(Surface surface, Image image) {
        // Only YUV_420_888 frames are copied; other formats and a missing surface are skipped
        // silently.
        if (surface == null || image.getFormat() != ImageFormat.YUV_420_888) {
            return;
        }
        try {
            ImageWriter imageWriter;
            synchronized (mPreviewImageWriterMap) {
                // Keeps one writer per surface, created on the first frame with up to 2 images and
                // that frame's format. Later frames reuse it.
                imageWriter = mPreviewImageWriterMap.get(surface);
                if (imageWriter == null) {
                    imageWriter = ImageWriter.newInstance(surface, 2, image.getFormat());
                    mPreviewImageWriterMap.put(surface, imageWriter);
                }
            }
            // Dequeue, copy and queue run outside the lock. Any RuntimeException they throw is
            // logged below and the frame is dropped.
            Image output = imageWriter.dequeueInputImage();
            copyPlanes(image, output);
            // The source timestamp is copied, so the output frame keeps its capture time.
            output.setTimestamp(image.getTimestamp());
            // Queuing hands the output image back to the writer, which sends it on to the surface.
            imageWriter.queueInputImage(output);
        } catch (RuntimeException e) {
            CLog.e(PHOTO_BASE_TAG, "writePreviewFrame fail - " + e);
        }
    }

    /**
     * Copies each plane row by row, so differing strides of the two images are allowed.
     */
    private static void copyPlanes(Image src, Image dst) {
        Image.Plane[] srcPlanes = src.getPlanes();
        Image.Plane[] dstPlanes = dst.getPlanes();
        // Only the common area is copied. Example: a 1920x1080 source into a 1280x720 target
        // copies the top-left 1280x720 of luma and 640x360 of each chroma plane.
        int width = Math.min(src.getWidth(), dst.getWidth());
        int height = Math.min(src.getHeight(), dst.getHeight());
        // Planes beyond the shorter of the two plane arrays are left untouched.
        for (int i = 0; i < Math.min(srcPlanes.length, dstPlanes.length); i++) {
            // Chroma planes of YUV_420_888 are subsampled by 2 in both directions.
            int planeWidth = (i == 0) ? width : width / 2;
            int planeHeight = (i == 0) ? height : height / 2;
            ByteBuffer srcBuffer = srcPlanes[i].getBuffer();
            ByteBuffer dstBuffer = dstPlanes[i].getBuffer();
            int srcPixelStride = srcPlanes[i].getPixelStride();
            int dstPixelStride = dstPlanes[i].getPixelStride();
            for (int row = 0; row < planeHeight; row++) {
                // Offsets are absolute, and absolute get and put don't move either buffer's
                // position.
                int srcRow = row * srcPlanes[i].getRowStride();
                int dstRow = row * dstPlanes[i].getRowStride();
                for (int col = 0; col < planeWidth; col++) {
                    // Copies one byte per sample, stepping by each image's own pixel stride. A
                    // chroma plane with pixel stride 2 on one side and 1 on the other is therefore
                    // re-spaced byte by byte.
                    dstBuffer.put(dstRow + col * dstPixelStride, srcBuffer.get(srcRow + col * srcPixelStride));
                }
            }
        }
    }

    /**
     * Keys of the preview callback consumers of the photo makers; each repeats the main preview
     * callback.
     */
    public static class PhotoMakerRepeatingModeManager extends MakerRepeatingModeManager {
        /**
         * Every key here maps to MAIN_PREVIEW_CALLBACK, whose count startPreviewRepeating passes
         * to setMainPreviewCbRequestCnt.
         */
        protected static final RepeatingKey REPEATING_KEY_COMPOSITION_GUIDE = mainPreviewCallbackKey("COMPOSITION_GUIDE");
        protected static final RepeatingKey REPEATING_KEY_EVENT_DRIVEN = mainPreviewCallbackKey("EVENT_DRIVEN");
        protected static final RepeatingKey REPEATING_KEY_FACE_ALIGNMENT = mainPreviewCallbackKey("FACE_ALIGNMENT");
        protected static final RepeatingKey REPEATING_KEY_FACE_LANDMARK = mainPreviewCallbackKey("FACE_LANDMARK");
        protected static final RepeatingKey REPEATING_KEY_FACE_RECOGNITION = mainPreviewCallbackKey("FACE_RECOGNITION");
        protected static final RepeatingKey REPEATING_KEY_FACIAL_ATTRIBUTE = mainPreviewCallbackKey("FACIAL_ATTRIBUTE");
        protected static final RepeatingKey REPEATING_KEY_FOOD_MAKER = mainPreviewCallbackKey("FOOD_MAKER");
        protected static final RepeatingKey REPEATING_KEY_FR_TRACKING = mainPreviewCallbackKey("FR_TRACKING");
        protected static final RepeatingKey REPEATING_KEY_HUMAN_TRACKING = mainPreviewCallbackKey("HUMAN_TRACKING");
        protected static final RepeatingKey REPEATING_KEY_LABS_CAPTURE_MODE = mainPreviewCallbackKey("LABS_CAPTURE_MODE");
        protected static final RepeatingKey REPEATING_KEY_LIVE_BEAUTY = mainPreviewCallbackKey("LIVE_BEAUTY");
        protected static final RepeatingKey REPEATING_KEY_PALM_DETECTION = mainPreviewCallbackKey("PALM_DETECTION");
        protected static final RepeatingKey REPEATING_KEY_QR_CODE_DETECTION = mainPreviewCallbackKey("QR_CODE_DETECTION");
        protected static final RepeatingKey REPEATING_KEY_RELIGHT_BEAUTY = mainPreviewCallbackKey("RELIGHT_BEAUTY");
        protected static final RepeatingKey REPEATING_KEY_SCENE_DETECTION = mainPreviewCallbackKey("SCENE_DETECTION");
        protected static final RepeatingKey REPEATING_KEY_STITCHING_MAKER = mainPreviewCallbackKey("STITCHING_MAKER");
        protected static final RepeatingKey REPEATING_KEY_SW_FACE_DETECTION = mainPreviewCallbackKey("SW_FACE_DETECTION");

        public PhotoMakerRepeatingModeManager(CLog.Tag tag) {
            super(tag);
        }

        /**
         * Makes a key with the given name in MAIN_PREVIEW_CALLBACK mode.
         */
        private static RepeatingKey mainPreviewCallbackKey(String name) {
            return new RepeatingKey(name, RepeatingMode.MAIN_PREVIEW_CALLBACK);
        }
    }
}
