/*
 * Runs a recording maker for shooting mode 45 whose preview callback stream is YUV_420_888. Both
 * repeating starts follow one path: check that the device session is CONNECTED, prepare the
 * preview buffer callback forwarder, ask mRepeatingModeManager for a per-surface repeating count,
 * and pass those counts in one CamDeviceRepeatingRequestCnt to mCamDevice together with the
 * matching state callback. Device failures surface as InvalidOperationException. A per-instance
 * flag, cleared on release, can force the main preview surface count to zero in both starts, and
 * createMakerRequestBuilder fills the preview, picture and record builder maps from the device.
 */
package com.samsung.android.camera.core2.maker;

import static android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW;
import static android.hardware.camera2.CameraDevice.TEMPLATE_RECORD;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;

class DualRecordingVideoMaker extends VideoMakerBase {
    private static final CLog.Tag DUAL_RECORDING_VIDEO_TAG = new CLog.Tag("DualRecordingVideoMaker");
    /**
     * When true, both startPreviewRepeating and startRecordRepeating send 0 as the main preview
     * surface count, while every other surface keeps the count computed by the repeating mode
     * manager.
     */
    private boolean mPreviewSurfaceUpdatingDisabled = false;

    public DualRecordingVideoMaker(@NonNull Class<?> makerClass, @NonNull Context context, @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
        // Set after the base constructor runs, so it replaces whatever preview callback format the
        // base assigned.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    public int getMakerShootingMode() {
        return 45;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return DUAL_RECORDING_VIDEO_TAG;
    }

    @Override
    public void releaseMaker(@NonNull CamCapability cameraCapability) {
        CLog.i(DUAL_RECORDING_VIDEO_TAG, "releaseMaker");
        // Cleared before the base release so that a maker initialized again starts with preview
        // surface updates enabled.
        mPreviewSurfaceUpdatingDisabled = false;
        super.releaseMaker(cameraCapability);
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(DUAL_RECORDING_VIDEO_TAG, "[CAMFWKPI] startPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        preparePreviewBufferCallbackForwarder();
        // Counts are recalculated on every start rather than cached, so mode changes in the
        // manager since the last start take effect here; with the flag set, a computed preview
        // surface count of 1 is still sent as 0.
        final MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();
        try {
            return mCamDevice.startPreviewRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mPreviewSurfaceUpdatingDisabled ? 0 : repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE)).build(),
                    getCamDevicePreviewStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(DUAL_RECORDING_VIDEO_TAG, "startPreviewRepeating fail: " + e.getMessage());
            // Wraps the device exception as its cause, so callers see one exception type from this
            // maker for a failed start.
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(DUAL_RECORDING_VIDEO_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Record repeating waits for the record surface pre-allocation first, and unlike the
        // preview start its request also carries counts for the first and second record surfaces.
        waitRecordSurfacePreAlloc();
        preparePreviewBufferCallbackForwarder();
        final MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();
        try {
            return mCamDevice.startRecordRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                            .setSecondRecordRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE))
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mPreviewSurfaceUpdatingDisabled ? 0 : repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE)).build(),
                    getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(DUAL_RECORDING_VIDEO_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        final CamDevice camDevice = mCamDevice;
        // Without a device nothing is built; the method logs and returns, leaving the builder maps
        // as they were.
        if (camDevice == null) {
            CLog.e(DUAL_RECORDING_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        createRequestBuilder(camDevice, mPreviewRequestBuilderMap, TEMPLATE_PREVIEW, null);
        // Picture builders use the record template like the record builders, while only the
        // preview map uses the preview template.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, TEMPLATE_RECORD, null);
    }
}
