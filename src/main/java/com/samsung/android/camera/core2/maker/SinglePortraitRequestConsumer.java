/*
 * Passes a ProcessRequest, together with the SinglePortraitPhotoMaker$1 owner and the Context
 * captured at construction, to the owner's prepare, update or complete method according to the id.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;

import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.function.Consumer;

public final class SinglePortraitRequestConsumer implements Consumer {
    public final SinglePortraitPhotoMaker$1 owner;
    public final Context context;
    public final int id;

    public SinglePortraitRequestConsumer(SinglePortraitPhotoMaker$1 owner, Context context, int id) {
        this.id = id;
        this.owner = owner;
        this.context = context;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        SinglePortraitPhotoMaker$1 owner = this.owner;
        Context context = this.context;
        // Id 0 prepares, 1 updates and any other id completes. A value that is not a
        // ProcessRequest throws ClassCastException before the call.
        switch (id) {
            case 0:
                SinglePortraitPhotoMaker$1.prepareRequest(owner, context, (ProcessRequest) obj);
                return;
            case 1:
                SinglePortraitPhotoMaker$1.updateRequest(owner, context, (ProcessRequest) obj);
                return;
            default:
                SinglePortraitPhotoMaker$1.completeRequest(owner, context, (ProcessRequest) obj);
                return;
        }
    }
}
