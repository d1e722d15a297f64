/*
 * Forwards still capture progress updates to a target callback on the given handler's thread.
 * newInstance returns null rather than a forwarder when the target is null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;

public class StillCaptureProgressCallbackForwarder extends CallbackForwarder<StillCaptureProgressCallback> implements
    StillCaptureProgressCallback {
    private StillCaptureProgressCallbackForwarder(StillCaptureProgressCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static StillCaptureProgressCallbackForwarder newInstance(
        StillCaptureProgressCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new StillCaptureProgressCallbackForwarder(target, handler);
    }

    @Override
    public void onStillCaptureProgressChanged(Long timestamp, Integer progress, CamDevice camDevice) {
        // Each update is a separate post, so a quick run of updates such as progress 10, 20 and 30
        // reaches the target as three calls in that order. This class does not merge them.
        mHandler.post(() -> notifyStillCaptureProgressChanged(timestamp, progress, camDevice));
    }

    private void notifyStillCaptureProgressChanged(Long timestamp, Integer progress,
        CamDevice camDevice) {
        mTarget.onStillCaptureProgressChanged(timestamp, progress, camDevice);
    }
}
