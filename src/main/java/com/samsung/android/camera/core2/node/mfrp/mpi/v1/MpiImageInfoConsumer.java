/*
 * A java.util.function.Consumer that forwards an ImageInfo to one of two apply methods on a
 * MpiMfrpNode, chosen by the callback id fixed at construction.
 */
package com.samsung.android.camera.core2.node.mfrp.mpi.v1;

import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

public final class MpiImageInfoConsumer implements Consumer {
    public final int callbackId;
    public final MpiMfrpNode node;

    public MpiImageInfoConsumer(MpiMfrpNode mpiMfrpNode, int callbackId) {
        this.callbackId = callbackId;
        this.node = mpiMfrpNode;
    }

    @Override
    public final void accept(Object obj) {
        int callbackId = this.callbackId;
        MpiMfrpNode mpiMfrpNode = this.node;
        // Id 0 goes to the YUV path, and every other id goes to the raw path. The cast throws
        // ClassCastException if the object is not an ImageInfo.
        switch (callbackId) {
            case 0:
                mpiMfrpNode.applyMfrpYuvImageInfo((ImageInfo) obj);
                return;
            default:
                mpiMfrpNode.applyMfrpRawImageInfo((ImageInfo) obj);
                return;
        }
    }
}
