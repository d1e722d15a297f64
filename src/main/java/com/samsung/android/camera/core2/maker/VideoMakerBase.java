/*
 * Shared base for video makers. It checks a DeviceConfiguration against the camera capability,
 * builds the session's surface, request-builder and image-callback configuration, opens the
 * capture session, and then drives preview and record repeating requests through a repeating-mode
 * manager. connectCamDevice runs the checks and prepare steps in a fixed order, then
 * createCaptureSession, then registers repeating keys. startPreviewRepeating and
 * startRecordRepeating turn the manager's per-mode counts into a CamDeviceRepeatingRequestCnt.
 * Record-surface preallocation spans several calls: onCamDeviceConnected decides whether it is
 * needed, the first applied preview request starts it, and startRecordRepeating waits for it under
 * a shared lock and condition.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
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
import com.samsung.android.camera.core2.util.BlockingReference;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MutableReference;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.sec.android.app.TraceWrapper;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most methods that touch the session or repeating state are synchronized on the instance, so
 * connect, start and stop repeating, preview-callback changes and getPublicSetting run one at a
 * time. The preallocation flag uses a separate ReentrantLock, so the callback paths that update it
 * do not need this monitor.
 */
abstract class VideoMakerBase extends MakerBase {
    /**
     * Set in a field initializer, which runs after the MakerBase constructor has returned, so
     * getMakerTag can be called safely here. It tags this class's logs and is passed to the
     * picture callback helper.
     */
    private final CLog.Tag VIDEO_BASE_TAG = getMakerTag();

    /**
     * Tracks which repeating keys are enabled and at what frame rate. calculateRepeatingCount
     * turns them into the per-mode counts sent with every repeating start, and releaseMaker resets
     * it.
     */
    protected final MakerRepeatingModeManager mRepeatingModeManager = new VideoMakerRepeatingModeManager(getMakerTag());
    /**
     * Holds the latest repeating capture result. getLatestRepeatingCaptureResult reads it with
     * getNow instead of blocking.
     */
    protected final BlockingReference<CaptureResult> mLatestRepeatingCaptureResult = new BlockingReference<>();
    /**
     * Relays single-picture events from the device to mPictureCallback through the helper, passing
     * mCamDevice along. Capture-available and sequence-completed events are ignored.
     * mPictureCallback is read when each event arrives, so replacing it affects only later events.
     */
    protected CamDevice.PictureCallback mCamDevicePictureCallback = new CamDevice.PictureCallback() {
        @Override
        public void onCaptureAvailable(int requestId, Long frameNumber) {
            // nothing to do
        }

        @Override
        public void onError(
                CaptureFailure captureFailure) {
            // Only the failure reason is passed on, not the whole CaptureFailure.
            CallbackHelper.PictureCallbackHelper.onError(VIDEO_BASE_TAG,
                    mPictureCallback, captureFailure.getReason(), mCamDevice);
        }

        @Override
        public void onPictureSequenceCompleted(int sequenceId, long lastFrameNumber) {
            // nothing to do
        }

        @Override
        public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                CamCapability camCapability, boolean b) {
            // The capability and boolean flag from the device are not forwarded; only the image
            // buffer and extra bundle reach the app callback.
            CallbackHelper.PictureCallbackHelper.onPictureTaken(VIDEO_BASE_TAG,
                    mPictureCallback, imageBuffer, extraBundle, mCamDevice);
        }

        @Override
        public void onShutter(int requestId, Long timestamp) {
            CallbackHelper.PictureCallbackHelper.onShutter(VIDEO_BASE_TAG,
                    mPictureCallback, requestId, timestamp, mCamDevice);
        }
    };
    /**
     * Maps device burst events onto the app burst callback: an applied burst request reports a
     * start and a removed one reports completion, each with its request id. Burst request errors
     * are dropped. Unlike the picture callback, it logs with TAG rather than VIDEO_BASE_TAG.
     */
    protected CamDevice.BurstPictureCallback mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
        @Override
        public void onBurstPictureTaken(ImageBuffer imageBuffer,
                CamCapability camCapability, boolean b) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(TAG,
                    mBurstPictureCallback, imageBuffer, mCamDevice);
        }

        @Override
        public void onBurstRequestApplied(int requestId) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(TAG,
                    mBurstPictureCallback, requestId, mCamDevice);
        }

        @Override
        public void onBurstRequestError(CaptureFailure captureFailure) {
            // nothing to do
        }

        @Override
        public void onBurstRequestRemoved(int requestId) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(TAG,
                    mBurstPictureCallback, requestId, mCamDevice);
        }
    };

    /**
     * Holds the forwarder that prepareBufferCallbackForwarder sets up for main preview callbacks,
     * with buffers sized from mMainPreviewCbSize.
     */
    protected final MutableReference<BufferForwarder> mMainPreviewBufferForwarderRef = new MutableReference<>(null);
    protected final MutableReference<BufferForwarder> mBurstPictureBufferForwarderRef = new MutableReference<>(null);
    /**
     * Guards mNeedPrepareSurface and the preallocation handshake. mPrepareSurfaceCondition is
     * signalled here when preparation fails, and waitRecordSurfacePreAlloc waits on it for at most
     * five seconds. The callback classes can reach both through the static accessors.
     */
    private final ReentrantLock mPrepareSurfaceLock = new ReentrantLock();
    private final Condition mPrepareSurfaceCondition = mPrepareSurfaceLock.newCondition();

    protected PictureCallback mPictureCallback;
    private RecordStateCallback mRecordStateCallback;
    /**
     * Built once in the constructor and handed to every session and repeating start, so reconnects
     * reuse the same callback objects.
     */
    private final CamDevice.SessionStateCallback mCamDeviceSessionStateCallback;
    private final CamDevice.PreviewStateCallback mCamDevicePreviewStateCallback;
    private final CamDevice.RecordStateCallback mCamDeviceRecordStateCallback;

    /**
     * True while a record-surface preallocation is pending. onCamDeviceConnected sets it from
     * isPreallocNeeded. It is cleared when prepareSurface fails or when waitRecordSurfacePreAlloc
     * finishes, and the accessors below let other classes read or clear it. Inside this class it
     * is read and written only under mPrepareSurfaceLock.
     */
    private boolean mNeedPrepareSurface = false;
    /**
     * Monitor object handed out through getSessionStateCbLock; this class itself never
     * synchronizes on it.
     */
    private final Object mSessionStateCbLock = new Object();

    public VideoMakerBase(Class<?> clazz, Context context, Handler eventHandler) {
        super(clazz, context, eventHandler);

        // Each callback receives this maker so it can use the static accessors below. Field
        // initializers have already run at this point, so the tags, locks and repeating manager
        // exist when the callbacks are built.
        mCamDeviceSessionStateCallback = new VideoSessionStateCallback(this);
        mCamDevicePreviewStateCallback = new VideoPreviewStateCallback(this);
        mCamDeviceRecordStateCallback = new RecordStateListener(this);
    }

    // Accessors for the state callbacks above, which live in classes of their own.

    static CLog.Tag getVideoBaseTag(VideoMakerBase maker) {
        return maker.VIDEO_BASE_TAG;
    }

    static Object getSessionStateCbLock(VideoMakerBase maker) {
        return maker.mSessionStateCbLock;
    }

    static ReentrantLock getPrepareSurfaceLock(VideoMakerBase maker) {
        return maker.mPrepareSurfaceLock;
    }

    static Condition getPrepareSurfaceCondition(VideoMakerBase maker) {
        return maker.mPrepareSurfaceCondition;
    }

    static boolean isNeedPrepareSurface(VideoMakerBase maker) {
        return maker.mNeedPrepareSurface;
    }

    /**
     * Neither this nor isNeedPrepareSurface takes mPrepareSurfaceLock. A caller that wants the
     * read or write ordered with a waiter should hold the lock from getPrepareSurfaceLock.
     */
    static void clearNeedPrepareSurface(VideoMakerBase maker) {
        maker.mNeedPrepareSurface = false;
    }

    static RecordStateCallback getRecordStateCallback(VideoMakerBase maker) {
        return maker.mRecordStateCallback;
    }

    // ---------------------------------------------------------------------------------------------
    //   Camera2 HAL Repeating Mode Managements
    // ---------------------------------------------------------------------------------------------
    private boolean isPreallocNeeded() {
        // Stays null unless the capability check passes, so the final log shows a null size
        // whenever preallocation was never considered. Preallocation is decided only when a device
        // exists and its capability asks for record pre-allocation. A failed size query is logged
        // and yields false.
        Size recordSurfaceSize = null;

        try {
            if (mCamDevice != null
                    && mCamDevice.getCamCapability().getSamsungFeatureNeedRecordPreAlloc()) {
                recordSurfaceSize = NativeUtils.getSurfaceSize(getFirstRecorderSurface());
                // Either a wide recorder surface or shooting mode 20 is enough. Example: a
                // 3840x2160 surface returns true in any mode, since 3840 >= 2560, while a
                // 1920x1080 surface returns true only in mode 20.
                if (recordSurfaceSize.getWidth() >= 2560 || 20 == getMakerShootingMode()) {
                    CLog.i(VIDEO_BASE_TAG, "isPreallocNeeded - true, recordSurfaceSize ["
                            + recordSurfaceSize + "]");
                    return true;
                }
            }
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            CLog.e(VIDEO_BASE_TAG, "isPreallocNeeded - BufferQueueAbandonedException: "
                    + e.getMessage());
        }
        CLog.i(VIDEO_BASE_TAG, "isPreallocNeeded - false, recordSurfaceSize ["
                + recordSurfaceSize + "]");
        return false;
    }

    private void setRecordSurfacePreAlloc() {
        // Runs from onFirstPrevRepeatingReqApplied, so preparation starts only once preview
        // requests are flowing. It asks the device to prepare the first recorder surface while
        // holding mPrepareSurfaceLock, and does nothing when the device or surface is missing or
        // no preallocation is pending.
        mPrepareSurfaceLock.lock();
        try {
            if (mCamDevice == null
                    || getFirstRecorderSurface() == null
                    || !mNeedPrepareSurface) {
                CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - return "
                        + "mCamDevice = " + mCamDevice
                        + ", getFirstRecorderSurface = " + getFirstRecorderSurface()
                        + ", mNeedPrepareSurface = " + mNeedPrepareSurface);
                return;
            }
            CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - prepareSurface");
            mCamDevice.prepareSurface(getFirstRecorderSurface());
        } catch (CamAccessException | CamDeviceException e) {
            // After a failure nothing more will be prepared, so any thread parked in
            // waitRecordSurfacePreAlloc is woken and the flag is dropped, letting recording start
            // without the five-second wait. signalAll needs the lock held, which the surrounding
            // lock call guarantees.
            CLog.e(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - prepareSurface failed : " + e);
            mPrepareSurfaceCondition.signalAll();
            mNeedPrepareSurface = false;
        } finally {
            mPrepareSurfaceLock.unlock();
            CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - X");
        }
    }

    public final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, boolean enable) throws CamAccessException {
        // Uses FrameRate.RATIO_MAX_PREVIEW_FPS when the caller gives no rate.
        return applyRepeatingKey(repeatingKey, FrameRate.RATIO_MAX_PREVIEW_FPS, enable);
    }

    public final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, FrameRate frameRate, boolean enable) throws CamAccessException {
        CLog.v(TAG, "applyRepeatingKey - %s, frameRate %s, enable %b", repeatingKey, frameRate, enable);
        // The manager reports whether the key's state actually changed. An unchanged key returns
        // -1 without touching the device.
        boolean keyChanged = mRepeatingModeManager.enableRepeatingKey(repeatingKey, frameRate, enable);
        if (keyChanged) {
            // A changed key restarts whichever repeating is running so the new counts take effect.
            // State id 1 reruns startPreviewRepeating and id 2 reruns startRecordRepeating. Any
            // other id only keeps the key for the next start and returns -1. mCamDevice must be
            // set at this point.
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == 1) {
                return startPreviewRepeating();
            } else if (repeatingStateId == 2) {
                return startRecordRepeating();
            }
        }

        return -1;
    }

    public final boolean enableRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, boolean enable) {
        return enableRepeatingKey(repeatingKey, FrameRate.RATIO_MAX_PREVIEW_FPS, enable);
    }

    public final boolean enableRepeatingKey(MakerRepeatingModeManager.RepeatingKey repeatingKey, FrameRate frameRate, boolean enable) {
        CLog.v(TAG, "enableRepeatingKey - %s, frameRate %s, enable %b", repeatingKey, frameRate, enable);
        // Only records the key in the manager and returns whether it changed. Unlike
        // applyRepeatingKey it never restarts repeating, so it suits setup before repeating runs,
        // as in setRepeatingKey and the unconnected branch of setMainPreviewCallback.
        return mRepeatingModeManager.enableRepeatingKey(repeatingKey, frameRate, enable);
    }

    // ---------------------------------------------------------------------------------------------
    //   PRIVATE UTILITY CONFIGURATION
    // ---------------------------------------------------------------------------------------------
    public static void checkPreviewSurfaceAvailable(
            CamCapability camCapability, Integer streamType, Surface previewSurface) {
        Size previewSize;
        try {
            // Reads the surface's real buffer size. The size must appear in the capability's
            // preview sizes for streamType, which is null when checkAvailableDeviceConfiguration
            // chose no stream type. An abandoned buffer queue fails the same way as an unsupported
            // size, with IllegalArgumentException.
            previewSize = NativeUtils.getSurfaceSize(previewSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for previewSurface fail - " + e);
        }

        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(previewSize)) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "previewSize(%s) is not available", previewSize));
    }

    public static void checkPreviewSizeAvailable(
            CamCapability camCapability, Integer streamType, Size previewSize) {
        // Same rule as checkPreviewSurfaceAvailable, but for a size given directly, so no surface
        // query is needed.
        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(previewSize)) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "previewSize(%s) is not available", previewSize));
    }

    public static boolean hasSecondPicCbSize(PicCbImgSizeConfig secondPicCbImgSizeConfig) {
        // Used as a filter so the picture-callback size checks run only when a size was
        // configured.
        return secondPicCbImgSizeConfig.getSize() != null;
    }

    void checkSecondPicCbImgSize(CamCapability camCapability, Integer streamType,
            PicCbImgSizeConfig secondPicCbImgSizeConfig) {
        // When neither a compressed nor an uncompressed format is set for the second picture
        // callback, that stream is not configured and its size is not checked.
        if (mSecondCompPicCbImageFormat == 0 && mSecondUnCompPicCbImageFormat == 0) {
            return;
        }

        // Picture callback sizes are checked against the JPEG picture sizes for streamType, not
        // the preview sizes used for preview surfaces and preview callbacks.
        if (camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType)
                .contains(secondPicCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "secondPicCbImgSize(%s) is not available", secondPicCbImgSizeConfig.getSize()));
    }

    public static boolean hasThirdPicCbSize(PicCbImgSizeConfig thirdPicCbImgSizeConfig) {
        return thirdPicCbImgSizeConfig.getSize() != null;
    }

    void checkThirdPicCbImgSize(CamCapability camCapability, Integer streamType,
            PicCbImgSizeConfig thirdPicCbImgSizeConfig) {
        // Same rules as the second picture callback check: skipped when both third formats are
        // zero, and otherwise the size must be a JPEG picture size for streamType.
        if (mThirdCompPicCbImageFormat == 0 && mThirdUnCompPicCbImageFormat == 0) {
            return;
        }

        if (camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType)
                .contains(thirdPicCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "thirdPicCbImgSize(%s) is not available", thirdPicCbImgSizeConfig.getSize()));
    }

    public static boolean hasFourthPicCbSize(PicCbImgSizeConfig fourthPicCbImgSizeConfig) {
        return fourthPicCbImgSizeConfig.getSize() != null;
    }

    void checkFourthPicCbImgSize(CamCapability camCapability, Integer streamType,
            PicCbImgSizeConfig fourthPicCbImgSizeConfig) {
        // Same rules again for the fourth picture callback, keyed on its own two formats.
        if (mFourthCompPicCbImageFormat == 0 && mFourthUnCompPicCbImageFormat == 0) {
            return;
        }

        if (camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType)
                .contains(fourthPicCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "fourthPicCbImgSize(%s) is not available",
                fourthPicCbImgSizeConfig.getSize()));
    }

    public static void checkFirstRecorderSurfaceSize(
            CamCapability camCapability, Surface firstRecorderSurface) {
        Size firstRecorderSurfaceSize;
        try {
            firstRecorderSurfaceSize = NativeUtils.getSurfaceSize(firstRecorderSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for firstRecorderSurface fail - " + e);
        }

        // Recorder sizes ignore streamType. The surface size only has to equal the size of some
        // entry in the video configurations, whatever else that entry holds, and the first match
        // stops the scan. Example: a 1920x1080 surface passes if any listed configuration has that
        // size.
        boolean isAvailable = false;
        Iterator<CamCapabilityContainer.VideoStreamConfig> iterator =
                camCapability.getSamsungScalerAvailableVideoConfigurations().iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getSize(), firstRecorderSurfaceSize)) {
                isAvailable = true;
                break;
            }
        }
        if (isAvailable) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "firstRecorderSurfaceSize(%s) is not available", firstRecorderSurfaceSize));
    }

    public static void checkSecondRecorderSurfaceSize(
            CamCapability camCapability, Surface secondRecorderSurface) {
        Size recorderSurfaceSize;
        try {
            recorderSurfaceSize = NativeUtils.getSurfaceSize(secondRecorderSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for secondRecorderSurface fail - " + e);
        }

        // Same search as for the first recorder surface, with its own error message.
        boolean isAvailable = false;
        Iterator<CamCapabilityContainer.VideoStreamConfig> iterator =
                camCapability.getSamsungScalerAvailableVideoConfigurations().iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getSize(), recorderSurfaceSize)) {
                isAvailable = true;
                break;
            }
        }
        if (isAvailable) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "secondRecorderSurfaceSize(%s) is not available", recorderSurfaceSize));
    }

    public static void checkFirstExtraPreviewSurface(
            CamCapability camCapability, Integer streamType, Surface previewSurface) {
        Size previewSize;
        try {
            // Extra preview surfaces follow the same size rule as the main preview surface,
            // against the same preview size list.
            previewSize = NativeUtils.getSurfaceSize(previewSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for first extraPreviewSurface fail - " + e);
        }

        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(previewSize)) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "first extraPreviewSurfaceSize(%s) is not available", previewSize));
    }

    public static void checkSecondExtraPreviewSurface(
            CamCapability camCapability, Integer streamType, Surface previewSurface) {
        Size previewSize;
        try {
            previewSize = NativeUtils.getSurfaceSize(previewSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new IllegalArgumentException("getSurfaceSize for second extraPreviewSurface fail - " + e);
        }

        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(previewSize)) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "second extraPreviewSurfaceSize(%s) is not available", previewSize));
    }

    public static void checkMainPreviewCbImgSize(CamCapability camCapability, Integer streamType,
            PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig) {
        // Main and sub preview callback sizes are checked against the same preview size list as
        // the preview surface, with streamType applied.
        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType)
                .contains(mainPreviewCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "mainPreviewCbImgSize(%s) is not available",
                mainPreviewCbImgSizeConfig.getSize()));
    }

    public static void checkSubPreviewCbImgSize(CamCapability camCapability, Integer streamType,
            PreviewCbImgSizeConfig subPreviewCbImgSizeConfig) {
        if (camCapability.getSamsungScalerAvailablePreviewSizes(streamType)
                .contains(subPreviewCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "subPreviewCbImgSize(%s) is not available",
                subPreviewCbImgSizeConfig.getSize()));
    }

    public static boolean hasFirstPicCbSize(PicCbImgSizeConfig firstPicCbImgSizeConfig) {
        return firstPicCbImgSizeConfig.getSize() != null;
    }

    void checkFirstPicCbImgSize(CamCapability camCapability, Integer streamType,
            PicCbImgSizeConfig firstPicCbImgSizeConfig) {
        // Skipped when neither first picture callback format is set; otherwise the size must be a
        // JPEG picture size for streamType.
        if (mFirstCompPicCbImageFormat == 0 && mFirstUnCompPicCbImageFormat == 0) {
            return;
        }

        if (camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType)
                .contains(firstPicCbImgSizeConfig.getSize())) {
            return;
        }

        throw new IllegalArgumentException(String.format(Locale.UK,
                "firstPicCbImgSize(%s) is not available",
                firstPicCbImgSizeConfig.getSize()));
    }

    public static boolean hasFourthPicCbCameraId(PicCbImgSizeConfig fourthPicCbConfig) {
        // Used as a filter so a camera id is packed into the option only when one was configured.
        return fourthPicCbConfig.getCameraId() != null;
    }

    // The camera id is stored above bit 16 of the option flags.
    void applyFourthPicCbCameraId(PicCbImgSizeConfig fourthPicCbConfig) {
        // Example: camera id "3" gives 3 << 16 = 0x30000, so an option of 2 becomes 0x30002.
        // Integer.parseInt throws NumberFormatException for a non-numeric id. The OR keeps bits
        // already set, which is why the prepare method resets the option to 2 before calling this.
        mFourthCompPicCbOption |= (Integer.parseInt(fourthPicCbConfig.getCameraId()) << 16);
    }

    public static boolean hasSecondPicCbCameraId(PicCbImgSizeConfig picCbImgSizeConfig) {
        return picCbImgSizeConfig.getCameraId() != null;
    }

    void applySecondPicCbCameraId(PicCbImgSizeConfig picCbImgSizeConfig) {
        // Same packing as for the fourth callback. prepareSecondPicCbConfig resets the option to 2
        // first, so id bits from an earlier connect do not combine with the new ones.
        mSecondCompPicCbOption |= (Integer.parseInt(picCbImgSizeConfig.getCameraId()) << 16);
    }

    public static boolean hasThirdPicCbCameraId(PicCbImgSizeConfig thirdPicCbConfig) {
        return thirdPicCbConfig.getCameraId() != null;
    }

    void applyThirdPicCbCameraId(PicCbImgSizeConfig thirdPicCbConfig) {
        mThirdCompPicCbOption |= (Integer.parseInt(thirdPicCbConfig.getCameraId()) << 16);
    }

    // ---------------------------------------------------------------------------------------------
    //   INHERITED
    // ---------------------------------------------------------------------------------------------
    @Override
    public int getMakerType() {
        // Fixed type value shared by every video maker that does not override it.
        return 2;
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        // This base does no set-up here beyond logging.
        CLog.i(VIDEO_BASE_TAG, "initializeMaker");
    }

    public void releaseMaker(CamCapability camCapability) {
        CLog.i(VIDEO_BASE_TAG, "releaseMaker");
        // Resets the repeating manager so a reconnect or a failed session does not keep the
        // previous keys in force. connectCamDevice registers keys again through setRepeatingKey
        // after a successful session.
        mRepeatingModeManager.reset();
    }

    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice != null) {
            // Preview builders use the preview template, while both the picture and the record
            // builders use the record template, so still captures start from record settings. With
            // no device nothing is built and only an error is logged.
            createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
            createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
            createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        } else {
            CLog.e(VIDEO_BASE_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
        }
    }

    public final void checkAvailableDeviceConfiguration(CamDevice camDevice, DeviceConfiguration deviceConfig) {
        CLog.v(VIDEO_BASE_TAG, "checkAvailableDeviceConfiguration");
        CamCapability camCapability = camDevice.getCamCapability();

        Integer streamType;
        // A stream type is passed to the size lookups only when the device has sensor crop but no
        // dynamic FOV; otherwise null is passed. Each check below runs only for parts the config
        // sets, and the first unsupported size throws IllegalArgumentException, so later parts go
        // unchecked.
        if (!camCapability.getSamsungFeatureDynamicFovAvailable() && camCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = deviceConfig.getParameters().getStreamType().getValue();
        } else {
            streamType = null;
        }

        Optional.ofNullable(deviceConfig.getMainPreviewSurface())
                .ifPresent(surface -> checkPreviewSurfaceAvailable(camCapability, streamType, surface));

        Optional.ofNullable(deviceConfig.getMainPreviewSurfaceSize())
                .ifPresent(size -> checkPreviewSizeAvailable(camCapability, streamType, size));

        Optional.ofNullable(deviceConfig.getFirstRecorderSurface())
                .ifPresent(surface -> checkFirstRecorderSurfaceSize(camCapability, surface));

        Optional.ofNullable(deviceConfig.getSecondRecorderSurface())
                .ifPresent(surface -> checkSecondRecorderSurfaceSize(camCapability, surface));

        Optional.ofNullable(deviceConfig.getFirstExtraPreviewSurface())
                .ifPresent(surface -> checkFirstExtraPreviewSurface(camCapability, streamType, surface));

        Optional.ofNullable(deviceConfig.getSecondExtraPreviewSurface())
                .ifPresent(surface -> checkSecondExtraPreviewSurface(camCapability, streamType, surface));

        Optional.ofNullable(deviceConfig.getMainPreviewCbImgSizeConfig())
                .ifPresent(config -> checkMainPreviewCbImgSize(camCapability, streamType, config));

        Optional.ofNullable(deviceConfig.getSubPreviewCbImgSizeConfig())
                .ifPresent(config -> checkSubPreviewCbImgSize(camCapability, streamType, config));

        // Picture callback configs must also carry a size to be checked, so a config with a null
        // size passes untouched.
        Optional.ofNullable(deviceConfig.getFirstPicCbImgSizeConfig())
                .filter(VideoMakerBase::hasFirstPicCbSize)
                .ifPresent(config -> checkFirstPicCbImgSize(camCapability, streamType, config));

        Optional.ofNullable(deviceConfig.getSecondPicCbImgSizeConfig())
                .filter(VideoMakerBase::hasSecondPicCbSize)
                .ifPresent(config -> checkSecondPicCbImgSize(camCapability, streamType, config));

        Optional.ofNullable(deviceConfig.getThirdPicCbImgSizeConfig())
                .filter(VideoMakerBase::hasThirdPicCbSize)
                .ifPresent(config -> checkThirdPicCbImgSize(camCapability, streamType, config));

        Optional.ofNullable(deviceConfig.getFourthPicCbImgSizeConfig())
                .filter(VideoMakerBase::hasFourthPicCbSize)
                .ifPresent(config -> checkFourthPicCbImgSize(camCapability, streamType, config));
    }

    @Override
    public void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfig) {
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfig, MakerStateCallback makerStateCb, Handler eventHandler) throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s", camDevice, deviceConfig, Integer.toHexString(System.identityHashCode(makerStateCb)));

        // All validation runs before this method assigns any field, so a bad config or a null
        // callback throws and leaves the maker's stored configuration as it was.
        checkValidConnection(camDevice, deviceConfig);
        ConditionChecker.checkNotNull(makerStateCb, "callback");
        checkAvailableDeviceConfiguration(camDevice, deviceConfig);

        // Connecting the same CamDevice again counts as a reconnect. The target state is only
        // checked as a transition here; it is set after the session has been created.
        boolean isReconnecting = camDevice.equals(mCamDevice);
        {
            MakerUtils.CamDeviceSessionState targetState = isReconnecting
                    ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING;
            getCamDeviceSessionState().checkTransitState(targetState);
        }

        // Maker state events go through a forwarder on the given handler, or on the maker's own
        // event handler when none is given.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(makerStateCb, Optional.ofNullable(eventHandler).orElse(getEventHandler()));
        CamCapability camCapability = camDevice.getCamCapability();

        // mCamDevice is assigned before the prepare steps because prepareRecorderSurfaceConfig
        // reads the capability from it. The order of the prepare calls also matters:
        // preparePreviewCbConfig falls back to the main preview size that prepareSurfaceConfig has
        // just stored.
        mCamDevice = camDevice;
        {
            prepareSurfaceConfig(deviceConfig);
            prepareRecorderSurfaceConfig(deviceConfig);
            preparePreviewCbConfig(deviceConfig);
            prepareFirstPicCbConfig(camCapability, deviceConfig);
            prepareSecondPicCbConfig(camCapability, deviceConfig);
            prepareThirdPicCbConfig(deviceConfig);
            prepareFourthPicCbConfig(deviceConfig);

            mDeviceUsageType = deviceConfig.getDeviceUsageType();

            setPictureEncodeFormat(deviceConfig);
            setMirrorMode(deviceConfig.getParameters().getSensorFlipMode());

            // On reconnect, processes are disabled and the maker is released before initialization
            // restarts, so repeating keys from the old session are reset.
            if (isReconnecting) {
                enableProcesses(false);
                TraceWrapper.traceBegin(VIDEO_BASE_TAG + "-releaseMaker");
                releaseMaker(camCapability);
                TraceWrapper.traceEnd();
            }

            startInitializeMakerThread(camCapability);
        }

        try {
            // Builders are created before the session because createBuilderConfig passes their
            // maps into the session config.
            createMakerRequestBuilder();

            setSessionKeys(camCapability.getAvailableSamsungSessionKeyNames(), deviceConfig.getParameters().getSessionKeys());

            CLog.i(TAG, "[CAMFWKPI] createCaptureSession E");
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
                            .build());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            CLog.e(TAG, "createCaptureSession fail - " + e);
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw e;
        }

        // Keys are registered only after the session exists, from the callback and surfaces now
        // stored. The session state is set last, so a failure above leaves it unset.
        setRepeatingKey(camCapability);

        {
            MakerUtils.CamDeviceSessionState currentState = isReconnecting
                    ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING;
            setCamDeviceSessionState(currentState);
        }
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        SessionConfig.ImageCbConfig mainPreviewCbConfig = null;
        // The main preview callback stream is configured only when the capability supports video
        // preview callbacks. The sub preview slot is always null here, so mSubPreviewCbSize never
        // reaches the session.
        boolean isVideoPreviewCbSupported = camCapability.getSamsungFeatureVideoPreviewCb().booleanValue();

        if (isVideoPreviewCbSupported) {
            mainPreviewCbConfig = new SessionConfig.ImageCbConfig(
                    mMainPreviewCbImageFormat,
                    mMainPreviewCbSize,
                    mMainPreviewCbOption);
        }

        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCbConfig, null);
    }

    public SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        // Both extra preview surfaces share one option value and the HAL-update flag. The main
        // preview config carries the stored size, its source and the mirror mode.
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(), mMainPreviewSurfaceOption,
                getMainPreviewSurfaceSize(), deviceConfiguration.getMainPreviewSurfaceSource(), mMirrorMode),
                new SessionConfig.SurfaceConfig(getFirstRecorderSurface(), mFirstRecordSurfaceOption),
                new SessionConfig.SurfaceConfig(getSecondRecorderSurface(), mSecondRecordSurfaceOption),
                new SessionConfig.ExtraPreviewSurfaceConfig(getFirstExtraPreviewSurface(), mExtraPreviewSurfaceOption, mPreviewUpdateByHal),
                new SessionConfig.ExtraPreviewSurfaceConfig(getSecondExtraPreviewSurface(), mExtraPreviewSurfaceOption, mPreviewUpdateByHal));
    }

    public SessionConfig.BuilderConfig createBuilderConfig() {
        // Hands the three builder maps filled by createMakerRequestBuilder to the session.
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, mPictureRequestBuilderMap, mRecordRequestBuilderMap);
    }

    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The uncompressed config reuses the compressed size config's size, so both first picture
        // callback streams share one size, and a missing size config gives null for both. The
        // third slot of the collector is null.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig != null ? mFirstCompPicCbImgSizeConfig.getSize() : null,
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig != null ? mFirstCompPicCbImgSizeConfig.getSize() : null,
                        mFirstUnCompPicCbOption), null);
    }

    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // Built like the first picture callback. Its options carry any camera id bits packed by
        // prepareSecondPicCbConfig, in both the compressed and uncompressed configs.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondUnCompPicCbOption), null);
    }

    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdUnCompPicCbOption), null);
    }

    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFourthCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthUnCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthUnCompPicCbOption), null);
    }

    @Override
    public void onCamDeviceConnected() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceConnected");
        // The preallocation need is computed once per connection under the lock, so a waiter in
        // waitRecordSurfacePreAlloc sees a consistent flag.
        mPrepareSurfaceLock.lock();
        try {
            mNeedPrepareSurface = isPreallocNeeded();
        } finally {
            mPrepareSurfaceLock.unlock();
        }
    }

    @Override
    public void onCamDeviceConnectFailed() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceConnectFailed");
    }

    @Override
    public void onCamDeviceDisconnected() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceDisconnected");
    }

    @Override
    public void onCamDeviceClosed() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceClosed");
    }

    @Override
    public void onFirstPrevRepeatingReqApplied(int requestId) {
        // The first applied preview request triggers preparation of the record surface.
        AppUtils.logInfoWithInt("onFirstPrevRepeatingReqApplied : ", requestId, VIDEO_BASE_TAG);
        setRecordSurfacePreAlloc();
    }

    /**
     * Empty hooks that subclasses can override.
     */
    public void onRecordRequestApplied(int requestId) {
    }

    public void onRecordRequestRemoved(int requestId) {
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");
        // Allowed only in the CONNECTED session state. The buffer forwarder is prepared before the
        // request starts, so callback buffers exist before frames arrive.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        preparePreviewBufferCallbackForwarder();

        // Moving from repeating state id 2 to preview runs the prepareStopRecordRepeating hook
        // first.
        if (mCamDevice.getRepeatingState().getId() == 2) {
            prepareStopRecordRepeating();
        }

        // Counts are recalculated from the current keys on every start. Record surface counts are
        // not set on this request, so preview repeating carries only preview, extra preview and
        // callback targets.
        MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();

        try {
            return mCamDevice.startPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                            .build(),
                    mCamDevicePreviewStateCallback);
        } catch (CamDeviceException e) {
            // Device failures become InvalidOperationException, while CamAccessException passes
            // through to the caller.
            CLog.e(VIDEO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Order matters: wait for any pending preallocation before the record request targets the
        // recorder surface, then prepare the forwarder, then run the subclass hook.
        waitRecordSurfacePreAlloc();
        preparePreviewBufferCallbackForwarder();
        prepareStartRecordRepeating();

        MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();

        try {
            // Unlike preview, the record request also counts both record surfaces.
            return mCamDevice.startRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                            .setSecondRecordRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE))
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                            .build(),
                    mCamDeviceRecordStateCallback);
        } catch (CamDeviceException e) {
            CLog.e(VIDEO_BASE_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public synchronized void stopRepeating() throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "stopRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Runs the same stop-record hook as startPreviewRepeating before the device stops.
        if (mCamDevice.getRepeatingState().getId() == 2) {
            prepareStopRecordRepeating();
        }

        try {
            mCamDevice.stopRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopRepeating fail", e);
        }
    }

    public synchronized void waitRecordSurfacePreAlloc() {
        CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - E");
        mPrepareSurfaceLock.lock();
        try {
            // Waits only when preallocation is pending and the repeating state id is 1. await
            // releases mPrepareSurfaceLock while waiting, so the thread that finishes preparation
            // can take the lock and signal. After five seconds with no signal, or after an
            // interrupt, recording goes ahead anyway.
            if (mNeedPrepareSurface
                    && 1 == mCamDevice.getRepeatingState().getId()) {
                CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait E");
                if (!mPrepareSurfaceCondition.await(5, TimeUnit.SECONDS)) {
                    CLog.e(TAG, "waitRecordSurfacePreAlloc - can't wait for preparing of surface is done for 5 sec");
                }
                CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait X");
            } else {
                CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait skip");
            }
        } catch (InterruptedException e) {
            CLog.e(TAG, "waitRecordSurfacePreAlloc - getting interrupt during wait for preparing of surface is done");
        } finally {
            // The flag is cleared on every path, so later record starts on this connection never
            // wait again.
            mNeedPrepareSurface = false;
            mPrepareSurfaceLock.unlock();
            CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - X");
        }
    }

    /**
     * Empty hooks run before record repeating starts and before it stops; subclasses can override
     * them.
     */
    public void prepareStartRecordRepeating() {
    }

    public void prepareStopRecordRepeating() {
    }

    public CamDevice.PreviewStateCallback getCamDevicePreviewStateCallback() {
        return mCamDevicePreviewStateCallback;
    }

    public CamDevice.RecordStateCallback getCamDeviceRecordStateCallback() {
        return mCamDeviceRecordStateCallback;
    }

    public CamDevice.SessionStateCallback getCamDeviceSessionStateCallback() {
        return mCamDeviceSessionStateCallback;
    }

    public void prepareSurfaceConfig(DeviceConfiguration deviceConfig) {
        Size videoPreviewSurfaceSize;

        // An explicit preview size takes priority over the size read from the surface. With
        // neither a size nor a surface, connection fails with InvalidOperationException.
        if (deviceConfig.getMainPreviewSurfaceSize() != null) {
            videoPreviewSurfaceSize = deviceConfig.getMainPreviewSurfaceSize();
        } else if (deviceConfig.getMainPreviewSurface() != null) {
            try {
                videoPreviewSurfaceSize = NativeUtils.getSurfaceSize(deviceConfig.getMainPreviewSurface());
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new InvalidOperationException("getSurfaceSize for mainPreviewSurface fail ", e);
            }
        } else {
            throw new InvalidOperationException("videoPreviewSurfaceSize is null.");
        }

        setMainPreviewSurface(deviceConfig.getMainPreviewSurface());
        // Usage type 1 sets bit 0x400 and any other type clears it, so a value kept from a
        // previous connect is corrected. Example: an option of 0x401 becomes 0x1 when the usage
        // type is 0.
        if (1 == deviceConfig.getMainPreviewSurfaceUsageType()) {
            mMainPreviewSurfaceOption |= 0x400;
        } else {
            mMainPreviewSurfaceOption &= ~0x400;
        }

        setMainPreviewSurfaceSize(videoPreviewSurfaceSize);

        setFirstExtraPreviewSurface(deviceConfig.getFirstExtraPreviewSurface());
        setSecondExtraPreviewSurface(deviceConfig.getSecondExtraPreviewSurface());
    }

    public void prepareRecorderSurfaceConfig(DeviceConfiguration deviceConfig) {
        setFirstRecorderSurface(deviceConfig.getFirstRecorderSurface());
        // Bit 0x40 is only added here and is never cleared in this class, so once set it stays set
        // across reconnects.
        if (mCamDevice.getCamCapability().getSamsungFeatureVideoPreviewCb()) {
            mFirstRecordSurfaceOption |= 0x40;
        }

        setSecondRecorderSurface(deviceConfig.getSecondRecorderSurface());
        if (mCamDevice.getCamCapability().getSamsungFeatureVideoPreviewCb()) {
            mSecondRecordSurfaceOption |= 0x40;
        }
    }

    public void preparePreviewCbConfig(DeviceConfiguration deviceConfig) {
        PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig = deviceConfig.getMainPreviewCbImgSizeConfig();
        // Without a callback size config, each callback size falls back to the main preview
        // surface size.
        if (mainPreviewCbImgSizeConfig != null) {
            mMainPreviewCbSize = mainPreviewCbImgSizeConfig.getSize();
        } else {
            mMainPreviewCbSize = this.getMainPreviewSurfaceSize();
        }

        PreviewCbImgSizeConfig subPreviewCbImgSizeConfig = deviceConfig.getSubPreviewCbImgSizeConfig();
        if (subPreviewCbImgSizeConfig != null) {
            mSubPreviewCbSize = subPreviewCbImgSizeConfig.getSize();
        } else {
            mSubPreviewCbSize = this.getMainPreviewSurfaceSize();
        }
    }

    public void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // Only the size config is taken. Unlike the other picture callbacks, no option or camera
        // id is set here.
        if (isFirstPicCbImageSupported()) {
            mFirstCompPicCbImgSizeConfig = deviceConfig.getFirstPicCbImgSizeConfig();
        }
    }

    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        if (isSecondPicCbImageSupported()) {
            mSecondCompPicCbImgSizeConfig = deviceConfig.getSecondPicCbImgSizeConfig();
            // The option restarts at 2 on each connect before any camera id is packed in.
            mSecondCompPicCbOption = 2;

            Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                    .filter(VideoMakerBase::hasSecondPicCbCameraId)
                    .ifPresent(this::applySecondPicCbCameraId);
        }

        // Copied whether or not the callback is supported, so the uncompressed option always
        // matches the compressed one, camera id bits included.
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    public void prepareThirdPicCbConfig(DeviceConfiguration deviceConfig) {
        if (isThirdPicCbImageSupported()) {
            mThirdCompPicCbImgSizeConfig = deviceConfig.getThirdPicCbImgSizeConfig();
            mThirdCompPicCbOption = 2;

            Optional.ofNullable(mThirdCompPicCbImgSizeConfig)
                    .filter(VideoMakerBase::hasThirdPicCbCameraId)
                    .ifPresent(this::applyThirdPicCbCameraId);
        }

        mThirdUnCompPicCbOption = mThirdCompPicCbOption;
    }

    public void prepareFourthPicCbConfig(DeviceConfiguration deviceConfig) {
        if (isFourthPicCbImageSupported()) {
            mFourthCompPicCbImgSizeConfig = deviceConfig.getFourthPicCbImgSizeConfig();
            mFourthCompPicCbOption = 2;

            Optional.ofNullable(mFourthCompPicCbImgSizeConfig)
                    .filter(VideoMakerBase::hasFourthPicCbCameraId)
                    .ifPresent(this::applyFourthPicCbCameraId);
        }

        mFourthUnCompPicCbOption = mFourthCompPicCbOption;
    }

    public void setRepeatingKey(CamCapability camCapability) {
        // Each key follows whether its target exists: the main preview callback key is on once a
        // callback wrapper has been stored, and the record keys are on when recorder surfaces are
        // present.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, getFirstRecorderSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_RECORD_SURFACE, getSecondRecorderSurface() != null);

        // Preview and extra preview keys are set only when the HAL updates preview. Otherwise they
        // keep whatever state the manager holds.
        if (mPreviewUpdateByHal) {
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, getMainPreviewSurface() != null);

            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, getFirstExtraPreviewSurface() != null);
            enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, getSecondExtraPreviewSurface() != null);
        }
    }

    public synchronized void preparePreviewBufferCallbackForwarder() {
        try {
            // Buffers are sized from the padded NV21 size of mMainPreviewCbSize. An
            // IllegalArgumentException from preparation becomes InvalidOperationException.
            prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, 0);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    @Override
    public synchronized <T> T getPublicSetting(CaptureRequest.Key<T> key) {
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CaptureRequest.Builder recordRequest = null;
        // Reads from the first record builder whose key's camera id equals the device id, and
        // returns null when none matches.
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : mRecordRequestBuilderMap.entrySet()) {
            if (Objects.equals(entry.getKey().first, mCamDevice.getId())) {
                recordRequest = entry.getValue();
                break;
            }
        }
        if (recordRequest != null) {
            return SemCaptureRequest.get(recordRequest, key);
        }
        return null;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback previewCallback, Handler eventHandler)
            throws CamAccessException {
        synchronized (this) {
            CLog.i(VIDEO_BASE_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));

            // The callback is wrapped and stored even when not connected, so a later connect's
            // setRepeatingKey and preview start use it.
            mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(PreviewCallbackForwarder.newInstance(previewCallback, Optional.ofNullable(eventHandler).orElse(getEventHandler())));
            // Before connection only the key is recorded and -1 is returned. Once connected, the
            // forwarder is rebuilt and applyRepeatingKey restarts repeating if the key changed.
            if (!getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
                enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
                return -1;
            }

            try {
                prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, 0);
            } catch (IllegalArgumentException e) {
                CLog.e(VIDEO_BASE_TAG, "setMainPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }

            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
        }
    }

    public int setFirstExtraSurfaceUpdateRate(FrameRate frameRate) {
        // Rejects the call when no first extra surface exists. Otherwise it enables the key at the
        // given rate, restarts repeating if the key changed, and returns the start result or -1.
        if (getFirstExtraPreviewSurface() == null) {
            throw new UnsupportedOperationException("mFirstExtraPreviewSurface is null, so can't adjust FIRST_EXTRA_SURFACE_UPDATING_RATE");
        }

        try {
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, frameRate, true);
        } catch (CamAccessException e) {
            throw new InvalidOperationException("setFirstExtraSurfaceUpdateRate fail - ", e);
        }
    }

    public int setSecondExtraSurfaceUpdateRate(FrameRate frameRate) {
        // Same as the first extra surface rate, for the second extra surface.
        if (getSecondExtraPreviewSurface() == null) {
            throw new UnsupportedOperationException("mSecondExtraPreviewSurface is null, so can't adjust SECOND_EXTRA_SURFACE_UPDATING_RATE");
        }

        try {
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, frameRate, true);
        } catch (CamAccessException e) {
            throw new InvalidOperationException("setSecondExtraSurfaceUpdateRate fail - ", e);
        }
    }

    @Override
    public CaptureResult getLatestRepeatingCaptureResult() {
        return mLatestRepeatingCaptureResult.getNow();
    }

    /**
     * Video repeating manager that adds two keys beside the base keys. Both are tied to the main
     * preview callback mode.
     */
    public static class VideoMakerRepeatingModeManager extends MakerRepeatingModeManager {
        protected static final MakerRepeatingModeManager.RepeatingKey REPEATING_KEY_EVENT_DRIVEN;
        protected static final MakerRepeatingModeManager.RepeatingKey REPEATING_KEY_PALM_DETECTION;

        static {
            // Both keys are built in a static block with the same repeating mode and differ only
            // by name.
            MakerRepeatingModeManager.RepeatingMode mode = MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK;
            REPEATING_KEY_EVENT_DRIVEN = new MakerRepeatingModeManager.RepeatingKey("EVENT_DRIVEN", mode);
            REPEATING_KEY_PALM_DETECTION = new MakerRepeatingModeManager.RepeatingKey("PALM_DETECTION", mode);
        }

        public VideoMakerRepeatingModeManager(CLog.Tag tag) {
            super(tag);
        }
    }
}
