/*
 * Forwards natural-blur info changes to a NaturalBlurInfoCallback on the thread of the given
 * Handler. onNaturalBlurInfoChanged posts a ForwardCallbackTask with this forwarder, the Long, the
 * NaturalBlurInfo, the device and the code 29, and returns at once. dispatchNaturalBlurInfoChanged
 * is the static route into the private deliver method that calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;

public class NaturalBlurInfoCallbackForwarder extends CallbackForwarder<NaturalBlurInfoCallback> implements NaturalBlurInfoCallback {

    private NaturalBlurInfoCallbackForwarder(NaturalBlurInfoCallback naturalBlurInfoCallback, Handler handler) {
        super(naturalBlurInfoCallback, handler);
    }

    public static void dispatchNaturalBlurInfoChanged(NaturalBlurInfoCallbackForwarder naturalBlurInfoCallbackForwarder, Long l, NaturalBlurInfoCallback.NaturalBlurInfo naturalBlurInfo, CamDevice camDevice) {
        naturalBlurInfoCallbackForwarder.deliverNaturalBlurInfoChanged(l, naturalBlurInfo, camDevice);
    }

    private void deliverNaturalBlurInfoChanged(Long l, NaturalBlurInfoCallback.NaturalBlurInfo naturalBlurInfo, CamDevice camDevice) {
        this.mTarget.onNaturalBlurInfoChanged(l, naturalBlurInfo, camDevice);
    }

    /**
     * Returns null for a null callback, so callers must check the result.
     */
    public static NaturalBlurInfoCallbackForwarder newInstance(NaturalBlurInfoCallback naturalBlurInfoCallback, Handler handler) {
        if (naturalBlurInfoCallback == null) {
            return null;
        }
        return new NaturalBlurInfoCallbackForwarder(naturalBlurInfoCallback, handler);
    }

    @Override
    public void onNaturalBlurInfoChanged(Long l, NaturalBlurInfoCallback.NaturalBlurInfo naturalBlurInfo, CamDevice camDevice) {
        // The target runs later on the Handler's thread. The code 29 differs from the 26, 27 and
        // 28 that the other forwarders pass to the same task class.
        this.mHandler.post(new ForwardCallbackTask(this, l, naturalBlurInfo, camDevice, 29));
    }
}
