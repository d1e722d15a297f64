/*
 * Hands running physical camera id changes to a target callback on the supplied handler's thread
 * rather than on the caller's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RunningPhysicalIdCallback;

public class RunningPhysicalIdCallbackForwarder extends CallbackForwarder<RunningPhysicalIdCallback> implements
    RunningPhysicalIdCallback {
    /**
     * Because this constructor is public, code that calls it directly skips the null-target check
     * in newInstance. That check covers only the target; the handler is passed on as given.
     */
    public RunningPhysicalIdCallbackForwarder(RunningPhysicalIdCallback target, Handler handler) {
        super(target, handler);
    }

    public static RunningPhysicalIdCallbackForwarder newInstance(RunningPhysicalIdCallback target,
        Handler handler) {
        if (target == null) {
            return null;
        }
        return new RunningPhysicalIdCallbackForwarder(target, handler);
    }

    @Override
    public void onRunningPhysicalIdChanged(Long timestamp, String physicalId, CamDevice camDevice) {
        // The lambda captures the timestamp, id and device and delivers them unchanged once the
        // handler runs it.
        mHandler.post(() -> notifyRunningPhysicalIdChanged(timestamp, physicalId, camDevice));
    }

    private void notifyRunningPhysicalIdChanged(Long timestamp, String physicalId,
        CamDevice camDevice) {
        mTarget.onRunningPhysicalIdChanged(timestamp, physicalId, camDevice);
    }
}
