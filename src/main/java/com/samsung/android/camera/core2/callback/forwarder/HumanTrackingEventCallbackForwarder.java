/*
 * Relays human tracking data, a byte payload with main and assist rectangle arrays, to a
 * HumanTrackingEventCallback on a Handler's thread. onHumanTrackingData posts an EventResultTask
 * built from these arguments without any numeric code, unlike the event-finder forwarder's use of
 * that task; deliverHumanTrackingData calls the private dispatch on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;

public class HumanTrackingEventCallbackForwarder extends CallbackForwarder<HumanTrackingEventCallback> implements
    HumanTrackingEventCallback {

    private HumanTrackingEventCallbackForwarder(HumanTrackingEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverHumanTrackingData(final HumanTrackingEventCallbackForwarder thiz,
        final byte[] data, final Rect[] main, final Rect[] assist, final CamDevice srcDevice) {
        thiz.dispatchHumanTrackingData(data, main, assist, srcDevice);
    }

    private void dispatchHumanTrackingData(byte[] data, Rect[] main, Rect[] assist, CamDevice srcDevice) {
        mTarget.onHumanTrackingData(data, main, assist, srcDevice);
    }

    public static HumanTrackingEventCallbackForwarder newInstance(final HumanTrackingEventCallback target, Handler handler) {
        return target != null ? new HumanTrackingEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onHumanTrackingData(final byte[] data, final Rect[] main, final Rect[] assist, final CamDevice srcDevice) {
        // Nothing is copied or checked here; null arrays and the caller's buffers are passed into
        // the task as given.
        mHandler.post(new EventResultTask(this, data, main, assist, srcDevice));
    }
}
