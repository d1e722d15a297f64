/*
 * Forwards lens-dirty detection results, a Boolean flag per stream, to a LensDirtyDetectCallback
 * on a Handler's thread. onLensDirtyDetectChanged posts a ForwardCallbackTask with the code 23,
 * and deliverLensDirtyDetect calls the private dispatch, the only caller of the target, on the
 * current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;

public class LensDirtyDetectCallbackForwarder extends CallbackForwarder<LensDirtyDetectCallback> implements LensDirtyDetectCallback {

    private LensDirtyDetectCallbackForwarder(LensDirtyDetectCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverLensDirtyDetect(final LensDirtyDetectCallbackForwarder thiz,
                                              final Long streamId, final Boolean isDirty, final CamDevice srcDevice) {
        thiz.dispatchLensDirtyDetect(streamId, isDirty, srcDevice);
    }

    private void dispatchLensDirtyDetect(Long streamId, Boolean isDirty, CamDevice srcDevice) {
        mTarget.onLensDirtyDetectChanged(streamId, isDirty, srcDevice);
    }

    public static LensDirtyDetectCallbackForwarder newInstance(final LensDirtyDetectCallback target, Handler handler) {
        return target != null ? new LensDirtyDetectCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onLensDirtyDetectChanged(final Long streamId, final Boolean isDirty, final CamDevice srcDevice) {
        // The Boolean is boxed and is passed on as is, so the target must allow for null as well
        // as true and false.
        mHandler.post(new ForwardCallbackTask(this, streamId, isDirty, srcDevice, 23));
    }
}
