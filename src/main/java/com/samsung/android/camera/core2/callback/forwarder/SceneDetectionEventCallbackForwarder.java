/*
 * Delivers scene detection events to a target callback on the given handler's thread. newInstance
 * returns null for a null target, and the private notify method calls the target with the captured
 * arguments.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;

public class SceneDetectionEventCallbackForwarder extends CallbackForwarder<SceneDetectionEventCallback> implements
    SceneDetectionEventCallback {
    private SceneDetectionEventCallbackForwarder(SceneDetectionEventCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static SceneDetectionEventCallbackForwarder newInstance(
        SceneDetectionEventCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SceneDetectionEventCallbackForwarder(target, handler);
    }

    @Override
    public void onSceneDetectionEvent(int requestId, long[] type, CamDevice camDevice) {
        // The long array is shared, not copied, so the target reads it as it stands when the
        // posted task runs.
        mHandler.post(() -> notifySceneDetectionEvent(requestId, type, camDevice));
    }

    private void notifySceneDetectionEvent(int requestId, long[] type, CamDevice camDevice) {
        mTarget.onSceneDetectionEvent(requestId, type, camDevice);
    }
}
