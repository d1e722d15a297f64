/*
 * Delivers an int value captured at construction to an AgifEventCallback through one of two
 * BeautyPhotoMaker$10 notify methods, the one picked by the id.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.AgifEventCallback;

import java.util.function.Consumer;

public final class BurstRequestConsumer implements Consumer {
    public final BeautyPhotoMaker$10 owner;
    /**
     * Passed unchanged to whichever notify method the id selects. Because it is final, a different
     * value needs a new instance.
     */
    public final int value;
    public final int id;

    public BurstRequestConsumer(BeautyPhotoMaker$10 owner, int value, int id) {
        this.id = id;
        this.owner = owner;
        this.value = value;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        BeautyPhotoMaker$10 owner = this.owner;
        int value = this.value;
        // Only id 0 reports progress; any other id reports state. A value that is not an
        // AgifEventCallback makes the cast throw ClassCastException.
        switch (id) {
            case 0:
                BeautyPhotoMaker$10.notifyAgifProgress(owner, value, (AgifEventCallback) obj);
                return;
            default:
                BeautyPhotoMaker$10.notifyAgifState(owner, value, (AgifEventCallback) obj);
                return;
        }
    }
}
