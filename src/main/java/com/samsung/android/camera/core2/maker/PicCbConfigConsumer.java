/*
 * Applies a PicCbImgSizeConfig to the captured PhotoMakerBase through one of two static methods
 * chosen by the id.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

public final class PicCbConfigConsumer implements Consumer {
    public final PhotoMakerBase maker;
    public final int id;

    public PicCbConfigConsumer(PhotoMakerBase photoMakerBase, int id) {
        this.id = id;
        this.maker = photoMakerBase;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        PhotoMakerBase photoMakerBase = this.maker;
        // Only id 0 reaches the second config handler and every other id applies the first. A
        // value that is not a PicCbImgSizeConfig throws ClassCastException.
        switch (id) {
            case 0:
                PhotoMakerBase.applySecondPicCbConfig(photoMakerBase, (PicCbImgSizeConfig) obj);
                return;
            default:
                PhotoMakerBase.applyFirstPicCbConfig(photoMakerBase, (PicCbImgSizeConfig) obj);
                return;
        }
    }
}
