/*
 * Forwards touch auto-exposure state changes through the handler to the wrapped
 * TouchAeStateCallback. The on* method queues a CallbackInfoTask, and invokeTouchAeStateChanged
 * leads back to the private notify method, which calls mTarget.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;

public class TouchAeStateCallbackForwarder extends CallbackForwarder<TouchAeStateCallback> implements TouchAeStateCallback {

    private TouchAeStateCallbackForwarder(TouchAeStateCallback obj, Handler handler) {
        super(obj, handler);
    }

    public static void invokeTouchAeStateChanged(
            TouchAeStateCallbackForwarder obj, Long timestampNs, Integer state, CamDevice camDevice) {
        obj.notifyTouchAeStateChanged(timestampNs, state, camDevice);
    }

    private void notifyTouchAeStateChanged(
            Long timestampNs, Integer state, CamDevice camDevice) {
        mTarget.onTouchAeStateChanged(timestampNs, state, camDevice);
    }

    /**
     * A null callback yields a null forwarder. The handler is passed through unchecked.
     */
    public static TouchAeStateCallbackForwarder newInstance(TouchAeStateCallback obj, Handler handler) {
        return obj != null ? new TouchAeStateCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onTouchAeStateChanged(Long timestampNs, Integer state, CamDevice camDevice) {
        // Passes 15 as the task's trailing argument, the value this forwarder uses in
        // CallbackInfoTask.
        mHandler.post(new CallbackInfoTask(this, timestampNs, state, camDevice, 15));
    }
}
