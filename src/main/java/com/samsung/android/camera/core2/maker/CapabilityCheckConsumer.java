/*
 * Runs one of twelve capability checks against a surface, a size or a preview callback image size
 * config, using a CamCapability and an Integer captured at construction. Ids 0 to 5 call
 * PhotoMakerBase checks and ids 6 upward call VideoMakerBase checks, so one class serves both the
 * photo and video makers. Before the call, the accepted object is cast to the type the chosen
 * check expects.
 */
package com.samsung.android.camera.core2.maker;

import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.PreviewCbImgSizeConfig;

import java.util.function.Consumer;

public final class CapabilityCheckConsumer implements Consumer {
    public final CamCapability capability;
    public final int id;
    /**
     * Handed to every check alongside the capability. It may be null, since the field is a boxed
     * Integer and nothing here unboxes it.
     */
    public final Integer num;

    public CapabilityCheckConsumer(CamCapability camCapability, Integer num, int id) {
        this.id = id;
        this.capability = camCapability;
        this.num = num;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        CamCapability camCapability = this.capability;
        Integer num = this.num;
        // A value of the wrong type, such as a Size given to id 0, makes the cast throw
        // ClassCastException before any check runs, while a null value passes every cast. Ids
        // above 10 and negative ids all reach the sub preview callback size check.
        switch (id) {
            case 0:
                PhotoMakerBase.checkPhotoSurfaceAvailable(camCapability, num, (Surface) obj);
                return;
            case 1:
                PhotoMakerBase.checkPhotoSizeAvailable(camCapability, num, (Size) obj);
                return;
            case 2:
                PhotoMakerBase.checkSecondPreviewSurface(camCapability, num, (Surface) obj);
                return;
            case 3:
                PhotoMakerBase.checkFirstPreviewSurface(camCapability, num, (Surface) obj);
                return;
            case 4:
                PhotoMakerBase.checkFirstPreviewCbImgSize(camCapability, num, (PreviewCbImgSizeConfig) obj);
                return;
            case 5:
                PhotoMakerBase.checkSecondPreviewCbImgSize(camCapability, num, (PreviewCbImgSizeConfig) obj);
                return;
            case 6:
                VideoMakerBase.checkPreviewSurfaceAvailable(camCapability, num, (Surface) obj);
                return;
            case 7:
                VideoMakerBase.checkPreviewSizeAvailable(camCapability, num, (Size) obj);
                return;
            case 8:
                VideoMakerBase.checkFirstExtraPreviewSurface(camCapability, num, (Surface) obj);
                return;
            case 9:
                VideoMakerBase.checkSecondExtraPreviewSurface(camCapability, num, (Surface) obj);
                return;
            case 10:
                VideoMakerBase.checkMainPreviewCbImgSize(camCapability, num, (PreviewCbImgSizeConfig) obj);
                return;
            default:
                VideoMakerBase.checkSubPreviewCbImgSize(camCapability, num, (PreviewCbImgSizeConfig) obj);
                return;
        }
    }
}
