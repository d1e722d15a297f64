/*
 * Gives eighteen photo and video makers a single CamDevice.PreviewCallback implementation. Each
 * instance holds one maker and a type index, and onPreviewFrame forwards the Image and
 * CamCapability to that maker's static preview frame handler. The maker field is declared as
 * MakerBase and each branch casts it to its concrete subclass, so the index must match the maker's
 * actual class.
 */
package com.samsung.android.camera.core2.maker;

import android.media.Image;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;

public final class MakerPreviewFrameCallback implements CamDevice.PreviewCallback {
    // Selects which maker's preview frame handler this instance runs.
    public final int type;
    /**
     * Declared as the common base so one class can serve every maker; the downcast happens per
     * branch in onPreviewFrame.
     */
    public final MakerBase maker;

    /**
     * For example, a RearPhotoMaker paired with type 10 routes frames to
     * RearPhotoMaker.handlePreviewFrame. Pairing it with type 3 instead throws ClassCastException
     * on the first frame.
     */
    public MakerPreviewFrameCallback(MakerBase maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final void onPreviewFrame(Image image, CamCapability camCapability) {
        int type = this.type;
        MakerBase maker = this.maker;
        switch (type) {
            // Cases follow the alphabetical order of maker class names, from AiHighRes at 0
            // through SuperNight at 16.
            case 0:
                AiHighResPhotoMaker.handlePreviewFrame((AiHighResPhotoMaker) maker, image, camCapability);
                return;
            case 1:
                ArPhotoMaker.handlePreviewFrame((ArPhotoMaker) maker, image, camCapability);
                return;
            case 2:
                AutoBeautyPhotoMaker.handlePreviewFrame((AutoBeautyPhotoMaker) maker, image, camCapability);
                return;
            case 3:
                AutoPhotoMaker.handlePreviewFrame((AutoPhotoMaker) maker, image, camCapability);
                return;
            case 4:
                BeautyPhotoMaker.handlePreviewFrame((BeautyPhotoMaker) maker, image, camCapability);
                return;
            case 5:
                BeautyVideoMaker.handlePreviewFrame((BeautyVideoMaker) maker, image, camCapability);
                return;
            case 6:
                DualBokehPhotoMaker.handlePreviewFrame((DualBokehPhotoMaker) maker, image, camCapability);
                return;
            case 7:
                ExpertRawPhotoMaker.handlePreviewFrame((ExpertRawPhotoMaker) maker, image, camCapability);
                return;
            case 8:
                PanoramaPhotoMaker.handlePreviewFrame((PanoramaPhotoMaker) maker, image, camCapability);
                return;
            case 9:
                ProPhotoMaker.handlePreviewFrame((ProPhotoMaker) maker, image, camCapability);
                return;
            case 10:
                RearPhotoMaker.handlePreviewFrame((RearPhotoMaker) maker, image, camCapability);
                return;
            case 11:
                SaliencyFoodPhotoMaker.handlePreviewFrame((SaliencyFoodPhotoMaker) maker, image, camCapability);
                return;
            case 12:
                SelfiePhotoMaker.handlePreviewFrame((SelfiePhotoMaker) maker, image, camCapability);
                return;
            case 13:
                SingleBokehPhotoMaker.handlePreviewFrame((SingleBokehPhotoMaker) maker, image, camCapability);
                return;
            case 14:
                SinglePortraitPhotoMaker.handlePreviewFrame((SinglePortraitPhotoMaker) maker, image, camCapability);
                return;
            case 15:
                SlowMotionVideoMaker.handlePreviewFrame((SlowMotionVideoMaker) maker, image, camCapability);
                return;
            case 16:
                SuperNightPhotoMaker.handlePreviewFrame((SuperNightPhotoMaker) maker, image, camCapability);
                return;
            // Type 17 and every value outside 0 to 16 fall through to VideoMaker, so the maker
            // must then be a VideoMaker.
            default:
                VideoMaker.handlePreviewFrame((VideoMaker) maker, image, camCapability);
                return;
        }
    }
}
