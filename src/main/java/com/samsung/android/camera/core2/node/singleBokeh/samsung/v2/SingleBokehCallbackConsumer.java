/*
 * Adapts a captured native callback and byte array into a Consumer. Each accepted value is cast to
 * a byte array and passed, with the captured bytes, to one of eight static methods on
 * SecSingleBokehNode's nested callback classes, picked by kind. The callback must be an instance
 * of the nested class matching its kind, and the value must be a byte array or null, or the casts
 * throw ClassCastException.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import com.samsung.android.camera.core2.node.NativeNode;

import java.util.function.Consumer;

public final class SingleBokehCallbackConsumer implements Consumer {
    /**
     * Kinds 0 to 6 each select their own case; every other value, negatives included, falls to the
     * default branch.
     */
    public final int kind;
    public final NativeNode.NativeCallback callback;
    public final byte[] bytes;

    public SingleBokehCallbackConsumer(NativeNode.NativeCallback callback, byte[] bytes, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.bytes = bytes;
    }

    @Override
    public final void accept(Object val) {
        int kind = this.kind;
        byte[] bytes = this.bytes;
        NativeNode.NativeCallback callback = this.callback;
        switch (kind) {
            case 0:
                SecSingleBokehNode$11.storeDepthMapEncoded((SecSingleBokehNode$11) callback, bytes, (byte[]) val);
                break;
            case 1:
                SecSingleBokehNode$12.storeSwDepthMapEncoded((SecSingleBokehNode$12) callback, bytes, (byte[]) val);
                break;
            case 2:
                SecSingleBokehNode$13.storeHwDepthMapEncoded((SecSingleBokehNode$13) callback, bytes, (byte[]) val);
                break;
            case 3:
                SecSingleBokehNode$14.storeMattingMapEncoded((SecSingleBokehNode$14) callback, bytes, (byte[]) val);
                break;
            case 4:
                SecSingleBokehNode$15.storeBodyDepthEncoded((SecSingleBokehNode$15) callback, bytes, (byte[]) val);
                break;
            case 5:
                SecSingleBokehNode$16.storeFinalMapEncoded((SecSingleBokehNode$16) callback, bytes, (byte[]) val);
                break;
            case 6:
                SecSingleBokehNode$17.storeDepthMap((SecSingleBokehNode$17) callback, bytes, (byte[]) val);
                break;
            default:
                SecSingleBokehNode$18.storeMetaData((SecSingleBokehNode$18) callback, bytes, (byte[]) val);
        }
    }
}
