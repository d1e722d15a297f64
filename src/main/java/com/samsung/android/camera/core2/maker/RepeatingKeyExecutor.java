/*
 * Exposes the capture, preview and AI high-res repeating-key handlers of a PhotoMakerBase through
 * ApplyRepeatingKeyExecutor, returning the handler's result and letting CamAccessException
 * propagate.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class RepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final PhotoMakerBase maker;
    public final int id;

    public RepeatingKeyExecutor(PhotoMakerBase photoMakerBase, int id) {
        this.id = id;
        this.maker = photoMakerBase;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int id = this.id;
        PhotoMakerBase photoMakerBase = this.maker;
        switch (id) {
            case 0:
                return PhotoMakerBase.applyCaptureRepeatingKey(photoMakerBase, obj);
            case 1:
                return PhotoMakerBase.applyPreviewRepeatingKey(photoMakerBase, obj);
            default:
                // Any id other than 0 or 1 requires the captured maker to be an
                // AiHighResPhotoMaker, otherwise this cast throws ClassCastException.
                return AiHighResPhotoMaker.applyAiHighResRepeatingKey((AiHighResPhotoMaker) photoMakerBase, obj);
        }
    }
}
