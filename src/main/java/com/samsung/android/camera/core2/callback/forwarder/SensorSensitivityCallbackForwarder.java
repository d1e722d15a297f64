/*
 * Forwards sensor sensitivity changes to a target callback by posting each change to the supplied
 * handler, so the target runs on that handler's thread. The constructor is private, and
 * newInstance returns null when the target is null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;

public class SensorSensitivityCallbackForwarder extends CallbackForwarder<SensorSensitivityCallback> implements
    SensorSensitivityCallback {
    private SensorSensitivityCallbackForwarder(SensorSensitivityCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static SensorSensitivityCallbackForwarder newInstance(
        SensorSensitivityCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SensorSensitivityCallbackForwarder(target, handler);
    }

    @Override
    public void onSensorSensitivityChanged(Long timestamp, Integer sensitivity, CamDevice camDevice) {
        // Both boxed values go through unchanged, so a null sensitivity or timestamp reaches the
        // target as null.
        mHandler.post(() -> notifySensorSensitivityChanged(timestamp, sensitivity, camDevice));
    }

    private void notifySensorSensitivityChanged(Long timestamp, Integer sensitivity, CamDevice camDevice) {
        mTarget.onSensorSensitivityChanged(timestamp, sensitivity, camDevice);
    }
}
