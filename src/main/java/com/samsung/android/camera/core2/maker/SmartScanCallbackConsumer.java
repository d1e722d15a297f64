/*
 * Passes a smart scan result, made of a boolean state and a float array fixed at construction,
 * together with the CamDevice, to a SmartScanEventCallback. The call goes through a static helper
 * on AutoBeautyPhotoMaker$7 or BeautyPhotoMaker$8. Type 0 picks the auto beauty helper and every
 * other value the beauty one.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;

import java.util.function.Consumer;

public final class SmartScanCallbackConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final boolean state;
    /**
     * Kept as the caller's array reference, and accept reuses it for every callback it is given.
     */
    public final float[] values;
    public final CamDevice camDevice;

    public SmartScanCallbackConsumer(boolean state, float[] values, CamDevice camDevice, int type) {
        this.type = type;
        this.state = state;
        this.values = values;
        this.camDevice = camDevice;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        float[] values = this.values;
        boolean state = this.state;
        CamDevice camDevice = this.camDevice;
        switch (type) {
            case 0:
                AutoBeautyPhotoMaker$7.checkPreviewState(state, values, camDevice, (SmartScanEventCallback) object);
                return;
            default:
                BeautyPhotoMaker$8.notifySmartScanEvent(state, values, camDevice, (SmartScanEventCallback) object);
                return;
        }
    }
}
