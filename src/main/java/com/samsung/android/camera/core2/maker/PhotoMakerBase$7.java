/*
 * Receives preview request and result events from CamDevice for an enclosing PhotoMakerBase and
 * fans them out. Request lifecycle events (applied, error, removed) are logged. They are then
 * forwarded, with the current device, to the preview state callback held by the maker's callback
 * manager, but only when both the device and that callback are non-null. Each total preview result
 * is stored as the latest repeating result and fed to the maker's own state setters. It is then
 * sent through a long chain of per-feature callbacks keyed by the sensor timestamp. Partial
 * results carry only the features whose capability or partial-result switch selects them, so each
 * such feature is sent from exactly one of the two result paths.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

class PhotoMakerBase$7 implements CamDevice.PreviewStateCallback {
    /**
     * Enclosing maker. Every handler reads and writes its fields, so this object keeps no state of
     * its own.
     */
    final PhotoMakerBase this$0;

    public PhotoMakerBase$7(PhotoMakerBase photoMakerBase) {
        this.this$0 = photoMakerBase;
    }

    @Override
    public void onPreviewRequestApplied(int n) {
        AppUtils.logInfoWithInt("onPreviewRequestApplied - sequenceId ", n, this.this$0.TAG);
        // The device is read once into a local, so the null check and the lambda use the same
        // reference even if the maker's field is set to null meanwhile.
        CamDevice camDevice = this.this$0.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(this.this$0.mMakerCallbackManager.getPreviewStateCallback()).ifPresent(callback -> callback.onPreviewRequestApplied(n, camDevice));
        }
        // Runs even when there is no device or client callback, so the maker's own handling of the
        // repeating request still sees every applied sequence id.
        this.this$0.onPrevRepeatingRequestApplied(n);
    }

    @Override
    public void onPreviewRequestError(CaptureFailure captureFailure) {
        // Errors the maker caused on purpose are not logged as warnings, but they are still
        // forwarded below.
        if (!this.this$0.isIntentionalRequestError()) {
            CLog.w(this.this$0.TAG, "onPreviewRequestError - sequenceId " + captureFailure.getSequenceId());
        }
        CamDevice camDevice = this.this$0.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(this.this$0.mMakerCallbackManager.getPreviewStateCallback()).ifPresent(callback -> callback.onPreviewRequestError(captureFailure.getSequenceId(), camDevice));
        }
    }

    @Override
    public void onPreviewRequestRemoved(int n) {
        CLog.v(this.this$0.TAG, "onPreviewRequestRemoved - sequenceId " + n);
        CamDevice camDevice = this.this$0.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(this.this$0.mMakerCallbackManager.getPreviewStateCallback()).ifPresent(callback -> callback.onPreviewRequestRemoved(n, camDevice));
        }
    }

    /**
     * Handles a complete preview result. The result is recorded and the maker state (overheat
     * level, running physical id, dynamic FOV stream type) is updated before any client callback
     * runs. As a result, the dynamic shot callback, which is handed mRunningPhysicalId, reads it
     * after setRunningPhysicalId has run on this frame whenever both features use total results.
     */
    @Override
    public void onPreviewCaptureResult(TotalCaptureResult totalCaptureResult, CamCapability camCapability) {
        ((MakerBase)this.this$0).mLatestRepeatingCaptureResult.set(totalCaptureResult);
        this.this$0.onPreviewResult(totalCaptureResult, camCapability);
        this.this$0.setOverHeatLevel(totalCaptureResult);
        // The running physical id comes from either partial or total results, as the capability
        // chooses. This is the total-result side of that switch, mirrored in
        // onPreviewPartialCaptureResult.
        if (!camCapability.getSamsungFeatureRunningPhysicalIdSupportPartialResult()) {
            this.this$0.setRunningPhysicalId(camCapability, totalCaptureResult);
        }
        this.this$0.setDynamicFovStreamType(camCapability, totalCaptureResult);
        // The sensor timestamp is passed as the frame key to almost every callback.
        // CaptureResult.get returns null when the key is absent, and that null is passed on
        // unchanged.
        Long l = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        this.this$0.mMakerCallbackManager.sendLensSuggestionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendAdaptiveLensInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendDepthInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendObjectTrackingInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendExposureTimeCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendSensorSensitivityCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendLensInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendLensDirtyDetectCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendBrightnessValueCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendEvCompensationValueCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendFaceDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendUnihalBeautyFaceDetectionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendUnihalDocumentDetectionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendUnihalQrCodeDetectionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendPetDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendLiveHdrStateCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        // Unlike the callbacks around it, this one is not given the timestamp.
        this.this$0.mMakerCallbackManager.sendSunDetectionInfo(this.this$0.mCamDevice, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendMotionPhotoVdisInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        // Dynamic shot info is sent here only when it is not delivered on partial results, so each
        // frame produces it once rather than twice.
        if (!camCapability.getSamsungFeatureDsInfoSupportPartialResult()) {
            this.this$0.mMakerCallbackManager.sendDynamicShotInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult, this.this$0.getDsCondition(totalCaptureResult), this.this$0.getDsExtraInfo(totalCaptureResult, camCapability), this.this$0.mRunningPhysicalId);
            this.this$0.mMakerCallbackManager.sendDynamicShotCaptureDurationCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        }
        // AE, AF, touch AE, DoF and still-capture progress follow the maker-wide partial-result
        // switch. When that switch is on, they are sent from the partial path instead.
        if (!this.this$0.usePartialCaptureResult()) {
            this.this$0.mMakerCallbackManager.sendAeInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
            this.this$0.mMakerCallbackManager.sendAfInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
            this.this$0.mMakerCallbackManager.sendTouchAeStateCallback(this.this$0.mCamDevice, l, totalCaptureResult);
            this.this$0.mMakerCallbackManager.sendDofMultiInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
            this.this$0.mMakerCallbackManager.sendStillCaptureProgressCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        }
        // The remaining callbacks have no partial-result alternative and are sent for every total
        // result.
        this.this$0.mMakerCallbackManager.sendLightConditionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendBurstShotFpsCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendBokehInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendColorTemperatureCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendCompositionGuideInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendSceneDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendZoomLockStateCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendHandGestureDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendCameraRunningDebugInfo(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendActionShotResultCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendObjectDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendNightSceneInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendTextDetectionInfoCallback(this.this$0.mCamDevice, l, totalCaptureResult);
        this.this$0.mMakerCallbackManager.sendZoomRatioSuggestionCallback(this.this$0.mCamDevice, l, totalCaptureResult);
    }

    /**
     * Handles an early subset of a frame's metadata. Only features whose switch selects partial
     * results are acted on here; everything else waits for onPreviewCaptureResult.
     */
    @Override
    public void onPreviewPartialCaptureResult(CaptureResult captureResult, CamCapability camCapability) {
        Long l = captureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        if (camCapability.getSamsungFeatureRunningPhysicalIdSupportPartialResult()) {
            // Set before the dynamic shot callback below, which reads mRunningPhysicalId, so on
            // the partial path both features use the same frame.
            this.this$0.setRunningPhysicalId(camCapability, captureResult);
        }
        if (camCapability.getSamsungFeatureDsInfoSupportPartialResult()) {
            this.this$0.mMakerCallbackManager.sendDynamicShotInfoCallback(this.this$0.mCamDevice, l, captureResult, this.this$0.getDsCondition(captureResult), this.this$0.getDsExtraInfo(captureResult, camCapability), this.this$0.mRunningPhysicalId);
            this.this$0.mMakerCallbackManager.sendDynamicShotCaptureDurationCallback(this.this$0.mCamDevice, l, captureResult);
        }
        if (this.this$0.usePartialCaptureResult()) {
            this.this$0.mMakerCallbackManager.sendAeInfoCallback(this.this$0.mCamDevice, l, captureResult);
            this.this$0.mMakerCallbackManager.sendAfInfoCallback(this.this$0.mCamDevice, l, captureResult);
            // Here still-capture progress is sent before touch AE, the reverse of the total-result
            // order.
            this.this$0.mMakerCallbackManager.sendStillCaptureProgressCallback(this.this$0.mCamDevice, l, captureResult);
            this.this$0.mMakerCallbackManager.sendTouchAeStateCallback(this.this$0.mCamDevice, l, captureResult);
            this.this$0.mMakerCallbackManager.sendDofMultiInfoCallback(this.this$0.mCamDevice, l, captureResult);
        }
    }

}
