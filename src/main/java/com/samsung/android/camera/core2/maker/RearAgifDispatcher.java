/*
 * Sends an AGIF burst request notification for the rear maker to an AgifEventCallback. Kind 0
 * reports the request as applied and any other kind as removed. Each notification carries the
 * owning listener and the captured int value.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.AgifEventCallback;

import java.util.function.Consumer;

public final class RearAgifDispatcher implements Consumer {
    public final RearPhotoMaker$3 owner;
    public final int value;
    // selects which burst request notification is dispatched
    public final int kind;

    public RearAgifDispatcher(RearPhotoMaker$3 owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        RearPhotoMaker$3 owner = this.owner;
        int value = this.value;
        // The mapping is the reverse of SelfieAgifDispatcher, where kind 0 means removed. The same
        // kind number does not mean the same event in the two classes.
        switch (kind) {
            case 0:
                RearPhotoMaker$3.dispatchBurstRequestApplied(owner, value, (AgifEventCallback) obj);
                return;
            default:
                RearPhotoMaker$3.dispatchBurstRequestRemoved(owner, value, (AgifEventCallback) obj);
                return;
        }
    }
}
