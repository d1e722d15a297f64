/*
 * Drives preview and recording for a multi-view video mode on top of VideoMakerBase.
 * createMakerRequestBuilder builds preview, picture and record request builders and stamps each
 * with this maker's shooting mode, which depends on mDeviceUsageType. The start methods require a
 * connected session, ask mRepeatingModeManager for per-surface repeating counts and pass them to
 * the camera device. They set the main preview surface count to zero while
 * mPreviewSurfaceUpdatingDisabled is set, and releaseMaker clears that flag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;

import java.util.List;
import java.util.Set;

class MultiViewVideoMaker extends VideoMakerBase {
    private static final CLog.Tag MULTI_VIEW_VIDEO_TAG = new CLog.Tag(MultiViewVideoMaker.class.getSimpleName());

    /**
     * When true, the main preview surface gets a repeating count of 0 in both start methods; it is
     * reset to false on release.
     */
    private boolean mPreviewSurfaceUpdatingDisabled = false;

    public MultiViewVideoMaker(Class<?> makerType, Context context, Handler defaultCallback) {
        super(makerType, context, defaultCallback);
        // The main preview callback stream uses YUV_420_888.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return MULTI_VIEW_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        // The shooting mode is 37 when mDeviceUsageType is 1 and 32 for any other value. It is
        // read on each call, so the value stamped on requests follows the usage type at the time
        // the builders are created.
        return (1 == mDeviceUsageType) ? 37 : 32;
    }


    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        CamDevice camDevice = mCamDevice;
        // With no device, nothing is built and the method returns without throwing.
        if (camDevice == null) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        // No physical camera ids are passed for any of the three builders.
        Set<String> previewPhysicalCameraIds = null;
        Set<String> photoPhysicalCameraIds = null;
        Set<String> videoPhysicalCameraIds = null;

        createRequestBuilder(
                mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, previewPhysicalCameraIds
        );

        // The picture builder uses the record template, the same as the record builder.
        createRequestBuilder(
                mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, photoPhysicalCameraIds
        );
        createRequestBuilder(
                mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, videoPhysicalCameraIds
        );

        // The same shooting mode is set on all three builder maps for this device id, so preview,
        // picture and record requests all carry it.
        SemCaptureRequest.set(
                mPreviewRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode()
        );

        SemCaptureRequest.set(
                mPictureRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode()
        );

        SemCaptureRequest.set(
                mRecordRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode()
        );
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(MULTI_VIEW_VIDEO_TAG, "[CAMFWKPI] startPreviewRepeating");
        // The session must be in the CONNECTED state before any repeating counts are computed.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        preparePreviewBufferCallbackForwarder();

        int mainPreviewCbRequestCnt = 0;
        int mainPreviewRequestCnt = 0;
        int firstExtraPreviewRequestCnt = 0;
        int secondExtraPreviewRequestCnt = 0;

        // All counts are read from a single calculateRepeatingCount result, one per repeating
        // mode.
        MakerRepeatingModeManager.RepeatingCount repeatingCount =
                mRepeatingModeManager.calculateRepeatingCount();
        mainPreviewCbRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK);
        // When preview surface updating is disabled, this count is forced to 0 while the preview
        // callback and extra surfaces keep their counts.
        mainPreviewRequestCnt = mPreviewSurfaceUpdatingDisabled ? 0 :
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE);
        firstExtraPreviewRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE);
        secondExtraPreviewRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE);

        // Device failures are rethrown as InvalidOperationException with the original as cause; on
        // success, the device's returned int is passed back.
        try {
            return mCamDevice.startPreviewRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(mainPreviewCbRequestCnt)
                            .setMainPreviewRequestCnt(mainPreviewRequestCnt)
                            .setFirstExtraPreviewRequestCnt(firstExtraPreviewRequestCnt)
                            .setSecondExtraPreviewRequestCnt(secondExtraPreviewRequestCnt)
                            .build(), getCamDevicePreviewStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(MULTI_VIEW_VIDEO_TAG, "startRecordRepeating");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Record surface pre-allocation is awaited before the forwarder is prepared and before any
        // counts are computed or sent.
        waitRecordSurfacePreAlloc();

        preparePreviewBufferCallbackForwarder();

        int firstRecordRequestCnt = 0;
        int secondRecordRequestCnt = 0;
        int mainPreviewCbRequestCnt = 0;
        int mainPreviewRequestCnt = 0;
        int firstExtraPreviewRequestCnt = 0;
        int secondExtraPreviewRequestCnt = 0;

        MakerRepeatingModeManager.RepeatingCount repeatingCount =
                mRepeatingModeManager.calculateRepeatingCount();
        // Same counts as startPreviewRepeating plus the two record surfaces, all taken from one
        // calculateRepeatingCount result.
        firstRecordRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE);
        secondRecordRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE);
        mainPreviewCbRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK);
        mainPreviewRequestCnt = mPreviewSurfaceUpdatingDisabled ? 0 :
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE);
        firstExtraPreviewRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE);
        secondExtraPreviewRequestCnt =
                repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE);

        try {
            return mCamDevice.startRecordRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(firstRecordRequestCnt)
                            .setSecondRecordRequestCnt(secondRecordRequestCnt)
                            .setMainPreviewCbRequestCnt(mainPreviewCbRequestCnt)
                            .setMainPreviewRequestCnt(mainPreviewRequestCnt)
                            .setFirstExtraPreviewRequestCnt(firstExtraPreviewRequestCnt)
                            .setSecondExtraPreviewRequestCnt(secondExtraPreviewRequestCnt)
                            .build(), getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(MULTI_VIEW_VIDEO_TAG, "releaseMaker");

        // The flag is cleared before the base release so a later session starts with the main
        // preview surface enabled.
        mPreviewSurfaceUpdatingDisabled = false;

        super.releaseMaker(camCapability);
    }
}
