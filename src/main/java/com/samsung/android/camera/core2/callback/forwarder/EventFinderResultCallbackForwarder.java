/*
 * Routes event-finder results, an event code with a raw byte payload per stream, to an
 * EventFinderResultCallback on a Handler's thread. onEventFinderResult wraps the arguments in an
 * EventResultTask rather than the ForwardCallbackTask used for simple value changes, and posts it;
 * deliverEventFinderResult calls the private dispatch directly on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.EventFinderResultCallback;

public class EventFinderResultCallbackForwarder extends CallbackForwarder<EventFinderResultCallback> implements EventFinderResultCallback {

    private EventFinderResultCallbackForwarder(EventFinderResultCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverEventFinderResult(final EventFinderResultCallbackForwarder thiz,
                                                final Long streamId, final Integer eventCode, final byte[] payload, final CamDevice srcDevice) {
        thiz.dispatchEventFinderResult(streamId, eventCode, payload, srcDevice);
    }

    private void dispatchEventFinderResult(Long streamId, Integer eventCode, byte[] payload, CamDevice srcDevice) {
        mTarget.onEventFinderResult(streamId, eventCode, payload, srcDevice);
    }

    public static EventFinderResultCallbackForwarder newInstance(final EventFinderResultCallback target, Handler handler) {
        return target != null ? new EventFinderResultCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onEventFinderResult(final Long streamId, final Integer eventCode, final byte[] payload, final CamDevice srcDevice) {
        // The payload array reference goes into the task as is, with no copy made here, so the
        // producer should leave the buffer unchanged until the target has run.
        mHandler.post(new EventResultTask(this, streamId, eventCode, payload, srcDevice, 0));
    }
}
