/*
 * Routes preview-stream events from the camera device to a shared VideoMakerBase. Each full
 * capture result is stored as the latest repeating result and passed to the maker's own handlers.
 * It is then fanned out as per-feature metadata callbacks through the maker's callback manager,
 * all stamped with that result's sensor timestamp. AE, AF, touch-AE and DOF info come from partial
 * results when usePartialCaptureResult() is true and from full results otherwise, so one flag
 * picks the path. Request applied, error and removed events are logged and forwarded to the
 * client's preview state callback only when a device and a registered callback both exist. The
 * class keeps no state of its own beyond the maker reference.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

class VideoPreviewStateCallback implements CamDevice.PreviewStateCallback {
    /**
     * Every handler reads and writes state through this maker without a null check, so the
     * constructor must receive a non-null maker.
     */
    final VideoMakerBase videoMakerBase;

    public VideoPreviewStateCallback(final VideoMakerBase videoMakerBase) {
        this.videoMakerBase = videoMakerBase;
    }

    /**
     * Small forwarding helpers keep the Optional lambdas below to one call each.
     */
    private static void previewRequestApplied(final int i, final CamDevice camDevice, PreviewStateCallback previewStateCallback) {
        previewStateCallback.onPreviewRequestApplied(i, camDevice);
    }

    /**
     * The client gets only the failure's sequence id, not the CaptureFailure object itself.
     */
    private static void previewRequestError(CaptureFailure captureFailure, final CamDevice camDevice, final PreviewStateCallback previewStateCallback) {
        previewStateCallback.onPreviewRequestError(captureFailure.getSequenceId(), camDevice);
    }

    private static void previewRequestRemoved(int i, CamDevice camDevice, PreviewStateCallback previewStateCallback) {
        previewStateCallback.onPreviewRequestRemoved(i, camDevice);
    }

    @Override // com.samsung.android.camera.core2.CamDevice.PreviewStateCallback
    public void onPreviewCaptureResult(TotalCaptureResult totalCaptureResult, CamCapability camCapability) {
        // Stored first, so the latest repeating result already points at this frame while the
        // handlers and callbacks below run.
        videoMakerBase.mLatestRepeatingCaptureResult.set(totalCaptureResult);
        videoMakerBase.onPreviewResult(totalCaptureResult, camCapability);
        // Must stay ahead of the dynamic-shot callback below, which reads mRunningPhysicalId after
        // this call.
        videoMakerBase.setRunningPhysicalId(camCapability, totalCaptureResult);
        videoMakerBase.setDynamicFovStreamType(camCapability, totalCaptureResult);
        // Kept boxed: a result without this key yields null, and that null is passed on to every
        // callback rather than unboxed here.
        Long l = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        // In partial mode these four are sent from onPreviewPartialCaptureResult instead. Checking
        // the same flag there keeps each of them on exactly one path per mode.
        if (!videoMakerBase.usePartialCaptureResult()) {
            videoMakerBase.mMakerCallbackManager.sendAeInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
            videoMakerBase.mMakerCallbackManager.sendAfInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
            videoMakerBase.mMakerCallbackManager.sendTouchAeStateCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
            videoMakerBase.mMakerCallbackManager.sendDofMultiInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        }
        // The callbacks from here on are sent from every full result, whichever mode the flag
        // selects.
        videoMakerBase.mMakerCallbackManager.sendAdaptiveLensInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendAutoFramingInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendDepthInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendObjectTrackingInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendExposureTimeCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendSensorSensitivityCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendLensInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendLensDirtyDetectCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendMultiViewInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendBrightnessValueCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendEvCompensationValueCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendFaceDetectionInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendRecordingMotionSpeedModeInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendLiveHdrStateCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        // Condition and extra info are computed from this frame's result and capability, alongside
        // the physical id set above.
        videoMakerBase.mMakerCallbackManager.sendDynamicShotInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult, videoMakerBase.getDsCondition(totalCaptureResult), videoMakerBase.getDsExtraInfo(totalCaptureResult, camCapability), videoMakerBase.mRunningPhysicalId);
        videoMakerBase.mMakerCallbackManager.sendDynamicShotCaptureDurationCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendLightConditionCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendHyperlapseInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendBokehInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendColorTemperatureCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendCompositionGuideInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendSceneDetectionInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendZoomLockStateCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendHandGestureDetectionInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendCameraRunningDebugInfo(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendNaturalBlurInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendActionShotResultCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendRapidMomentScoreCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendEventFinderResultCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendPetDetectionInfoCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendZoomRatioSuggestionCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
        videoMakerBase.mMakerCallbackManager.sendBokehMetadataCallback(videoMakerBase.mCamDevice, l, totalCaptureResult);
    }

    @Override // com.samsung.android.camera.core2.CamDevice.PreviewStateCallback
    public void onPreviewPartialCaptureResult(CaptureResult captureResult, CamCapability camCapability) {
        // Mirrors the check in onPreviewCaptureResult. When partial results are not in use, the
        // partial result is ignored entirely.
        if (videoMakerBase.usePartialCaptureResult()) {
            // Partial results may lack the timestamp key, in which case null is passed to the
            // callbacks.
            Long l = captureResult.get(CaptureResult.SENSOR_TIMESTAMP);
            videoMakerBase.mMakerCallbackManager.sendAeInfoCallback(videoMakerBase.mCamDevice, l, captureResult);
            videoMakerBase.mMakerCallbackManager.sendAfInfoCallback(videoMakerBase.mCamDevice, l, captureResult);
            videoMakerBase.mMakerCallbackManager.sendTouchAeStateCallback(videoMakerBase.mCamDevice, l, captureResult);
            videoMakerBase.mMakerCallbackManager.sendDofMultiInfoCallback(videoMakerBase.mCamDevice, l, captureResult);
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.PreviewStateCallback
    public void onPreviewRequestApplied(int i) {
        CLog.v(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onPreviewRequestApplied - sequenceId " + i);
        // Read once into a local, because the session callbacks can set mCamDevice to null. The
        // null check and the forwarded value then always agree.
        CamDevice camDevice = videoMakerBase.mCamDevice;
        if (camDevice != null) {
            // getPreviewStateCallback may return null when no client is registered; the Optional
            // then skips forwarding.
            Optional.ofNullable(videoMakerBase.mMakerCallbackManager.getPreviewStateCallback())
                    .ifPresent(previewStateCallback -> previewRequestApplied(i, camDevice, previewStateCallback));
        }
        // Runs whether or not a device or client callback exists, and after the client has been
        // notified.
        videoMakerBase.onPrevRepeatingRequestApplied(i);
    }

    @Override // com.samsung.android.camera.core2.CamDevice.PreviewStateCallback
    public void onPreviewRequestError(CaptureFailure captureFailure) {
        // Only the log line is suppressed for intentional errors. The error is still forwarded
        // below.
        if (!videoMakerBase.isIntentionalRequestError()) {
            CLog.w(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onPreviewRequestError - sequenceId " + captureFailure.getSequenceId());
        }
        CamDevice camDevice = videoMakerBase.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(videoMakerBase.mMakerCallbackManager.getPreviewStateCallback())
                    .ifPresent(previewStateCallback -> previewRequestError(captureFailure, camDevice, previewStateCallback));
        }
    }

    @Override // com.samsung.android.camera.core2.CamDevice.PreviewStateCallback
    public void onPreviewRequestRemoved(int i) {
        CLog.v(VideoMakerBase.getVideoBaseTag(videoMakerBase), "onPreviewRequestRemoved - sequenceId " + i);
        // Same local-copy pattern as onPreviewRequestApplied, so a concurrent clear of mCamDevice
        // cannot slip between check and use.
        CamDevice camDevice = videoMakerBase.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(videoMakerBase.mMakerCallbackManager.getPreviewStateCallback())
                    .ifPresent(previewStateCallback -> previewRequestRemoved(i, camDevice, previewStateCallback));
        }
    }
}
