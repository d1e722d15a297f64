/*
 * Moves DynamicShotInfo updates for a stream onto a Handler's thread before they reach a
 * DynamicShotInfoCallback. onDynamicShotInfoChanged posts a ForwardCallbackTask carrying this
 * forwarder, the arguments and the code 17, while deliverDynamicShotInfo is the synchronous route
 * into the private dispatch, which is the only place the target is invoked.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DynamicShotInfoCallback;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

public class DynamicShotInfoCallbackForwarder extends CallbackForwarder<DynamicShotInfoCallback> implements DynamicShotInfoCallback {

    private DynamicShotInfoCallbackForwarder(DynamicShotInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverDynamicShotInfo(final DynamicShotInfoCallbackForwarder thiz,
                                              final Long streamId, final DynamicShotInfo info, final CamDevice srcDevice) {
        thiz.dispatchDynamicShotInfo(streamId, info, srcDevice);
    }

    private void dispatchDynamicShotInfo(Long streamId, DynamicShotInfo info, CamDevice srcDevice) {
        mTarget.onDynamicShotInfoChanged(streamId, info, srcDevice);
    }

    public static DynamicShotInfoCallbackForwarder newInstance(final DynamicShotInfoCallback target, Handler handler) {
        return target != null ? new DynamicShotInfoCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onDynamicShotInfoChanged(Long streamId, DynamicShotInfo info, CamDevice srcDevice) {
        // Returns without waiting; the target runs only once the handler's looper processes the
        // task, after anything posted earlier.
        mHandler.post(new ForwardCallbackTask(this, streamId, info, srcDevice, 17));
    }
}
