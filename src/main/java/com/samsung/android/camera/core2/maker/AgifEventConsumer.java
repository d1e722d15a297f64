/*
 * Routes an AGIF burst event to one of two static notifiers on AutoPhotoMaker$6. Each call passes
 * the captured callback and int value along with the AgifEventCallback handed to accept. The type
 * chosen at construction fixes the route for the instance's whole lifetime.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.AgifEventCallback;

import java.util.function.Consumer;

public final class AgifEventConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final AutoPhotoMaker$6 callback;
    public final int value;

    /**
     * Argument order is callback, value, type, and type 0 picks the applied notifier.
     */
    public AgifEventConsumer(AutoPhotoMaker$6 callback, int value, int type) {
        this.type = type;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        AutoPhotoMaker$6 callback = this.callback;
        int value = this.value;
        switch (type) {
            case 0:
                AutoPhotoMaker$6.notifyAgifBurstRequestApplied(callback, value, (AgifEventCallback) object);
                return;
            // Any type other than 0, for example 1 or -5, lands here and reports completion.
            default:
                AutoPhotoMaker$6.notifyAgifBurstRequestCompleted(callback, value, (AgifEventCallback) object);
                return;
        }
    }
}
