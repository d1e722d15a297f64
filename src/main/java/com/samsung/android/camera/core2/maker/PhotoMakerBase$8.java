/*
 * Drives the enclosing PhotoMakerBase through the camera session lifecycle that CamDevice reports.
 * Each handler except the empty surface-prepared one locks the maker, joins its initialize thread
 * and then does its work. An IllegalStateException is caught and logged, and the rest of that
 * handler's steps are skipped. onConfigured binds the device's buffer callbacks, sets the JPEG
 * thumbnail size and moves the session state to CONNECTED. onConfigureFailed and onDeviceClosed
 * set their own state, release the maker and drop the device reference, and onDisconnected does so
 * only when its state reads back as DISCONNECTED. onReady only notifies the maker state callback.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.sec.android.app.TraceWrapper;

import java.util.Optional;

class PhotoMakerBase$8 implements CamDevice.SessionStateCallback {
    final PhotoMakerBase this$0;

    public PhotoMakerBase$8(PhotoMakerBase photoMakerBase) {
        this.this$0 = photoMakerBase;
    }

    @Override
    public void onReady() {
        // Locking the maker serializes this handler with the other session handlers and with any
        // maker method synchronized on the same instance.
        synchronized (this.this$0) {
            CLog.i(this.this$0.TAG, "onReady E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                // joinInitializeMakerThread runs first in each handler here, before any session
                // state is read or changed.
                this.this$0.joinInitializeMakerThread();
                // The client callback is optional; when none is set, ready is only logged.
                Optional.ofNullable(this.this$0.mMakerStateCallback).ifPresent(this::notifyReady);
            }
            catch (IllegalStateException illegalStateException) {
                CLog.e(this.this$0.TAG, "onReady - " + illegalStateException);
            }
            CLog.i(this.this$0.TAG, "onReady X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            return;
        }
    }

    @Override
    public void onSurfacePrepared(Surface surface) {
    }

    @Override
    public void onConfigured() {
        synchronized (this.this$0) {
            CLog.i(this.this$0.TAG, "[CAMFWKPI] onConfigured E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            long l = System.currentTimeMillis();
            try {
                // Any IllegalStateException from here on skips the rest of the block, including
                // the move to CONNECTED at the end. The logging flag below is still updated.
                this.this$0.getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);
                // Eight device callbacks are bound to the maker's own handlers before the session
                // is applied below.
                this.this$0.mCamDevice.setMainPreviewCallback(this.this$0.mCamDeviceMainPreviewCallback);
                this.this$0.mCamDevice.setSubPreviewCallback(this.this$0.mCamDeviceSubPreviewCallback);
                this.this$0.mCamDevice.setPictureCallback(this.this$0.mCamDevicePictureCallback);
                this.this$0.mCamDevice.setMultiPictureCallback(this.this$0.mCamDeviceMultiPictureCallback);
                this.this$0.mCamDevice.setThumbnailCallback(this.this$0.mCamDeviceThumbnailCallback);
                this.this$0.mCamDevice.setPreviewDepthCallback(this.this$0.mCamDevicePreviewDepthCallback);
                this.this$0.mCamDevice.setPictureDepthCallback(this.this$0.mCamDevicePictureDepthCallback);
                this.this$0.mCamDevice.setBurstPictureCallback(this.this$0.mCamDeviceBurstPictureCallback);
                // The target thumbnail size follows the first compressed picture callback's
                // configured size. With no such config, the target is null and is passed on as is.
                Size size2 = this.this$0.mFirstCompPicCbImgSizeConfig != null ? this.this$0.mFirstCompPicCbImgSizeConfig.getSize() : null;
                Size size3 = CalculationUtils.getNearestSizeInRatio(size2, this.this$0.mCamDevice.getCamCapability().getJpegAvailableThumbnailSizes());
                CLog.i(this.this$0.TAG, "Jpeg thumbnail size: " + size3);
                // Stored into the picture request builders for this device id. When no nearest
                // size is found, 0x0 is written, which Camera2 treats as no thumbnail.
                SemCaptureRequest.set(this.this$0.mPictureRequestBuilderMap, this.this$0.mCamDevice.getId(), CaptureRequest.JPEG_THUMBNAIL_SIZE, size3 != null ? size3 : new Size(0, 0));
                // Joined only after the device setup above, so that setup may overlap
                // initialization while applying and finishing the session wait for it.
                this.this$0.joinInitializeMakerThread();
                PhotoMakerBase.applyConfiguredSession(this.this$0);
                PhotoMakerBase.finishSessionConfiguration(this.this$0);
                // Picture post-processing is resumed only on devices reporting dynamic shot info.
                // onConfigureFailed does the same, so it resumes whether configuration succeeds or
                // fails.
                if (this.this$0.mCamDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
                    PictureProcessorManager.getInstance().resumePPP();
                }
                // Set last, so CONNECTED is reached only when every step above completed without
                // throwing.
                this.this$0.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);
            }
            catch (IllegalStateException illegalStateException) {
                CLog.e(this.this$0.TAG, "onConfigured - " + illegalStateException);
            }
            // Outside the try, so camera logging is refreshed on every configure callback,
            // successful or not. Both debug switches must be on.
            this.this$0.mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();
            // The elapsed time covers the whole handler, measured from the millisecond clock read
            // at entry.
            CLog.i(this.this$0.TAG, "[CAMFWKPI] onConfigured X - sessionStateCallback(%s) - %d ms", Integer.toHexString(System.identityHashCode(this)), System.currentTimeMillis() - l);
            return;
        }
    }

    @Override
    public void onConfigureFailed() {
        synchronized (this.this$0) {
            CLog.i(this.this$0.TAG, "onConfigureFailed E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                this.this$0.joinInitializeMakerThread();
                this.this$0.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);
                TraceWrapper.traceBegin(this.this$0.TAG + "-releaseMaker");
                // releaseMaker and the capability check below both read mCamDevice, so the
                // reference is cleared only after them.
                this.this$0.releaseMaker(this.this$0.mCamDevice.getCamCapability());
                TraceWrapper.traceEnd();
                if (this.this$0.mCamDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
                    PictureProcessorManager.getInstance().resumePPP();
                }
                this.this$0.mCamDevice = null;
            }
            catch (IllegalStateException illegalStateException) {
                CLog.e(this.this$0.TAG, "onConfigureFailed - " + illegalStateException);
            }
            CLog.i(this.this$0.TAG, "onConfigureFailed X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            return;
        }
    }

    @Override
    public void onDisconnected() {
        synchronized (this.this$0) {
            CLog.i(this.this$0.TAG, "onDisconnected E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                this.this$0.joinInitializeMakerThread();
                this.this$0.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);
                // Teardown runs only if the state reads back as DISCONNECTED. If the setter leaves
                // another state, the device and forwarders stay in place.
                if (this.this$0.getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                    TraceWrapper.traceBegin(this.this$0.TAG + "-releaseMaker");
                    this.this$0.releaseMaker(this.this$0.mCamDevice.getCamCapability());
                    TraceWrapper.traceEnd();
                    // The three buffer forwarders (main preview, sub preview, burst picture) are
                    // each released with their reference holder. onDeviceClosed releases the same
                    // three.
                    this.this$0.releaseBufferCallbackForwarder(this.this$0.mMainPreviewCallback, this.this$0.mMainPreviewBufferForwarderRef);
                    this.this$0.releaseBufferCallbackForwarder(this.this$0.mSubPreviewCallback, this.this$0.mSubPreviewBufferForwarderRef);
                    this.this$0.releaseBufferCallbackForwarder(this.this$0.mBurstPictureCallback, this.this$0.mBurstPictureBufferForwarderRef);
                    this.this$0.mCamDevice = null;
                }
            }
            catch (IllegalStateException illegalStateException) {
                CLog.e(this.this$0.TAG, "onDisconnected - " + illegalStateException);
            }
            CLog.i(this.this$0.TAG, "onDisconnected X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            return;
        }
    }

    @Override
    public void onDeviceClosed() {
        synchronized (this.this$0) {
            CLog.i(this.this$0.TAG, "onDeviceClosed E - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            try {
                this.this$0.joinInitializeMakerThread();
                // Unlike onDisconnected, teardown here does not depend on the state read back, and
                // the device reference is cleared whenever no step throws.
                this.this$0.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);
                TraceWrapper.traceBegin(this.this$0.TAG + "-releaseMaker");
                this.this$0.releaseMaker(this.this$0.mCamDevice.getCamCapability());
                TraceWrapper.traceEnd();
                this.this$0.releaseBufferCallbackForwarder(this.this$0.mMainPreviewCallback, this.this$0.mMainPreviewBufferForwarderRef);
                this.this$0.releaseBufferCallbackForwarder(this.this$0.mSubPreviewCallback, this.this$0.mSubPreviewBufferForwarderRef);
                this.this$0.releaseBufferCallbackForwarder(this.this$0.mBurstPictureCallback, this.this$0.mBurstPictureBufferForwarderRef);
                this.this$0.mCamDevice = null;
            }
            catch (IllegalStateException illegalStateException) {
                CLog.e(this.this$0.TAG, "onDeviceClosed - " + illegalStateException);
            }
            CLog.i(this.this$0.TAG, "onDeviceClosed X - sessionStateCallback(%s)", Integer.toHexString(System.identityHashCode(this)));
            return;
        }
    }

    /**
     * Passes the maker itself and its current device, which is null if a teardown handler has
     * already cleared it.
     */
    private void notifyReady(MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceReady(this.this$0, this.this$0.mCamDevice);
    }
}
