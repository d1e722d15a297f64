/*
 * Passes an Integer to a count update on the stored MultiFrameNodeBase$1 owner. Selector 0 calls
 * incrementCount and any other value calls decrementCount, so one class covers both directions.
 */
package com.samsung.android.camera.core2.node;

import java.util.function.Consumer;

public final class MultiFrameCounterConsumer implements Consumer {
    public final int selector;
    public final MultiFrameNodeBase$1 owner;

    public MultiFrameCounterConsumer(MultiFrameNodeBase$1 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void accept(Object arg) {
        switch (selector) {
            case 0:
                MultiFrameNodeBase$1.incrementCount(owner, (Integer) arg);
                return;
            default:
                MultiFrameNodeBase$1.decrementCount(owner, (Integer) arg);
        }
    }
}
