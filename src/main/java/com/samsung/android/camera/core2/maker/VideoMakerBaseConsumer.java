package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

/**
 * Applies the camera id of a PicCbImgSizeConfig to a VideoMakerBase: kind 0 to the second, kind 1
 * to the third and other kinds to the fourth picture callback option.
 */
public final class VideoMakerBaseConsumer implements Consumer {
    public final int kind;
    public final VideoMakerBase val$base;

    public VideoMakerBaseConsumer(VideoMakerBase videoMakerBase, int i) {
        this.kind = i;
        this.val$base = videoMakerBase;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.val$base.applySecondPicCbCameraId((PicCbImgSizeConfig) obj);
                return;
            case 1:
                this.val$base.applyThirdPicCbCameraId((PicCbImgSizeConfig) obj);
                return;
            // Input must always be a PicCbImgSizeConfig.
            default:
                this.val$base.applyFourthPicCbCameraId((PicCbImgSizeConfig) obj);
                return;
        }
    }
}
