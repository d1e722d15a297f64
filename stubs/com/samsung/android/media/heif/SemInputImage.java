/*
 * Stand-in for the phone maker's HEIF encoder input (com.samsung.android.media.heif, a system-image
 * SDK): an image buffer with its size, format, stride, slice height and rotation.
 */
package com.samsung.android.media.heif;

import java.nio.ByteBuffer;

public class SemInputImage {
    public final ByteBuffer buffer;
    public final int width;
    public final int height;
    public final int format;
    public int stride;
    public int sliceHeight;
    public int rotationDegree;

    public SemInputImage(ByteBuffer buffer, int width, int height, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public void setSliceHeight(int sliceHeight) {
        this.sliceHeight = sliceHeight;
    }

    public void setRotationDegree(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }
}
