/*
 * Wraps an ActionShotResultCallback so that results reach the target on the thread of a given
 * Handler. Instances come only from newInstance. The callback method posts a ForwardCallbackTask
 * and returns at once, and the call on the target itself goes through the private deliver method.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ActionShotResultCallback;

public class ActionShotResultCallbackForwarder extends CallbackForwarder<ActionShotResultCallback> implements
        ActionShotResultCallback {
    private ActionShotResultCallbackForwarder(ActionShotResultCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Static so that code outside the class can reach the private deliver method through an
     * explicit forwarder; it calls the target on the current thread.
     */
    public static void invokeActionShotResultChanged(ActionShotResultCallbackForwarder outerClass, Long frameNumber, long[] actionShotResults, CamDevice camDevice) {
        outerClass.deliverActionShotResultChanged(frameNumber, actionShotResults, camDevice);
    }

    private void deliverActionShotResultChanged(Long frameNumber, long[] actionShotResults, CamDevice camDevice) {
        mTarget.onActionShotResultChanged(frameNumber, actionShotResults, camDevice);
    }

    public static ActionShotResultCallbackForwarder newInstance(ActionShotResultCallback target, Handler handler) {
        // A null target gives a null forwarder, so callers must check the result before using it.
        if (target == null) {
            return null;
        }
        return new ActionShotResultCallbackForwarder(target, handler);
    }

    @Override
    public void onActionShotResultChanged(Long frameNumber, long[] actionShotResults, CamDevice camDevice) {
        mHandler.post(new ForwardCallbackTask(this, frameNumber, actionShotResults, camDevice, 0));
    }
}
