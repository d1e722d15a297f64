/*
 * Supplies BufferPoolBase with DirectBuffer items: allocBuffer creates owning native-heap buffers
 * through DirectBuffer.allocate, and releaseBuffer frees them through release. The constructors
 * pass the context and an optional requested item count to the base.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;

public class DirectBufferPool extends BufferPoolBase<DirectBuffer> {

    private static final CLog.Tag TAG = new CLog.Tag("DirectBufferPool");

    public DirectBufferPool(Context context) {
        super(context);
    }

    public DirectBufferPool(Context context, int requestItemCount) {
        super(context, requestItemCount);
    }

    @Override
    public DirectBuffer allocBuffer(int bufferSize) {
        return DirectBuffer.allocate(bufferSize);
    }

    @Override
    public void releaseBuffer(DirectBuffer buffer) {
        buffer.release();
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }
}
