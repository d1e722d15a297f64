/*
 * Wraps the node's encode and decode as a two-argument function, choosing the operation by the
 * selector fixed at construction: selectors 0 and 2 call encode, while 1 and any other value call
 * decode, each casting the two arguments to ImageBuffer and ExtraBundle.
 */
package com.samsung.android.camera.core2.node.imageCodec.samsung.v1;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.BiFunction;

public final class ImageCodecDispatcher implements BiFunction {
    public final int selector;
    public final SecImageCodecNode node;

    public ImageCodecDispatcher(SecImageCodecNode node, int selector) {
        this.selector = selector;
        this.node = node;
    }

    @Override
    public final Object apply(Object ib, Object eb) {
        switch (selector) {
            case 0:
                return node.encode((ImageBuffer) ib, (ExtraBundle) eb);
            case 1:
                return node.decode((ImageBuffer) ib, (ExtraBundle) eb);
            case 2:
                return node.encode((ImageBuffer) ib, (ExtraBundle) eb);
            default:
                return node.decode((ImageBuffer) ib, (ExtraBundle) eb);
        }
    }
}
