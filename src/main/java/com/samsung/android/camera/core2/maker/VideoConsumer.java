/*
 * Forwards accepted objects without a cast to VideoMaker's acceptValue, acceptSetting or
 * acceptParameter, chosen by kind, with the held maker passed first.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class VideoConsumer implements Consumer {
    public final int kind;
    public final VideoMaker maker;

    public VideoConsumer(VideoMaker videoMaker, int i) {
        this.kind = i;
        this.maker = videoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 2 and any value outside 0 and 1 reach acceptParameter.
        switch (this.kind) {
            case 0:
                VideoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                VideoMaker.acceptSetting(this.maker, obj);
                return;
            default:
                VideoMaker.acceptParameter(this.maker, obj);
                return;
        }
    }
}
