/*
 * Receives record-stream events from a CamDevice for a VideoMakerBase and fans them out. A total
 * capture result first updates the owner's latest result, running physical id and dynamic FOV
 * stream type, then feeds a long list of info callbacks through the owner's MakerCallbackManager.
 * The AE, AF, touch-AE and DoF callbacks come from either the partial or the total result,
 * depending on owner.usePartialCaptureResult(). Request applied, error and removed events are
 * logged and given to the owner where a hook exists. Each is then passed with the device to the
 * owner's RecordStateCallback when one is set. The static notify helpers perform only that last
 * forwarding step for a callback supplied by the caller.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

class RecordStateListener implements CamDevice.RecordStateCallback {
    /**
     * The video maker whose fields, tag and callback manager every handler reads. It is set once
     * in the constructor and never replaced.
     */
    final VideoMakerBase owner;

    public RecordStateListener(VideoMakerBase parent) {
        owner = parent;
    }

    /**
     * The public static helpers only delegate to private ones with the same arguments. Unlike the
     * instance handlers below, they do not skip a null device or callback, so a null callback
     * throws NullPointerException.
     */
    public static void notifyRequestError(CaptureFailure failure,
            CamDevice device, RecordStateCallback callback) {
        doNotifyRequestError(failure, device, callback);
    }

    public static void notifyRequestApplied(int sequenceId,
            CamDevice device, RecordStateCallback callback) {
        doNotifyRequestApplied(sequenceId, device, callback);
    }

    public static void notifyRequestRemoved(int sequenceId,
            CamDevice device, RecordStateCallback callback) {
        doNotifyRequestRemoved(sequenceId, device, callback);
    }

    private static void doNotifyRequestApplied(int sequenceId,
            CamDevice device, RecordStateCallback callback) {
        callback.onRecordRequestApplied(sequenceId, device);
    }

    private static void doNotifyRequestError(CaptureFailure failure,
            CamDevice device, RecordStateCallback callback) {
        // Only the failure's sequence id is forwarded. The rest of the CaptureFailure, such as its
        // reason, does not reach the callback.
        callback.onRecordRequestError(failure.getSequenceId(), device);
    }

    private static void doNotifyRequestRemoved(int sequenceId,
            CamDevice device, RecordStateCallback callback) {
        callback.onRecordRequestRemoved(sequenceId, device);
    }

    @Override
    public void onRecordCaptureResult(TotalCaptureResult totalCaptureResult, CamCapability camCapability) {
        // The result is stored before anything else, so code reached from the calls below that
        // reads mLatestRepeatingCaptureResult already sees this frame.
        owner.mLatestRepeatingCaptureResult.set(totalCaptureResult);
        owner.onRecordResult(totalCaptureResult, camCapability);
        // Keep these per-frame updates ahead of the callbacks. The dynamic shot callback below
        // reads owner.mRunningPhysicalId only after setRunningPhysicalId has run for this result.
        owner.setRunningPhysicalId(camCapability, totalCaptureResult);
        owner.setDynamicFovStreamType(camCapability, totalCaptureResult);

        // The camera2 result returns null when SENSOR_TIMESTAMP is absent. That value, null or
        // not, is handed unchanged to every callback.
        final Long timeStamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        // With partial results enabled, these four are sent from onRecordPartialCaptureResult
        // instead. For a given setting, each frame produces them from exactly one of the two
        // handlers.
        if (!owner.usePartialCaptureResult()) {
            owner.mMakerCallbackManager.sendAeInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
            owner.mMakerCallbackManager.sendAfInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
            owner.mMakerCallbackManager.sendTouchAeStateCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
            owner.mMakerCallbackManager.sendDofMultiInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        }
        // The remaining callbacks always use the total result, whatever the partial-result
        // setting. They run in the order listed, and each gets the same device, timestamp and
        // result.
        owner.mMakerCallbackManager.sendAdaptiveLensInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendAutoFramingInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendDepthInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendObjectTrackingInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendExposureTimeCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendSensorSensitivityCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendLensInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendLensDirtyDetectCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendMultiViewInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendBrightnessValueCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendEvCompensationValueCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendFaceDetectionInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendRecordingMotionSpeedModeInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendLiveHdrStateCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        // Dynamic shot info also takes the condition and extra info the owner derives from this
        // result and capability, plus the running physical id set above.
        owner.mMakerCallbackManager.sendDynamicShotInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult,
                owner.getDsCondition(totalCaptureResult), owner.getDsExtraInfo(totalCaptureResult, camCapability), owner.mRunningPhysicalId);
        owner.mMakerCallbackManager.sendLightConditionCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendSuperSlowMotionInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendHyperlapseInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendBokehInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendColorTemperatureCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendCompositionGuideInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendSceneDetectionInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendZoomLockStateCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendHandGestureDetectionInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendCameraRunningDebugInfo(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendNaturalBlurInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendActionShotResultCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendRapidMomentScoreCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendEventFinderResultCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendPetDetectionInfoCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendZoomRatioSuggestionCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
        owner.mMakerCallbackManager.sendBokehMetadataCallback(owner.mCamDevice, timeStamp, totalCaptureResult);
    }

    @Override
    public void onRecordPartialCaptureResult(CaptureResult partialResult, CamCapability camCapability) {
        // When partial results are off, this handler does nothing, and the four callbacks come
        // from the total result instead.
        if (owner.usePartialCaptureResult()) {
            final Long timeStamp = partialResult.get(CaptureResult.SENSOR_TIMESTAMP);
            owner.mMakerCallbackManager.sendAeInfoCallback(owner.mCamDevice, timeStamp, partialResult);
            owner.mMakerCallbackManager.sendAfInfoCallback(owner.mCamDevice, timeStamp, partialResult);
            owner.mMakerCallbackManager.sendTouchAeStateCallback(owner.mCamDevice, timeStamp, partialResult);
            owner.mMakerCallbackManager.sendDofMultiInfoCallback(owner.mCamDevice, timeStamp, partialResult);
        }
    }

    @Override
    public void onRecordRequestApplied(int sequenceId) {
        // Applied and removed are logged at verbose level. Errors are logged as warnings below.
        CLog.v(VideoMakerBase.getVideoBaseTag(owner), "onRecordRequestApplied - sequenceId " + sequenceId);
        // The owner's handler runs first, so any state it updates for this sequence is in place
        // before the external callback hears of it.
        owner.onRecordRequestApplied(sequenceId);
        CamDevice camDevice = owner.mCamDevice;
        // A missing device or an unset callback skips the external notification without error. The
        // device is read once into a local, so the lambda sends the same device that was checked.
        if (camDevice != null) {
            Optional.ofNullable(VideoMakerBase.getRecordStateCallback(owner))
                    .ifPresent(callback -> callback.onRecordRequestApplied(sequenceId, camDevice));
        }
    }

    @Override
    public void onRecordRequestError(CaptureFailure captureFailure) {
        // Errors the owner flags as intentional are not logged, but they are still forwarded.
        // Unlike the applied and removed handlers, this one calls no owner method before
        // forwarding.
        if (!owner.isIntentionalRequestError()) {
            CLog.w(VideoMakerBase.getVideoBaseTag(owner), "onRecordRequestError - sequenceId " + captureFailure.getSequenceId());
        }
        CamDevice camDevice = owner.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(VideoMakerBase.getRecordStateCallback(owner))
                    .ifPresent(callback -> callback.onRecordRequestError(captureFailure.getSequenceId(), camDevice));
        }
    }

    @Override
    public void onRecordRequestRemoved(int sequenceId) {
        CLog.v(VideoMakerBase.getVideoBaseTag(owner), "onRecordRequestRemoved - sequenceId " + sequenceId);
        // Same order as the applied handler: owner handler first, then the external callback if
        // both the device and the callback are set.
        owner.onRecordRequestRemoved(sequenceId);
        CamDevice camDevice = owner.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(VideoMakerBase.getRecordStateCallback(owner))
                    .ifPresent(callback -> callback.onRecordRequestRemoved(sequenceId, camDevice));
        }
    }
}
