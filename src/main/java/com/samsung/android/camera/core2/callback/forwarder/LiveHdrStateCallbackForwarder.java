/*
 * Relays live HDR state changes to a LiveHdrStateCallback on the given Handler's thread rather
 * than on the caller's thread. onLiveHdrStateChanged posts a ForwardCallbackTask holding this
 * forwarder, its arguments and the code 26, and returns at once. dispatchLiveHdrStateChanged is
 * the public route into the private deliver method, which calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;

public class LiveHdrStateCallbackForwarder extends CallbackForwarder<LiveHdrStateCallback> implements LiveHdrStateCallback {

    private LiveHdrStateCallbackForwarder(LiveHdrStateCallback liveHdrStateCallback, Handler handler) {
        super(liveHdrStateCallback, handler);
    }

    public static void dispatchLiveHdrStateChanged(LiveHdrStateCallbackForwarder liveHdrStateCallback, Long l, Integer num, CamDevice camDevice) {
        liveHdrStateCallback.deliverLiveHdrStateChanged(l, num, camDevice);
    }

    private void deliverLiveHdrStateChanged(Long l, Integer num, CamDevice camDevice) {
        this.mTarget.onLiveHdrStateChanged(l, num, camDevice);
    }

    /**
     * A null callback yields null instead of a forwarder, so callers must check the result before
     * registering it.
     */
    public static LiveHdrStateCallbackForwarder newInstance(LiveHdrStateCallback liveHdrStateCallback, Handler handler) {
        if (liveHdrStateCallback == null) {
            return null;
        }
        return new LiveHdrStateCallbackForwarder(liveHdrStateCallback, handler);
    }

    @Override
    public void onLiveHdrStateChanged(Long l, Integer num, CamDevice camDevice) {
        this.mHandler.post(new ForwardCallbackTask(this, l, num, camDevice, 26));
    }
}
