/*
 * Handles capture-session lifecycle events for a VideoMakerBase: configured, configure failed,
 * device closed, disconnected, ready and surface prepared. Every handler runs under the maker's
 * session-state lock, so they are serialized with each other. Every handler except
 * onSurfacePrepared calls joinInitializeMakerThread before changing the session state or notifying
 * anyone. onConfigured installs the device's preview and picture callbacks, sets the JPEG
 * thumbnail size and moves the state to CONNECTED. The failure, close and disconnect paths record
 * their state, release the maker and clear mCamDevice under the prepare-surface lock.
 * onSurfacePrepared wakes threads waiting on the prepare-surface condition, and an
 * IllegalStateException in any handler is logged and ends that handler's remaining steps.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.sec.android.app.TraceWrapper;

import java.util.Optional;
import java.util.concurrent.Future;

class VideoSessionStateCallback implements CamDevice.SessionStateCallback {
    /**
     * Shared with the preview callback for the same maker; every handler here dereferences it
     * without a null check.
     */
    final VideoMakerBase videoMakerBase;

    public VideoSessionStateCallback(final VideoMakerBase videoMakerBase) {
        this.videoMakerBase = videoMakerBase;
    }

    /**
     * Submitted to the maker's pause thread pool from onConfigured, so the pause runs off the
     * callback thread.
     */
    private static void pausePostProcessor() {
        PictureProcessorManager.getInstance().pausePPP();
    }

    /**
     * Hands the client both the maker and its current device. It is reached only from onReady, and
     * only when a maker state callback is registered.
     */
    private void notifyMakerReady(MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceReady(videoMakerBase, videoMakerBase.mCamDevice);
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onConfigureFailed() {
        // Lock order is session-state lock first, then prepare-surface lock, in every handler of
        // this class. Taking them in the reverse order elsewhere could deadlock.
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            // The identity hash tags the E and X log lines with this callback instance, so
            // overlapping sessions can be told apart.
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onConfigureFailed E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                // Waits for the maker's initialization thread before the state change and release,
                // so they do not run while initialization is still going on.
                videoMakerBase.joinInitializeMakerThread();
                videoMakerBase.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);
                TraceWrapper.traceBegin(VideoMakerBase.getVideoBaseTag(videoMakerBase) + "-releaseMaker");
                // Needs mCamDevice still set; the field is cleared only after the release.
                videoMakerBase.releaseMaker(videoMakerBase.mCamDevice.getCamCapability());
                TraceWrapper.traceEnd();
                // mCamDevice is cleared while holding the prepare-surface lock, so code that holds
                // that lock never sees the field change under it.
                VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).lock();
                try {
                    videoMakerBase.mCamDevice = null;
                } finally {
                    VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).unlock();
                }
            } catch (IllegalStateException e) {
                CLog.e(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onConfigureFailed - " + e);
            }
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onConfigureFailed X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onConfigured() {
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "[CAMFWKPI] onConfigured E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                // If this check throws IllegalStateException, control jumps to the catch. No
                // device callbacks are installed and the state never becomes CONNECTED.
                videoMakerBase.getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);
                // All four device callbacks are installed before the state is set to CONNECTED
                // further down.
                videoMakerBase.mCamDevice.setMainPreviewCallback(videoMakerBase.mCamDeviceMainPreviewCallback);
                videoMakerBase.mCamDevice.setSubPreviewCallback(videoMakerBase.mCamDeviceSubPreviewCallback);
                videoMakerBase.mCamDevice.setPictureCallback(videoMakerBase.mCamDevicePictureCallback);
                videoMakerBase.mCamDevice.setBurstPictureCallback(videoMakerBase.mCamDeviceBurstPictureCallback);
                // The thumbnail size is set only when a first-composite picture size config
                // exists; otherwise the request builders are left unchanged.
                PicCbImgSizeConfig picCbImgSizeConfig = videoMakerBase.mFirstCompPicCbImgSizeConfig;
                if (picCbImgSizeConfig != null) {
                    // Picks the supported thumbnail size nearest to the configured picture size
                    // with a matching aspect ratio, or null when none fits.
                    Size nearestSizeInRatio = CalculationUtils.getNearestSizeInRatio(picCbImgSizeConfig.getSize(), videoMakerBase.mCamDevice.getCamCapability().getJpegAvailableThumbnailSizes());
                    CLog.i(((MakerBase) videoMakerBase).TAG, "Jpeg thumbnail size: " + nearestSizeInRatio);
                    // A null match becomes 0x0, which in Camera2 asks for no JPEG thumbnail. The
                    // value is written into the picture request builders for this device's id.
                    SemCaptureRequest.set(videoMakerBase.mPictureRequestBuilderMap, videoMakerBase.mCamDevice.getId(), CaptureRequest.JPEG_THUMBNAIL_SIZE, nearestSizeInRatio == null ? new Size(0, 0) : nearestSizeInRatio);
                }
                videoMakerBase.joinInitializeMakerThread();
                // Set only after the initialization thread has been joined, so CONNECTED is not
                // visible before the maker is initialized.
                videoMakerBase.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);
                // The post-processor pause runs only for devices that report dynamic-shot info as
                // available.
                if (videoMakerBase.mCamDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
                    // A pending pause task is still running: pause directly instead of scheduling another one
                    Future future = videoMakerBase.mPausePppTaskFuture;
                    // A null future means no pause has been submitted yet.
                    if (future == null || future.isDone()) {
                        // The future is kept so the next onConfigured can tell whether this pause
                        // has finished.
                        videoMakerBase.mPausePppTaskFuture = videoMakerBase.mPausePppThreadPool.submit(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                VideoSessionStateCallback.pausePostProcessor();
                            }
                        });
                    } else {
                        // This pause runs on the callback thread while the session-state lock is
                        // still held.
                        PictureProcessorManager.getInstance().pausePPP();
                    }
                }
            } catch (IllegalStateException e) {
                CLog.e(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onConfigured - " + e);
            }
            // Outside the try block, so it is recomputed on every onConfigured, even after an
            // IllegalStateException.
            videoMakerBase.mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "[CAMFWKPI] onConfigured X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onDeviceClosed() {
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDeviceClosed E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                videoMakerBase.joinInitializeMakerThread();
                videoMakerBase.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);
                TraceWrapper.traceBegin(VideoMakerBase.getVideoBaseTag(videoMakerBase) + "-releaseMaker");
                // Needs mCamDevice still set; the field is cleared below.
                videoMakerBase.releaseMaker(videoMakerBase.mCamDevice.getCamCapability());
                TraceWrapper.traceEnd();
                // Unlike onConfigureFailed, closing also releases the main-preview and
                // burst-picture buffer forwarders.
                videoMakerBase.releaseBufferCallbackForwarder(videoMakerBase.mMainPreviewCallback, videoMakerBase.mMainPreviewBufferForwarderRef);
                videoMakerBase.releaseBufferCallbackForwarder(videoMakerBase.mBurstPictureCallback, videoMakerBase.mBurstPictureBufferForwarderRef);
                VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).lock();
                try {
                    videoMakerBase.mCamDevice = null;
                } finally {
                    VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).unlock();
                }
            } catch (IllegalStateException e) {
                CLog.e(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDeviceClosed - " + e);
            }
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDeviceClosed X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onDisconnected() {
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDisconnected E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                videoMakerBase.joinInitializeMakerThread();
                videoMakerBase.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);
                // Re-reads the state after setting it, so release runs only if the state really is
                // DISCONNECTED now. If the setter left another state in place, the maker,
                // forwarders and device are left untouched.
                if (videoMakerBase.getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                    TraceWrapper.traceBegin(VideoMakerBase.getVideoBaseTag(videoMakerBase) + "-releaseMaker");
                    videoMakerBase.releaseMaker(videoMakerBase.mCamDevice.getCamCapability());
                    TraceWrapper.traceEnd();
                    videoMakerBase.releaseBufferCallbackForwarder(videoMakerBase.mMainPreviewCallback, videoMakerBase.mMainPreviewBufferForwarderRef);
                    videoMakerBase.releaseBufferCallbackForwarder(videoMakerBase.mBurstPictureCallback, videoMakerBase.mBurstPictureBufferForwarderRef);
                    VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).lock();
                    try {
                        videoMakerBase.mCamDevice = null;
                    } finally {
                        VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).unlock();
                    }
                }
            } catch (IllegalStateException e) {
                CLog.e(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDisconnected - " + e);
            }
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onDisconnected X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onReady() {
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onReady E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                videoMakerBase.joinInitializeMakerThread();
                // Makes no session state change. It only notifies a registered maker state
                // callback once initialization has been joined.
                Optional.ofNullable(videoMakerBase.mMakerStateCallback).ifPresent(this::notifyMakerReady);
            } catch (IllegalStateException e) {
                CLog.e(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onReady - " + e);
            }
            CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onReady X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.SessionStateCallback
    public void onSurfacePrepared(Surface surface) {
        synchronized (VideoMakerBase.getSessionStateCbLock(videoMakerBase)) {
            // Condition.signalAll requires holding the lock that owns the condition, so the lock
            // is taken first.
            VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).lock();
            try {
                // Signals only when a surface prepare was requested. Clearing the flag afterwards
                // means a later onSurfacePrepared does not signal again until a new prepare sets
                // it.
                if (VideoMakerBase.isNeedPrepareSurface(videoMakerBase)) {
                    CLog.i(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onSurfacePrepared(" + surface + ") - prepareSurface signalAll");
                    VideoMakerBase.getPrepareSurfaceCondition(videoMakerBase).signalAll();
                    VideoMakerBase.clearNeedPrepareSurface(videoMakerBase);
                }
            } finally {
                VideoMakerBase.getPrepareSurfaceLock(videoMakerBase).unlock();
            }
        }
    }
}
