/*
 * A FIFO of BufferForwarder.ForwardData that lets the head out only once it is full, so items
 * leave in insertion order even when later ones are completed first. Every method locks this
 * instance, so the peek and poll in pollIfFullData act as one step against add, remove and clear.
 */
package com.samsung.android.camera.core2.callbackutil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ForwardDataQueue {

    private final ConcurrentLinkedQueue<BufferForwarder.ForwardData> mLinkedQueue;

    public ForwardDataQueue() {
        mLinkedQueue = new ConcurrentLinkedQueue<BufferForwarder.ForwardData>();
    }

    public synchronized boolean add(BufferForwarder.ForwardData item) {
        return mLinkedQueue.add(item);
    }

    public synchronized void clear() {
        mLinkedQueue.clear();
    }

    /**
     * @return forwardData if ForwardData is ready
     *         null if ForwardData is not ready
     */
    public BufferForwarder.ForwardData pollIfFullData() {
        // E.g. with A unfilled ahead of a full B, this returns null until A is filled or removed.
        synchronized (this) {
            BufferForwarder.ForwardData forwardData = mLinkedQueue.peek();
            if (forwardData == null || !forwardData.isFullData()) {
                return null;
            }
            forwardData = mLinkedQueue.poll();
            return forwardData;
        }
    }

    public synchronized boolean remove(BufferForwarder.ForwardData item) {
        return mLinkedQueue.remove(item);
    }

}
