/*
 * Adapts the stored Node's per-format picture methods to a BiFunction that takes an ImageBuffer
 * and an ExtraBundle, with the selector picking the format. 0 and 1 use YUV, 2 and 3 JPEG, 4 to 6
 * RAW, 7 and 8 HEIC, and any other value RGBA. Several selectors share one call, so only the
 * format they map to changes the result.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.BiFunction;

public final class ProcessPictureBiFunction implements BiFunction {
    public final int selector;
    public final Node processor;

    public ProcessPictureBiFunction(Node processor, int selector) {
        this.selector = selector;
        this.processor = processor;
    }

    @Override
    public final Object apply(Object arg1, Object arg2) {
        // Both arguments are cast before the call, so anything other than an ImageBuffer and an
        // ExtraBundle throws ClassCastException. The node method's return value is passed back
        // unchanged.
        switch (selector) {
            case 0:
                return processor.processPictureYuv((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 1:
                return processor.processPictureYuv((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 2:
                return processor.processPictureJpeg((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 3:
                return processor.processPictureJpeg((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 4:
                return processor.processPictureRaw((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 5:
                return processor.processPictureRaw((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 6:
                return processor.processPictureRaw((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 7:
                return processor.processPictureHeic((ImageBuffer) arg1, (ExtraBundle) arg2);
            case 8:
                return processor.processPictureHeic((ImageBuffer) arg1, (ExtraBundle) arg2);
            default:
                return processor.processPictureRgba((ImageBuffer) arg1, (ExtraBundle) arg2);
        }
    }
}
