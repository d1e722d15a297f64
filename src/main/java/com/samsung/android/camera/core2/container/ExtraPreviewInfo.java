package com.samsung.android.camera.core2.container;

import java.util.Locale;

/**
 * What a native engine needs besides a preview frame's data: its timestamp and its row stride
 * and height slice.
 */
public class ExtraPreviewInfo {
    public final long timeStamp;
    public final int rowStride;
    public final int heightSlice;

    public ExtraPreviewInfo(long timeStamp, int rowStride, int heightSlice) {
        this.timeStamp = timeStamp;
        this.rowStride = rowStride;
        this.heightSlice = heightSlice;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "timeStamp %d, rowStride %d, heightSlice %d", timeStamp, rowStride, heightSlice);
    }
}
