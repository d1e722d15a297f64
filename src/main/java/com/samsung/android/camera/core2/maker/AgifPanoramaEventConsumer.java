/*
 * Dispatches a callback object to one of three static notifiers: two AGIF burst notifiers on
 * AutoBeautyPhotoMaker$9 and one panorama state notifier on PanoramaPhotoMaker. The untyped target
 * field is cast to whichever owner the chosen branch needs, so type and target must be paired
 * correctly at construction.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;

import java.util.function.Consumer;

public final class AgifPanoramaEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    /**
     * Held as Object because it is an AutoBeautyPhotoMaker$9 for types 0 and 1 and a
     * PanoramaPhotoMaker otherwise. A mismatched pair throws ClassCastException in accept.
     */
    public final Object target;
    public final int value;

    /**
     * The order here is value, type, target, unlike the sibling AgifEventConsumer.
     */
    public AgifPanoramaEventConsumer(int value, int type, Object target) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        int value = this.value;
        Object target = this.target;
        switch (type) {
            case 0:
                AutoBeautyPhotoMaker$9.notifyAgifBurstRequestApplied((AutoBeautyPhotoMaker$9) target, value, (AgifEventCallback) object);
                return;
            case 1:
                AutoBeautyPhotoMaker$9.notifyAgifBurstRequestCompleted((AutoBeautyPhotoMaker$9) target, value, (AgifEventCallback) object);
                return;
            // Every type outside 0 and 1 reaches this branch, so target must then be a
            // PanoramaPhotoMaker.
            default:
                PanoramaPhotoMaker.notifyPanoramaState((PanoramaPhotoMaker) target, value, (PanoramaEventCallback) object);
                return;
        }
    }
}
