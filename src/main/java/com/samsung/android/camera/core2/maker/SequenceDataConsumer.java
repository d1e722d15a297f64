/*
 * Stores depth output into a ProcessRequest.Sequence via SingleBokehPhotoMaker$3. Type 0 expects a
 * two-dimensional int array for the depth map, and any other type expects a byte array of depth
 * data. One instance targets a single callback and sequence.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.function.Consumer;

public final class SequenceDataConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final SingleBokehPhotoMaker$3 callback;
    public final ProcessRequest.Sequence sequence;

    public SequenceDataConsumer(SingleBokehPhotoMaker$3 callback, ProcessRequest.Sequence sequence, int type) {
        this.type = type;
        this.callback = callback;
        this.sequence = sequence;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        SingleBokehPhotoMaker$3 callback = this.callback;
        ProcessRequest.Sequence sequence = this.sequence;
        switch (type) {
            case 0:
                SingleBokehPhotoMaker$3.storeDepthMap(callback, sequence, (int[][]) object);
                return;
            // A wrong array shape here, such as an int[][] with type 1, fails the cast.
            default:
                SingleBokehPhotoMaker$3.storeDepthData(callback, sequence, (byte[]) object);
                return;
        }
    }
}
