/*
 * Runs one of three request-processing steps on SingleBokehPhotoMaker$3 for each ProcessRequest
 * given to accept: bokeh, depth or post processing. Each step receives the callback and Android
 * Context fixed at construction. Every branch casts the argument to ProcessRequest, so any other
 * object type throws ClassCastException.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;

import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.function.Consumer;

public final class SingleBokehProcessConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final SingleBokehPhotoMaker$3 callback;
    public final Context context;

    public SingleBokehProcessConsumer(SingleBokehPhotoMaker$3 callback, Context context, int type) {
        this.type = type;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        SingleBokehPhotoMaker$3 callback = this.callback;
        Context context = this.context;
        switch (type) {
            case 0:
                SingleBokehPhotoMaker$3.processBokehRequest(callback, context, (ProcessRequest) object);
                return;
            case 1:
                SingleBokehPhotoMaker$3.processDepthRequest(callback, context, (ProcessRequest) object);
                return;
            // Type 2 and any type other than 0 or 1 run post processing.
            default:
                SingleBokehPhotoMaker$3.processPostRequest(callback, context, (ProcessRequest) object);
                return;
        }
    }
}
