/*
 * Records a value into a ProcessRequest.Sequence: faces or preview size for the single bokeh flow,
 * or preview size for the single portrait flow. It holds no maker or callback, because the chosen
 * static helpers take only the sequence and the value.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.function.Consumer;

public final class SequenceResultConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final ProcessRequest.Sequence sequence;

    public SequenceResultConsumer(ProcessRequest.Sequence sequence, int type) {
        this.type = type;
        this.sequence = sequence;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        ProcessRequest.Sequence sequence = this.sequence;
        switch (type) {
            case 0:
                SingleBokehPhotoMaker$3.storeFaces(sequence, (Face[]) object);
                return;
            case 1:
                SingleBokehPhotoMaker$3.storePreviewSize(sequence, (Size) object);
                return;
            // Type 2 and any other value besides 0 or 1 route the Size to the portrait helper.
            default:
                SinglePortraitPhotoMaker$1.storePreviewSize(sequence, (Size) object);
                return;
        }
    }
}
