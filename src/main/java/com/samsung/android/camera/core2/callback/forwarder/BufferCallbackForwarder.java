/*
 * Base for forwarders that hold a fixed callback target plus a replaceable BufferForwarder, which
 * each subclass wires up in setBufferForwarder.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.callbackutil.BufferForwarder;

public abstract class BufferCallbackForwarder<Callback_T> {
    /**
     * Null until a subclass's setBufferForwarder stores one.
     */
    protected BufferForwarder mBufferForwarder;
    protected final Callback_T mTarget;

    public abstract void setBufferForwarder(BufferForwarder bufferForwarder);

    public BufferCallbackForwarder(Callback_T target) {
        this.mTarget = target;
    }

    public BufferForwarder getBufferForwarder() {
        return this.mBufferForwarder;
    }

    public Callback_T getTarget() {
        return this.mTarget;
    }
}
