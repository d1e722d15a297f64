/*
 * Rewinds each ImageBuffer passed to accept, so a rewind can be handed over wherever a Consumer is
 * expected. The selector is stored, but every value takes the same rewind path.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;

public final class ImageBufferRewindConsumer implements Consumer {
    public final int selector;

    public ImageBufferRewindConsumer(int selector) {
        this.selector = selector;
    }

    @Override
    public final void accept(Object arg) {
        switch (selector) {
            default:
                ((ImageBuffer) arg).rewind();
        }
    }
}
