/*
 * Sends a captured byte array to a PanoramaEventCallback through one of two notifiers on
 * PanoramaPhotoMaker$4. Type 0 reports UI image data, and any other type reports live preview
 * data.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.PanoramaEventCallback;

import java.util.function.Consumer;

public final class PanoramaDataConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final PanoramaPhotoMaker$4 callback;
    /**
     * The constructor keeps the caller's array reference rather than a copy, so that same array
     * instance reaches the notifier.
     */
    public final byte[] data;

    public PanoramaDataConsumer(PanoramaPhotoMaker$4 callback, byte[] data, int type) {
        this.type = type;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        PanoramaPhotoMaker$4 callback = this.callback;
        byte[] data = this.data;
        switch (type) {
            case 0:
                PanoramaPhotoMaker$4.notifyUiImageData(callback, data, (PanoramaEventCallback) object);
                return;
            default:
                PanoramaPhotoMaker$4.notifyLivePreviewData(callback, data, (PanoramaEventCallback) object);
                return;
        }
    }
}
