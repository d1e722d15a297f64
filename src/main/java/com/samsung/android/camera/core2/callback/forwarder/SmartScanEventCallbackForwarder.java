package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;

/**
 * Relays smart scan results to the target on mHandler's thread. The ontology array is passed by
 * reference.
 */
public class SmartScanEventCallbackForwarder extends CallbackForwarder<SmartScanEventCallback> implements SmartScanEventCallback {
    private SmartScanEventCallbackForwarder(SmartScanEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null when target is null.
     */
    public static SmartScanEventCallbackForwarder newInstance(SmartScanEventCallback target, Handler handler) {
        return target != null ? new SmartScanEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onSmartScanResult(boolean manySubject, float[] ontology, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onSmartScanResult(manySubject, ontology, camDevice));
    }
}
