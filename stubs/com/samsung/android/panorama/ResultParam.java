/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The stitched result the engine reports: the JPEG and its sizes.
 */
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class ResultParam {
    public ByteBuffer panoramaJPEG;
    public int panoramaJPEGSize;
    public int width;
    public int height;
    public int orientation;
    public int croppedWidth;
    public int croppedHeight;
    public int fullPanoWidth;
}
