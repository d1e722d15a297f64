/*
 * Checks a consumed PicCbImgSizeConfig against a capability and an Integer captured at
 * construction by calling one of four check methods on the captured VideoMakerBase. The captured
 * values are reused unchanged for every config consumed.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

public final class VideoMakerConfigConsumer implements Consumer {

    /**
     * The order differs from the method names: 0, 1 and 2 call the second, third and fourth
     * checks, while 3 and any other value call checkFirstPicCbImgSize.
     */
    public final int caseIndex;
    public final CamCapability capability;
    public final VideoMakerBase maker;
    /**
     * Passed through as an Integer, possibly null, and not unboxed in this class.
     */
    public final Integer stateId;

    public VideoMakerConfigConsumer(VideoMakerBase videoMakerBase, CamCapability camCapability, Integer num, int i) {
        this.caseIndex = i;
        this.maker = videoMakerBase;
        this.capability = camCapability;
        this.stateId = num;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        CamCapability camCapability = this.capability;
        VideoMakerBase videoMakerBase = this.maker;
        Integer num = this.stateId;
        // Every branch casts to PicCbImgSizeConfig, so any other value throws ClassCastException.
        switch (i) {
            case 0:
                videoMakerBase.checkSecondPicCbImgSize(camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            case 1:
                videoMakerBase.checkThirdPicCbImgSize(camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            case 2:
                videoMakerBase.checkFourthPicCbImgSize(camCapability, num, (PicCbImgSizeConfig) obj);
                return;
            default:
                videoMakerBase.checkFirstPicCbImgSize(camCapability, num, (PicCbImgSizeConfig) obj);
                return;
        }
    }
}
