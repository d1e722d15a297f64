package com.samsung.android.camera.core2.util;

import android.util.Size;

/**
 * One image buffer with the layout a native command needs to read it: size, strides and format
 * id. Without a format argument an ImageBuffer's own image format is used (0 for other buffers).
 */
public class BufferInfo {
    public final DirectBuffer buffer;
    public final Size size;
    public final StrideInfo strideInfo;
    public final int format;

    public BufferInfo(DirectBuffer buffer, Size size, StrideInfo strideInfo) {
        this(buffer, size, strideInfo,
                buffer instanceof ImageBuffer ? ((ImageBuffer) buffer).getImageInfo().getFormat().getId() : 0);
    }

    public BufferInfo(DirectBuffer buffer, Size size, StrideInfo strideInfo, int format) {
        this.buffer = buffer;
        this.size = size;
        this.strideInfo = strideInfo;
        this.format = format;
    }
}
