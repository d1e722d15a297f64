/*
 * Passes exposure-time changes for a stream to an ExposureTimeCallback on the thread of a given
 * Handler. onExposureTimeChanged posts a ForwardCallbackTask with the code 19, and
 * deliverExposureTime is the same-thread path into the private dispatch that calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ExposureTimeCallback;

public class ExposureTimeCallbackForwarder extends CallbackForwarder<ExposureTimeCallback> implements ExposureTimeCallback {

    private ExposureTimeCallbackForwarder(ExposureTimeCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverExposureTime(final ExposureTimeCallbackForwarder thiz,
                                                 final Long streamId, final Long value, final CamDevice srcDevice) {
        thiz.dispatchExposureTime(streamId, value, srcDevice);
    }

    private void dispatchExposureTime(Long streamId, Long value, CamDevice srcDevice) {
        mTarget.onExposureTimeChanged(streamId, value, srcDevice);
    }

    public static ExposureTimeCallbackForwarder newInstance(final ExposureTimeCallback target, Handler handler) {
        // Returns null rather than a forwarder when target is null; the handler is not checked
        // here.
        return target != null ? new ExposureTimeCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onExposureTimeChanged(final Long streamId, final Long value, final CamDevice srcDevice) {
        mHandler.post(new ForwardCallbackTask(this, streamId, value, srcDevice, 19));
    }
}
