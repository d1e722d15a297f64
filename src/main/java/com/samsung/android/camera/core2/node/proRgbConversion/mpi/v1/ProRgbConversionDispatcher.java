/*
 * Adapts ProRgbConversionNode's static handlers to one Consumer: each instance binds a node and an
 * operation code, and accept passes the consumed value to the handler that code selects.
 */
package com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1;

import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

public final class ProRgbConversionDispatcher implements Consumer {
    public final int operation;
    public final ProRgbConversionNode node;

    public ProRgbConversionDispatcher(ProRgbConversionNode node, int i) {
        this.operation = i;
        this.node = node;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.operation) {
            case 0:
                ProRgbConversionNode.applyYuvImageInfo(this.node, (ImageInfo) obj);
                return;
            case 1:
                ProRgbConversionNode.applyRawImageInfo(this.node, (ImageInfo) obj);
                return;
            // Every code other than 0 or 1 treats the value as the flip mode, so it must be an
            // Integer or the cast throws ClassCastException.
            default:
                ProRgbConversionNode.sendFlipMode(this.node, (Integer) obj);
                return;
        }
    }
}
