/*
 * Forwards night-scene info changes to a NightSceneInfoCallback on the given Handler's thread.
 * onNightSceneInfoChanged posts a CallbackInfoTask with this forwarder, the Long, the
 * NightSceneInfo, the device and the code 0, then returns. dispatchNightSceneInfoChanged is the
 * static route into the private deliver method, which calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.NightSceneInfoCallback;

public class NightSceneInfoCallbackForwarder extends CallbackForwarder<NightSceneInfoCallback> implements NightSceneInfoCallback {

    private NightSceneInfoCallbackForwarder(NightSceneInfoCallback nightSceneInfoCallback, Handler handler) {
        super(nightSceneInfoCallback, handler);
    }

    public static void dispatchNightSceneInfoChanged(NightSceneInfoCallbackForwarder nightSceneInfoCallbackForwarder, Long l, NightSceneInfoCallback.NightSceneInfo nightSceneInfo, CamDevice camDevice) {
        nightSceneInfoCallbackForwarder.deliverNightSceneInfoChanged(l, nightSceneInfo, camDevice);
    }

    private void deliverNightSceneInfoChanged(Long l, NightSceneInfoCallback.NightSceneInfo nightSceneInfo, CamDevice camDevice) {
        this.mTarget.onNightSceneInfoChanged(l, nightSceneInfo, camDevice);
    }

    /**
     * A null callback gives null instead of a forwarder.
     */
    public static NightSceneInfoCallbackForwarder newInstance(NightSceneInfoCallback nightSceneInfoCallback, Handler handler) {
        if (nightSceneInfoCallback == null) {
            return null;
        }
        return new NightSceneInfoCallbackForwarder(nightSceneInfoCallback, handler);
    }

    @Override
    public void onNightSceneInfoChanged(Long l, NightSceneInfoCallback.NightSceneInfo nightSceneInfo, CamDevice camDevice) {
        // CallbackInfoTask is shared by several forwarders: this one posts code 0, object
        // detection 1, object tracking 2 and palm detection 3.
        this.mHandler.post(new CallbackInfoTask(this, l, nightSceneInfo, camDevice, 0));
    }
}
