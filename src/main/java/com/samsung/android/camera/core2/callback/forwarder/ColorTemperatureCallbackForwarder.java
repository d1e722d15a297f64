/*
 * Forwards color temperature changes to a ColorTemperatureCallback on the thread of a Handler.
 * onColorTemperatureChanged wraps the sequence, value and device in a ForwardCallbackTask and
 * posts it. The static dispatch helper is the outside route to the private deliver method, which
 * calls the target directly.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ColorTemperatureCallback;

public class ColorTemperatureCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<ColorTemperatureCallback> implements ColorTemperatureCallback {
    private ColorTemperatureCallbackForwarder(ColorTemperatureCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchColorTemperatureChanged(com.samsung.android.camera.core2.callback.forwarder.ColorTemperatureCallbackForwarder colorTemperatureCallbackForwarder, Long seq, Integer colorTemperature, CamDevice camDevice) {
        colorTemperatureCallbackForwarder.deliverColorTemperatureChanged(seq, colorTemperature, camDevice);
    }

    private void deliverColorTemperatureChanged(Long seq, Integer colorTemperature, CamDevice camDevice) {
        this.mTarget.onColorTemperatureChanged(seq, colorTemperature, camDevice);
    }

    /**
     * Returns null for a null target rather than building a forwarder.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.ColorTemperatureCallbackForwarder newInstance(ColorTemperatureCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.ColorTemperatureCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onColorTemperatureChanged(Long seq, Integer colorTemperature, CamDevice camDevice) {
        // Plain post() leaves the task untagged, so cancelForwardedCallbacksWithToken does not
        // remove it.
        this.mHandler.post(new ForwardCallbackTask(this, seq, colorTemperature, camDevice, 12));
    }
}
