/*
 * Delivers one int-valued panorama event to a PanoramaEventCallback through a notifier on
 * PanoramaPhotoMaker$4. The type chooses direction change, progress, capture error or state
 * change. The int is fixed at construction, so each event value needs its own instance.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.PanoramaEventCallback;

import java.util.function.Consumer;

public final class PanoramaEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final PanoramaPhotoMaker$4 callback;
    /**
     * Interpreted by whichever notifier type selects; the consumer itself never inspects it.
     */
    public final int value;

    public PanoramaEventConsumer(PanoramaPhotoMaker$4 callback, int value, int type) {
        this.type = type;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        PanoramaPhotoMaker$4 callback = this.callback;
        int value = this.value;
        switch (type) {
            case 0:
                PanoramaPhotoMaker$4.notifyDirectionChanged(callback, value, (PanoramaEventCallback) object);
                return;
            case 1:
                PanoramaPhotoMaker$4.notifyProgress(callback, value, (PanoramaEventCallback) object);
                return;
            case 2:
                PanoramaPhotoMaker$4.notifyCaptureError(callback, value, (PanoramaEventCallback) object);
                return;
            // Type 3 and any value outside 0 to 2 report a state change.
            default:
                PanoramaPhotoMaker$4.notifyStateChanged(callback, value, (PanoramaEventCallback) object);
                return;
        }
    }
}
