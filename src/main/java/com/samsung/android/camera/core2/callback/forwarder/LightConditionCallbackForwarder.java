/*
 * Passes per-stream light condition changes to a LightConditionCallback on a Handler's thread.
 * onLightConditionChanged posts a ForwardCallbackTask with the code 25, while
 * deliverLightCondition calls the private dispatch on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LightConditionCallback;

public class LightConditionCallbackForwarder extends CallbackForwarder<LightConditionCallback> implements LightConditionCallback {

    private LightConditionCallbackForwarder(LightConditionCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverLightCondition(final LightConditionCallbackForwarder thiz,
                                             final Long streamId, final Integer condition, final CamDevice srcDevice) {
        thiz.dispatchLightCondition(streamId, condition, srcDevice);
    }

    private void dispatchLightCondition(Long streamId, Integer condition, CamDevice srcDevice) {
        mTarget.onLightConditionChanged(streamId, condition, srcDevice);
    }

    public static LightConditionCallbackForwarder newInstance(final LightConditionCallback target, Handler handler) {
        return target != null ? new LightConditionCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onLightConditionChanged(final Long streamId, final Integer condition, final CamDevice srcDevice) {
        // Posting returns at once; the target gets the condition only when the handler's looper
        // reaches the task, after any posted earlier.
        mHandler.post(new ForwardCallbackTask(this, streamId, condition, srcDevice, 25));
    }
}
