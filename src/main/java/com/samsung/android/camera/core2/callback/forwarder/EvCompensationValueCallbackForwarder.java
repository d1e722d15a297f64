/*
 * Forwards EV compensation value changes to an EvCompensationValueCallback by posting them to a
 * Handler, so the listener runs on that handler's thread when reached through
 * onEvCompensationValueChanged. The static deliver method skips the queue and calls the private
 * dispatch on the caller's thread; that dispatch is the single place the target is invoked.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.EvCompensationValueCallback;

public class EvCompensationValueCallbackForwarder extends CallbackForwarder<EvCompensationValueCallback> implements EvCompensationValueCallback {

    private EvCompensationValueCallbackForwarder(EvCompensationValueCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverEvCompensationValue(final EvCompensationValueCallbackForwarder thiz,
                                                 final Long streamId, final Integer value, final CamDevice srcDevice) {
        thiz.dispatchEvCompensationValue(streamId, value, srcDevice);
    }

    private void dispatchEvCompensationValue(Long streamId, Integer value, CamDevice srcDevice) {
        mTarget.onEvCompensationValueChanged(streamId, value, srcDevice);
    }

    public static EvCompensationValueCallbackForwarder newInstance(final EvCompensationValueCallback target, Handler handler) {
        return target != null ? new EvCompensationValueCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onEvCompensationValueChanged(final Long streamId, final Integer value, final CamDevice srcDevice) {
        // Code 18 goes into the task with the arguments; the value itself is passed on as given,
        // nulls included, with no checks here.
        mHandler.post(new ForwardCallbackTask(this, streamId, value, srcDevice, 18));
    }
}
