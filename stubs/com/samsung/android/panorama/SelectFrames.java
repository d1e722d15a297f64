/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). A preview frame handed to the engine, and the engine's answer: offset, selection and direction.
 */
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class SelectFrames {
    public final ByteBuffer image;
    public final int rowStride;
    public final int heightSlice;
    public int point_x;
    public int point_y;
    public int select;
    public int direction;

    public SelectFrames(ByteBuffer image, int rowStride, int heightSlice) {
        this.image = image;
        this.rowStride = rowStride;
        this.heightSlice = heightSlice;
    }
}
