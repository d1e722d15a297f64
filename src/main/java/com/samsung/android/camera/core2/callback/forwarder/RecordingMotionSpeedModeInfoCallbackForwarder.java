/*
 * Forwards recording motion speed mode changes to a target callback on a given handler's thread.
 * Outside code can only build one through the static factory, because the constructor is private.
 * The factory returns null for a null target, so callers must check the result before using it.
 * Each change is posted as a lambda that later calls the private notify method, which hands the
 * same three arguments to the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;

public class RecordingMotionSpeedModeInfoCallbackForwarder extends
    CallbackForwarder<RecordingMotionSpeedModeInfoCallback> implements
    RecordingMotionSpeedModeInfoCallback {
    private RecordingMotionSpeedModeInfoCallbackForwarder(RecordingMotionSpeedModeInfoCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static RecordingMotionSpeedModeInfoCallbackForwarder newInstance(
        RecordingMotionSpeedModeInfoCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new RecordingMotionSpeedModeInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onRecordingMotionSpeedModeInfoChanged(Long timestamp,
        RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo, CamDevice camDevice) {
        mHandler.post(() -> notifyRecordingMotionSpeedModeInfoChanged(timestamp, recordingMotionSpeedModeInfo,
            camDevice));
    }

    private void notifyRecordingMotionSpeedModeInfoChanged(Long timestamp,
        RecordingMotionSpeedModeInfo settingsInfo, CamDevice camDevice) {
        mTarget.onRecordingMotionSpeedModeInfoChanged(timestamp, settingsInfo, camDevice);
    }
}
