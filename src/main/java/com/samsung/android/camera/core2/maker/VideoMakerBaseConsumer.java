package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

/**
 * Applies a PicCbImgSizeConfig to a VideoMakerBase in one of three ways, chosen by kind.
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
                VideoMakerBase.acceptSizeConfig(this.val$base, (PicCbImgSizeConfig) obj);
                return;
            case 1:
                VideoMakerBase.acceptSizeConfigSetting(this.val$base, (PicCbImgSizeConfig) obj);
                return;
            // Kind 2 and unknown kinds use the option path. Input must always be a
            // PicCbImgSizeConfig.
            default:
                VideoMakerBase.acceptSizeConfigOption(this.val$base, (PicCbImgSizeConfig) obj);
                return;
        }
    }
}
