/*
 * Moves bokeh metadata byte arrays onto the thread of a Handler before handing them to a
 * BokehMetadataCallback. onBokehMetadata posts a ForwardCallbackTask holding this forwarder and
 * its arguments. The static dispatchBokehMetadata reaches the private deliver method, which calls
 * the target directly.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BokehMetadataCallback;

public class BokehMetadataCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<BokehMetadataCallback> implements BokehMetadataCallback {
    private BokehMetadataCallbackForwarder(BokehMetadataCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchBokehMetadata(com.samsung.android.camera.core2.callback.forwarder.BokehMetadataCallbackForwarder bokehMetadataCallbackForwarder, Long sequenceNumber, byte[] bArr, CamDevice camDevice) {
        bokehMetadataCallbackForwarder.deliverBokehMetadata(sequenceNumber, bArr, camDevice);
    }

    private void deliverBokehMetadata(Long sequenceNumber, byte[] bArr, CamDevice camDevice) {
        this.mTarget.onBokehMetadata(sequenceNumber, bArr, camDevice);
    }

    /**
     * A null target yields null rather than a forwarder, so callers must check for it.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.BokehMetadataCallbackForwarder newInstance(BokehMetadataCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.BokehMetadataCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onBokehMetadata(Long sequenceNumber, byte[] bArr, CamDevice camDevice) {
        // No forward token is attached, so cancelForwardedCallbacksWithToken does not remove a
        // queued metadata task.
        this.mHandler.post(new ForwardCallbackTask(this, sequenceNumber, bArr, camDevice, 7));
    }
}
