/*
 * Checks a picture callback image size config for one of four photo outputs, using the
 * PhotoMakerBase, CamCapability and Integer captured at construction. The id picks which static
 * check runs, and the accepted value is cast to PicCbImgSizeConfig before that check is called.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

public final class PhotoPicCbSizeConsumer implements Consumer {
    public final PhotoMakerBase maker;
    public final CamCapability capability;
    public final int id;
    public final Integer num;

    public PhotoPicCbSizeConsumer(PhotoMakerBase photoMakerBase, CamCapability camCapability, Integer num, int id) {
        this.id = id;
        this.maker = photoMakerBase;
        this.capability = camCapability;
        this.num = num;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        PhotoMakerBase photoMakerBase = this.maker;
        CamCapability camCapability = this.capability;
        Integer num = this.num;
        // The ids do not follow the output order: 0 runs the fourth check, 1 the second and 2 the
        // third, while every other id, such as 3, runs the first. A value of another type throws
        // ClassCastException.
        switch (id) {
            case 0:
                PhotoMakerBase.checkFourthPhotoPicCbSize(photoMakerBase, camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            case 1:
                PhotoMakerBase.checkSecondPhotoPicCbSize(photoMakerBase, camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            case 2:
                PhotoMakerBase.checkThirdPhotoPicCbSize(photoMakerBase, camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            default:
                PhotoMakerBase.checkFirstPhotoPicCbSize(photoMakerBase, camCapability, num, (PicCbImgSizeConfig) obj);
                return;
        }
    }
}
