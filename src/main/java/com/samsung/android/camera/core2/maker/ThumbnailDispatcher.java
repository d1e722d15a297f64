/*
 * Receives thumbnail callbacks from CamDevice and hands the image buffer and capability to the
 * maker captured at construction. Index 0 treats that maker as a ProPhotoMaker and calls its own
 * dispatch. Any other index uses the shared static handler of ProcessingPhotoMakerBase.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.ImageBuffer;

public final class ThumbnailDispatcher implements CamDevice.ThumbnailCallback {

    public final int caseIndex;
    public final ProcessingPhotoMakerBase maker;

    public ThumbnailDispatcher(ProcessingPhotoMakerBase processingPhotoMakerBase, int i) {
        this.caseIndex = i;
        this.maker = processingPhotoMakerBase;
    }

    @Override // com.samsung.android.camera.core2.CamDevice.ThumbnailCallback
    public final void onThumbnailTaken(ImageBuffer imageBuffer, CamCapability camCapability) {
        int i = this.caseIndex;
        ProcessingPhotoMakerBase processingPhotoMakerBase = this.maker;
        switch (i) {
            // The cast requires the captured maker to be a ProPhotoMaker. Any other
            // ProcessingPhotoMakerBase throws ClassCastException on the first thumbnail, not at
            // construction.
            case 0:
                ((ProPhotoMaker) processingPhotoMakerBase).dispatchThumbnail(imageBuffer, camCapability);
                return;
            default:
                ProcessingPhotoMakerBase.handleThumbnailTaken(processingPhotoMakerBase, imageBuffer, camCapability);
                return;
        }
    }
}
