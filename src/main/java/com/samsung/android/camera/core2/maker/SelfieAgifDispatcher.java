/*
 * Sends an AGIF burst request notification for the selfie maker to an AgifEventCallback. A static
 * helper chosen by kind receives the owning listener and the captured int value.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.AgifEventCallback;

import java.util.function.Consumer;

public final class SelfieAgifDispatcher implements Consumer {
    public final SelfiePhotoMaker$3 owner;
    public final int value;
    // selects which burst request notification is dispatched
    public final int kind;

    public SelfieAgifDispatcher(SelfiePhotoMaker$3 owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        SelfiePhotoMaker$3 owner = this.owner;
        int value = this.value;
        // Kind 0 means removed and any other kind means applied, the reverse of
        // RearAgifDispatcher. The kind number alone therefore does not identify the event across
        // the two classes.
        switch (kind) {
            case 0:
                SelfiePhotoMaker$3.notifyBurstRequestRemoved(owner, value, (AgifEventCallback) obj);
                return;
            default:
                SelfiePhotoMaker$3.notifyBurstRequestApplied(owner, value, (AgifEventCallback) obj);
                return;
        }
    }
}
