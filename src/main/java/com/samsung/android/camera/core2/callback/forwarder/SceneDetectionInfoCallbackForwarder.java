/*
 * Moves scene detection info reports onto the supplied handler's thread, then passes the
 * timestamp, request id, type array and device to the target. A null target makes newInstance
 * return null rather than a forwarder.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;

public class SceneDetectionInfoCallbackForwarder extends CallbackForwarder<SceneDetectionInfoCallback> implements
    SceneDetectionInfoCallback {
    private SceneDetectionInfoCallbackForwarder(SceneDetectionInfoCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static SceneDetectionInfoCallbackForwarder newInstance(
        SceneDetectionInfoCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SceneDetectionInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onSceneDetectionInfo(Long timestamp, int requestId, long[] type,
        CamDevice camDevice) {
        // Delivery is deferred, so if the caller reuses the type array for the next report before
        // this task runs, the target sees the later values.
        mHandler.post(() -> notifySceneDetectionInfo(timestamp, requestId, type, camDevice));
    }

    private void notifySceneDetectionInfo(Long timestamp, int requestId, long[] type,
        CamDevice camDevice) {
        mTarget.onSceneDetectionInfo(timestamp, requestId, type, camDevice);
    }
}
