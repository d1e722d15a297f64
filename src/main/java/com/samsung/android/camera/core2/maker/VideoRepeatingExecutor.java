/*
 * Exposes four VideoMaker repeating-request helpers through ApplyRepeatingKeyExecutor. The kind
 * picks one, and each branch returns that helper's result directly.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class VideoRepeatingExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final int kind;
    public final VideoMaker maker;

    public VideoRepeatingExecutor(VideoMaker videoMaker, int i) {
        this.kind = i;
        this.maker = videoMaker;
    }

    @Override
    public final Object apply(Object obj) throws CamAccessException {
        // Kinds 0 to 2 select value, setting and parameter; any other kind applies an option. A
        // CamAccessException passes through to the caller.
        switch (this.kind) {
            case 0:
                return VideoMaker.applyRepeatingValue(this.maker, obj);
            case 1:
                return VideoMaker.applyRepeatingSetting(this.maker, obj);
            case 2:
                return VideoMaker.applyRepeatingParameter(this.maker, obj);
            default:
                return VideoMaker.applyRepeatingOption(this.maker, obj);
        }
    }
}
