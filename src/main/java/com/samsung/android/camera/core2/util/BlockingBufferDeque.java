package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

/**
 * A BufferDeque that never drops a queued frame: adding waits until a slot is free (released,
 * removed or cleared) or the deque is closed.
 */
public class BlockingBufferDeque extends BufferDeque {
    public BlockingBufferDeque(int slotCount, int bufferSize) {
        super(slotCount, bufferSize);
    }

    @Override
    protected BufferSlot takeSlotForAdd() {
        while (!hasFreeSlot()) {
            checkNotClosed();
            try {
                mFreeSlotCondition.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InvalidOperationException("interrupted while waiting for a free buffer", e);
            }
        }
        return super.takeSlotForAdd();
    }
}
